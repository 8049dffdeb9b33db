/*
 * Keeps one list of places and shows it two ways: as pages in a pager, with the search page after
 * the last place, or as tiles in a DraggableGridView beside the add, settings and share controls.
 * Each change made here to the list or to a setting goes through rearangeObjects, which rebuilds
 * the pager's fragments and every tile from dataset and, when asked, writes the list back through
 * LocationDao. A tile tap or the add button hides the tiles and opens the pager at that position,
 * and back reverses it. A long press enters editing mode until done is tapped or a page opens.
 */
package com.cylano.solar.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cylano.solar.R;
import com.cylano.solar.adapters.ViewAdapter;
import com.cylano.solar.backgroundgradient.Colors;
import com.cylano.solar.backgroundgradient.GradientBackground;
import com.cylano.solar.custom.CustomViewPager;
import com.cylano.solar.custom.FixedSpeedScroller;
import com.cylano.solar.custom.PureTextView;
import com.cylano.solar.dao.LocationDao;
import com.cylano.solar.dao.SharedPreffs;
import com.cylano.solar.draggablegridview.DraggableGridView;
import com.cylano.solar.draggablegridview.OnRearrangeListener;
import com.cylano.solar.enums.EOnOff;
import com.cylano.solar.enums.ETempType;
import com.cylano.solar.fragments.SearchFragment;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.Settings;
import com.cylano.solar.util.Fonts;

import org.brickred.socialauth.android.SocialAuthAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The main screen: a page per place and the search page in the pager, or the places as tiles with
 * the options and the settings panel.
 */
public class SolarActivity extends BaseActivity implements OnRearrangeListener {

	/**
	 * The places, the same list that LocationDao caches.
	 */
	public ArrayList<Location> dataset;

	public CustomViewPager view_pager;
	public DraggableGridView draggablegridview;
	public View rl_options;

	private View rl_settings, btn_done;
	private ViewAdapter adapter;
	/**
	 * Whether the delete buttons show; kept so rearangeObjects can give rebuilt tiles the same
	 * mode.
	 */
	private boolean editing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_solar);
		super.onCreate(savedInstanceState);
		currentLocation = (CurrentLocation) getIntent().getSerializableExtra("currentLocation");
		// Each place page builds its direction arrow with this declination, which is 0 when the
		// intent carries none.
		declination = getIntent().getDoubleExtra("declination", 0);
		dataset = LocationDao.getinstance().getCachedLocations(this);

		linkUI();
		setAction();
		// Builds the pages and tiles before a page is chosen; nothing is written back, since the
		// list is as read.
		rearangeObjects(false);

		// a place just added opens on its page, else the page shown last
		if (getIntent().getBooleanExtra("newLocationAdded", false))
			view_pager.setCurrentItem(dataset.size() - 1);
		else
			view_pager.setCurrentItem(getSavedPage());
	}

	private void linkUI() {
		view_pager = (CustomViewPager) findViewById(R.id.view_pager);
		draggablegridview = (DraggableGridView) findViewById(R.id.draggablegridview);
		rl_options = findViewById(R.id.rl_options);
		rl_settings = findViewById(R.id.rl_settings);
		btn_done = findViewById(R.id.btn_done);

		// Pager positions 0 to dataset.size() - 1 are place pages and dataset.size() is the search
		// page, so with three places the search page is item 3.
		adapter = new ViewAdapter(this, getSupportFragmentManager(), dataset, R.id.view_pager, view_pager);
		adapter.setOnExistingLocationSelectedListener(new SearchFragment.IOnExistingLocationSelected() {
			@Override
			public void onSelected(int position) {
				view_pager.setCurrentItem(position, true);
			}
		});
		view_pager.setAdapter(adapter);
		view_pager.setOnPageChangeListener(adapter);
		try {
			// Swaps the pager's own scroller for FixedSpeedScroller through reflection; if the
			// field cannot be found or set, the exception is dropped and the default scroller
			// stays.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			scroller.set(view_pager, new FixedSpeedScroller(this));
		} catch (Exception e) {
		}
	}

	private void setAction() {
		draggablegridview.setOnRearrangeListener(this);
		draggablegridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPages(position);
			}
		});
		// DraggableGridView raises this once a press is held, even where no tile lies, and it
		// shows the delete buttons.
		draggablegridview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				setEditing(true);
				return true;
			}
		});

		findViewById(R.id.btn_add_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the search page's close button returns to the tiles
				adapter.fromViewPager = false;
				showPages(dataset.size());
				adapter.forceKeyboard();
			}
		});
		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(false);
			}
		});
		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_settings.setVisibility(rl_settings.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		setSettingsAction();

		findViewById(R.id.imgbtn_facebook).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareDialog(SolarActivity.this, SocialAuthAdapter.Provider.FACEBOOK);
			}
		});
		findViewById(R.id.imgbtn_twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ShareDialog(SolarActivity.this, SocialAuthAdapter.Provider.TWITTER);
			}
		});
	}

	/**
	 * Each setting is kept by Settings, and the pages are drawn again as it now says.
	 */
	private void setSettingsAction() {
		final Settings settings = Settings.getInstance(this);
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EOnOff onOff = isChecked ? EOnOff.on : EOnOff.off;
				switch (buttonView.getId()) {
				case R.id.chb_units:
					settings.setTempType(isChecked ? ETempType.F : ETempType.C);
					break;
				case R.id.chb_feels_like:
					settings.setFeelsLike(onOff);
					break;
				case R.id.chb_station_id:
					settings.setStationID(onOff);
					break;
				// Only the four boxes set up below carry this listener, so chb_vibrations is the
				// only box that reaches this branch.
				default:
					settings.setVibrations(isChecked);
				}
				// Pages are rebuilt so each reads its temperature under the key made from the
				// feels-like setting and the unit; the list itself is unchanged, so nothing is
				// written.
				rearangeObjects(false);
			}
		};
		setCheckBox(R.id.chb_units, settings.getTempType() == ETempType.F, listener);
		setCheckBox(R.id.chb_feels_like, settings.getFeelsLike() == EOnOff.on, listener);
		setCheckBox(R.id.chb_station_id, settings.getStationID() == EOnOff.on, listener);
		setCheckBox(R.id.chb_vibrations, settings.getVibrations(), listener);
	}

	private void setCheckBox(int id, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		CheckBox checkBox = (CheckBox) findViewById(id);
		// The state is set before the listener is attached, so restoring a saved setting does not
		// save it again or rebuild the pages.
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(listener);
	}

	/**
	 * The page of the place shown last, found by its id, else by its position.
	 */
	private int getSavedPage() {
		String id = SharedPreffs.getLocationId(this);
		for (int i = 0; i < dataset.size(); i++) {
			// When no place matches, for instance after that place was deleted, the loop ends and
			// the stored position is used.
			if (id.equals(dataset.get(i).l))
				return i;
		}
		return SharedPreffs.getPagePosition(this);
	}

	/**
	 * Draws the pages and the tiles again from dataset; cache keeps the places' new order and
	 * content for the next start.
	 */
	public void rearangeObjects(boolean cache) {
		// the pages' fragments are made anew, since each holds its place
		adapter.refresh();
		// Queued fragment transactions run now rather than later on the main looper, so they are
		// finished before the pager rebuilds its pages.
		getSupportFragmentManager().executePendingTransactions();
		adapter.notifyDataSetChanged();

		draggablegridview.removeAllViews();
		// Tile i is built from dataset entry i, so grid index and pager position match and a tap
		// on tile 2 opens page 2.
		for (int i = 0; i < dataset.size(); i++) {
			Location location = dataset.get(i);
			// a tile in the colour of its place's sky, named after the place
			View tile = getLayoutInflater().inflate(R.layout.test_grid, draggablegridview, false);
			Colors sky = new GradientBackground(this, location).getColors(null)[4];
			// The channels are floats from 0 to 255, rounded for Color.rgb, so 127.5 becomes 128.
			tile.setBackgroundColor(Color.rgb(Math.round(sky.red), Math.round(sky.green), Math.round(sky.blue)));
			PureTextView img_background = (PureTextView) tile.findViewById(R.id.img_background);
			img_background.setTypeface(Fonts.getInstance(this).getVerlagBold());
			img_background.setSize(18);
			// the device's place has no name before its first forecast
			String name = location.displayLocation != null ? location.displayLocation.city : location.name;
			img_background.setText(name != null ? name : "");
			// Each tile captures its own index; this stays right because every change to dataset
			// rebuilds all tiles with fresh indices.
			final int position = i;
			tile.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dataset.remove(position);
					// The adapter learns which position went, then everything is redrawn and the
					// shorter list is written to the cache.
					adapter.setObjectHashPositionsAfterDeleteElement(position);
					rearangeObjects(true);
				}
			});
			draggablegridview.addView(tile);
		}
		// New tiles take the delete-button visibility of the current mode; without this, a delete
		// in editing mode would leave them as the layout inflates them.
		setEditing(editing);

		if (cache)
			LocationDao.getinstance().cacheLocations(this);
	}

	/**
	 * DraggableGridView calls this on a drop with the index picked up and the tile under the
	 * finger, never the same and both inside the grid.
	 */
	@Override
	public void onRearrange(int oldIndex, int newIndex) {
		// the device's place stays first, where InitialDataManager looks for it
		if (dataset.get(0) instanceof CurrentLocation && Math.min(oldIndex, newIndex) == 0)
			return;
		// Removing first shifts later places down: moving index 1 to 3 in A B C D gives A C D B,
		// so the moved place ends at newIndex.
		dataset.add(newIndex, dataset.remove(oldIndex));
		rearangeObjects(true);
	}

	private void setEditing(boolean editing) {
		this.editing = editing;
		btn_done.setVisibility(editing ? View.VISIBLE : View.GONE);
		for (int i = 0; i < draggablegridview.getChildCount(); i++)
			draggablegridview.getChildAt(i).findViewById(R.id.btn_delete)
					.setVisibility(editing ? View.VISIBLE : View.GONE);
	}

	private void showPages(int position) {
		setEditing(false);
		draggablegridview.setVisibility(View.GONE);
		rl_options.setVisibility(View.GONE);
		rl_settings.setVisibility(View.GONE);
		view_pager.setVisibility(View.VISIBLE);
		view_pager.setCurrentItem(position, false);
	}

	/**
	 * Back on a page shows the tiles; back on the tiles leaves the app.
	 */
	@Override
	public void onBackPressed() {
		if (view_pager.getVisibility() == View.VISIBLE) {
			// Marks that the tiles were reached from the pages, the reverse of what the add button
			// sets.
			adapter.fromViewPager = true;
			view_pager.setVisibility(View.GONE);
			draggablegridview.setVisibility(View.VISIBLE);
			rl_options.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
}
