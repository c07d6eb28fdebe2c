package com.galnetia.pulseflex.utils;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll lasts the same time, whatever the distance or the duration asked
 * for. Put into a ViewPager, it sets how long a page change takes.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	/**
	 * @param duration the time of each scroll, in milliseconds
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
