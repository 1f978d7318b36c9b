/*
 * Shows a toast centred on screen, long or short per isLong, wrapped in a Runnable so it can be
 * posted to the UI thread.
 */
package com.norvinex.adUnitJAR.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMsgRunOnUIThread implements Runnable {
	Activity activity;
	String message;
	boolean isLong = true;
	public ToastMsgRunOnUIThread(Activity activity, String message, boolean isLong) {
		this.activity = activity;
		this.message = message;
		this.isLong = isLong;
	}

	@Override
	public void run() {
		Toast t = Toast.makeText(activity, message,
				isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
}
