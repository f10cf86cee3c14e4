/*
 * Rating popup: touches on the big star bar set the score, the OK button validates it and sends it
 * through StarScoreConnector, and the server reply decides whether the popup closes. touchListener
 * sets bTouched and mStarScore, onClickListener reads them, and setStarScore keeps the connector
 * in a field that its callback reads and then releases. Errors are shown as alerts on the UI
 * thread through onResultStarScore.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.dao.StarScoreConnector;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.widget.StarProgressBig;

/**
 * Popup for rating a product. It needs the productNo and productTypeCode extras. Backdrop and
 * close button finish with RESULT_CANCELED; an accepted rating finishes with RESULT_OK.
 */
public class StarScoreActivity extends NStoreBaseActivity {

    private StarScoreConnector mStarScoreConnector;
    private TextView mCount = null;
    private StarProgressBig mStarProgress = null;

    private View mMainView = null;
    private View starScorePopup = null;

    private boolean bTouched = false;

    private float mStarScore = (float) 0.0;
    /** 별점 기능 비/활성화 여부 */
    private boolean mStarscoreEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            productNo = intent.getStringExtra("productNo");
            productTypeCode = intent.getStringExtra("productTypeCode");

            // If either extra is empty the popup finishes before any layout is set, so none of the
            // view fields are assigned in that case.
            if (TextUtils.isEmpty(productNo)|| TextUtils.isEmpty(productTypeCode)) {
                closePopup(Activity.RESULT_CANCELED);
                return;
            }
        }

        setContentView(R.layout.nstore_star_dialog_activity);
        mCount = (TextView) findViewById(R.id.star_dialog_count);
        mStarProgress = (StarProgressBig) findViewById(R.id.star_dialog_progress);

        mMainView = findViewById(R.id.starScoreDialog);
        // Any touch on the dimmed backdrop cancels the popup at once, since onTouch does not look
        // at the action type.
        mMainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closePopup(RESULT_CANCELED);
				return true;
			}
		});
        starScorePopup = findViewById(R.id.starScorePopup);
        // The popup body consumes its own touches so they are not handled by the backdrop listener
        // and do not close the popup.
        starScorePopup.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
        
        okButton = (TextView) findViewById(R.id.okButton);
		okButton.setOnClickListener(onClickListener);
		
        // The close button is looked up inside the backdrop view, so it must be a descendant of
        // starScoreDialog in the layout.
        mCloseButton = (ImageView) mMainView.findViewById(R.id.closeButton);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.closeButton:
					closePopup(RESULT_CANCELED);
					break;
				}
			}
		});
        mStarProgress.setOnTouchListener(touchListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * 별점 다이얼로그창 확인버튼 클릭시
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	String message = "";
        	// Checks run in order and the first failing one sets the alert text: group login, then
        	// no touch yet, then a zero score; an empty message means the rating may be sent.
        	if(LoginManager.getInstance().isGroupId()){
        		message = "단체아이디로는 별점을 줄 수\n없습니다. 개인아이디로\n로그인해주세요.";
        	} else if (!bTouched) {
        		message = "별점을 선택하세요";
        	} else if (mStarScore == 0) {
        		message = "별점은 0.5점부터 입력 가능합니다.";
        	} 
        	
			if (!TextUtils.isEmpty(message)) {
				AlertDialog.Builder ab = new AlertDialog.Builder(StarScoreActivity.this);
				ab.setMessage(message);
				ab.setPositiveButton("확인", null);
				try {
					ab.show();
				} catch (Exception e) {
				}
			} else {
				// The score goes to the server in half-star units as an integer string: 3.5 stars
				// becomes "7", 0.5 becomes "1".
				setStarScore(String.valueOf((int) (mStarScore * 2)));
			}

        }
    };
    private String productNo;
    private String productTypeCode;
    private ImageView mCloseButton;
    private TextView okButton;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// bTouched is set on every touch, even when getStarValue returns -1 and no score is
			// taken; then mStarScore stays 0 and OK shows the 0.5 minimum message.
			bTouched = true;
			float starValue = mStarProgress.getStarValue(event.getX());
			if (starValue != -1) {
				mStarScore = starValue;
				mStarProgress.setProgress(starValue);
				mCount.setText(String.valueOf(starValue));
			}
			return true;
		}
	};
    
    private void setStarScore(String starScore) {
        mStarscoreEnable = true;
        mStarScoreConnector = new StarScoreConnector();

        showProgress();
        try {
            mStarScoreConnector.requestStarScore(starScore,
                    productNo, productTypeCode, new JSONDataConnectorListener() {

                        @Override
                        public void onResult(int nCode, HttpJsonDataConnector connector) {

                            boolean accepted = false;
                            if (nCode == 200) {
                                // With HTTP 200 the connector's error code decides: 0 means
                                // accepted, any other value is shown to the user, and 101 also
                                // turns off mStarscoreEnable.
                                int errorCode = mStarScoreConnector.mErrCode;
                                if (errorCode != 0) {
                                    if (errorCode == 101) { 
                                        mStarscoreEnable = false; 
                                    }
                                    onResultStarScore(errorCode, mStarScoreConnector.getErrorMsg());
                                } else {
                                    mStarscoreEnable = false;
                                    accepted = true;
                                }
                            } else {
                                // Any other HTTP code is reported to the user as a network error
                                // with code 500.
                                onResultStarScore(500, "네트워크 오류");
                            }

                            // The connector is closed and cleared after every reply, so each OK
                            // press that passes validation creates a fresh one in setStarScore.
                            if (mStarScoreConnector != null) {
                                mStarScoreConnector.close();
                                mStarScoreConnector = null;
                            }

                            hideProgress();

                            // The popup closes with RESULT_OK only when the rating was accepted;
                            // otherwise it stays open so the error alert can be seen.
                            if (accepted) {
                                closePopup(RESULT_OK);
                            }
                            
                        }
                    });

            NClicks.send("inf.rating");

        } catch (Exception e) {
        }
    }

    /**
     * 별점 등록 결과값에 따른 에러 메시지 표시
     * 
     * @param code
     * @param message
     */
    public void onResultStarScore(final int code, final String message) {

        // The alert is posted with runOnUiThread so it is shown on the UI thread whatever thread
        // delivers the result.
        runOnUiThread(new Runnable() {
            public void run() {
            	AlertDialogUtils.alertStarScore(StarScoreActivity.this, message);
            }
        });
    }

    private void closePopup(int result) {
        // The result is set before finish so the caller receives it in onActivityResult.
        setResult(result);
        finish();
    }
}
