/*
 * Description panel whose first block is shown only when AddIdPolicy.shouldShowDesc returns true
 * and whose second block is always hidden. The policy is checked in init and again each time the
 * host calls onResume, so the panel can follow a change in the policy.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;
import com.nhn.android.login.proguard.AddIdPolicy;


public class NLoginTabletSimpleIdDescriptionView extends LinearLayout {

	private LinearLayout desc1Layout = null;
	private LinearLayout desc2Layout = null;
	
	private TextView desc1Text = null;
	
    public NLoginTabletSimpleIdDescriptionView(Context a_context) {
        super(a_context);
        init(a_context);
    }

    public NLoginTabletSimpleIdDescriptionView(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
        init(a_context);
    }
    
    private void updateVisibility() {
    	if(AddIdPolicy.shouldShowDesc()) {
    		desc1Layout.setVisibility(View.VISIBLE);
    	}
    	else {
    		desc1Layout.setVisibility(View.GONE);
    		
    	}
    	desc2Layout.setVisibility(View.GONE);    	
    }

    private void init(Context a_context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        addView(inflater.inflate(R.layout.nloginresource_view_simpleid_description, this, false));
        desc1Layout = (LinearLayout)findViewById(R.id.nloginglobal_simpleid_description_view_layout_desc1);
        desc2Layout = (LinearLayout)findViewById(R.id.nloginglobal_simpleid_description_view_layout_desc2);
        
        desc1Text = (TextView)findViewById(R.id.nloginglobal_simpleid_description_view_tv_desc1);
        // The first description is an HTML string resource rendered with Html.fromHtml.
        desc1Text.setText(Html.fromHtml(a_context.getString(R.string.nloginglobal_simple_id_str_desc1)));
        updateVisibility();
    }
    
    /**
     * Not a framework callback; the hosting screen has to call it to re-check the policy.
     */
    public void onResume() {
    	updateVisibility();
    }

}
