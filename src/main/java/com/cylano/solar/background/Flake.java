/*
 * Builds falling particles with a random size, a start position above the top edge and a random
 * speed. Scaled bitmaps are shared across flakes through a static cache keyed by width and
 * resource. getAngle accumulates accelerometer drift on each call, and reset returns the flake
 * above the top with its drift cleared.
 */
package com.cylano.solar.background;

import android.content.Context;
import android.graphics.Bitmap;

import com.cylano.solar.R;

import java.util.HashMap;

public class Flake {
	public int resId;
	private Context context;

	public Bitmap bitmap;
	public float x, y;
	public float speed;
	public int width, height;
	public boolean markToBeRemoved;
	public float angle = 0f;

	static HashMap<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();

	// step 1 - set x randomly
	// step 2 - set y randomly

	static Flake createFlake(Context context, float maxWidth, Bitmap originalBitmap,
			float minSpeed, float additionalRandomSpeed, int resId) {

		Flake flake = new Flake();
		flake.resId = resId;

		flake.context = context;

		// Raindrops get widths from 0.5 to 1.5 times the source width, others from 1.5 to 3.5
		// times; for a 20 px source a raindrop is 10 to 29 px wide.
		if (resId == R.drawable.raindrop1) {
			flake.width = (int) ((0.5f * originalBitmap.getWidth()) + ((float) Math
					.random() * originalBitmap.getWidth()));
		} else {
			flake.width = (int) (1.5f * originalBitmap.getWidth() + 2f * ((float) Math
					.random() * originalBitmap.getWidth()));
		}

		float hwRatio = (float) originalBitmap.getHeight() / originalBitmap.getWidth();
		// Height follows the source aspect ratio.
		flake.height = (int) (flake.width * hwRatio);

		// x keeps the whole flake inside maxWidth; y starts one to two heights above the top so
		// flakes enter at different moments.
		flake.x = (float) Math.random() * (maxWidth - flake.width);
		flake.y = 0 - (flake.height + (float) Math.random() * flake.height);

		// Snow falls at half the given speeds.
		if (resId == R.drawable.snow1) {
			minSpeed *= 0.5f;
			additionalRandomSpeed *= 0.5f;
		}

		flake.speed = minSpeed + ((float) Math.random() * additionalRandomSpeed);

		// Flakes with equal width and resource reuse one scaled bitmap.
		flake.bitmap = bitmapMap.get("" + flake.width + "_" + resId);
		if (flake.bitmap == null) {
			flake.bitmap = Bitmap.createScaledBitmap(originalBitmap, flake.width,
					flake.height, true);
			bitmapMap.put("" + flake.width + "_" + resId, flake.bitmap);
		}

		return flake;
	}

	/**
	 * Each call adds the current drift, so the offset keeps growing frame by frame while the
	 * device stays tilted.
	 */
	public float getAngle() {
		angle += AccelerometerManager.getInstance(context).angle;
		return angle;
	}

	public void reset() {
		y = 0 - height;
		angle = 0f;

	}

}
