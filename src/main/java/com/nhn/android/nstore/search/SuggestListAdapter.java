/*
 * Feeds the suggestion ListView with either autocomplete words or the stored search history.
 * setData swaps in a word list, the typed keyword and a history flag. In history mode getCount
 * adds one row for a HistoryDeleteCell at the end. Word rows are SuggestWordCell views showing the
 * word, marked up against the keyword when there is one.
 */
package com.nhn.android.nstore.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;

import java.util.Vector;

/**
 * 검색창의 자동완성 어댑터. 내검색어 목록일 경우 마지막에 삭제 셀을 붙인다.
 */
public class SuggestListAdapter extends BaseAdapter {

    public Vector<String> mWordList = new Vector<String>();

    TextView mSuggestWord = null;

    /**
     * True when the list holds search history. It decides the extra delete row, and SearchFragment
     * reads it so tapped history words are not added again.
     */
    boolean mHistory = false;

    /**
     * Keyword to mark up in each word; it is empty in history mode, so those cells show plain
     * words.
     */
    String mKeyword = "";

    public void clearAll() {
        if (mWordList != null) {
            mWordList.removeAllElements();
        }
    }

    @Override
    public int getCount() {
        // History mode counts one extra row for the delete cell, but an empty list gives 0 in
        // either mode. For example, 3 history words give 4 rows, and the delete cell sits at
        // position 3.
        return mWordList != null && mWordList.size() > 0 ? //
                mHistory ? mWordList.size() + 1 : mWordList.size()//
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the word list, such as the delete row, return null.
        return mWordList != null && mWordList.size() > position ? mWordList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception is printed, and convertView is returned as it is, which may be null.
        try {
            // 내검색어 삭제 셀.
            if (mHistory && position == getCount() - 1) {
                // The delete cell is built fresh each time rather than recycled.
                return new HistoryDeleteCell(parent.getContext());
            } else {
                // A recycled delete cell cannot show a word, so a new SuggestWordCell is made instead.
                if (convertView == null || convertView instanceof HistoryDeleteCell) {
                    SuggestWordCell cellView = new SuggestWordCell(parent.getContext());
                    cellView.setData(mWordList.get(position), mKeyword);
                    return cellView;
                } else {
                    ((SuggestWordCell) convertView).setData(mWordList.get(position), mKeyword);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public void setData(Vector<String> wordlist, String keyword, boolean history) {

        // The old list is cleared first. With a null wordlist, mWordList and mHistory stay as they
        // were, so the rows end up empty.
        if (mWordList != null && mWordList.size() > 0) {
            mWordList.clear();
        }
        mKeyword = keyword;

        if (wordlist != null) {
            mHistory = history;
            mWordList = wordlist;
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }

    public class SuggestWordCell extends FrameLayout {

        TextView mSuggestWord = null;

        public SuggestWordCell(Context context) {
            super(context);

            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(//
                    R.layout.nstore_suggest_list_item, null);
            mSuggestWord = (TextView) layout.findViewById(R.id.suggestWord);

            addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        public void setData(String word, String keyword) {

            // The check uses the keyword parameter, but the markup uses the adapter's mKeyword;
            // getView passes mKeyword for both, so they match there.
            if (keyword.length() > 0) {
                StringBuilder sb = AutoCompleteData.decorateString(word, mKeyword);
                mSuggestWord.setText(Html.fromHtml(sb.toString()));
            } else {
                mSuggestWord.setText(word);
            }
        }
    }

    public class HistoryDeleteCell extends FrameLayout {

        public HistoryDeleteCell(Context context) {
            super(context);

            TextView layout = (TextView) LayoutInflater.from(context).inflate(//
                    R.layout.nstore_suggest_list_delete_history, null);
            // The label gets the same markup as suggestions, with "삭제" as the marked part.
            layout.setText(Html.fromHtml(AutoCompleteData.decorateString("검색 기록 삭제", "삭제").toString()));

            addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

}
