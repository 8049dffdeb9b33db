/*
 * Maps forecast icon codes to drawable resource ids through one lazily created shared instance
 * whose map is filled once in the private constructor. Several codes share a drawable, and null,
 * the empty string and "unknown" all map to the sunny icon.
 */
package com.cylano.solar.entity;

import com.cylano.solar.R;

import java.util.HashMap;

public class WeatherIcons {

	private static WeatherIcons instance;

	private HashMap<String, Integer> iconsMap = new HashMap<String, Integer>();

	/**
	 * The instance is built on the first call and returned unchanged afterwards.
	 */
	public static WeatherIcons getInstance() {
		if (instance == null)
			instance = new WeatherIcons();
		return instance;
	}

	private WeatherIcons() {
		iconsMap.put("chanceflurries", R.drawable.solar_icon_chanceofrain_white);
		iconsMap.put("chancerain", R.drawable.solar_icon_chanceofrain_white);
		iconsMap.put("chancesleet", R.drawable.solar_icon_chanceofrain_white);
		iconsMap.put("chancesnow", R.drawable.solar_icon_chanceofrain_white);
		iconsMap.put("chancetstorms", R.drawable.solar_icon_chanceofrain_white);
		iconsMap.put("cloudy", R.drawable.solar_icon_cloudy_white);
		iconsMap.put("flurries", R.drawable.solar_icon_cloudy_white);
		iconsMap.put("fog", R.drawable.solar_icon_cloudy_white);
		iconsMap.put("hazy", R.drawable.solar_icon_cloudy_white);
		iconsMap.put("mostlycloudy", R.drawable.solar_icon_cloudy_white);
		iconsMap.put("partlysunny", R.drawable.solar_icon_cloudy_white);
		iconsMap.put("rain", R.drawable.solar_icon_raining_white);
		iconsMap.put("sleet", R.drawable.solar_icon_hail_white);
		iconsMap.put("snow", R.drawable.solar_icon_hail_white);
		iconsMap.put("tstorms", R.drawable.solar_icon_lightning_white);
		iconsMap.put("sunny", R.drawable.solar_icon_sunny_white);
		iconsMap.put("clear", R.drawable.solar_icon_sunny_white);
		iconsMap.put("mostlysunny", R.drawable.solar_icon_partlycloudy_white);
		iconsMap.put("partlycloudy", R.drawable.solar_icon_partlycloudy_white);
		iconsMap.put("unknown", R.drawable.solar_icon_sunny_white);
		// HashMap accepts a null key, so a forecast with no icon code still resolves here.
		iconsMap.put(null, R.drawable.solar_icon_sunny_white);
		iconsMap.put("", R.drawable.solar_icon_sunny_white);
	}

	/**
	 * The argument must be one of the keys above. For any other code, get returns null, and
	 * unboxing it to int throws NullPointerException.
	 */
	public int getIconResId(String weatherIcon) {
		return iconsMap.get(weatherIcon);
	}

}
