/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which is not served by any registry.
 * A small working replacement: a full-size layer that holds the behind view (the side menu) over
 * the screen's content. toggle() shows it when hidden and hides it when shown. The behind offset
 * leaves a margin at its right; there is no shadow, sliding animation or touch dragging.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private View behind;
	private int behindOffset;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	public void setMenu(View v) {
		removeAllViews();
		behind = v;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.rightMargin = behindOffset;
		addView(behind, lp);
	}

	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (behind != null)
			((FrameLayout.LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
	}

	public void setBehindScrollScale(float f) {
	}
}
