/*
 * Device helpers sit behind one lazily created instance: getInstance picks a subclass by SDK
 * level, and only orientation locking differs between the two subclasses. The rest builds app
 * folders under external storage's Android/data/<package>, with some overloads falling back to the
 * internal data path. It also measures free space, parses Seoul time, converts dp, checks ISBN
 * strings, toggles the soft keyboard, shows a telephony error dialog and downsamples large
 * bitmaps. createCacheFolder makes the cache, images, .nomedia and temporaris folders that the
 * path getters name; of the getters, only getExternalFolder creates a directory.
 */
package com.nhn.android.search.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nhn.android.appstore.R;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * Common Profile
 * 
 *
 */
public abstract class UICommonProfile {
	
	/**
	 * Set by the first getInstance call and never reset, so every later caller gets the same
	 * subclass instance.
	 */
	static UICommonProfile mInstance = null;
	public float mScale = 1.6f;
	
	/**
	 * 기기의 환경에 대한 API 를 제공
	 * @return
	 */
	public static UICommonProfile getInstance() {
		if (mInstance == null) {
			// UICommonProfile8 reads Display.getRotation, which exists from API level 8. Older
			// devices use the variant that reads the configuration orientation instead.
			if (Build.VERSION.SDK_INT < 8) {
				mInstance = new UICommonProfile7();
			} else {
				mInstance = new UICommonProfile8();
			}
		}
		return mInstance;
	}

	public void init(Context context) {
	}
	

	/**
	 * 화면 고정을 해주는 메소드
	 * 
	 * @param activity
	 * @param desiredOrientation
	 * @return
	 */
	public abstract int fixOrientation(Activity activity, int desiredOrientation);

	static class UICommonProfile8 extends UICommonProfile {
		/*
		 * @see
		 * com.nhn.android.search.ui.UICommonProfile#fixOrientation(android.app
		 * .Activity, int)
		 */
		@Override
		public int fixOrientation(Activity activity, int desiredOrientation) {
			// For UNSPECIFIED the result starts as portrait and becomes landscape at a 90 or 270
			// degree rotation, then falls through to the SENSOR case's break. Any other value,
			// SENSOR included, is passed on unchanged. A 180 degree rotation still gives plain
			// portrait.
			switch (desiredOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
				desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					desiredOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
				break;
			}
			activity.setRequestedOrientation(desiredOrientation);
			// Always returns 0; the int result carries no status.
			return 0;
		}
	}

	static class UICommonProfile7 extends UICommonProfile {
		/*
		 * @see
		 * com.nhn.android.search.ui.UICommonProfile#fixOrientation(android.app
		 * .Activity, int)
		 */
		@Override
		public int fixOrientation(Activity activity, int desiredOrientation) {
			// Only UNSPECIFIED is replaced, by the requested orientation matching the current
			// configuration orientation. Other values
			// pass through unchanged.
			switch (desiredOrientation) {
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
				desiredOrientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			}
			activity.setRequestedOrientation(desiredOrientation);
			return 0;
		}
	}
	
	
	public static long getFreeStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Storing the int into a long first makes the multiplication below long, so large cards
		// don't overflow int.
		long BlockSize = stat.getBlockSize();
		// StatFs.getFreeBlocks counts all free blocks, including those reserved for the system.
		// The result can therefore exceed what the app may actually write.
		long AvailableBlocks = stat.getFreeBlocks();
		return AvailableBlocks * BlockSize;
	}
	
	/**
	 * 내장무리 여유공간 사이즈
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static long getInternalAvailableSpace(){
		// Stays -1 only when the StatFs calls throw, so callers can tell a failure from 0 MB.
		long aBlocks = -1;
		try{
	        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
	        stat.restat(Environment.getDataDirectory().getPath());
	        // The cast to long comes before the multiplication to avoid int overflow. For example,
	        // 250000 blocks of 4096 bytes give 1,024,000,000 bytes.
	        aBlocks = (long)stat.getAvailableBlocks() * stat.getBlockSize();
	        // Integer division truncates: 1,024,000,000 / 1,048,576 = 976.56, which gives 976.
	        aBlocks /= (1024 * 1024);   //to MB
		}catch(Exception e){
			e.printStackTrace();
		}
        return aBlocks;
    } 
	
	
	String getBaseFolderPath(Context context) {
		// Ends in a slash, so getExternalFolder appends subFolderName directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/";
	}
	
	/**
	 * 외부 메모리 사용 가능 여부 확인.
	 * @return
	 */
	public boolean isAvailableExternalMemory() {

		boolean bMount = false;
		String state = Environment.getExternalStorageState();
		
		// Only a writable mount counts as available; a read-only card returns false, the same as
		// an absent one.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			bMount = true;
		
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			bMount = false;
		
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
			bMount = false;
		}

		return bMount;
	}

	/**
	 * 패키지 저장소의 외부 폴더 path를 리턴
	 * 사용가능한 파일이 없으면, 생성 후, 반환한다.
	 * 
	 * @param context
	 * @param subFolderName
	 * @return
	 */
	public File getExternalFolder(Context context, String subFolderName) {
		
		File baseDir = null;

		// Returns null when external storage is not writable, and the three-argument overload
		// relies on that null.
		if(isAvailableExternalMemory()) {
			baseDir = new File(getBaseFolderPath(context) + subFolderName);
			if (!baseDir.exists()) {
				// The boolean result of mkdirs is ignored, so the returned File may name a
				// directory that failed to be created.
				baseDir.mkdirs();
			}
		}

		return baseDir;
	}
	
	/**
	 * 패키지 저장소의 외부 폴더의 path를 리턴
	 * 사용가능한 파일이 없으면, 내부 폴더의 path를 리턴한다.
	 * 
	 * @param context
	 * @param subFolderName
	 * @param useDefaultFolder
	 * @return
	 */
	public File getExternalFolder(Context context, String subFolderName, boolean useDefaultFolder) {

		File imagefile;
		
		imagefile = this.getExternalFolder(context, subFolderName);
		
		// The fallback applies only when useDefaultFolder is true; otherwise null reaches the
		// caller. The fallback folder is not created here.
		if(imagefile == null && useDefaultFolder == true) {
				imagefile = new File(this.getProgramDataFolderPath(context));
		}

		return imagefile;
		
	}
	
	public String getProgramDataFolderPath(Context context){
		// Built from a fixed /data/data/ prefix and the package name, with a trailing slash,
		// rather than asked from the Context.
		return "/data/data/" + context.getPackageName() + "/";
	}
	
	public File getExternalCacheFile(Context context, String filename) {
		
		File cacheFile = null;
		
		if(!isAvailableExternalMemory()) {
			return cacheFile;
		}
				
		// Only the path is built; neither the file nor the cache folder is created.
		// createCacheFolder makes the folder.
		cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache/" + filename);

		return cacheFile;
	}

	public File getExternalCacheFile(Context context, String filename, boolean useDefaultFolder) {

		File cacheFile;
		
		cacheFile = this.getExternalCacheFile(context, filename);
		
		if(cacheFile == null && useDefaultFolder == true) {
			// The fallback puts the file directly in the program data folder, with no cache
			// subfolder.
			cacheFile = new File(this.getProgramDataFolderPath(context), filename);
		}

		return cacheFile;
	}

	public File getExternalCacheFolder(Context context) {
		
		File cacheFolderFile = null;
		
		if(!isAvailableExternalMemory()) {
			return cacheFolderFile;
		}
		
		cacheFolderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/cache");
		return cacheFolderFile;
	}
	
	public File getExternalCacheFolder(Context context, boolean useDefaultFolder) {
		
		File cacheFolderFile = null;
		
		cacheFolderFile = this.getExternalCacheFolder(context);
		
		// The fallback is applied whatever useDefaultFolder holds, so this overload never returns
		// null.
		if(cacheFolderFile == null) {
			cacheFolderFile = new File(this.getProgramDataFolderPath(context));
		}
		
		return cacheFolderFile;
	}
	
	public File getExternalTemporarisFolder(Context context) {
		File temporarisFolderFile = null;
		// Also null when context is null, since the package name comes from it.
		if (isAvailableExternalMemory() && context != null) {
			temporarisFolderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/temporaris");
		}
		return temporarisFolderFile;
	}
	/**
	 * 이미지 폴더
	 * @param context
	 * @return
	 */
	public File getExternalImagesFolder(Context context) {
		File imagesFolderFile = null;		
		if(isAvailableExternalMemory() && context != null) {
			imagesFolderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/images");
		}
		return imagesFolderFile;
	}

	
	/**
	 * Cache 폴더 생성.
	 * @param context
	 */
	@SuppressWarnings("unused")
	public void createCacheFolder(Context context) {
		
		// Without writable external storage, nothing is created and the method returns silently.
		if(!isAvailableExternalMemory()) {
			return;
		}

		
		// Each level is made with a separate mkdir, in parent-to-child order, because mkdir
		// creates only the last component. Every mkdir result is discarded, so failures go
		// unnoticed and the getters still return the paths.
		File sdfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android");
		if(!sdfile.exists()) {
			boolean bflag  = sdfile.mkdir();
		}
		
		File androidDataFolder = new File(sdfile.getAbsolutePath() + "/data");
		
		if(!androidDataFolder.exists()) {
			
			boolean bflag = androidDataFolder.mkdir();
		}
		
		
		File appSdCard = new File(androidDataFolder.getAbsolutePath() + "/" + context.getPackageName());
		if(!appSdCard.exists()) {
			boolean bFlag = appSdCard.mkdir();
		}
		
		File cachefile = new File(appSdCard.getAbsolutePath() + "/cache");
		if(!cachefile.exists()) {
			boolean bFlag = cachefile.mkdir();
		}
		
		//저장소 폴더
		File imageFile = new File(appSdCard.getAbsoluteFile() + "/images");
		if (!imageFile.exists()) {
		    imageFile.mkdir();
		}
		
		//미디어 스캔 미지원 폴더
		File nomediaFile = new File(appSdCard.getAbsoluteFile() + "/.nomedia");
		// Made with mkdir like the other entries.
		if (!nomediaFile.exists()) {
		    nomediaFile.mkdir();
		}

		//저장소 폴더
		File tempFile = new File(appSdCard.getAbsoluteFile() + "/temporaris");
		if (!tempFile.exists()) {
		    tempFile.mkdir();
		}
		
	}

	/**
	 * 대한민국 날짜로 시간을 구한다.
	 * @param date
	 * @param dateString
	 * @param pattern
	 * @return
	 */
	public boolean getSeoulTime(Date date, String dateString, String pattern) {
		Calendar calendar = Calendar.getInstance();
		// Setting the zone on the Calendar has no effect on the instant; only the parser's zone
		// below decides how dateString is read.
		calendar.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));

		try {
			// The parser reads dateString as Seoul local time. For example, pattern "HH:mm" with
			// "09:30" gives the instant 00:30 UTC.
			calendar.setTime(sdf.parse(dateString));
		} catch (ParseException pe) {
			pe.printStackTrace();
			// On a parse failure, date is left untouched and false tells the caller to ignore it.
			return false;
		}
		// The result goes into the caller's Date object, so date must be non-null and mutable.
		date.setTime(calendar.getTimeInMillis());
		return true;

	}

	/**
	 * Dip Value to Pixel Value
	 * @param scale
	 * @param dp
	 * @return
	 */
	public static int convertDpToPixel(float scale, float dp) {
		// Adding 0.5 before truncation rounds non-negative values to the nearest pixel. For
		// example, scale 1.5 and dp 11 give 16.5 + 0.5 = 17.
		return (int) (dp * scale + 0.5f);
	}

	
	 /**
     * ISBN 형태인지 검사 ( 10자리 or 13자리 )
     * @param str
     * @return
     */
    public boolean isISBN(String str) {
        boolean b = false;
        // matches() must consume the whole string: either exactly 10 digits, or 977, 978 or 979
        // followed by 10 digits (13 in all). Only digits are allowed, so a 10-character code
        // ending in X is rejected.
        Pattern p = Pattern.compile("([0-9]{10})|(97(7|8|9)([0-9]{10}))");
        Matcher m = p.matcher(str);
        if (m != null) {
            b = m.matches();
        }
        return b;
    }
    
	public void showKeyboard(Context context, EditText editText, boolean show) {
		InputMethodManager mgr = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(show) {
			// Focus is requested first because the input method shows for the focused view.
			editText.requestFocus();
			mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding uses the view's window token, so editText must be attached to a window.
			mgr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	public static void showTelephonyError(Context context) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(R.string.telephony_error_title);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(R.string.telephony_error_message);
		// A null listener means the confirm button only dismisses the dialog.
		dialog.setPositiveButton(R.string.confirm, null);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The search key is consumed while the dialog is open. Returning false for every
				// other key keeps its default handling, such as back to dismiss.
				if (KeyEvent.KEYCODE_SEARCH == keyCode) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}
	
	

	public Bitmap modifyImageSize(String path, int allowWidth, int allowHeight) throws IOException {
		Bitmap bmp = null;
	    
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only outWidth and outHeight, without allocating pixel memory.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    
	    // 비율추출
	    int originWidth  = options.outWidth;  
	    int originHeight = options.outHeight;
	    
	    // 최대한 이미지 사이즈 비율 적용
	    if (originWidth * originHeight > allowWidth * allowHeight) {
	        // Compares areas with integer division, so allowWidth and allowHeight must both be
	        // positive. For example, 2000x1500 against 800x600 gives 3,000,000 / 480,000 = 6.
	        int multiple = (originWidth * originHeight) / (allowWidth * allowHeight);
	        
	        
	        int scale = 1; //we need integer value. Not type of double
	        
	        // inSampleSize divides each side, so the area shrinks by its square: 2, 4 and 8 cut it
	        // by 4, 16 and 64. A ratio of 6 maps to scale 2, which turns 2000x1500 into 1000x750.
	        switch(multiple) {
	        case 1: scale = 1;break;
	        case 2: 
	        case 3: scale = 1;break; //can adjust more little...
	        case 4: 
	        case 5: 
	        case 6: 
	        case 7: scale = 2;break;
	        case 8: 
	        case 9: 
	        case 10: 
	        case 11: 
	        case 12: 
	        case 13: 
	        case 14: 
	        case 15: scale = 4;break;
	        default: scale = 8;
	        }
	        // With scale 1 nothing is decoded. The method then returns null both for images that
	        // already fit and for area ratios below 4, so callers must decode those themselves.
	        if (scale != 1) {
	            BitmapFactory.Options options2 = new BitmapFactory.Options();
	            options2.inSampleSize = scale;
	            bmp = BitmapFactory.decodeFile(path, options2);
	        }
	    }
	    return bmp;
	}
	
	public static String getRealPathFromURI(Activity activity, Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor's lifecycle to the activity, which is why it is not closed
        // here.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Assumes the query returns at least one row; the result of moveToFirst is not checked.
        cursor.moveToFirst();
        return cursor.getString(column_index);
	}
	
	/**
	 * These are relative subfolder paths with a trailing slash and no leading one. They append
	 * cleanly to a base that ends in a slash, such as getBaseFolderPath's result.
	 */
	public static String folderFestivalFinderImage="images/festival_finder/";
	public static String folderRecipeFinderImage="images/recipe_finder/";	
	public static String folderSearchMusicImage="images/search_music/";	
	public static String folderSearchWineImage="images/search_wine/";
	public static String folderSearchGreenWindowImage="images/search_green_window/";
	public static String folderJapaneseImage="images/japanese_search/";
}
