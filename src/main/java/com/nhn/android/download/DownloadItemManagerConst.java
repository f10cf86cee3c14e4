/*
 * Shared constants: display-filter codes 0 to 3 and the names of intent extras for a download's
 * id, title, product key, product-id list, file path and package name.
 */
package com.nhn.android.download;

/**
 * 공통 사용 상수
 */
public class DownloadItemManagerConst {
    
	public static final int DISPLAY_ALL = 0;
	public static final int DISPLAY_UPDATE = 1;
	public static final int DISPLAY_INSTALL = 2;
	public static final int DISPLAY_NAVERCENTER = 3;
	
	public final static String EXTRA_INT_ID = "downloadId";
    
	public final static String EXTRA_STRING_TITLE = "downloadTitle";
    /**
     * DownloadItemManager reads the product id under this key from completed and failed
     * broadcasts, and uses it again in the install-start broadcast it sends.
     */
    public final static String EXTRA_STRING_KEY = "downloadKey";
    public final static String EXTRA_STRING_LIST_KEY = "originalProductIds";
    public final static String EXTRA_STRING_FILEPATH = "downloadPath";

    public final static String EXTRA_PKG_NAME = "packageName";
    
}
