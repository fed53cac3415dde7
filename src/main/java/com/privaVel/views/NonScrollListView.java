/*
 * ListView that drops move gestures and measures itself tall enough for all its rows, so it can
 * sit inside a scrolling parent without scrolling itself.
 */
package com.privaVel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class NonScrollListView extends ListView
{

	public NonScrollListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Consuming moves stops the list from scrolling, while down and up events still reach rows
		// as taps.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ListView#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		// MAX_VALUE >> 2 fits in a measure spec's size bits, and AT_MOST lets the list take its
		// full content height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
		// Pins the layout height to the measured content height.
		this.getLayoutParams().height = this.getMeasuredHeight();
	}

}
