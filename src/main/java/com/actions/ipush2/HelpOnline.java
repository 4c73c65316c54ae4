/*
 * Shows the online help page without a title bar; its single underlined button opens MainActivity.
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

public class HelpOnline extends Activity implements OnClickListener
{

	private Button mBtnLearn1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_online);

		mBtnLearn1 = (Button) findViewById(R.id.help_online_learn1);
		mBtnLearn1.setOnClickListener(this);
		// setFlags replaces any other paint flags with the underline flag alone.
		mBtnLearn1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	@Override
	public void onClick(View v)
	{
		startActivity(new Intent(HelpOnline.this, MainActivity.class));
	}

}
