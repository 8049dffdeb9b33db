package net.hockeyapp.android;

/**
 * Stand-in for HockeyApp's crash listener.
 */
public abstract class CrashManagerListener {

	public Boolean onCrashesFound() {
		return false;
	}
}
