package com.lorritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.lorritor.service.DMIPairQueryService;
import com.lorritor.service.DMIScanService;
import com.lorritor.service.ServiceHost;
import com.lorritor.standin.OldPhone;
import com.lorritor.ui.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app from its launcher activity under Robolectric (Android's stand-in here), with the
 * stand-in old phone in range (-Dphone.model=..., default SGH-E250), follows the screens it opens
 * by itself, picks the phone on the scan page as a user would, and prints the screen it reached.
 * -Dfrom=ScanActivity starts at the scan page instead. Run it with the README's start command; it
 * is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        new OldPhone("Old phone", "00:11:22:33:44:55", System.getProperty("phone.model", "SGH-E250")).inRange();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        String from = System.getProperty("from");
        Intent next = new Intent(RuntimeEnvironment.getApplication(),
                from == null ? LoaderActivity.class : Class.forName("com.lorritor.ui." + from));
        String reached = null;
        while (next != null) {
            String name = next.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                reached = name.substring(name.lastIndexOf('.') + 1) + " (not in the build yet) was started";
                break;
            }
            if (type.getSimpleName().equals("ScanActivity")) {
                ServiceHost.run(DMIScanService.class);
            } else if (type.getSimpleName().equals("PairActivity")) {
                ServiceHost.run(DMIPairQueryService.class);
            }
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            reached = type.getSimpleName() + " (" + screen.getLocalClassName() + ") is showing";
            next = nextScreen(screen);
        }
        System.out.println("Screen reached: " + reached);
    }

    /** The screen this one opens: by itself, or on the scan page once the user picks the phone. */
    static Intent nextScreen(Activity screen) throws InterruptedException {
        boolean scan = screen.getClass().getSimpleName().equals("ScanActivity");
        boolean waits = scan || screen.getClass().getSimpleName().equals("PairActivity");
        long end = System.currentTimeMillis() + (waits ? 60000 : 0);
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (scan) {
                ListView devices = screen.findViewById(R.id.manufacturerList);
                if (devices.getAdapter() != null && devices.getAdapter().getCount() > 0) {
                    shadowOf(devices).performItemClick(0);
                    screen.findViewById(R.id.footer_button_next).performClick();
                    scan = false;
                }
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && screen.isFinishing()) {
                return next;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }
}
