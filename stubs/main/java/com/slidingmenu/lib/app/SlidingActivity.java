/*
 * Stand-in for the SlidingMenu library's com.slidingmenu.lib.app.SlidingActivity (an Android
 * library project that no Maven registry serves). Only the members the app calls, written from
 * its callers: the activity's window shows a SlidingMenu whose behind view is the layout given to
 * setBehindContentView and whose above view is the one given to setContentView; findViewById
 * also searches the behind view. The library's public showMenu() is left out: the app declares
 * its own showMenu().
 */
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {
	private SlidingMenu slidingMenu;
	private boolean contentSet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
		if (!contentSet) {
			contentSet = true;
			super.setContentView(slidingMenu);
		}
	}

	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		if (v != null) {
			return v;
		}
		View menu = slidingMenu == null ? null : slidingMenu.getMenu();
		return menu == null ? null : menu.<T>findViewById(id);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
