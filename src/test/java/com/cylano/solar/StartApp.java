package com.cylano.solar;

import android.graphics.Bitmap;
import android.view.View;

import com.cylano.solar.fragments.BasePageFragment;
import com.cylano.solar.ui.SolarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app the way a user opens it (see README): the service replacement, the device in
 * Bucharest, SplashActivity loading, then SolarActivity; Paris is added through the search page,
 * and a second start reads both places from the cache. Prints what each page shows and writes
 * target/solar-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.reset();
		AppDriver.setDeviceLocation(44.43, 26.10);
		SolarActivity solar = AppDriver.start();
		System.out.println("first start: " + solar.dataset.size() + " place(s); adding Paris through the search page");
		solar = AppDriver.start(AppDriver.pickSearchResult(solar, "Paris"));

		// a new process: the places come from the cache file
		AppDriver.reset();
		solar = AppDriver.start();
		System.out.println("second start, from the cache: " + solar.dataset.size() + " places");
		for (int i = 0; i < solar.dataset.size(); i++) {
			solar.view_pager.setCurrentItem(i);
			AppDriver.idle();
			BasePageFragment page = AppDriver.page(solar, i);
			System.out.println("page " + i + ": " + AppDriver.text(page, R.id.txt_city) + ", "
					+ AppDriver.text(page, R.id.txt_country) + " | " + AppDriver.text(page, R.id.txt_time) + " "
					+ AppDriver.text(page, R.id.txt_ampm) + " " + AppDriver.text(page, R.id.txt_date) + " | "
					+ AppDriver.text(page, R.id.txt_status) + " " + AppDriver.text(page, R.id.txt_temperature) + " | next: "
					+ AppDriver.text(page, R.id.txt_day1) + " " + AppDriver.text(page, R.id.txt_temp1_high) + "/"
					+ AppDriver.text(page, R.id.txt_temp1_low) + ", " + AppDriver.text(page, R.id.txt_day2) + " "
					+ AppDriver.text(page, R.id.txt_temp2_high) + "/" + AppDriver.text(page, R.id.txt_temp2_low) + ", "
					+ AppDriver.text(page, R.id.txt_day3) + " " + AppDriver.text(page, R.id.txt_temp3_high) + "/"
					+ AppDriver.text(page, R.id.txt_temp3_low));
		}
		solar.view_pager.setCurrentItem(0);
		AppDriver.idle();
		View root = solar.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/solar-start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/solar-start.png");
	}
}
