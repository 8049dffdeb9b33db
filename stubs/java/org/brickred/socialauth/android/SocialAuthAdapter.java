package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SocialAuth for Android, a sign-in service that no registry serves. Authorizing
 * signs in at once, with no account behind it, and a status is posted to the list below instead of
 * to the provider: 201 when it was kept, 400 for an empty status or one sent before signing in.
 */
public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK, TWITTER
	}

	/** The statuses posted, as "provider: text". */
	public static final List<String> posted = new ArrayList<String>();

	private final DialogListener listener;
	private Provider provider;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void authorize(Context context, Provider provider) {
		this.provider = provider;
		Bundle values = new Bundle();
		values.putString("provider", provider.name().toLowerCase());
		listener.onComplete(values);
	}

	public void updateStatus(String message, SocialAuthListener<Integer> listener) {
		if (provider == null || message == null || message.trim().length() == 0) {
			listener.onExecute(400);
			return;
		}
		posted.add(provider.name().toLowerCase() + ": " + message);
		listener.onExecute(201);
	}
}
