/*
 * Shows the configuration help page with three underlined buttons. All three share this listener,
 * and onClick never checks which one was pressed, so each of them opens HelpLocal.
 */
package com.actions.ipush2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class HelpConfig extends Activity implements OnClickListener
{

	private Button mBtnLearn1;
	private Button mBtnLearn2;
	private Button mBtnLearn3;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_config);

		mBtnLearn1 = (Button) findViewById(R.id.help_config_learn1);
		mBtnLearn1.setOnClickListener(this);
		// setFlags replaces the paint's existing flags with only the underline flag; the same is
		// done for the other two buttons.
		mBtnLearn1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mBtnLearn2 = (Button) findViewById(R.id.help_config_learn2);
		mBtnLearn2.setOnClickListener(this);
		mBtnLearn2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		mBtnLearn3 = (Button) findViewById(R.id.help_config_learn3);
		mBtnLearn3.setOnClickListener(this);
		mBtnLearn3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onClick(View v)
	{
		startActivity(new Intent(HelpConfig.this, HelpLocal.class));
	}

}
