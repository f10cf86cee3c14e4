/*
 * Base activity whose configureColleagues step hands layout assembly to the subclass's
 * combineLayout; onCreate only forwards the saved state to the parent activity.
 */
package com.nhn.android.nstore.main.view.mypage;

import android.os.Bundle;

import com.nhn.android.nstore.common.ui.NStoreBaseActivity;

public abstract class AbstractSlideMenuActivity extends NStoreBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

	}
	protected void configureColleagues() {    
        combineLayout();
    }

	
    protected abstract void combineLayout();

}
