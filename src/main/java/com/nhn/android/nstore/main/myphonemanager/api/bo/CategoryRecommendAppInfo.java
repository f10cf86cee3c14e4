/*
 * Holds one recommended app for a category in plain fields with getters and setters. Nothing here
 * checks or converts a value, so each field keeps whatever its setter last got, and an unset field
 * stays null, or 0 for the score.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

/**
 * 카테고리별 추천 앱 하나
 */
public class CategoryRecommendAppInfo {
	private String productName;
	private String productNo;
	private float starScore;
	private String thumbnailUrl;
	private String detailUrl;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	public float getStarScore() {
		return starScore;
	}

	public void setStarScore(float starScore) {
		this.starScore = starScore;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
