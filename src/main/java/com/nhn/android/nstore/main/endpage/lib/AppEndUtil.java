/*
 * Static helpers for an app detail page: manual line wrapping with an ellipsis, an activity check,
 * struck-through price text, hiding labels when a row overflows after layout, and byte-size
 * formatting. They share no state and read screen width from ScreenInfo.
 */
package com.nhn.android.nstore.main.endpage.lib;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.main.AppEndFirstActivity;

import java.text.DecimalFormat;

public class AppEndUtil {

	/**
	 * Rebuilds bodyView's text with explicit breaks measured by its own Paint and returns true
	 * once a second line is added. If text is left over after the second line, the last two
	 * characters are cut and "..." appended, so at most two lines result.
	 */
	public static boolean applayNewLineTextView(final TextView bodyView, TextView textView) {
		final Paint paint = bodyView.getPaint();
		// The view's text must be a plain String or this cast throws.
		final String text = (String) bodyView.getText();
		// E.g. a 1080px screen with 50dp as 150px gives 780px; zero or less skips wrapping and
		// returns false.
		final int lineWidth = ScreenInfo.mWidth - ScreenInfo.dp2px(50.0F) * 2;
		int lineCount = 1;
		int charCount = 0;
		String newLineText = "";

		boolean isSecondLineForPriceView = false;

		if (lineWidth > 0) {

			charCount = paint.breakText(text, true, lineWidth, null);
			newLineText = text.substring(0, charCount);

			String remainingText = text;

			int SHOW_MAX_LINE = 3;
			// 최대 줄 수에 도달하면 마지막을 "..."으로 줄인다
			while (true) {
				remainingText = remainingText.substring(charCount);
				if (remainingText.length() == 0) {
					break;
				} else {
					// SHOW_MAX_LINE is 3, so this fires on the pass after the second line was
					// appended; newLineText must then hold at least two characters.
					if (++lineCount == SHOW_MAX_LINE) {
						int index = newLineText.length() - 2;
						newLineText = newLineText.substring(0, index);
						newLineText += "...";
						break;
					}
					if (lineCount == 2) {
						isSecondLineForPriceView = true;
					}
					charCount = paint.breakText(remainingText, true, lineWidth, null);
					String orgNewLineText = remainingText.substring(0, charCount);
					newLineText += "\n" + orgNewLineText;
				}
			}
			bodyView.setText(newLineText);
		}
		return isSecondLineForPriceView;
	}

	/**
	 * Null or any other activity type gives false.
	 */
	public static boolean isGameOrAppEndPage(Activity activiy) {
		boolean result = false;
		if (activiy instanceof AppEndFirstActivity) {
			AppEndFirstActivity appEndFirstActivity = ((AppEndFirstActivity) activiy);
			if (appEndFirstActivity.isNaverApp() && appEndFirstActivity.isGameCategoryApp()) {
				result = true;
			}

		}
		return result;
	}

	public static Spanned lineThroughTextPrice(String price) {
		String strHtml = String.format("<span style='visibility: visible; text-decoration: line-through'><font color=\"#96eab8\" style=\"font-size:13px\">%s</font></span>", price);
		return Html.fromHtml(strHtml);
	}

	/**
	 * Only registers a one-shot layout listener and returns false at once; the hiding happens
	 * later, after bottomLayout is laid out.
	 */
	public static boolean isTextLineOverCheck(final LinearLayout bottomLayout, final TextView appSizeText, final TextView appCategoryText, final TextView gradeText) {

		bottomLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16; older devices need the
				// deprecated name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					bottomLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bottomLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}

				float defaultMargin = 10.0F;
				int viewwidth = ScreenInfo.mWidth - ScreenInfo.dp2px(defaultMargin) * 2;
				if (bottomLayout.getWidth() >= viewwidth) {
					appSizeText.setVisibility(View.GONE);
					appCategoryText.setVisibility(View.GONE);
					gradeText.setVisibility(View.GONE);
				}
			}
		});

		return false;
	}

	/**
	 * Picks the 1024-power unit by logarithm: 1536 bytes gives group 1, "1.5 kB". Only MB keeps
	 * two decimals. Zero or negative gives "0" with no unit.
	 */
	public static String convertTwoDecimalFormatSize(long bytes) {
		String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };

		String str = "";
		if (bytes <= 0) {
			str = "0";
		} else {
			int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
			if (digitGroups == 2) {
				str = new DecimalFormat("#,##0.##").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
			} else {
				str = new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
			}
		}
		return str;
	}

}
