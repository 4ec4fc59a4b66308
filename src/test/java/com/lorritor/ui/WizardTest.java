/*
 * Walks the setup wizard through real activity launches. Each step clicks or taps as a user would,
 * and next() checks the intent that step started, that its target is declared, and that the old
 * screen is finishing, then builds the next screen from that intent. The maker and model screens
 * hand the choice on through the "info" shared preferences and through statics that are reset
 * before every test, and the tests check both what the lists show and what was stored. Taps go
 * straight to a list's item-click listener, using a row view from the adapter, and rows() reads
 * the tv_oldphone text of every adapter row.
 */
package com.lorritor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorritor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The wizard from the home screen's button: maker, model (with the sliding maker menu), and the
 * Bluetooth instructions, each driven as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    @Before
    public void clearSharedState() {
        // The screens share these statics, as the app's screens do within one process.
        BaseActivity.innerMemory = null;
        SelectModelActivity.sharedData = null;
        MenuDialog.menuShown = false;
    }

    /**
     * getNextStartedActivity consumes the intent, so a second call for the same step finds none.
     */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertNotNull("declared in the manifest", from.getPackageManager().resolveActivity(intent, 0));
        // Every move checked through this helper, forward or back, must finish the screen it
        // leaves, so each step replaces its screen instead of stacking on it.
        assertTrue(from.isFinishing());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a new row each time, so the text is what
            // the adapter would show now, after any filtering.
            View row = adapter.getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_oldphone)).getText().toString());
        }
        return texts;
    }

    static void tap(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The position doubles as the item id; calling the listener directly bypasses ListView's
        // own click handling, so only the activity's listener runs.
        list.getOnItemClickListener().onItemClick(list, row, position, position);
    }

    static SelectManufacturerActivity openMakerScreen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_guide_wizard).performClick();
        return next(home, SelectManufacturerActivity.class);
    }

    static SelectModelActivity openModelScreen(String maker) {
        SelectManufacturerActivity makers = openMakerScreen();
        ListView list = (ListView) makers.findViewById(R.id.manufacturerList);
        // The maker is found by its shown name in the unfiltered list, and its index there is the
        // position tapped.
        tap(list, rows(list).indexOf(maker));
        return next(makers, SelectModelActivity.class);
    }

    @Test
    public void makerListShowsPhoneTipsMakersAndSearchFilters() {
        SelectManufacturerActivity makers = openMakerScreen();
        ListView list = (ListView) makers.findViewById(R.id.manufacturerList);
        // Nine makers in this fixed order, ending with Other; the clear-icon test relies on the
        // same count.
        assertEquals(List.of("Samsung", "Apple", "HTC", "TEST", "Motorola", "Nokia", "BlackBerry",
                "Sony Ericsson", "Other"), rows(list));

        ((EditText) makers.findViewById(R.id.autoCompleteText)).setText("ERIC");
        // ERIC typed in capitals still matches a name that holds it in mixed case, so the filter
        // ignores case.
        assertEquals(List.of("Sony Ericsson"), rows(list));

        tap(list, 0);
        SharedPreferences info = makers.getSharedPreferences("info", 0);
        assertEquals("Sony Ericsson", info.getString("m_phoneMaker", null));
        // Position 0 of the filtered list is stored as manufacturerIndex 7, its place in the full
        // list of nine, not its filtered position.
        assertEquals(7, BaseActivity.innerMemory.get("manufacturerIndex"));
        next(makers, SelectModelActivity.class);
    }

    @Test
    public void searchBoxClearIconEmptiesTheBox() {
        SelectManufacturerActivity makers = openMakerScreen();
        ListView list = (ListView) makers.findViewById(R.id.manufacturerList);
        EditText search = (EditText) makers.findViewById(R.id.autoCompleteText);
        search.setText("ERIC");
        assertEquals(List.of("Sony Ericsson"), rows(list));

        // A touch that ends on the clear icon, at the right end of the box.
        float x = search.getWidth() - search.getPaddingRight() - 1;
        // x lies one pixel left of where the right padding starts and y at the box's middle; an
        // ACTION_UP there is sent straight to onTouchEvent.
        search.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, search.getHeight() / 2f, 0));
        assertEquals("", search.getText().toString());
        // Emptying the box also removes the filter, bringing back all nine makers.
        assertEquals(9, rows(list).size());
    }

    @Test
    public void otherMakerSkipsToGeneralInstructions() {
        SelectManufacturerActivity makers = openMakerScreen();
        ListView list = (ListView) makers.findViewById(R.id.manufacturerList);
        // The last row, at count minus one, is Other.
        tap(list, list.getAdapter().getCount() - 1);
        // Choosing Other stores the brand "Others" and skips the model screen, going straight to
        // the instructions.
        assertEquals("Others", makers.getSharedPreferences("info", 0).getString("brand", null));

        BluetoothManualActivity manual = next(makers, BluetoothManualActivity.class);
        assertEquals(manual.getString(R.string.OTHER_PHONE_GENERAL_MUNUAL),
                ((TextView) manual.findViewById(R.id.manualContent)).getText().toString());
        assertEquals(manual.getString(R.string.OTHER_PHONE_BRAND_MODEL),
                ((TextView) manual.findViewById(R.id.otherTitle)).getText().toString());
        // With no model chosen, the per-phone heading is hidden, and the title and content use the
        // general strings.
        assertEquals(View.GONE, manual.findViewById(R.id.manualPhone).getVisibility());
    }

    @Test
    public void modelListSearchAndChoice() {
        SelectModelActivity models = openModelScreen("Nokia");
        ListView list = (ListView) models.findViewById(R.id.modelList);
        // Sorted codes, shown through their <maker>_<code> names, then Other.
        assertEquals(List.of("6300", "6700 classic", "N73", "Other"), rows(list));

        ((EditText) models.findViewById(R.id.autoCompleteText)).setText("class");
        assertEquals(List.of("6700 classic"), rows(list));
        tap(list, 0);
        // What is stored is the bare model code, not the longer name that the row shows.
        assertEquals("6700", models.getSharedPreferences("info", 0).getString("m_phoneModel", null));
        next(models, BluetoothManualActivity.class);
    }

    @Test
    public void slidingMenuShowsMakersAndReloadsModels() {
        SelectModelActivity models = openModelScreen("Nokia");
        ListView makers = (ListView) models.findViewById(R.id.slidingMenuList);
        // The sliding menu's visibility is held by the list's parent, hidden until the slid button
        // is clicked.
        assertEquals(View.GONE, ((View) makers.getParent()).getVisibility());

        models.findViewById(R.id.slid).performClick();
        assertEquals(View.VISIBLE, ((View) makers.getParent()).getVisibility());
        // The menu lists makers in the same order as the maker screen, so index 4 is the fifth
        // maker.
        assertEquals("Motorola", rows(makers).get(4));

        tap(makers, 4);
        // Idling the main looper runs the work the tap posted; only then has the model list been
        // reloaded for the new maker and the menu hidden again.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("RAZR V3", "Other"), rows((ListView) models.findViewById(R.id.modelList)));
        assertEquals(View.GONE, ((View) makers.getParent()).getVisibility());
        assertEquals("Motorola", models.getSharedPreferences("info", 0).getString("m_phoneMaker", null));
        // Unlike a tap on the maker screen, a choice from the menu keeps this screen open and
        // reloads it in place.
        assertFalse(models.isFinishing());
    }

    @Test
    public void instructionsForChosenModelThenNextScans() {
        SelectModelActivity models = openModelScreen("Nokia");
        ListView list = (ListView) models.findViewById(R.id.modelList);
        // Row 2 is the third of the sorted model rows listed in modelListSearchAndChoice.
        tap(list, 2);
        BluetoothManualActivity manual = next(models, BluetoothManualActivity.class);

        assertEquals("On your Nokia N73:",
                ((TextView) manual.findViewById(R.id.manualPhone)).getText().toString());
        String content = ((TextView) manual.findViewById(R.id.manualContent)).getText().toString();
        // The content starts with the SIM_TIPS string, a blank line, then the model's first
        // numbered step.
        assertTrue(content, content.startsWith(manual.getString(R.string.SIM_TIPS) + "\n\n1. Menu > Connectivity > Bluetooth."));
        assertEquals(View.GONE, manual.findViewById(R.id.otherTitle).getVisibility());

        manual.findViewById(R.id.footer_button_next).performClick();
        Intent scan = shadowOf(manual).getNextStartedActivity();
        // Only the class name of the scan intent is checked; the scan screen is not built here.
        assertEquals("com.lorritor.ui.ScanActivity", scan.getComponent().getClassName());
    }

    @Test
    public void backGoesToThePreviousWizardScreen() {
        SelectModelActivity models = openModelScreen("Apple");
        tap((ListView) models.findViewById(R.id.modelList), 0);
        BluetoothManualActivity manual = next(models, BluetoothManualActivity.class);

        // Each onBackPressed must start the screen before it and finish itself, as next() checks
        // at every step back to home.
        manual.onBackPressed();
        models = next(manual, SelectModelActivity.class);
        models.onBackPressed();
        SelectManufacturerActivity makers = next(models, SelectManufacturerActivity.class);
        makers.onBackPressed();
        next(makers, HomeActivity.class);

        // With no model chosen, the instructions' Back button leads to the maker list.
        makers = openMakerScreen();
        ListView list = (ListView) makers.findViewById(R.id.manufacturerList);
        tap(list, list.getAdapter().getCount() - 1);
        manual = next(makers, BluetoothManualActivity.class);
        manual.findViewById(R.id.footer_button_back).performClick();
        next(manual, SelectManufacturerActivity.class);
    }
}
