/*
 * Shows a dialog for sharing a prefilled message to Facebook or Twitter. The Share button records
 * a page view, asks the SocialAuth adapter to authorize the chosen provider, then closes the
 * dialog. On successful authorization the adapter's listener posts the text field's contents as a
 * status update. MessageListener turns the reply code into a toast. The constructor shows the
 * dialog before looking up its views and wiring the buttons.
 */
package com.cylano.solar.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.cylano.solar.R;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class ShareDialog {

	private SocialAuthAdapter shareAdapter;

	private EditText edittext_sharemessage;
	private Button btn_share, btn_cancel;
	private Activity activity;

	private Dialog dialog;

	private SocialAuthAdapter.Provider provider;

	/**
	 * Only FACEBOOK and TWITTER get a title; for any other provider the dialog has none and Share
	 * only closes it.
	 */
	public ShareDialog(BaseActivity base, SocialAuthAdapter.Provider provider) {
		this.activity = base;
		this.provider = provider;

		dialog = new Dialog(base);
		dialog.setContentView(R.layout.share_dialog);

		if (provider == SocialAuthAdapter.Provider.FACEBOOK) {
			dialog.setTitle("Facebook Share");
		}
		if (provider == SocialAuthAdapter.Provider.TWITTER) {
			dialog.setTitle("Twitter Share");
		}

		// The adapter exists before the buttons are wired, so a Share click always finds it.
		setShareAdapter();

		dialog.show();

		initialize();
		setAction();

	}

	private void initialize() {
		edittext_sharemessage = (EditText) dialog.findViewById(R.id.edittext_sharemessage);
		edittext_sharemessage.setText("http://share.example/app");
		btn_share = (Button) dialog.findViewById(R.id.btn_share);
		btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
	}

	private void setAction() {
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (provider == SocialAuthAdapter.Provider.FACEBOOK) {
					EasyTracker.getTracker().sendView("Facebook Share");
					shareAdapter.authorize(activity, SocialAuthAdapter.Provider.FACEBOOK);
				}
				if (provider == SocialAuthAdapter.Provider.TWITTER) {
					EasyTracker.getTracker().sendView("Twitter Share");
					shareAdapter.authorize(activity, SocialAuthAdapter.Provider.TWITTER);
				}

				// Closing right after starting authorization is fine because the listener keeps
				// its own reference to the text field.
				dialog.cancel();

			}
		});
	}

	private void setShareAdapter() {
		shareAdapter = new SocialAuthAdapter(new DialogListener() {
			@Override
			public void onComplete(Bundle values) {

				Log.d("ShareButton", "Authentication Successful");

				// Get name of provider after authentication
				String providerName = values.getString("provider");
				Log.d("ShareButton", "Provider Name = " + providerName);

				// The field is read when authorization completes, after the dialog has closed, so
				// it holds the text as it was when Share was pressed.
				shareAdapter.updateStatus(edittext_sharemessage.getText().toString(), new MessageListener());
			}

			@Override
			public void onError(SocialAuthError error) {
				Log.d("ShareButton", "Authentication Error: " + error.getMessage());
			}

			@Override
			public void onCancel() {
				Log.d("ShareButton", "Authentication Cancelled");
			}

			@Override
			public void onBack() {
				Log.d("Share-Button", "Dialog Closed by pressing Back Key");
			}

		});
	}

	/**
	 * Codes 200, 201 and 204 count as posted; any other code, such as 403, shows the failure
	 * toast. Errors reported through onError show nothing.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(Integer status) {
			// if the response is positive
			if (status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204)
		{
				Toast.makeText(activity, "Message posted", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, "Message not posted", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(SocialAuthError e) {
		}
	}

}
