/*
 * An ImageView that draws one line of white text itself. It is sized to the width
 * MetrixUtils.getWidth returns and to the text's ascent plus 10 dp of padding. setSize (in dp) and
 * setTypeface change the paint, which must be done before setText for its measurements to match.
 * onDraw puts the baseline at the ascent plus half the padding, starting at x 0.
 */
package com.cylano.solar.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cylano.solar.util.MetrixUtils;

public class PureTextView extends ImageView {

	private String text = "";
	private Paint paint;
	int dx, dy;
	private int padding;

	public PureTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		// onMeasure sets the size itself, so these wrap-content params do not set the drawn size.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// 10 dp of vertical padding, converted to pixels by MetrixUtils.pxFromDp.
		padding = (int) MetrixUtils.pxFromDp(context, 10);
	}

	public void setSize(int size) {
		paint.setTextSize(MetrixUtils.pxFromDp(getContext(), size));
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	public void setText(String s) {
		text = s;
		// dx is half the text's measured width and dy half its ascent. For example, a width of 121
		// px gives dx 60.
		dx = (int) paint.measureText(s);
		dx /= 2;
		// ascent() is negative, so it is negated to get a positive height.
		dy = (int) -paint.ascent();
		dy /= 2;

		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is the ascent's magnitude plus the padding. For example, an ascent of -30 and
		// a padding of 20 give 50.
		setMeasuredDimension(MetrixUtils.getWidth(getContext()), (int) -paint.ascent() + padding);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A null text is drawn as an empty string.
		if (text == null) {
			text = "";
		}

		try {
			// A baseline at the ascent plus half the padding splits the padding above and below.
			// For example, 30 + 10 puts the baseline at 40.
			canvas.drawText(text, 0, -paint.ascent() + padding / 2, paint);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(text == null);
			System.out.println(paint == null);
		}
	}
}
