package org.brickred.socialauth.android;

/**
 * Stand-in for SocialAuth's result callback.
 */
public interface SocialAuthListener<T> {

	void onExecute(T t);

	void onError(SocialAuthError e);
}
