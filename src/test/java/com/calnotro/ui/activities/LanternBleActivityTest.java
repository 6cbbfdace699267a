/*
 * Drives a simulated lantern end to end through the UI: front page, scan list, connection, then
 * the lantern screen's PIN, naming, refresh and other pages. setUp makes each test start from the
 * same lantern data: it copies the simulator's starting properties to a temp file, points a system
 * property at it, marks the EULA accepted, grants the Bluetooth permissions and binds the
 * Bluetooth service. connect tears down any previous lantern screen before building the next.
 * Results are read back through a text dump of the screen, the latest showing dialog and the
 * options menu. The helpers idle the main looper after each action so posted work and timers run.
 */
package com.calnotro.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternHibernation;
import com.calnotro.lcs.comms.LcsCommandGeneration;
import com.calnotro.lcs.types.LcsCommandType;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.fragments.HibernationControlFragment;
import com.microchip.mldpterminal3.MldpBluetoothService;
import com.microchip.mldpterminal3.SimulatedLantern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The front page's Bluetooth button, the scan, and a simulated lantern connected and configured on the lantern screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class LanternBleActivityTest {
    private Application app;
    private ActivityController<LanternBleActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Each test gets the lanterns' starting values afresh
        File lanterns = File.createTempFile("lanterns", ".properties");
        lanterns.deleteOnExit();
        try (InputStream in = SimulatedLantern.class.getResourceAsStream("simulated_lanterns.properties")) {
            Files.copy(in, lanterns.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The simulator is pointed at the fresh copy through this property before any lantern is
        // used.
        System.setProperty("simulated.lanterns", lanterns.getPath());
        app = RuntimeEnvironment.getApplication();
        // The EULA accepted before, as its dialog records it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eulaAccepted", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN);
        // The binder of this one service instance is returned to any activity that binds the
        // service's component, so every screen talks to it.
        MldpBluetoothService service = Robolectric.setupService(MldpBluetoothService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MldpBluetoothService.class),
                service.onBind(null));
    }

    /** Front page, Bluetooth button, the scan's row for the lantern, then the lantern screen as its intent asks. */
    private LanternBleActivity connect(int lantern) {
        // At most one lantern screen runs at a time; the previous one is paused, stopped and
        // destroyed first.
        if (controller != null)
            controller.pause().stop().destroy();
        // Clears the recorded dialogs, so dialog() only sees dialogs from this connection.
        ShadowDialog.reset();
        Activity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        front.findViewById(R.id.bluetooth_button).performClick();
        Intent scanIntent = shadowOf(front).getNextStartedActivity();
        Activity scan = Robolectric.buildActivity(com.microchip.mldpterminal3.MldpBluetoothScanActivity.class, scanIntent)
                .setup().get();
        // The scan screen's list is the first child of its content view; the lantern argument is
        // the position of the row clicked.
        ListView list = (ListView) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(lantern);
        controller = Robolectric.buildActivity(LanternBleActivity.class, shadowOf(scan).getNextStartedActivity()).setup();
        // Three seconds of looper time covers the connection and the first reads before any check.
        idle(3000);
        return controller.get();
    }

    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The text on the screen, a line a view. */
    private static String screen(Activity activity) {
        StringBuilder text = new StringBuilder();
        ScreenLauncher.dump(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog gives null, which the tests use to check that no prompt is
        // open.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static void enterPin(String... pins) {
        AlertDialog dialog = dialog();
        for (String pin : pins) {
            // Each PIN goes into the dialog's first EditText and is confirmed; the same dialog
            // object is used for every attempt.
            find(dialog.getWindow().getDecorView(), EditText.class, null).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle(3000);
    }

    /** Taps the list row whose field name is label. */
    private static void tapRow(Activity activity, String label) {
        View row = find(activity.getWindow().getDecorView(), TextView.class, label);
        // Climbs from the label up to the RecyclerView's direct child, the row that takes the
        // click.
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView))
            row = (View) row.getParent();
        row.performClick();
        idle(500);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first, and the first match wins; a null text matches any view of the type. A
        // non-null text needs the type to be a TextView, or the cast fails.
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText())))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    private static boolean canWrite(LanternBleActivity activity) {
        // Write access is judged by whether the factory reset menu item is visible.
        return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_factory_reset).isVisible();
    }

    @Test
    public void connectsWithThePinAndShowsTheLanternsData() {
        LanternBleActivity activity = connect(0);
        assertEquals("Enter PIN", shadowOf(dialog()).getTitle().toString());
        enterPin("1234");
        String screen = screen(activity);
        // The dump puts a field's label and its value on consecutive lines.
        assertTrue(screen, screen.contains("Lantern Name\nHarbour Entrance\n"));
        assertTrue(screen, screen.contains("Lantern Type\nAVOL75 ICAO Type A\n"));
        assertTrue(screen, screen.contains("Authentication\nAuthenticated\n"));
    }

    @Test
    public void setsTheNameInTheLanternAndTheList() {
        LanternBleActivity activity = connect(1);
        tapRow(activity, "Lantern Name");
        find(activity.getWindow().getDecorView(), EditText.class, null).setText("Pier Three");
        activity.findViewById(R.id.setValueButton).performClick();
        idle(3000);
        assertTrue(screen(activity).contains("Lantern Name\nPier Three\n"));
        // Reads the name straight from the simulator, so the check covers the lantern itself and
        // not only the list.
        byte[] reply = SimulatedLantern.find("00:1E:C0:00:00:02").receive(
                LcsCommandGeneration.getGenerator(LcsCommandType.ReadLanternName).makeCommand());
        assertTrue(new String(reply, StandardCharsets.ISO_8859_1).contains("Pier Three"));
    }

    @Test
    public void authenticationGivesWriteAccessOnlyForNoPinOrTheRightPinAndCachesIt() {
        LanternBleActivity activity = connect(1);
        // Lantern 1 has no PIN: no prompt, and write access at once.
        assertNull(dialog());
        assertTrue(screen(activity).contains("Authentication\nNo PIN set\n"));
        assertTrue(canWrite(activity));

        activity = connect(0);
        // Three wrong PINs close the prompt without write access.
        enterPin("1111", "2222", "3333");
        assertNull(dialog());
        assertFalse(canWrite(activity));
        tapRow(activity, "Lantern Name");
        // Without write access, tapping the name row leaves the main page showing.
        assertTrue(activity.displayingMainPage());

        // Refused once, the next connection is read-only without asking; the field asks again
        activity = connect(0);
        assertNull(dialog());
        assertTrue(screen(activity).contains("Authentication\nRead only\n"));
        tapRow(activity, "Authentication");
        // Cancelling the prompt reopened from the Authentication row keeps read-only access.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(3000);
        assertFalse(canWrite(activity));
        tapRow(activity, "Authentication");
        enterPin("1234");
        assertTrue(canWrite(activity));

        // The right PIN is cached for this lantern and not asked again
        activity = connect(0);
        assertNull(dialog());
        assertTrue(screen(activity).contains("Authentication\nAuthenticated\n"));
        assertTrue(canWrite(activity));
    }

    @Test
    public void aPinPromptCancelledOrFailedGivesReadOnlyAccessAndTheFieldAsksAgain() {
        LanternBleActivity activity = connect(0);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(3000);
        assertTrue(screen(activity).contains("Authentication\nRead only\n"));
        tapRow(activity, "Authentication");
        enterPin("1111", "2222", "3333");
        assertTrue(screen(activity).contains("Authentication\nRead only\n"));
        tapRow(activity, "Authentication");
        enterPin("1234");
        assertTrue(canWrite(activity));
    }

    @Test
    public void aLanternOutOfReachGivesTheCommunicationErrorDialog() {
        LanternBleActivity activity = connect(1);
        // The lantern is made unreachable only after the connection has been made.
        SimulatedLantern.find("00:1E:C0:00:00:02").setOutOfReach(true);
        // The periodic refresh finds no lantern; the retries fail too
        idle(35000);
        assertEquals(activity.getString(R.string.mldp_comms_error_title), shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void recreatedActivityStaysConnected() {
        connect(1);
        // recreate replaces the activity within the same controller; the new one must still be
        // connected and show the lantern's data without a prompt.
        LanternBleActivity activity = controller.recreate().get();
        idle(3000);
        assertNull(dialog());
        assertEquals(activity.getString(R.string.ble_connected_state), activity.getTitle().toString());
        assertTrue(screen(activity).contains("Lantern Name\nNorth Mole\n"));
    }

    @Test
    public void pinDialogClosedByBackGivesReadOnlyAccessAsCancelDoes() {
        connect(0);
        // Closing the prompt with back is recorded like a cancel, so the reconnection that follows
        // is read-only without asking.
        dialog().onBackPressed();
        LanternBleActivity activity = connect(0);
        assertNull(dialog());
        assertTrue(screen(activity).contains("Authentication\nRead only\n"));
    }

    /** The hibernation and flash code pages, which this build's customisation hides. */
    @Test
    public void hibernationMonthsAndHexFlashCodeNamesKeepTheirLists() {
        LanternBleActivity activity = connect(1);
        // The page is shown directly with a hibernation value, and only its month and day spinners
        // are then worked.
        activity.switchContentToFragment(HibernationControlFragment.newInstance(new LanternHibernation(1, 4, 1, 10, true)));
        idle(500);
        Spinner month = (Spinner) activity.findViewById(R.id.hibernateMonthSpinner);
        // The last month is December, which has 31 days, so the day spinner must hold 31 entries.
        month.setSelection(month.getCount() - 1);
        idle(500);
        assertEquals("December", month.getSelectedItem());
        assertEquals(31, ((Spinner) activity.findViewById(R.id.hibernateDaySpinner)).getCount());

        // With hex-code definition selected, setFlashcode shows the page holding the code A and
        // type-and-period spinners.
        CalnotroProPrefs.setFlashCodeDefinitionType(app, CalnotroProPrefs.FlashCodeDefinitionType.FlashCodeByHexCode);
        activity.setFlashcode();
        idle(500);
        Spinner periods = (Spinner) activity.findViewById(R.id.typeAndPeriodSpinner);
        // The period list's length is recorded before code A is changed.
        int count = periods.getCount();
        for (int a : new int[]{2, 5}) {
            ((Spinner) activity.findViewById(R.id.flash_code_a_spinner)).setSelection(a);
            idle(500);
        }
        // Selecting code A at positions 2 and then 5 must leave the period list's length
        // unchanged.
        assertEquals(count, periods.getCount());
    }

    @Test
    public void positionShownBeforeTheNameOpensTheMap() {
        LanternBleActivity activity = connect(1);
        // The lantern's status report, with its position, is read before its name
        activity.clearUI();
        activity.state.setGeolocation(new Geolocation(59.9139, 10.7522));
        idle(500);
        tapRow(activity, "Latitude/Longitude");
        // Tapping the position row leaves the main page, which is taken as the map opening.
        assertFalse(activity.displayingMainPage());
    }
}
