/*
 * Stand-in for the SlidingMenu library's SlidingFragmentActivity (com.slidingmenu.lib.app), which
 * is not served by any registry. It is an ActionBarSherlock fragment activity whose side menu is a
 * SlidingMenu layer added over the content: setBehindContentView puts the menu layout in it and
 * toggle() shows or hides it.
 */
package com.slidingmenu.lib.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null)
			slidingMenu = new SlidingMenu(this);
		return slidingMenu;
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(LayoutInflater.from(this).inflate(layoutResID, null));
		if (slidingMenu.getParent() == null)
			addContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSlidingActionBarEnabled(boolean enabled) {
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
