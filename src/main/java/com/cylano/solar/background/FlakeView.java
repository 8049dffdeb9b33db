/*
 * Animates particles falling over the view. An endless ValueAnimator moves each active flake by
 * speed times elapsed seconds and invalidates. onDraw then places each bitmap with tilt drift and
 * fades it below a third of the limit. setParticleType chooses bitmap, alpha and base count.
 * setIntensity scales the count, adding flakes at once and marking surplus ones to leave at the
 * limit. onSizeChanged rebuilds the flakes for the new width and restarts the animation.
 */
package com.cylano.solar.background;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cylano.solar.R;
import com.cylano.solar.enums.EParticleType;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.HashMap;

public class FlakeView extends View {

	/**
	 * Decoded source bitmaps shared by all instances, loaded once by the first constructor.
	 */
	private static HashMap<Integer, Bitmap> bitmapMap;

	/**
	 * Static, so a type change here affects every instance; the fallback type keeps the previous
	 * value.
	 */
	private static int BASE_NR_FLAKES = 150;

	float flakeLimit;
	float flakeLimitSoft;
	float flakeLimitHard;
	float flakeSpeed1, flakeSpeed2;

	private ArrayList<Flake> flakes = new ArrayList<Flake>();

	private Matrix matrix = new Matrix();

	private ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

	/**
	 * Number of leading flakes that move; it grows by two per frame so flakes start staggered.
	 */
	int starter = 1;

	int initialAlpha = 255;

	Paint paint;

	static float max = 0f;

	// Drawing id
	private static int drawables[] = { R.drawable.raindrop1, R.drawable.snow1,
			R.drawable.transparent_particle };

	private int resId = drawables[2];

	public FlakeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		flakeLimitHard = context.getResources().getDimension(
				R.dimen.flakes_limit_hard);
		flakeLimitSoft = context.getResources().getDimension(
				R.dimen.flakes_limit_soft);

		flakeLimit = flakeLimitSoft;

		flakeSpeed1 = context.getResources().getDimension(R.dimen.flakes_speed1);
		flakeSpeed2 = context.getResources().getDimension(R.dimen.flakes_speed2);

		paint = new Paint();
		paint.setAntiAlias(true);

		if (bitmapMap == null) {
			bitmapMap = new HashMap<Integer, Bitmap>();
			for (int i = 0; i < drawables.length; i++) {
				bitmapMap.put(drawables[i],
						BitmapFactory.decodeResource(getResources(), drawables[i]));
			}
		}

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				if (flakes.size() == 0) {
					return;
				}

				long nowTime = System.currentTimeMillis();
				// Wall-clock seconds since the last frame; at speed 300 and 16 ms a flake moves
				// 4.8 px.
				float secs = (nowTime - prevTime) / 1000.0f;
				prevTime = nowTime;

				for (int i = 0; i < starter; ++i) {

					if (i >= flakes.size()) {
						continue;
					}

					Flake flake = flakes.get(i);
					float distance = flake.speed * secs;
					flake.y += distance;

					// A flake past the limit leaves if marked, restarts if it matches the current
					// type, or is replaced by a new flake of the current type, so a type change
					// spreads as flakes pass the limit.
					if (flake.y > flakeLimit) {
						if (flake.markToBeRemoved) {
							flakes.remove(i);
							// Steps back so the flake shifted into this index is not skipped.
							--i;
						} else {
							if (resId == flake.resId) {
								flake.reset();
							} else {
								flakes.remove(i);
								flakes.add(
										i,
										Flake.createFlake(getContext(), getWidth(),
												bitmapMap.get(resId), flakeSpeed1, flakeSpeed2,
												resId));
							}
						}
					}
				}

				// brings two more flakes into motion per frame
				if (starter + 2 <= flakes.size()) {
					starter += 2;
				} else {
					starter = flakes.size();
				}
				invalidate();
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);
	}

	long startTime;
	long prevTime;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		for (int i = 0; i < flakes.size(); ++i) {

			Flake flake = flakes.get(i);
			matrix.setTranslate(-flake.width / 2, -flake.height / 2);

			int width = canvas.getWidth();

			float animationTranslate = flake.getAngle();
			float x = flake.width / 2 + flake.x;
			// Flakes whose drift would carry them off screen are parked 20 px beyond that edge.
			if (x + animationTranslate > width) {
				x = 20 + width;
			} else if (x + animationTranslate < 0) {
				x = -20;
			} else {
				x += animationTranslate;
			}

			float y = flake.y;

			// Alpha fades linearly from the top third down to zero at the limit; with a limit of
			// 900, alpha is full until 300 and 127 at y 600.
			float tLimHard = flakeLimit / 3f;
			float onePixelTransp = (initialAlpha / (flakeLimit - tLimHard));

			if (y > tLimHard) {
				float diff = y - tLimHard;
				int alpha = (int) (initialAlpha - diff * onePixelTransp);
				paint.setAlpha(alpha);
			} else {
				paint.setAlpha(this.initialAlpha);
			}

			// With the earlier translate, the bitmap's left edge lands at flake.x plus drift and
			// its top at flake.y.
			matrix.postTranslate(x, flake.height / 2 + flake.y);
			canvas.drawBitmap(flake.bitmap, matrix, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Keeps the flake count but recreates flakes so positions fit the new width.
		int size = flakes.size();
		flakes.clear();
		addFlakes(size);

		animator.cancel();
		startTime = System.currentTimeMillis();
		prevTime = startTime;
		animator.start();
	}

	public synchronized void setParticleType(EParticleType particleType) {
		if (particleType == EParticleType.RAIN
				|| particleType == EParticleType.THUNDER) {
			resId = drawables[0];
			initialAlpha = 255;
			BASE_NR_FLAKES = 150;
		} else if (particleType == EParticleType.SNOW) {
			resId = drawables[1];
			initialAlpha = 120;
			BASE_NR_FLAKES = 30;
		} else {
			initialAlpha = 255;
			resId = drawables[2];
		}
	}

	public synchronized void setIntensity(float progress) {

		// Example: rain at 0.4 gives 60 flakes.
		int quantity = (int) (BASE_NR_FLAKES * progress);

		// Only full intensity lets flakes fall to the hard limit.
		if (progress == 1) {
			flakeLimit = flakeLimitHard;
		} else {
			flakeLimit = flakeLimitSoft;
		}

		if (quantity > flakes.size()) {
			addFlakes(quantity - flakes.size());
		}

		// When the count already matches, earlier removal marks are cleared.
		if (quantity == flakes.size()) {
			for (int i = 0; i < flakes.size(); ++i) {
				flakes.get(i).markToBeRemoved = false;
			}
		}

		if (quantity < flakes.size()) {
			subtractFlakes(quantity);
		}
	}

	private void addFlakes(int quantity) {
		for (int i = 0; i < quantity; ++i) {
			flakes.add(Flake.createFlake(getContext(), getWidth(), bitmapMap.get(resId),
					flakeSpeed1, flakeSpeed2, resId));
		}
	}

	/**
	 * Marks the first surplus flakes, which leave the next time they pass the limit; the others
	 * lose an earlier mark.
	 */
	private void subtractFlakes(int quantity) {
		int remove = flakes.size() - quantity;

		for (int j = 0; j < flakes.size(); ++j) {
			flakes.get(j).markToBeRemoved = j < remove;
		}
	}

	public void pause() {
		animator.cancel();
	}

	public void resume() {
		// the paused time is not counted as movement
		prevTime = System.currentTimeMillis();
		animator.start();
	}

}
