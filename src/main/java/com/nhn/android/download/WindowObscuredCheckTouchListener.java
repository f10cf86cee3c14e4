/*
 * Hands out a touch listener that stores a preference recording whether the latest touch arrived
 * while another window covered the view. When an obscured release lands on a ProgressButton in
 * install state, it shows a block popup and consumes the event. getTouchListener returns this
 * checking listener only when SystemInfo.isGingerBradMoreThan() is true, and otherwise returns one
 * that does nothing. The Activity for the popup is captured once in the constructor.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.nhn.android.nstore.appcore.AutoInstallManager;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.system.SystemInfo;
import com.nhn.android.widget.ProgressButton;

public class WindowObscuredCheckTouchListener 
{
	private Activity activity;
	  
    public WindowObscuredCheckTouchListener(ScreenFilterCheckInterface screenFilter) {    	
    	// Read once here, so a later change in the current activity is not seen.
    	activity = screenFilter.getCurrentActivityInstance();
    }

    private OnTouchListener emptyTouchListener = new OnTouchListener() 
    {
        public boolean onTouch(View v, MotionEvent event) {
          // Returning false leaves every event to the view's normal handling.
          return false;
        }
      };
      
      // Stores whether touches arrive through an overlapping window and,
      // on release over a ProgressButton in state 100, shows the block notice.
      private OnTouchListener mTouchListener = new OnTouchListener() 
      {
    	  
    	@Override
        public boolean onTouch(View v, MotionEvent event) 
    	{
    		if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_OBSCURED) != 0) 
    		{
    			
    			if(event.getAction() == MotionEvent.ACTION_UP)
    			{
    				// Only a release writes true; obscured down or move events leave the value
    				// unchanged.
    				StorePreferenceManager.setBooleanValue("key_is_screen_filter_enable", true);

    				if(v instanceof ProgressButton)
    		        {
    					ProgressButton btn = (ProgressButton)v;
    					if(btn.getButtonState() == ProgressButton.PROGRESS_BUTTON_STATE_INSTALL)
    					{
    						AutoInstallManager.getInstance().showScreenFilterBlockPopupNotices(activity);
							// Returning true keeps the event from the button's own handling, so
							// its click does not fire.
							return true;
    					}
    		        }
    			}

    		  }
    		  else
    		  {
    			  // Any unobscured event, including a down or move, resets the stored value to
    			  // false.
    			  StorePreferenceManager.setBooleanValue("key_is_screen_filter_enable", false);
    		  }
    		  return false;
    		}
      };

      public OnTouchListener getTouchListener() {
        // On the other branch the obscured flag is never checked and the preference is never
        // written.
        if (SystemInfo.isGingerBradMoreThan())
        	return mTouchListener;
        else
          return emptyTouchListener;
      }
}
