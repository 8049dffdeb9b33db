/*
 * A RelativeLayout with only the constructor used when inflating from XML, adding no behaviour of
 * its own.
 */
package com.cylano.solar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RootView extends RelativeLayout {


	public RootView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
