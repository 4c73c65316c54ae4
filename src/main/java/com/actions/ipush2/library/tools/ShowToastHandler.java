/*
 * Shows each message's String obj as a short toast through the application instance; the Looper
 * given to the first getInstance call is kept, and later calls ignore theirs.
 */
package com.actions.ipush2.library.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.actions.ipush2.library.DLNAApp;

public class ShowToastHandler extends Handler {

	private static ShowToastHandler instance = null;
	public ShowToastHandler(Looper looper) {
		super(looper);
	}
	
	public static ShowToastHandler getInstance(Looper looper){
		if(instance == null){
			instance = new ShowToastHandler(looper);
	}
		return instance;
	}

	public void handleMessage(Message msg) {
		String text = (String) msg.obj;
		Toast.makeText(DLNAApp.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

}
