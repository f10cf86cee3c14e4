/*
 * Stand-in for the notice library's notice record (NaverNoticeData), which can't be had here.
 * Filled by NaverNoticeRequestHandler from the notice list and by NaverNoticeUtil from the saved
 * update notice.
 *
 * type: 1 notice, 2 app update, 3 event popup, 4 event page (opened in NaverNoticeBrowser).
 */
package com.nhn.android.navernotice;

public class NaverNoticeData {

    int seq;
    int type;
    String title;
    String content;
    String linkURL;
    String closeOPT;
    String osVersion;
    String required;
    String updateVersion;
    String updateVersionName;
    boolean validNotice = false;

    public int getSeq() {
        return seq;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLinkURL() {
        return linkURL;
    }

    /**
     * Days an event page stays closed after "don't show for N days": a number, "0" (never again),
     * "NULL" or "" (close only), or null.
     */
    public String getCloseOPT() {
        return closeOPT;
    }

    /**
     * Comma-separated "major.minor" versions, or "ALL".
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * "Y" for a required update.
     */
    public String getRequired() {
        return required;
    }

    /**
     * The update's version code, as text.
     */
    public String getUpdateVersion() {
        return updateVersion;
    }

    public String getUpdateVersionName() {
        return updateVersionName;
    }

    public boolean getValidNotice() {
        return validNotice;
    }

    public void setValidNotice(boolean validNotice) {
        this.validNotice = validNotice;
    }
}
