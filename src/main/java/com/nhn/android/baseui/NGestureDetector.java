package com.nhn.android.baseui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class NGestureDetector {
	private int mPointCount = 0;
	private float mScaleDistance;
	private float mFocusX;
	private float mFocusY;
	private boolean mIsOnGesture;

	private final OnGestureListener mListener;

	public NGestureDetector(Context context, OnGestureListener listener){
		mListener = listener;
		ViewConfiguration.get(context);
	}
	/**
	 * Ends a running gesture first, so the listener never sees two begins without an end between
	 * them.
	 */
	void notifyStartGesture(){
		if(mIsOnGesture){
			notifyEndGesture();
		}
		mListener.onGestureBegin(mFocusX, mFocusY);
		mIsOnGesture = true;
	}
	void notifyEndGesture(){
		mListener.onGestureEnd();
		mIsOnGesture = false;
	}

	/**
	 * Reports the move since the previous event, with scale fixed at 1 and rotation always 0.
	 */
	void move1Point(MotionEvent ev){
		float x = ev.getX(0);
		float y = ev.getY(0);
		mListener.onGesture(x - mFocusX , y - mFocusY, 1f, 0);
		mFocusX = x;
		mFocusY = y;
	}
	void move2Points(MotionEvent ev){
		float x0 = ev.getX(0);
		float y0 = ev.getY(0);
		float x1 = ev.getX(1);
		float y1 = ev.getY(1);
		float x = (x0+x1)/2.0f;
		float y = (y0+y1)/2.0f;
		float distance = getDistance(x0, y0, x1, y1);

		// The scale is relative to the previous event, not the gesture start, so successive values
		// multiply: a distance of 100 then 120 reports 1.2.
		float scale = distance/mScaleDistance;
		mScaleDistance =distance;
		mListener.onGesture(x-mFocusX, y-mFocusY,  scale, 0);

		mFocusX = x;
		mFocusY = y;
	}
	float getDistance(float x0, float y0, float x1, float y1){
		float xd = x0-x1;
		float yd = y0-y1;
		return (float) Math.sqrt(xd*xd + yd*yd);
	}

	int getMaskedAction(MotionEvent ev){
		return ev.getAction() & MotionEvent.ACTION_MASK;
	}
	int getActionId(MotionEvent ev){
		return (ev.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
	}
	int getPointerIndex(MotionEvent ev){
		int actionId = getActionId(ev);
		return ev.findPointerIndex(actionId);
	}

	/**
	 * Dispatches on the pointer count left by the previous event, then stores the count for the
	 * next one.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch(mPointCount){
		case 0:
			process0Point(event);
			break;
		case 1:
			process1Point(event);
			break;
		default:
			process2Point(event);
		}
		int action =getMaskedAction(event);
		mPointCount = event.getPointerCount();	// point  up/down 시 N+1/N+1로 들어옴
		// The up event still includes the lifted pointer, so one is subtracted. For example, two
		// fingers with one lifted report 2 pointers and store 1.
		if(action ==MotionEvent.ACTION_UP	// multi touch시 마지막 업
				|| action ==  MotionEvent.ACTION_POINTER_UP){	// master point 업
			mPointCount--;
		}
		if(action == MotionEvent.ACTION_CANCEL){
			if(mIsOnGesture){
				notifyEndGesture();
			}
			mPointCount = 0;
		}
		return true;
	}
	void process0Point(MotionEvent ev){
		switch(getMaskedAction(ev)){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			setInitialInfo1Point(ev);
			notifyStartGesture();
			break;
		case MotionEvent.ACTION_POINTER_UP: // 하나가 남은 상태
		case MotionEvent.ACTION_UP: // 둘다 up이라 1pointer 만 들어옴. action 은 after와 동일
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
	}
	void process1Point(MotionEvent ev){
		switch(getMaskedAction(ev)){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			setInitialInfo2Points(ev);
			notifyStartGesture();
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// pointer count 가 마구 섞인다.
			if(ev.getPointerCount()==1){ // 하나만 왔을때만 처리한다.
				notifyEndGesture();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move1Point(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
	}
	void process2Point(MotionEvent ev){
		switch(getMaskedAction(ev)){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP: // 이게 들어오면 네가지 경우
				// pointcount : 한쪽을 up시키면 이벤트는 업된 놈이 들어온다 actionIndex =0 나머지는 1...
				//			업 시키면 아이디가 맨뒤로 따라간다 가끔 0번이 업된다. 0,1중에 하나만 업됨 0을 업하면 1이 0,업한놈은 1,2중에 한놈
				// pointId : 0,1중에 하나가 업됨 action 정보로 보고 처리
				if(ev.getPointerCount()==2){	// 두개가 옴 op업 up업일것
					setInitialInfo1Point(ev);
					notifyStartGesture();
				}else if(getPointerIndex(ev)==0 || getPointerIndex(ev)==1){	// 앞의 두개 중에서 업일때만 단독 처리
					setInitialInfo2Points(ev);
					notifyStartGesture();
				}
			break;
		case MotionEvent.ACTION_MOVE:
			move2Points(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
	}
	void setInitialInfo1Point(MotionEvent ev){
		int index=0;
		switch(getMaskedAction(ev)){
		case MotionEvent.ACTION_POINTER_UP:		// up된놈은 안나온다.
		case MotionEvent.ACTION_UP:
			// pointer up/down 은 모든포인트 정보 동일, index 만 업/다운된놈. 0->1 , 1->0
			if(getPointerIndex(ev)==0){
				index = 1;
			}else{
				index = 0;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			break;
		default:
		}

		mFocusX = ev.getX(index);
		mFocusY = ev.getY(index);
	}
	void setInitialInfo2Points(MotionEvent ev){
		int index0= 0, index1= 1;
		switch(getMaskedAction(ev)){
		case MotionEvent.ACTION_POINTER_UP:		// up된놈은 안나온다.
		case MotionEvent.ACTION_UP:
			// pointer down 은 모든포인트 정보 들어옴(up 된놈 제외). 그중에서 순서대로  만 2개사용
			// pointer up 은 down됐던놈들이 한번씩 들어옴. 나머지 두개로 새로 계산한다.
			if(getPointerIndex(ev)==0){	//0업 => 1, 2사용
				index0 = 1; index1 = 2;
			}else if(getPointerIndex(ev)==1){
				index0 = 0; index1 = 2;
			}else{
				break;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:
			break;
		default:
		}

		float x0 = ev.getX(index0);
		float y0 = ev.getY(index0);
		float x1 = ev.getX(index1);
		float y1 = ev.getY(index1);
		mFocusX = (x0+x1)/2.0f;
		mFocusY = (y0+y1)/2.0f;
		mScaleDistance = getDistance(x0, y0 , x1, y1);
		// avoid dividing by zero when computing the scale factor
		if(mScaleDistance == 0)
			mScaleDistance = 1/100f;
	}

	public static interface OnGestureListener{
		public boolean onGesture(float distanceX, float distanceY, float scale, float rotate);
		public boolean onGestureBegin(float focusX, float focusY);
		public void onGestureEnd();

	}

}
