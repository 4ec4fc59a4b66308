/*
 * Checks the app's first screens. The launcher forwards to Home and finishes, Home shows the
 * wizard button and hides the start button, and Back on Home exits only when pressed twice.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.lorritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithWizardButton() {
        LoaderActivity loader = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // The loader starts Home and finishes at once.
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loader.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        View wizard = home.findViewById(R.id.btn_guide_wizard);
        assertEquals(View.VISIBLE, wizard.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.btn_guide_start).getVisibility());
    }

    @Test
    public void backTwiceOnHomeExits() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        // The first Back only shows the exit tip and leaves Home open.
        assertEquals(home.getString(R.string.UI_TIPS_EXIT), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // A second Back finishes Home.
        assertTrue(home.isFinishing());
    }
}
