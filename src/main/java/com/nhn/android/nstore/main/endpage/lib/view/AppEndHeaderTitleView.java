/*
 * Inflates a common title bar into this layout from every constructor and wires its back and
 * search buttons to the Activity given by setActivity. Until setActivity is called, both buttons
 * do nothing. When that Activity is an AppEndFirstActivity and isNaverApp() holds, each tap also
 * sends an NClicks code chosen by isGameCategoryApp().
 */
package com.nhn.android.nstore.main.endpage.lib.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.AppEndFirstActivity;
import com.nhn.android.nstore.main.SearchActivityLauncher;
import com.nhn.android.nstore.stats.NClicks;

public class AppEndHeaderTitleView extends RelativeLayout {
	Context mContext = null;
	Activity mActivity = null; 
	private View mTitleBar;
	private String nclicksId = null;
	private String searchNClickId; 
	private String upperMenu = null;

	
	public AppEndHeaderTitleView(Context context) {
		super(context);
		initUI(context);

	} 

	public AppEndHeaderTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public AppEndHeaderTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}
	
	public void setActivity(Activity activity) {
		mActivity = activity;
	}
	public void initUI(Context context){
		LayoutInflater inflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated layout directly, so mTitleBar is this view
		// itself and later findViewById calls search the whole title bar.
		mTitleBar = inflater.inflate(R.layout.appstore_common_titlebar, this);
		View backMoveButton = mTitleBar.findViewById(R.id.back_btn);	
		backMoveButton.setOnClickListener(backMoveListener);
		// Works here only because mTitleBar was assigned just above; setSearchOnClickListener
		// skips the wiring when it is null.
		setSearchOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mActivity != null) {
					SearchActivityLauncher.startSearchActivity(mActivity);
				}
				// The stats code is sent after the launch, and only for AppEndFirstActivity hosts;
				// other activities get the search with no stats call.
				if(mActivity instanceof AppEndFirstActivity){
					final AppEndFirstActivity activity = ((AppEndFirstActivity) mActivity);
					if(activity.isNaverApp()){
						if(activity.isGameCategoryApp()){
							NClicks.send("gen.tsearch");
						}else {
							NClicks.send("aen.tsearch");
						}	
					}
				}

			}
		});
	}
	
	//타이틀바에 "쇼핑" 같은 타입에 보여지는 문자열을 지정한다.
	public void setTitleBar(String txt) {
		if(mTitleBar == null) {
			return ;
		}
		TextView titleName = (TextView) mTitleBar.findViewById(R.id.titleName);
		if(titleName != null) {
			titleName.setText(txt);
		}
	}

	public void setTitleBar(int resId) {
		if(mTitleBar == null) {
			return ;
		}
		
		TextView titleName = (TextView) mTitleBar.findViewById(R.id.titleName);
		if(titleName != null) {
			titleName.setText(resId);
		}
	}

	
	public void setNClicksId(String clicks){
		nclicksId = clicks;
	}

	
	/**
	 * 뒤로가기 버튼 클릭 리스너 
	 */
	private OnClickListener backMoveListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mActivity != null) {
				// Back is handled first, then the game or non-game back code is sent under the
				// same conditions as the search button.
				mActivity.onBackPressed();
				if(mActivity instanceof AppEndFirstActivity){
					final AppEndFirstActivity activity = ((AppEndFirstActivity) mActivity);
					if(activity.isNaverApp()){
						if(activity.isGameCategoryApp()){
							NClicks.send("gen.tback");
						}else {
							NClicks.send("aen.tback");
						}	
					}
				}

			}
		}
	};
	
	private String getNClicksId(){
		// Falls back to tba.prev when no ID was set; the search getter below does the same with
		// top.search.
		return nclicksId == null? "tba.prev":nclicksId ;
	}
	  public void setSearchButtonNClickId(String nClickId) {
	    	searchNClickId = nClickId;
	    }
	    
	    public String getSearchButtonNClickId() {
	    	return searchNClickId == null? "top.search":searchNClickId;
	    }
	    
	public void setSearchOnClickListener(OnClickListener listener) {
		if(mTitleBar != null) {
			View btn_search = mTitleBar.findViewById(R.id.search_btn);
			// Replaces the listener set in initUI, so a caller that sets its own listener loses
			// the built-in search launch and stats sending.
			btn_search.setOnClickListener(listener);
		}
	}

	public void setUpperMenu(String str) {
		upperMenu = str;
	}
	public String getUpperMenu() {
		return upperMenu;
	}
}
