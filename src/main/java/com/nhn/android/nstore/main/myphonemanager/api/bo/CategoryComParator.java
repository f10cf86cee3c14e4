/*
 * Orders category groups by app count, most first, and breaks ties by summed app size, largest
 * first. It also turns byte counts into megabyte strings.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;

import java.util.Comparator;

public class CategoryComParator implements Comparator<CategoryGroupInfo> {
	/**
	 * (어플개수 내림차순 정렬) ----- 용량을 기준으로 내림차순 정렬
	 */
	@Override
	public int compare(CategoryGroupInfo alfa, CategoryGroupInfo beta) {
		// Counts of 5 for alfa and 3 for beta give 3 - 5 = -2, so alfa sorts first.
		int returnValue = new Integer(beta.getCategoryCount()).intValue()
				- new Integer(alfa.getCategoryCount()).intValue();
		if (returnValue == 0) {
			returnValue = (int) ((beta.getCategoryAppSize() - alfa
					.getCategoryAppSize()) / 1024.0f * 1024.0f);

		}

		return returnValue;

	}

	public static String makeMBSizeString(long size) {
		// For example, 1048576 bytes becomes 1.0 before formatting.
		float mbUnit = size / (1024.0f * 1024.0f);
		return SmartPhoneCareUtil.convertToTwoDecimalPlacesString(mbUnit);
	}

}
