package com.cylano.solar.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylano.solar.R;
import com.cylano.solar.background.AccelerometerManager;
import com.cylano.solar.background.FlakeView;
import com.cylano.solar.backgroundgradient.GradientBackground;
import com.cylano.solar.custom.AnalogClock;
import com.cylano.solar.custom.ArrowDirectionLinearLayout;
import com.cylano.solar.custom.NextDaysLayout;
import com.cylano.solar.dao.SharedPreffs;
import com.cylano.solar.enums.EParticleType;
import com.cylano.solar.holders.AllHoursInDayForecast;
import com.cylano.solar.holders.CurrentLocation;
import com.cylano.solar.holders.HourlyForecast;
import com.cylano.solar.holders.Location;
import com.cylano.solar.holders.Settings;
import com.cylano.solar.ui.BaseActivity;
import com.cylano.solar.util.AppSettings;
import com.cylano.solar.util.CalendarUtils;
import com.cylano.solar.util.Fonts;
import com.cylano.solar.util.MetrixUtils;

import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * One place's page: its local time at the stored service time, the hour's condition and
 * temperature, the background for that hour, rain or snow, thunder, the next-days panel and the
 * first-run hints.
 */
public class BasePageFragment extends Fragment {

	protected Location location;
	protected View rootView;
	protected FragmentActivity activity;
	protected Calendar calendar;
	protected Drawable bmp;
	protected ImageView img_background_gradient;

	/**
	 * Set by ViewAdapter while the page is off-screen: no thunder flashes then.
	 */
	public boolean isThunderPaused;

	private TextView txt_time, txt_ampm, txt_date, txt_status, txt_temperature;
	private AnalogClock analog_clock;
	private FlakeView flake_view;
	private ImageView img_thunder, img_tutorial;
	private NextDaysLayout lay_next_days;
	private EParticleType particleType;
	private Random random = new Random();

	private final Runnable thunderFlash = new Runnable() {
		@Override
		public void run() {
			if (!isThunderPaused && getUserVisibleHint()) {
				img_thunder.setVisibility(View.VISIBLE);
				img_thunder.postDelayed(new Runnable() {
					@Override
					public void run() {
						img_thunder.setVisibility(View.INVISIBLE);
					}
				}, 150);
				if (Settings.getInstance(activity).getVibrations())
					((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
			}
			startThunder();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		location = (Location) getArguments().getSerializable("location");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.page_fragment, container, false);
		linkUI();
		setData(false);
		if (!SharedPreffs.getSwipeOccured(activity))
			onFreshInstall(1);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AccelerometerManager.getInstance(activity).onResume();
		flake_view.resume();
		startThunder();
	}

	@Override
	public void onPause() {
		AccelerometerManager.getInstance(activity).onPause();
		flake_view.pause();
		img_thunder.removeCallbacks(thunderFlash);
		super.onPause();
	}

	public void updateLocation(Location location) {
		this.location = location;
		setData(false);
	}

	protected void linkUI() {
		txt_time = (TextView) rootView.findViewById(R.id.txt_time);
		txt_time.setTypeface(Fonts.getInstance(activity).getFuturistFixed());
		txt_ampm = (TextView) rootView.findViewById(R.id.txt_ampm);
		txt_date = (TextView) rootView.findViewById(R.id.txt_date);
		txt_status = (TextView) rootView.findViewById(R.id.txt_status);
		txt_status.setTypeface(Fonts.getInstance(activity).getFuturistFixed());
		txt_temperature = (TextView) rootView.findViewById(R.id.txt_temperature);
		txt_temperature.setTypeface(Fonts.getInstance(activity).getVerlagLight());
		analog_clock = (AnalogClock) rootView.findViewById(R.id.analog_clock);
		flake_view = (FlakeView) rootView.findViewById(R.id.flake_view);
		img_background_gradient = (ImageView) rootView.findViewById(R.id.img_background_gradient);
		img_thunder = (ImageView) rootView.findViewById(R.id.img_thunder);
		img_tutorial = (ImageView) rootView.findViewById(R.id.img_tutorial);
		lay_next_days = (NextDaysLayout) rootView.findViewById(R.id.lay_next_days);

		// The device's page shows which way its place lies: the arrow points from the device to
		// the place of the forecast, or north while there is none.
		if (location instanceof CurrentLocation) {
			CurrentLocation device = (CurrentLocation) location;
			ArrowDirectionLinearLayout arrow = new ArrowDirectionLinearLayout(activity, device,
					((BaseActivity) activity).declination);
			if (location.locationDetails != null && location.locationDetails.lat.length() > 0)
				arrow.setLocation(Double.valueOf(location.locationDetails.lat), Double.valueOf(location.locationDetails.lon));
			else
				arrow.setLocation(device.lat, device.lon);
			((LinearLayout) rootView.findViewById(R.id.ll_mylocation)).addView(arrow);
		}

		// A vertical drag pulls the next-days panel down, or pushes it back up.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startY = event.getY();
					lay_next_days.setLastToZero();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					lay_next_days.nscrollBy(0, (int) (event.getY() - startY));
				}
				return true;
			}
		});
	}

	/**
	 * Shows the place at the stored service time, in the place's own time zone. animate turns the
	 * clock's hands to the new time instead of setting them.
	 */
	public void setData(boolean animate) {
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(AppSettings.getInstance(activity).getTime());
		if (location.currentObservation != null)
			calendar.setTimeZone(TimeZone.getTimeZone(location.currentObservation.local_tz_long));

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		boolean is24h = DateFormat.is24HourFormat(activity);
		txt_time.setText(CalendarUtils.getTime(is24h, calendar.get(Calendar.MINUTE), hour));
		txt_ampm.setText(is24h ? "" : hour < 12 ? "AM" : "PM");
		txt_date.setText(CalendarUtils.getDate(calendar));
		if (animate)
			analog_clock.animateTo(calendar);
		else
			analog_clock.setTime(calendar);

		// The forecast for this hour, or the current observation when the hour has none.
		HourlyForecast hourly = null;
		if (location.allHoursInDayForecast != null) {
			hourly = location.allHoursInDayForecast.getHourlyForecast(AllHoursInDayForecast.getChildKey(calendar));
			if (hourly.temperatureMap == null)
				hourly = location.allHoursInDayForecast.firstone;
		}
		if (hourly != null) {
			Settings settings = Settings.getInstance(activity);
			txt_status.setText(hourly.condition.toUpperCase());
			txt_temperature.setText(hourly.temperatureMap.get(settings.getFeelsLike() + "_" + settings.getTempType())
					+ "\u00b0");
			particleType = hourly.particleData.particleType;
			flake_view.setParticleType(particleType);
			flake_view.setIntensity(hourly.particleData.intensity);
			startThunder();
		}

		bmp = createBitmap(calendar);
		img_background_gradient.setImageDrawable(bmp);
	}

	/**
	 * The background of this place at the given time, blended between its hour and the next.
	 */
	protected Drawable createBitmap(Calendar cal) {
		int width = MetrixUtils.getWidth(activity);
		int height = MetrixUtils.getHeight(activity);
		GradientBackground background = new GradientBackground(activity, location);
		background.setDimensions(width, height);

		Calendar start = (Calendar) cal.clone();
		start.set(Calendar.MINUTE, 0);
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 1);

		Paint paint = new Paint();
		paint.setShader(background.drawGradient(start, end, cal.get(Calendar.MINUTE) / 60f));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawRect(0, 0, width, height, paint);
		return new BitmapDrawable(activity.getResources(), bitmap);
	}

	/**
	 * A thunder hour flashes every few seconds.
	 */
	private void startThunder() {
		img_thunder.removeCallbacks(thunderFlash);
		if (particleType == EParticleType.THUNDER)
			img_thunder.postDelayed(thunderFlash, 1000 + random.nextInt(4000));
	}

	/**
	 * Called while the pages are scrolled sideways: the next-days panel closes.
	 */
	public void resetOnScroll() {
		if (lay_next_days != null)
			lay_next_days.hide();
	}

	/**
	 * First-run hints, until the tutorial is done: 1 asks for a swipe through the places, 5 (the
	 * search page was reached) asks to come back, and 6 (back on the first page after that) ends
	 * the tutorial.
	 */
	public void onFreshInstall(int step) {
		if (!SharedPreffs.getTutorialOcured(activity))
			return;
		if (step == 6) {
			if (SharedPreffs.getSwipeOccured(activity)) {
				img_tutorial.setVisibility(View.GONE);
				SharedPreffs.setTutorialOcured(activity);
			}
		} else {
			img_tutorial.setImageResource(step == 5 ? R.drawable.popup_5 : R.drawable.popup_1);
			img_tutorial.setVisibility(View.VISIBLE);
		}
	}
}
