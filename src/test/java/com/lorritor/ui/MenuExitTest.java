/*
 * Drives the menu dialog, the About box, the Exit confirmation, the exit flow and the
 * model-not-supported page through Robolectric activities. Static state in BaseActivity,
 * SelectModelActivity and MenuDialog is reset before each test, since it stays in the JVM from one
 * test to the next. The exit flow finishes on a worker thread, so waitUntilFinishing pumps the
 * main looper until the activity finishes.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.lorritor.R;
import com.lorritor.service.DMIPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

/**
 * The menu (About box and Exit), the exit flow, and the "model not supported" page.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuExitTest {

    @Before
    public void clearSharedState() {
        // A fresh map, so that keys from an earlier test, such as phone_info or btInitStatus,
        // don't carry over.
        BaseActivity.innerMemory = new HashMap();
        SelectModelActivity.sharedData = null;
        MenuDialog.menuShown = false;
    }

    /** Runs the main looper until the activity finishes (the exit flow ends on a worker thread). */
    static void waitUntilFinishing(BaseActivity activity) throws InterruptedException {
        // At most 200 rounds of idling plus a 10 ms sleep, about two seconds, before the assertion
        // fails.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void menuAboutShowsTheAboutBox() {
        SelectManufacturerActivity screen =
                Robolectric.buildActivity(SelectManufacturerActivity.class).setup().get();
        screen.findViewById(R.id.menuButton).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());

        menu.findViewById(R.id.layout_about).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about instanceof ThemedDialog && about.isShowing());
        // Opening About closes the menu, while menuShown stays true until the About box is
        // dismissed.
        assertFalse(menu.isShowing());
        assertEquals(screen.getString(R.string.bb_app_icon_name), text(about, R.id.manualTitle));
        assertEquals("Version 1", text(about, R.id.manualPhone));
        assertTrue(MenuDialog.menuShown);

        about.findViewById(R.id.footer_button_ok).performClick();
        // Runs the pending main-looper work before the dialog and the flag are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(about.isShowing());
        assertFalse(MenuDialog.menuShown);
    }

    @Test
    public void menuExitTurnsBluetoothBackOffWhenTheAppTurnedItOn() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is on, and btInitStatus false records it as off when the app started, so the
        // exit flow must turn it off again.
        adapter.enable();
        BaseActivity.innerMemory.put("btInitStatus", false);
        BluetoothManualActivity screen =
                Robolectric.buildActivity(BluetoothManualActivity.class).setup().get();

        screen.findViewById(R.id.menuButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_exit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.UI_MSGBOX_TEXT_CANCEL_PAIR),
                shadowOf(confirm).getMessage().toString());
        // The confirmation is the one dialog the screen's dialogManager holds; the exit empties
        // it.
        assertEquals(1, screen.dialogManager.count());

        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntilFinishing(screen);
        assertFalse(adapter.isEnabled());
        assertTrue(screen.closeApp);
        // The exit flow clears the shared innerMemory.
        assertTrue(BaseActivity.innerMemory.isEmpty());
        assertEquals(0, screen.dialogManager.count());
    }

    @Test
    public void notSupportedPageNamesTheModelAndDoneExits() throws Exception {
        DMIPhone phone = new DMIPhone();
        phone.phoneModel = "X100";
        // The page reads the model from the phone_info entry of innerMemory.
        BaseActivity.innerMemory.put("phone_info", phone);
        BluetoothAdapter.getDefaultAdapter().enable();
        NotSupportedModelActivity page =
                Robolectric.buildActivity(NotSupportedModelActivity.class).setup().get();

        // The title is the not-supported text followed by a space and the model.
        assertEquals(page.getString(R.string.UI_TITLE_NOT_SUPPORTED_MODEL) + " X100",
                ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        // UI_TIP_NoSuMo_1 is formatted with the model name.
        assertEquals(page.getString(R.string.UI_TIP_NoSuMo_1, "X100"),
                ((TextView) page.findViewById(R.id.TextViewTips1)).getText().toString());
        assertEquals(page.getString(R.string.UI_BTN_Done),
                ((TextView) page.findViewById(R.id.footer_button_next)).getText().toString());

        // Bluetooth was already on before the app started, so the exit flow leaves it on.
        page.findViewById(R.id.footer_button_next).performClick();
        waitUntilFinishing(page);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void backOnNotSupportedAndWelcomeRunsTheExitFlow() throws Exception {
        DMIPhone phone = new DMIPhone();
        phone.phoneModel = "X100";
        BaseActivity.innerMemory.put("phone_info", phone);
        NotSupportedModelActivity page =
                Robolectric.buildActivity(NotSupportedModelActivity.class).setup().get();
        // Back on this page runs the same exit flow as Done, and so does back on the welcome page
        // below.
        page.onBackPressed();
        waitUntilFinishing(page);

        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        welcome.onBackPressed();
        waitUntilFinishing(welcome);
        assertTrue(welcome.closeApp);
    }
}
