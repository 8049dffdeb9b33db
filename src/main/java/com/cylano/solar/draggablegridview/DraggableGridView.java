package com.cylano.solar.draggablegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A grid of square child views, two to a row. A tap on a child is reported to the item click
 * listener. Press and hold picks a child up and calls the long click listener; where it is dropped
 * is reported to the OnRearrangeListener, which reorders the children.
 */
public class DraggableGridView extends ViewGroup {

	private static final int COLUMNS = 2;

	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	private int touched = -1;
	private int dragged = -1;
	private boolean longPressed;
	private float x, y;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			dragged = touched;
			performLongClick();
			requestLayout();
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int spec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() / COLUMNS, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int size = getWidth() / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int left = (i % COLUMNS) * size;
			int top = (i / COLUMNS) * size;
			// the child that is picked up follows the finger
			if (i == dragged) {
				left = (int) x - size / 2;
				top = (int) y - size / 2;
			}
			getChildAt(i).layout(left, top, left + size, top + size);
		}
	}

	/**
	 * The index of the child under a point, or -1 where there is none.
	 */
	private int indexAt(float x, float y) {
		int size = getWidth() / COLUMNS;
		if (size == 0 || x < 0 || x >= getWidth() || y < 0)
			return -1;
		int index = (int) (y / size) * COLUMNS + (int) (x / size);
		return index < getChildCount() ? index : -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touched = indexAt(x, y);
			longPressed = false;
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragged != -1)
				requestLayout();
			else if (indexAt(x, y) != touched)
				removeCallbacks(longPress);
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			int target = indexAt(x, y);
			if (dragged != -1 && target != -1 && target != dragged && onRearrangeListener != null)
				onRearrangeListener.onRearrange(dragged, target);
			else if (!longPressed && touched != -1 && target == touched && onItemClickListener != null)
				onItemClickListener.onItemClick(null, getChildAt(touched), touched, touched);
			dragged = -1;
			requestLayout();
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			dragged = -1;
			requestLayout();
			break;
		}
		return true;
	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
