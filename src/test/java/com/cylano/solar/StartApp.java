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
 * Bucharest, SplashActivity loading, then SolarActivity. Prints what each page shows and writes
 * target/solar-start.png. Run it twice in one command to see the second start read the cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver.reset();
		AppDriver.setDeviceLocation(44.43, 26.10);
		SolarActivity solar = AppDriver.start();
		for (int i = 0; i < solar.dataset.size(); i++) {
			BasePageFragment page = AppDriver.page(solar, i);
			if (page == null || page.getView() == null)
				continue;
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
		View root = solar.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/solar-start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/solar-start.png");
	}
}
