/*
 * Handles a one-time hand-off from a properties file bundled in assets: if the package it names is
 * not installed, its appId is used to open that app's detail page. requestAppEndDownload reads the
 * file through getPropertiesFileData, builds the detail URL with format, and launches
 * AppEndPageLauncher. It then records a preference flag so the hand-off happens at most once.
 * writeLogFileSDCard is a separate helper that appends timestamped text to a file on external
 * storage.
 */
package com.nhn.android.system;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.main.NStoreActivity;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * asset 안에 property txt 파일을 읽는다
 * 
 *
 */
public class AssetReadPropertyUtil {
	public static final String APP_INFO_FILE = "after_install.properties";
	public static final String PACKAGENAME = "packageName";
	public static final String APPID = "appId";

	public static String getPropertiesFileData(NStoreActivity activity, String filename) {
		Properties prop = new Properties();
		String appid = null;
		String packagename = null;
		try {
			loadAsset(activity, filename, prop);
			packagename = prop.getProperty(PACKAGENAME);
			boolean ispackage = StorePackageManager.getInstance().isPkgInstalled(activity, packagename);
			
			// appId is returned only when the named package is not installed. An installed
			// package, or an IOException such as a missing asset, gives null.
			if(!ispackage) {
				loadAsset(activity, filename, prop);
				appid = prop.getProperty(APPID);
				return appid;
			}
		} catch (IOException e) {
			
		}
		return appid;
	}

    /**
     * 한번 설치되서 실행된 프로퍼티파일에 있는 appid값을 무한으로 전달하지 않게 하기 위한 flag
     * @param activity
     * @param intent
     * @return
     */
    public static boolean requestAppEndDownload(NStoreActivity activity, Intent intent) {

    	String productNo = getPropertiesFileData(activity, AssetReadPropertyUtil.APP_INFO_FILE);
        
        // 만약 asset 프로퍼티에 아이디값이 있는 경우 DETAIL 화면에 위임해서 설치페이지에 적용한다.
        if (productNo != null && !StorePreferenceManager.getBooleanValue("key_flow_install_yn", false)) {
            final String appendUrl = format(productNo);
            
            intent.setData(Uri.parse(appendUrl));
            intent.putExtra("APPEND_ACTION", "run");
            intent.putExtra("originalProductId", productNo);
            intent.putExtra("appInfoUrl", appendUrl);
            
            AppEndPageLauncher.requestAppEndInfoByScheme(activity, intent);
            StorePreferenceManager.setBooleanValue("key_flow_install_yn", true);
            return true;
        }
        
        return false;
    }
    
    public static String format(String originalProductId) {
        String appendByStringBuilder = WebViewUrlUtils.appendByStringBuilder(WebViewUrlUtils.HTTP_HOST, WebViewUrlUtils.DETAIL_PAGE_ORIGINALID_FORMAT);

        // The template from WebViewUrlUtils receives the product id, "__load" and "_app_end", in
        // this order, for its placeholders.
        return String.format(appendByStringBuilder, originalProductId, "__load", "_app_end");
    }

	public static void writeLogFileSDCard(String str) {
		try {
			long now = System.currentTimeMillis();
			SimpleDateFormat CurHourFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss.SSS");
			Date date = new Date(now);
			String currentDayTime = CurHourFormat.format(date);

			File path = Environment.getExternalStorageDirectory();
			File myFile = new File(path, "/appstore_log.txt");
			if (!myFile.exists()) {
				myFile.createNewFile();
			}

			// Opened in append mode, so each call adds a block ending in a blank line after
			// earlier entries. Closing the BufferedWriter also closes the FileWriter.
			FileWriter fw = new FileWriter(myFile.getPath(), true);
			BufferedWriter bufferWritter = new BufferedWriter(fw);
			try {
				bufferWritter.write(currentDayTime + "  " + str + "\n\n");
			} finally {
				bufferWritter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void loadAsset(NStoreActivity activity, String filename, Properties prop) throws IOException {
		InputStream in = activity.getAssets().open(filename);
		try {
			// Keys loaded into an existing Properties overwrite matching ones. The stream is
			// closed even when load fails, and the IOException reaches the caller.
			prop.load(in);
		} finally {
			in.close();
		}
	}

}
