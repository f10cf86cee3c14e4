/*
 * Inflates the shared option menu resource into the given menu using the activity's own inflater,
 * and returns true so that the menu is shown.
 */
package com.nhn.android.nstore.main.optionmenu;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

import com.nhn.android.appstore.R;

public class CreateOptionMenu {

    public static boolean createOption(Menu menu, Activity activity) {
        MenuInflater mInflater = activity.getMenuInflater();
        mInflater.inflate(R.menu.option_menu, menu);

        return true;
    }

}
