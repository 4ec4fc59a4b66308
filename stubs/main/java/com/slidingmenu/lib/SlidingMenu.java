/*
 * Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (an Android library
 * project that no Maven registry serves). Only the members the app calls, written from its
 * callers: a layout holding a "behind" view (the menu) under an "above" view (the screen's
 * content); showing the menu makes the behind view visible and slides the above view aside,
 * leaving behindOffset pixels of it in sight; showing the content hides the behind view again.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** Touch modes of the above view, as the library numbers them. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View behind;
	private View above;
	private View shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		shadow = new View(context);
		shadow.setVisibility(View.GONE);
	}

	public void setMenu(View view) {
		if (behind != null) {
			removeView(behind);
		}
		behind = view;
		addView(behind, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
	}

	public void setContent(View view) {
		if (above != null) {
			removeView(above);
			removeView(shadow);
		}
		above = view;
		addView(above, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(shadowWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		place();
	}

	public View getMenu() {
		return behind;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		if (shadow.getLayoutParams() != null) {
			shadow.getLayoutParams().width = shadowWidth;
		}
	}

	public void setShadowDrawable(int resId) {
		Drawable d = getResources().getDrawable(resId, getContext().getTheme());
		shadow.setBackground(d);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		place();
	}

	public void setFadeDegree(float degree) {
		if (degree < 0 || degree > 1) {
			throw new IllegalStateException("The BehindFadeDegree must be between 0.0f and 1.0f");
		}
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		if (mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_NONE) {
			throw new IllegalStateException("TouchMode must be set to either"
					+ "TOUCHMODE_FULLSCREEN or TOUCHMODE_MARGIN or TOUCHMODE_NONE.");
		}
		touchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		menuShowing = !menuShowing;
		place();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		place();
	}

	/** Shows or hides the behind view and slides the above view by the menu's width. */
	private void place() {
		if (behind != null) {
			behind.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		}
		float shift = menuShowing ? Math.max(0, getWidth() - behindOffset) : 0;
		if (above != null) {
			above.setTranslationX(shift);
		}
		shadow.setTranslationX(shift - shadowWidth);
		shadow.setVisibility(menuShowing && shadowWidth > 0 ? View.VISIBLE : View.GONE);
	}
}
