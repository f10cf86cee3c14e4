package com.nhn.android.widget;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

/**
 *
 * 어플리케이션 종료시키는 Toast
 * '뒤로가기' 버튼 누렀을 때, 어플리케이션을 종료 시킬지 물어보는 Toast를 표현
 * 해당 Activity 의 onBackPressed() 메소드가 동작될때 AppFinishToast.showExitToastAndCheckFinishPossible()
 *
 * 을 실행 시키며,
 * 사용자가 '뒤로가기' 버튼을 두번 연속으로 빠르게 누르면 종료해도 된다고 알려준다.
 *
 *
 */
public class AppFinishToast {

    /** 2번째로 '뒤로가기'를 클릭할 때까지의 최대 허용 시간  */
    private final static int TIMEOUT = 3000;


    /** 사용자에게 보여질 문구 */
    String mMessage = "'뒤로'를 한번 더 누르시면 종료됩니다.";


    /** Context */
    private Context mContext =null;

    /** Handler : 사용자가 2번째로 백키를 누를 때까지의 타임아웃 시간을 재는 용도  */
    Handler mHandler=null;

    /** 2번째 '뒤로가기'를 기다리는 중인지 여부 */
    private boolean mWaitingStop=false;


    ////////////////////////////////////////////////////////////////////////////////////
    //// CONSTRUCTOR
    ////////////////////////////////////////////////////////////////////////////////////

    public AppFinishToast(Context context){
        // new Handler() binds to the Looper of the calling thread, so construct this on the UI
        // thread. The reset below then runs on the same thread as the back-key calls, and
        // mWaitingStop needs no locking.
        mContext=context;
        mHandler=new Handler();
    }


    ////////////////////////////////////////////////////////////////////////////////////
    //// METHODS
    ////////////////////////////////////////////////////////////////////////////////////

    /**
     * 다음 동작을 수행합니다.
     * <br>• 처음으로 백버튼을 누른 경우에는 사용자에게 어플리케이션을 종료시킬지 확인하는 Toast를 보여주고 3초 이내로 종료하겠냐고 물어본다.
     * <br>• 3초 이내로 백버튼을 눌렀을 경우에는 어플리케이션을 종료가능한 상태인지 리턴값으로 알려준다. <code>true</code>
     * <br>• 3초 이내로 백버튼을 누를 경우가 아니라면 계속 어플리케이션을 종료시켜도되는지 여부를 결정하기 위해 사용자에게 3초 이내로 백버튼을 누를것을 재촉합니다.
     * 후자의 경우에는 백버튼을 눌렀어도 어플리케이션을 종료시켜도되는지 확인하는 절차를 계속해야 하므로 현재는 종료할수 없다는 뜻의 <code>false</code>를 반환한다.
     * <br>다시 한번 정리해서, <br>• 백버튼이 눌렸을 때, 종료할수 있는 상태라면 <code>true</code>를 리턴하고,
     * <br>• 백버튼이 눌렸을 때, 일단 백버튼을 눌러도 소용 없다고 유저에게 Toast해주면서 다시 백버튼을 눌러주길 요청만하고,  현재는 종료될수 없는 상태라면 <code>false</code>를 리턴한다.
     */
    public boolean showExitToastAndCheckFinishPossible(){

        /* 종료할수 있는 상황이라면, 종료되어도 좋다고 알려주는 boolean flag */
        boolean permitFinish=false;

        /* 아직 어플리케이션이 종료 가능한 상태가 아니라면, */
        if (mWaitingStop==false) {

            //// 1. 일단 사용자에게 어플리케이션을 종료시킬지여부를 결정해야 하므로 Toast를 보여준다.
            Toast.makeText(mContext, mMessage,Toast.LENGTH_SHORT).show();


            //// 2. 어플리케이션이 종료가능한 상태인지를 점검할 시간이 지나면 아래 코드가 실행된다.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Every first press posts its own reset. A second press inside the window
                    // returns true without removing that pending reset.
                    mWaitingStop = false;
                }
            }, TIMEOUT);
            /* 어플리케이션이 종료가능한 상태인지를 점검할 시간을 수행 */
            mWaitingStop = true;
        } else {
            /* 어플리케이션이 종료 가능한 상태임! */
            permitFinish=true;
        }
        // true only for a press that arrives while the 3000 ms window opened by an earlier press
        // is still running.
        return permitFinish;
    }


}
