package com.lorritor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.providers.DeviceProviders;
import com.lorritor.service.DMIPairQueryService;
import com.lorritor.service.DMIRWService;
import com.lorritor.service.DMIScanService;
import com.lorritor.service.ServiceHost;
import com.lorritor.standin.OldPhone;
import com.lorritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/**
 * Starts the app from its launcher activity under Robolectric (Android's stand-in here), with the
 * stand-in old phone in range (a Samsung SGH-E250 holding two contacts), and does what a user
 * does on each screen: the wizard button, the maker and model, the instructions' Next, the phone
 * on the scan page, the contacts on the data-type screen, then waits for the transfer. It prints
 * each screen reached and where it ended; a screen opens only once its intent resolves to an
 * activity that the manifest declares. -Dfrom=ScanActivity starts at the scan page,
 * -Dphone.model=... makes the phone report another model. Run it with the README's start
 * command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        DeviceProviders.install();
        new OldPhone("Old phone", "00:11:22:33:44:55", System.getProperty("phone.model", "SGH-E250"))
                .contact("Alice", "Smith", "5551234", "", "", "alice@example.com", "")
                .contact("Bob", "Jones", "5556789", "", "", "", "").inRange();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        String from = System.getProperty("from");
        Intent next = new Intent(RuntimeEnvironment.getApplication(),
                from == null ? LoaderActivity.class : Class.forName("com.lorritor.ui." + from));
        String reached = null;
        while (next != null) {
            ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
            if (declared == null) {
                System.out.println("Screen not declared in the manifest: " + next.getComponent().getClassName());
                break;
            }
            Class<? extends Activity> type = Class.forName(declared.activityInfo.name).asSubclass(Activity.class);
            if (type.getSimpleName().equals("ScanActivity")) {
                ServiceHost.run(DMIScanService.class);
            } else if (type.getSimpleName().equals("PairActivity")) {
                ServiceHost.run(DMIPairQueryService.class);
            } else if (type.getSimpleName().equals("ReadWriteDataActivity")) {
                ServiceHost.run(DMIRWService.class);
            }
            Activity screen = Robolectric.buildActivity(type, next).setup().get();
            reached = type.getSimpleName() + " (" + screen.getLocalClassName() + ") is showing";
            System.out.println("Screen: " + reached);
            next = nextScreen(screen);
        }
        System.out.println("Screen reached: " + reached);
    }

    /** Taps the list row whose text is the given one. */
    static boolean tap(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView label = adapter.getView(i, null, list).findViewById(R.id.tv_oldphone);
            if (label != null && text.equals(label.getText().toString())) {
                shadowOf(list).performItemClick(i);
                return true;
            }
        }
        return false;
    }

    /** The screen this one opens: by itself, or once the user has done what the screen asks. */
    static Intent nextScreen(Activity screen) throws InterruptedException {
        String name = screen.getClass().getSimpleName();
        boolean acted = false;
        long end = System.currentTimeMillis() + 90000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (!acted) {
                acted = act(name, screen);
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && screen.isFinishing()) {
                return next;
            }
            if (name.equals("ReadWriteDataActivity") && transferEnded(screen)) {
                System.out.println("Transfer ended: " + ((ReadWriteDataActivity) screen).moduleList);
                return null;
            }
            if (name.equals("NotSupportedModelActivity")) {
                return null;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    static boolean act(String name, Activity screen) {
        switch (name) {
            case "HomeActivity":
                return screen.findViewById(R.id.btn_guide_wizard).performClick();
            case "SelectManufacturerActivity":
                return tap((ListView) screen.findViewById(R.id.manufacturerList), "Samsung");
            case "SelectModelActivity": {
                // A model that Samsung's list lacks is found through the list's "Other" row.
                ListView models = screen.findViewById(R.id.modelList);
                return tap(models, System.getProperty("phone.model", "SGH-E250"))
                        || tap(models, screen.getString(R.string.OTHER_PHONE_BRAND_MODEL));
            }
            case "BluetoothManualActivity":
            case "SelectDataTypeActivity": {
                if (name.equals("SelectDataTypeActivity")) {
                    shadowOf((ListView) screen.findViewById(R.id.manufacturerList)).performItemClick(0);
                }
                return screen.findViewById(R.id.footer_button_next).performClick();
            }
            case "ScanActivity": {
                ListView devices = screen.findViewById(R.id.manufacturerList);
                if (devices.getAdapter() == null || devices.getAdapter().getCount() == 0) {
                    return false;
                }
                shadowOf(devices).performItemClick(0);
                return screen.findViewById(R.id.footer_button_next).performClick();
            }
            default:
                return true;
        }
    }

    static boolean transferEnded(Activity screen) {
        for (HashMap<String, Object> row : ((ReadWriteDataActivity) screen).moduleList) {
            Object button = row.get("button");
            if (!"done".equals(button) && !"retry".equals(button)) {
                return false;
            }
        }
        return true;
    }
}
