/*
 * Location search page. Each text change starts a new search thread and flags the previous one as
 * cancelled. Only an uncancelled thread replaces the shared locations list on the UI thread and
 * refreshes the adapter. Picking a result that equals an entry in the existing list reports that
 * entry's index to a listener. Any other result restarts SplashActivity with the new location and
 * finishes the current activity. KeyBoardController keeps its own shown flag because
 * toggleSoftInput only flips the keyboard state.
 */
package com.cylano.solar.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.cylano.solar.R;
import com.cylano.solar.adapters.SearchLocationsAdapter;
import com.cylano.solar.custom.RotativeButton;
import com.cylano.solar.holders.Location;
import com.cylano.solar.service.ServiceManager;
import com.cylano.solar.ui.SolarActivity;
import com.cylano.solar.ui.SplashActivity;
import com.cylano.solar.util.ThreadStarter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host must supply arguments holding a serializable "locations" list before onCreate, or
 * getArguments().getSerializable fails.
 */
@SuppressLint("ValidFragment")
public class SearchFragment extends Fragment {

	// Local Variables
	private ArrayList<Location> locations, existing;
	/**
	 * Cached at the end of onCreateView and used by the text watcher to start search threads.
	 */
	private FragmentActivity activity;
	/**
	 * The most recent search; each text change replaces it.
	 */
	private SearchPlaceThread thread;
	private SearchLocationsAdapter adapter;
	private KeyBoardController keyBoardController;
	private IOnCloseButtonClick onCloseButtonClick;
	private IOnExistingLocationSelected onExistingLocationSelected;

	// Linked UI
	private ProgressBar pb_loading_data;
	private EditText edt_search;
	private ListView lv_suggestions;
	private RotativeButton btn_close;
	private ServiceManager serviceManager;

	public View rootView;

	/**
	 * Static, and set only by the first getInstance call; tags passed on later calls are ignored.
	 */
	private static String TAG;

	/**
	 * Returns the fragment already registered under the stored tag, or a new one that is not yet
	 * added to any manager.
	 */
	public static SearchFragment getInstance(FragmentManager fragmentManager, String tag) {
		if (SearchFragment.TAG == null)
			SearchFragment.TAG = tag;
		SearchFragment searchFragment = null;
		try {
			searchFragment = (SearchFragment) fragmentManager.findFragmentByTag(SearchFragment.TAG);
		} catch (Exception e) {
		}
		if (searchFragment == null)
			searchFragment = new SearchFragment();
		return searchFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		existing = (ArrayList<Location>) getArguments().getSerializable("locations");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier creation is detached from its old parent, if it still has
		// one, before a new one is inflated.
		if (rootView != null && rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		// Inflated with no parent; the host attaches the returned view.
		rootView = inflater.inflate(R.layout.search_fragment, null);
		if (keyBoardController == null)
			keyBoardController = new KeyBoardController();
		// A fresh list on every creation, so the adapter built in setAdapter, the click handler
		// and the search threads all share this instance.
		locations = new ArrayList<Location>();
		linkUI();
		setAdapter();
		setAction();
		// The keyboard starts hidden and is then shown only through KeyBoardController.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		activity = getActivity();
		return rootView;
	}

	private void linkUI() {
		edt_search = (EditText) rootView.findViewById(R.id.edt_search);
		pb_loading_data = (ProgressBar) rootView.findViewById(R.id.pb_loading_data);
		btn_close = (RotativeButton) rootView.findViewById(R.id.btn_close);
		lv_suggestions = (ListView) rootView.findViewById(R.id.lv_suggestions);

		btn_close.setBitmap(R.drawable.btn_close);
		btn_close.setState(RotativeButton.EButtonState.PLUS);
	}

	private void setAdapter() {
		adapter = new SearchLocationsAdapter((SolarActivity) getActivity(), locations);
		lv_suggestions.setAdapter(adapter);
	}

	private void setAction() {
		edt_search.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText still handle the touch and place the cursor.
				keyBoardController.show();
				return false;
			}

		});

		lv_suggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Location location = locations.get(position);
				EasyTracker.getTracker().sendEvent(null, "Select place", location.name, 1L);

				// A result whose l field is null or empty cannot be opened, so only a toast is
				// shown.
				if (location.l == null || location.l.length() == 0) {
					Toast.makeText(getActivity(), "Location unavailable!", Toast.LENGTH_SHORT).show();
				} else {
					keyBoardController.hide();
					if (edt_search != null)
						edt_search.setText("");

					// Uses Location equality to find an already saved place and report its
					// position in existing instead of adding it again.
					if (existing.contains(location) && onExistingLocationSelected != null) {
						onExistingLocationSelected.onSelected(existing.indexOf(location));
					} else {
						FlurryAgent.logEvent("AddedLocation", new HashMap<String, String>() {
							{
								put("Location", location.name);
							}
						});
						// CLEAR_TOP together with finish leaves SplashActivity as the only screen
						// to load the new location.
						Intent intent = new Intent(getActivity(), SplashActivity.class);
						intent.putExtra("newLocation", location);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						getActivity().finish();
					}
				}
			}
		});

		lv_suggestions.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Returning false keeps list scrolling and item clicks working while the keyboard
				// closes.
				keyBoardController.hide();
				return false;
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				btn_close.animSwitch();
				// Clearing the text fires onTextChanged with an empty keyword, which starts no
				// search.
				edt_search.setText("");
				// a search still running leaves the list empty
				if (thread != null)
					thread.cancel();
				pb_loading_data.setVisibility(View.INVISIBLE);
				locations.clear();
				adapter.notifyDataSetChanged();
				if (onCloseButtonClick != null)
					onCloseButtonClick.onClick();
			}
		});

		edt_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = edt_search.getText().toString();
				// An empty keyword starts nothing and keeps the current list.
				if (keyword.length() > 0) {
					// Cancelling only sets a flag. The old thread may finish its request but will
					// not touch the list.
					if (thread != null && thread.isAlive()) {
						thread.cancel();
						pb_loading_data.setVisibility(View.INVISIBLE);
					}
					// The keyword is URI-encoded before the request. For example, "new york"
					// becomes "new%20york".
					thread = new SearchPlaceThread(Uri.encode(keyword));
					System.out.println(keyword);
					ThreadStarter.startThreadIfConnected(activity, thread, pb_loading_data, true);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Called by the host when this page becomes current. The keyboard opens and the close button
	 * animates with 300L passed.
	 */
	public void onPageSelected() {
		keyBoardController.show();
		btn_close.animSwitch(300L);
		EasyTracker.getTracker().sendView("Finder");
		EasyTracker.getTracker().trackEvent(null, "Show finder", "Scroll to finder", 1L);
	}

	public void onPageDeselected() {
		keyBoardController.hide();
		btn_close.animSwitch();
	}

	/**
	 * The isShowing flag makes repeated show or hide calls do nothing, since each toggleSoftInput
	 * would flip the keyboard back.
	 */
	class KeyBoardController {

		private InputMethodManager imm;
		private boolean isShowing;

		public KeyBoardController() {
			// Built in onCreateView, so an activity must be attached at that point.
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}

		public void show() {
			if (!isShowing) {
				if (edt_search != null)
					edt_search.requestFocus();
				imm.toggleSoftInput(0, 0);
				isShowing = true;
			}
		}

		public void hide() {
			if (isShowing) {
				// Toggles the keyboard, then hides it from the search field's window, and clears
				// the flag.
				imm.toggleSoftInput(0, 0);
				imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
				isShowing = false;
			}
		}

	}

	/**
	 * The cancel flag is checked before the request, after it and again on the UI thread. A result
	 * cancelled at any of these points never reaches the list.
	 */
	class SearchPlaceThread extends Thread {

		private String keyword;
		private boolean cancel;

		public SearchPlaceThread(String keyword) {
			this.keyword = keyword;
			// One ServiceManager is created by the first thread and shared by all later ones.
			if (serviceManager == null)
				serviceManager = new ServiceManager();
		}

		@Override
		public void run() {
			if (!cancel) {
				final ArrayList<Location> arrayList = new ArrayList<Location>();

				try {
					arrayList.addAll(serviceManager.getSearchLocations(keyword));
				} catch (Exception e) {
					e.printStackTrace();
					// An Exception ends the thread without touching the list. An Error is printed
					// and falls through, so an uncancelled thread then clears the list with its
					// empty result.
					return;
				} catch (Error e) {
					e.printStackTrace();
				}

				if (!cancel)
					notifyUI(arrayList);
			}
		}

		public void cancel() {
			cancel = true;
		}

		private void notifyUI(final ArrayList<Location> arrayList) {
			try {
				// If the fragment is detached, getActivity returns null and the result is dropped
				// by the catch.
				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						if (!cancel) {
							pb_loading_data.setVisibility(View.INVISIBLE);
							// The list is cleared and refilled in place so the adapter keeps its
							// reference to the same list.
							locations.clear();
							locations.addAll(arrayList);
							adapter.notifyDataSetChanged();
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	public void setOnCloseButtonClickListener(IOnCloseButtonClick onCloseButtonClick) {
		this.onCloseButtonClick = onCloseButtonClick;
	}

	public void setOnExistingLocationSelectedListener(IOnExistingLocationSelected onExistingLocationSelected) {
		this.onExistingLocationSelected = onExistingLocationSelected;
	}

	public interface IOnCloseButtonClick {
		public void onClick();
	}

	public interface IOnExistingLocationSelected {
		public void onSelected(int position);
	}

}
