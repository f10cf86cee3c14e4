/*
 * Accumulates one category's totals, its app count and summed app size, together with its apps,
 * recommended apps and display state such as colour, game flag and footer-loading flag.
 * getChildData returns a Pair of the app list and the recommendation list captured when the object
 * was built.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class CategoryGroupInfo {
	private String categoryKey;
	private String categoryName;
	public long categoryAppSize;
	private int categoryCount;
	List<CategoryAppInfo> appinfo = new ArrayList<CategoryAppInfo>();
	private boolean isfooterLoading = false;
	private boolean isGame = false;
	List<CategoryRecommendAppInfo> recommendInfo = new ArrayList<CategoryRecommendAppInfo>();
	private Pair<List<CategoryAppInfo>, List<CategoryRecommendAppInfo>> mChildData = null;
	private int categoryColor;
	public int appCategoryCount;

	public boolean isIsfooterLoading() {
		return isfooterLoading;
	}

	public void setIsfooterLoading(boolean isfooterLoading) {
		this.isfooterLoading = isfooterLoading;
	}

	public int getCategoryColor() {
		return categoryColor;
	}

	public void setCategoryColor(int categoryColor) {
		this.categoryColor = categoryColor;
	}

	public int getAppCategoryCount() {
		return appCategoryCount;
	}

	public void setAppCategoryCount(int appCategoryCount) {
		this.appCategoryCount = appCategoryCount;
	}

	public boolean isGame() {
		return isGame;
	}

	public void setGame(boolean isGame) {
		this.isGame = isGame;
	}

	public List<CategoryAppInfo> getAppinfo() {
		return appinfo;
	}

	public void setAppinfo(List<CategoryAppInfo> appinfo) {
		this.appinfo = appinfo;
	}

	public List<CategoryRecommendAppInfo> getRecommendInfo() {
		return recommendInfo;
	}

	public void setRecommendInfo(List<CategoryRecommendAppInfo> recommendInfo) {
		this.recommendInfo = recommendInfo;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public long getCategoryAppSize() {
		return categoryAppSize;
	}

	/**
	 * Adds to the running total instead of replacing it: calls with 100 and then 50 leave 150.
	 */
	public void setCategoryAppSize(long categoryAppSize) {
		this.categoryAppSize += categoryAppSize;
	}

	public int getCategoryCount() {
		return categoryCount;
	}

	/**
	 * This also adds: setCategoryCount(2) followed by setCategoryCount(3) gives a count of 5.
	 */
	public void setCategoryCount(int categoryCount) {
		this.categoryCount += categoryCount;
	}

	public CategoryGroupInfo(String categoryKey, String categoryName) {
		this.categoryKey = categoryKey;
		this.categoryName = categoryName;
		// The pair holds the lists that exist at construction. A later setAppinfo or
		// setRecommendInfo replaces the fields but does not change what getChildData returns.
		mChildData = new Pair<List<CategoryAppInfo>, List<CategoryRecommendAppInfo>>(
				appinfo, recommendInfo);
	}

	/**
	 * Only the child pair is set here. The key and name stay null, and the appinfo and
	 * recommendInfo fields keep their own empty lists, which are separate from the pair.
	 */
	public CategoryGroupInfo(List<CategoryAppInfo> children,
			List<CategoryRecommendAppInfo> grandChildren) {
		this.mChildData = new Pair<List<CategoryAppInfo>, List<CategoryRecommendAppInfo>>(
				children, grandChildren);
	}

	public Pair<List<CategoryAppInfo>, List<CategoryRecommendAppInfo>> getChildData() {
		return mChildData;
	}

}
