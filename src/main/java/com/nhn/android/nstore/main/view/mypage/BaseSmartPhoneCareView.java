/*
 * A panel that shows storage and memory usage as two circular gauges with colored labels.
 * setMediator stores the activity, then binds the child views, routes their clicks to this view,
 * styles both circles and builds the refresh-icon spin, so every view field stays null until
 * setMediator runs. Helper methods map a usage value to a red, yellow or blue zone and build
 * two-color labels. The storage helpers compare against 80 and 61 on a 0–100 scale, while
 * setCircleMemoryColorSetting compares against 0.8 and 0.61, so it expects a fraction.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.main.NStoreActivity;

public class BaseSmartPhoneCareView extends RelativeLayout implements ISlideView, View.OnClickListener {
	
    protected  static final int MSG_AFTER_CLEANUP = 0;
    protected  static final int MSG_TO_ZERO = 1;
    protected  static final int MSG_FROM_ZERO = 2;
    
    /**
     * Each zone has a progress color and a font color; the color setting methods always pick both
     * from the same zone.
     */
    protected static final int COLOR_RED_ZONE_PROGRESS = Color.parseColor("#ff5a5e");// red
    protected static final int COLOR_RED_ZONE_FONT = Color.parseColor("#ff5a5e");//red
    
    protected static final int COLOR_YELLOW_ZONE_PROGRESS = Color.parseColor("#f7ae1f");//yellow
    protected static final int COLOR_YELLOW_ZONE_FONT = Color.parseColor("#f7ae20");//yellow
    
    protected static final int COLOR_BLUE_ZONE_PROGRESS = Color.parseColor("#4771d4");
    protected static final int COLOR_BLUE_ZONE_FONT = Color.parseColor("#4271df");
    
    protected Button  mDetailStorage;
    protected NStoreActivity mActivity = null;
    protected RelativeLayout mRootView = null;
    protected CircleProgress mCircleStorage = null;
    
    protected CircleProgress mCircleMemory = null;
    protected LinearLayout mButtonMemory = null;
    protected RelativeLayout mButtonStoreageLayout = null;
    protected RelativeLayout mButtonMemoryLayout = null;
    
	protected TextView mMemoryLabel = null;
    protected TextView mTextStorage = null;  
    protected ImageView mRefreshImage = null;   
    
    protected Matrix mHeaderImageMatrix = null;
    /**
     * Length in milliseconds of one full turn of the refresh icon, read once when initAnimation
     * builds the animation.
     */
    static int DEFAULT_ROTATION_ANIMATION_DURATION = 600;
    protected Animation mRotateAnimation; // 헤더이미지 회전 변수
    protected TextView mTitleView  = null;
    
	public BaseSmartPhoneCareView(Context context) {
        
		super(context);
	}
    public BaseSmartPhoneCareView(Context context,  AttributeSet attrs) {
        
    	super(context, attrs);
    }

	/**
	 * initLayout registers this view as the click listener for four children, so those clicks do
	 * nothing unless a subclass overrides this.
	 */
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initColleague() {

		
	}



	@Override
	public void clearColleague() {
	
	}

	/**
	 * initLayout must run before initAnimation, because initAnimation uses mRefreshImage, which
	 * initLayout looks up.
	 */
	@Override
	public void setMediator(NStoreActivity activity) {
		this.mActivity = activity;
		initLayout();
	
		initAnimation();
		
	}
	
	/**
	 * mRootView must be found first, since most later lookups search inside it; if it or any
	 * looked-up child is missing, the calls that follow throw NullPointerException.
	 */
	private void initLayout(){
		mRootView = (RelativeLayout) findViewById(R.id.smartphonecare_root_layout);
		mTitleView = (TextView) findViewById(R.id.smartphone_title);
		
        mCircleStorage = (CircleProgress) mRootView.findViewById(R.id.circle_storage);

        mButtonStoreageLayout = (RelativeLayout) mRootView.findViewById(R.id.circle_storage_layout);
        mButtonMemoryLayout  = (RelativeLayout) mRootView.findViewById(R.id.circle_memory_layout);
        
        mCircleMemory = (CircleProgress) mRootView.findViewById(R.id.circle_memory);
        
        mTextStorage = (TextView) findViewById(R.id.text_storage);
        mMemoryLabel = (TextView) findViewById(R.id.memory_label);
        

        
        mRefreshImage = (ImageView) mRootView.findViewById(R.id.refresh_image); 
        mDetailStorage = (Button) findViewById(R.id.button_jumpto_list);
        
       mButtonMemory = (LinearLayout) mRootView.findViewById(R.id.button_refresh_memory);
       
       mTitleView.setText( "내 스마트폰 관리");
       mButtonMemory.setOnClickListener(this);
       mDetailStorage.setOnClickListener(this);
       mButtonStoreageLayout.setOnClickListener(this);
       mButtonMemoryLayout.setOnClickListener(this);

       // Styling needs both circles, so it runs only after the lookups above.
       initCircleSize();
	}  
	private void initAnimation(){
        // 헤더이미지 회전처리
        mHeaderImageMatrix = new Matrix();
        mRefreshImage.setImageMatrix(mHeaderImageMatrix);
        Interpolator interpolator = new LinearInterpolator();
        // Pivots at half the view's own width and height, so the icon turns in place around its
        // center from 0 to 360 degrees.
        mRotateAnimation = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(interpolator);
        mRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
        // With INFINITE repeats in RESTART mode the icon spins until the caller stops it; the
        // animation is only built here, not started.
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);       		 		
	}
	
	private void initCircleSize(){
        // Both circles get the same stroke, background and tip settings, and the tip starts in
        // blue-zone colors until a color setting method changes it.
        mCircleStorage.setStrokeWidth(ScreenInfo.dp2px(4.5f));// 원의 선 굵기
        mCircleStorage.setProgressBackgroundColor(Color.parseColor("#d5d7e3"));// 원의 백그라운드색
        mCircleStorage.setTipColor(Color.parseColor("#ffffff"), COLOR_BLUE_ZONE_PROGRESS);
        mCircleStorage.setTipRadius(ScreenInfo.dp2px(4.5f));
        mCircleStorage.setTipStrokeWidth(ScreenInfo.dp2px(2.0f));
        
        mCircleMemory.setStrokeWidth(ScreenInfo.dp2px(4.5f));// 원의 선 굵기
        mCircleMemory.setProgressBackgroundColor(Color.parseColor("#d5d7e3"));// 원의 백그라운드색
        mCircleMemory.setTipColor(Color.parseColor("#ffffff"), COLOR_BLUE_ZONE_PROGRESS);
        mCircleMemory.setTipRadius(ScreenInfo.dp2px(4.5f));
        mCircleMemory.setTipStrokeWidth(ScreenInfo.dp2px(2.0f));
	}
	
    /**************************************************************************************************
                                      스토리지 화면 설정시 사용    
	**************************************************************************************************/ 
	
    
    protected String getDescriptionLabel(float persent){
		// Above 80 asks for optimizing, 0 up to below 61 reads as comfortable, and anything else
		// needs care: 75 and also -5 both fall to the last branch.
		String description=  null;
		   if(persent > 80){
	        	description  =  "최적화해 주세요";
	        }else if(persent>=0 && persent < 61){
	        	description = "쾌적해요";
	        	
	        }else{
	        	description = "관리가 필요해요";	
	        }
		   return description;
		
	}
	
	protected void setProgressText(){
        // Reads the gauge's current text color so the label's percent matches it; because
        // percentColor is an int, the int overload is the one called.
        int percentColor = mCircleMemory.getTextColors().getDefaultColor();
        
        // The cast drops the fraction, so 67.9 is shown as 67.
        mMemoryLabel.setText(setTextConvertMemroySpanable(percentColor, (int)mCircleMemory.getPercent(), "최적화중"));
	 }
    protected void setCircleStoreageColorSetting(float persent) {
        // On a 0–100 scale: 85 gives red, 60.5 gives blue and 61 gives yellow; negative values
        // fall into blue here.
        if (persent > 80) {
            mCircleStorage.setProgressColor(COLOR_RED_ZONE_PROGRESS);
            mCircleStorage.setTextColor(COLOR_RED_ZONE_FONT);
            mCircleStorage.setTipColor(Color.parseColor("#ffffff"),COLOR_RED_ZONE_PROGRESS);
        } else if (persent < 61) {
            mCircleStorage.setProgressColor(COLOR_BLUE_ZONE_PROGRESS);
            mCircleStorage.setTextColor(COLOR_BLUE_ZONE_FONT);
            mCircleStorage.setTipColor(Color.parseColor("#ffffff"),COLOR_BLUE_ZONE_PROGRESS);
        } else {
            mCircleStorage.setProgressColor(COLOR_YELLOW_ZONE_PROGRESS);
            mCircleStorage.setTextColor(COLOR_YELLOW_ZONE_FONT);
            mCircleStorage.setTipColor(Color.parseColor("#ffffff"),COLOR_YELLOW_ZONE_PROGRESS);

        }
    }

    protected void setCircleMemoryColorSetting(float persent) {
        // On a fraction scale: 0.85 gives red, 0.5 blue, 0.7 yellow; a 0–100 value would turn red
        // for anything above 0.8.
        if (persent > 0.8f) {
            mCircleMemory.setProgressColor(COLOR_RED_ZONE_PROGRESS);
            mCircleMemory.setTextColor(COLOR_RED_ZONE_FONT);                
            mCircleMemory.setTipColor(Color.parseColor("#ffffff"),COLOR_RED_ZONE_PROGRESS);
        } else if (persent < 0.61f) {
            mCircleMemory.setProgressColor(COLOR_BLUE_ZONE_PROGRESS);
            mCircleMemory.setTextColor(COLOR_BLUE_ZONE_FONT);
            mCircleMemory.setTipColor(Color.parseColor("#ffffff"),COLOR_BLUE_ZONE_PROGRESS);
            
        } else {
            mCircleMemory.setProgressColor(COLOR_YELLOW_ZONE_PROGRESS);
            mCircleMemory.setTextColor(COLOR_YELLOW_ZONE_FONT);
            mCircleMemory.setTipColor(Color.parseColor("#ffffff"),COLOR_YELLOW_ZONE_PROGRESS);        
        }
    }

    /**
     * Builds "used GB / total GB" with one decimal each; for 12.34 and 64 the text is "12.3GB /
     * 64.0GB" and rside is 6, the length of the first part. String.format uses the default locale,
     * so the decimal separator can change with it.
     */
    protected final SpannableStringBuilder setTextConvertStoreSpanable(float persent, float colorText, float lastText){
        StringBuilder strb= new StringBuilder();
               
        strb.append(String.format("%.1f", colorText)+"GB");        
        int rside = strb.length();
        strb.append(" / "+String.format("%.1f", lastText)+"GB");

        SpannableStringBuilder sp = new SpannableStringBuilder(strb.toString());
        int colorFirst = Color.parseColor("#888888");    
        
        int color = colorFirst;
        // Same zones as getDescriptionLabel, except a negative value lands in yellow here, since
        // it fails the >= 0 check.
        if(persent > 80){
        	color = COLOR_RED_ZONE_FONT;
        }else if(persent >=0 && persent < 61){
        	color = COLOR_BLUE_ZONE_FONT;
        }else{
        	color = COLOR_YELLOW_ZONE_FONT;
        }
        // The zone color covers the whole text, then the grey span added over rside to the end
        // recolors the suffix, leaving only the first part in zone color.
        sp.setSpan(new ForegroundColorSpan(color), 0, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colorFirst), rside, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ) ; 
        
    	return sp;
        
    }

    /**
     * persent picks the zone while colorText is the number printed; for (70f, 70, "x") the text is
     * "70% / x", rside is 3 and the prefix is yellow.
     */
    protected final SpannableStringBuilder setTextConvertMemroySpanable(float persent, int colorText, String lastText){
        StringBuilder strb= new StringBuilder();
               
        strb.append(colorText+"%");        
        int rside = strb.length();
        strb.append(" / "+lastText);

        SpannableStringBuilder sp = new SpannableStringBuilder(strb.toString());
        int colorFirst = Color.parseColor("#888888");    
        
        int color = colorFirst;
        if(persent > 80){
        	color = COLOR_RED_ZONE_FONT;
        }else if(persent >=0 && persent < 61){
        	color = COLOR_BLUE_ZONE_FONT;
        }else{
        	color = COLOR_YELLOW_ZONE_FONT;
        }
        sp.setSpan(new ForegroundColorSpan(color), 0, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colorFirst), rside, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ) ; 
        
    	return sp;        
    }
    
    /**
     * Takes the prefix color from the caller instead of working out a zone; the suffix is still
     * grey.
     */
    protected final SpannableStringBuilder setTextConvertMemroySpanable(int percentColor, int colorText, String lastText){
        StringBuilder strb= new StringBuilder();
               
        strb.append(colorText+"%");        
        int rside = strb.length();
        strb.append(" / "+lastText);

        SpannableStringBuilder sp = new SpannableStringBuilder(strb.toString());
        int colorFirst = Color.parseColor("#888888");    
        
        int color = percentColor;
        sp.setSpan(new ForegroundColorSpan(color), 0, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(colorFirst), rside, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE ) ; 
        
    	return sp;        
    }	
	
	
}
