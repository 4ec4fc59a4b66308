/*
 * Holds two int arrays of consecutive ids, with index constants naming positions in them.
 */
package com.lorritor;

public final class StyleableIds
{
    /**
     * The SlidingMenu_ constants index SlidingMenu and cover positions 0 to 12 once each. For
     * example, SlidingMenu_behindOffset = 2 selects 2130771970.
     */
    public static final int SlidingMenu_behindFadeDegree = 10;
    public static final int SlidingMenu_behindFadeEnabled = 9;
    public static final int SlidingMenu_behindOffset = 2;
    public static final int SlidingMenu_behindScrollScale = 4;
    public static final int SlidingMenu_behindWidth = 3;
    public static final int SlidingMenu_selectorDrawable = 12;
    public static final int SlidingMenu_selectorEnabled = 11;
    public static final int SlidingMenu_shadowDrawable = 7;
    public static final int SlidingMenu_shadowWidth = 8;
    public static final int SlidingMenu_touchModeAbove = 5;
    public static final int SlidingMenu_touchModeBehind = 6;
    public static final int SlidingMenu_viewAbove = 0;
    public static final int SlidingMenu_viewBehind = 1;
    /**
     * The SmoothButton_ constants index SmoothButton and cover positions 0 to 7 once each. For
     * example, SmoothButton_Src = 6 selects 2130771987.
     */
    public static final int SmoothButton_Background = 7;
    public static final int SmoothButton_PrimaryText = 0;
    public static final int SmoothButton_PrimaryTextColor = 1;
    public static final int SmoothButton_PrimaryTextSize = 2;
    public static final int SmoothButton_SecondaryText = 3;
    public static final int SmoothButton_SecondaryTextColor = 4;
    public static final int SmoothButton_SecondaryTextSize = 5;
    public static final int SmoothButton_Src = 6;
    /**
     * Thirteen entries, one per SlidingMenu_ index; changing their order or length changes what
     * every index selects.
     */
    public static final int SlidingMenu[] = {
        2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 
        2130771978, 2130771979, 2130771980
    };
    /**
     * Eight entries, continuing one past the last SlidingMenu value.
     */
    public static final int SmoothButton[] = {
        2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988
    };
}
