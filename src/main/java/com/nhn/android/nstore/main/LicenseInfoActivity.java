/*
 * Shows a license text screen. The shared title bar fragment gets a fixed title, and the raw
 * resource license_android is read as UTF-8 into a TextView.
 */
package com.nhn.android.nstore.main;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 라이선스 정보 Activity
 */
public class LicenseInfoActivity extends NStoreBaseActivity {

	View mBody = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.nstore_license_info_view);
		
		// The title bar fragment is declared in the layout, so it can be found only after
		// setContentView.
		AppstoreCommonTitleBar commonTitleBar =  (AppstoreCommonTitleBar)getSupportFragmentManager()
		.findFragmentById(R.id.titleBarPanel);
		commonTitleBar.setTitleBar("라이선스 정보");
		

		
		TextView textView = (TextView)findViewById(R.id.license_info_text);
		
		setRawTextFile(textView, R.raw.license_android);
	}

    /**
     * Reads the resource line by line and adds a newline after each line, since readLine strips
     * line endings. On any I/O error the stack trace is printed and the text is left unset.
     */
    private void setRawTextFile(TextView view, int id) {

    	Resources myResources = getResources();

		InputStream myFile = myResources.openRawResource(id);

		StringBuffer strBuffer = new StringBuffer();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(myFile, "UTF-8"));

			String string;
			while ((string = in.readLine()) != null) {
				strBuffer.append(string + "\n");
			}
			
			in.close();

			view.setText(strBuffer);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
}
