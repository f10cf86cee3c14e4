package com.nhn.android.nstore.main.myphonemanager.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.PopularCrawlingAppListApiBO;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.AppInfoCallBack;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.DeletedAppTableManager;
import com.nhn.android.nstore.main.myphonemanager.IColleagueView;

import java.util.List;
import java.util.Map;

/**
 * <p>내폰관리 화면 뷰들의 공통 기능을 제공하는 기본 클래스</p>
 */
public abstract class BaseMyPhoneManagerView extends LinearLayout implements IColleagueView {
	
    protected static final String GOOGLE_PLAY_URI_STR = "market://details?id=";
    
    protected Activity mActivity = null;
	
	protected DeletedAppListAdapter mDeletedListAdapter = null;
	protected DeletedAppTableManager mDeletedAppDbManager = null;

	public BaseMyPhoneManagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initColleague() {
		mDeletedAppDbManager  = DeletedAppTableManager.getInstance();	
	}

	@Override
	public void clearColleague() {

	}

	@Override
	public void setMediator(Activity activity) {
		this.mActivity = activity;
	}
	
	/**
	 * 삭제된 패키지 전체 목록 관리를 위한 삭제된 앱 리스트 어댑터를 setter
	 *@param mDeletedListAdapter 삭제된 패키지 전체 목록 관리를 위한 삭제된 앱 리스트 어댑터
	 */
	
	public void setDeletedListAdapter(DeletedAppListAdapter mDeletedListAdapter) {
		this.mDeletedListAdapter = mDeletedListAdapter;
	}

	protected abstract void showProgressBar(final boolean show);

	/**
	 * 네트워크 연결을 확인한 뒤 상품 상세 정보를 요청한다.
	 * 
	 * 1. 크롤링 데이터에 있는 어플리케이션일 경우에는 상품 번호로 요청한다.
	 * 2. 그 외의 경우에는 패키지명으로 요청한다.
	 * 
	 * @param packageName
	 * @param appInfoCallBack (결과 콜백)
	 */
	public void checkAppStoreOrPopuarCrawlingApp(final String packageName, final AppInfoCallBack appInfoCallBack) {
		
    	// An empty package name or a null callback returns silently, and the callback is never
    	// invoked.
    	if (TextUtils.isEmpty(packageName) || appInfoCallBack == null) {
			return;
		}
		
    	// When already connected, launch runs immediately. Otherwise it runs later from the retry
    	// listener, and only if the network becomes available.
    	if (NetworkState.checkConnectivity(mActivity, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean isAvailable) {
                if (isAvailable) {
                    launch(packageName, appInfoCallBack);
                }
            }
        })) {
    		launch(packageName, appInfoCallBack);
        }
	}
	
	
	protected void launch(final String packageName, final AppInfoCallBack appInfoCallBack) {
	    int productNo = 0;
	    List<Map<String, Object>> list = PopularCrawlingAppListApiBO.getPopularCrawlingAppList();
	    for (Map<String, Object> map : list) {
	        // The first map holding packageName as any value wins. Its "productNo" entry is
	        // unboxed to int, so it must be a non-null Integer.
	        if (map.containsValue(packageName)) {
	            productNo = (Integer) map.get("productNo");
	            break;
	        }
	    }
	    
		// 크롤링 데이터에 있는 어플리케이션일 경우 상품 번호로 요청
		if (productNo > 0 ) {
			AppEndPageLauncher.requestAppEndInfoByProductNo(mActivity, productNo, "go_back", appInfoCallBack);
		} else {
			// 크롤링 데이터에 없는 어플리케이션일 경우 패키지명으로 요청
			AppEndPageLauncher.requestAppEndInfoByPackageName(mActivity, packageName, "go_back", appInfoCallBack);
		}
	}
	

	/**
	 * <p>앱스토어에 등록된 어플리케이션 상품인지 정보를 패키지명으로 요청하는 메소드</p>
	 * 
	 * @param packageName
	 * @param appInfoCallBack (결과 콜백)
	 */
	protected void checkAppStore(final String packageName, final AppInfoCallBack appInfoCallBack) {
	    	
    	if (TextUtils.isEmpty(packageName) || appInfoCallBack == null) {
    		return;
    	}
    	
    	if (NetworkState.checkConnectivity(mActivity, true, new NetworkState.RetryListener() {
            @Override
            public void onResult(boolean isAvailable) {
                if (isAvailable) {
                	AppEndPageLauncher.requestAppEndInfoByPackageName(mActivity, packageName, "go_back", appInfoCallBack);
                }
            }
        })) {
    		// The progress bar is shown only on the immediate path. The retry path requests
    		// without showing it.
    		showProgressBar(true);
    		AppEndPageLauncher.requestAppEndInfoByPackageName(mActivity, packageName, "go_back", appInfoCallBack);
        }
	}
	
	
	/**
	 * <p>구글플레이스토어로 이동할지 묻는 다이얼로그를 UI 스레드에서 보여준다.</p>
	 * 
	 * @param packageName
	 * @param isInstallTab
	 */
	public void showDialogForGoGooglePlayOnUIThread(final String packageName, final boolean isInstallTab) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This is checked inside the runnable because the activity can finish before the
				// posted runnable runs.
				if (mActivity.isFinishing()) {
					return;
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
				alertDialog.setTitle(R.string.appmngr_dialog_go_googleplay_title);
				if (isInstallTab) {
					alertDialog.setMessage(R.string.appmngr_dialog_go_googleplay_msg_install);
				} else {
					alertDialog.setMessage(R.string.appmngr_dialog_go_googleplay_msg_info);
				}
				alertDialog.setPositiveButton(R.string.appmngr_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goGooglePlayStore(packageName);
					}
				});
				alertDialog.setNegativeButton(R.string.appmngr_dialog_cancel, null);
				alertDialog.show();
			}
		});
	}
	
	
	/**
	 * 구글플레이스토어로 이동하는 함수
	 * @param packageName
	 */
	public void goGooglePlayStore(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		try {
			 Uri uri = Uri.parse(GOOGLE_PLAY_URI_STR + packageName);
			 Intent intent  = new Intent();
			 intent.setData(uri);
			 // If no activity can handle the URI, the exception is caught and nothing is shown.
			 mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	
	
	/**
	 * <p>최종 상품 상세페이지 호출</p>
	 * 
	 * @param originalProductId
	 */
	public void processGoAppEnd(String originalProductId) {
         final String appendUrl = format(originalProductId);
         if (appendUrl != null && originalProductId != null) {
        	 AppEndPageLauncher.requestAppEndInfo(mActivity, appendUrl, "go_back");
         }
   }
    
   /**
    * <p>상품 번호로 상품 상세페이지 URL을 만든다.</p>
    * 
    * @param productNo
    * @return 상품 상세페이지 URL
    */
   public static String format(String productNo) {
       String url = WebViewUrlUtils.appendByStringBuilder(WebViewUrlUtils.HTTP_HOST, WebViewUrlUtils.DETAIL_PAGE_PRODUCTNO_FORMAT);
       // The arguments fill the format in this order: productNo, "__load", "_app_end".
       String urlAll = String.format(url, productNo, "__load", "_app_end");
       return urlAll;
   }	

	/**
	 * 어댑터의 리스트를 새로고침한다.
	 * @param adapter
	 */
	protected abstract void refreshList(ListAdapter adapter);
	
	/**
	 * Empty Message 출력
	 */
	protected abstract void setEmptyMsg();	
}
