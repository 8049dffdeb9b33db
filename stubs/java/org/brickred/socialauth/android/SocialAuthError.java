package org.brickred.socialauth.android;

/**
 * Stand-in for SocialAuth's error.
 */
public class SocialAuthError extends Exception {

	private static final long serialVersionUID = 1L;

	public SocialAuthError(String message) {
		super(message);
	}
}
