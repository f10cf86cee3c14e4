/*
 * Holds one liked item as LikeListFragment.parseLikeBackObj fills it from an entry of the
 * likeItList JSON array. Every value is kept as the string received, including the date and the
 * like count, and LikeAdapter reads the title, date, image URL and product id for each row.
 */
package com.nhn.android.nstore.main.like;

public class LikeInfo {
    private String serviceId;
    private String contentsId;
    /**
     * Raw registration timestamp string; LikeAdapter formats it through AppstoreSimpleDateUtils,
     * and the request sorts by it newest first.
     */
    private String regYmdt;
    private String title;
    private String description1;
    /**
     * Filled from the JSON key description2.
     */
    private String descript2;
    private String fetchedUrl;
    private String imageUrl;
    private String likeItCount;
    /**
     * Not a JSON field but the originalProductId query parameter of fetchedUrl, null when absent;
     * rows with a null value do nothing when tapped.
     */
    private String productId;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getContentsId() {
        return contentsId;
    }

    public void setContentsId(String contentsId) {
        this.contentsId = contentsId;
    }

    public String getRegYmdt() {
        return regYmdt;
    }

    public void setRegYmdt(String regYmdt) {
        this.regYmdt = regYmdt;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription1() {
        return description1;
    }

    public void setDescription1(String description1) {
        this.description1 = description1;
    }

    public String getDescript2() {
        return descript2;
    }

    public void setDescript2(String descript2) {
        this.descript2 = descript2;
    }

    public String getFetchedUrl() {
        return fetchedUrl;
    }

    public void setFetchedUrl(String fetchedUrl) {
        this.fetchedUrl = fetchedUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLikeItCount() {
        return likeItCount;
    }

    public void setLikeItCount(String likeItCount) {
        this.likeItCount = likeItCount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

}
