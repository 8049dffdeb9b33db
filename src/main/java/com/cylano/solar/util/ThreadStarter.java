package com.cylano.solar.util;

import android.app.Activity;
import android.view.View;

public class ThreadStarter {

	/**
	 * Starts the thread only when there is a connection, showing the progress bar if asked; the
	 * thread hides it when done. Returns whether the thread was started.
	 */
	public static boolean startThreadIfConnected(Activity activity, Thread thread, View progressBar,
			boolean showProgress) {
		if (!InternetConnection.CheckInternetStatus(activity)) {
			return false;
		}
		if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}
		thread.start();
		return true;
	}
}
