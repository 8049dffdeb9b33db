package net.hockeyapp.android;

import android.content.Context;

/**
 * Stand-in for HockeyApp's crash reporter, which no registry serves: no crash reports are kept or
 * sent, so the listener is never asked about found crashes.
 */
public class CrashManager {

	public static void register(Context context, String appId, CrashManagerListener listener) {
	}
}
