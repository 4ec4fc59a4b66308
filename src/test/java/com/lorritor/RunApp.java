package com.lorritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lorritor.ui.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher activity under Robolectric (Android's stand-in here), follows
 * the screens it opens by itself, and prints the one it reached. Run it with the README's start
 * command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && screen.isFinishing()) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            next = shadowOf(screen).getNextStartedActivity();
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName()
                + " (" + screen.getLocalClassName() + ") is showing");
    }
}
