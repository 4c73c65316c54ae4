/*
 * Shows the help index screen without a title bar and opens one of four help pages (HelpConfig,
 * HelpLocal, HelpOnline or HelpAdvance) depending on which button is clicked. onCreate makes this
 * activity the click listener of all four buttons, and onClick picks the target page by view id.
 */
package com.actions.ipush2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class HelpActivity extends Activity implements OnClickListener{

	public final static String TAG = "Help";

	private Button mBtnConfig;
	private Button mBtnPushLocalFile;
	private Button mBtnPushOnlineFile;
	private Button mBtnAdvance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.help);

		mBtnConfig = (Button)findViewById(R.id.help_btn_config);
		mBtnConfig.setOnClickListener(this);
		mBtnPushLocalFile = (Button)findViewById(R.id.help_btn_local);
		mBtnPushLocalFile.setOnClickListener(this);
		mBtnPushOnlineFile = (Button)findViewById(R.id.help_btn_online);
		mBtnPushOnlineFile.setOnClickListener(this);
		mBtnAdvance = (Button)findViewById(R.id.help_btn_advance);
		mBtnAdvance.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Each case starts the chosen page on top of this screen, so back returns here. A click
		// from a view with any other id does nothing.
		switch(v.getId()){
		case R.id.help_btn_config:
			startActivity(new Intent(HelpActivity.this, HelpConfig.class));
			break;
		case R.id.help_btn_local:
			startActivity(new Intent(HelpActivity.this, HelpLocal.class));
			break;
		case R.id.help_btn_online:
			startActivity(new Intent(HelpActivity.this, HelpOnline.class));
			break;
		case R.id.help_btn_advance:
			startActivity(new Intent(HelpActivity.this, HelpAdvance.class));
			break;
		}
	}

}
