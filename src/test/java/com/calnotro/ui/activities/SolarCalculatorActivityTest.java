/*
 * Drives the solar calculator as a user reaches it: start opens the front page, accepts the EULA
 * dialog if it is showing, clicks the solar calculator button and builds the activity from the
 * intent that click recorded. tap, find and choose act on the UI by visible label or spinner item
 * and idle the main looper so posted work runs before the next assertion, while shown reads a
 * field's displayed text from the activity's state fragment. The tests cover location and mode
 * changes surviving a restart, the data e-mail with its default address and chart attachments,
 * recreation on the chart page, and a saved country missing from the list. start and tap are
 * public so the chart fragment test reuses them.
 */
package com.calnotro.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.state.DataField;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.fragments.RealTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The solar calculator from the front page, and the lantern data e-mail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class SolarCalculatorActivityTest {
    // Oslo's coordinates in degrees and decimal minutes, as the location field shows them once
    // Norway and Oslo are applied.
    private static final String OSLO = "59°54.8340N, 10°45.1320E";

    /** FileProvider caches its roots statically; each test has a new files directory. */
    @Before
    public void forgetFileProviderRoots() {
        // Replacing the static cache with an empty map makes FileProvider resolve its roots
        // against this test's files directory, not one cached by an earlier test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Front page, EULA accepted, solar calculator button; the activity its intent names. */
    public static ActivityController<SolarCalculatorActivity> start() {
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
        // The EULA dialog may be absent or already closed; when it is showing, clicking its
        // positive button accepts it so the front page is usable.
        if (eula != null && eula.isShowing()) eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        front.findViewById(R.id.solar_calculator).performClick();
        // Under Robolectric the click only records the intent; building the activity from it
        // passes on whatever extras the front page put in.
        Intent intent = shadowOf(front).getNextStartedActivity();
        // The controller is returned, not the activity, so tests can pause, destroy or recreate
        // it.
        return Robolectric.buildActivity(SolarCalculatorActivity.class, intent).setup();
    }

    /** Taps the list row whose label is {@code label}. */
    public static void tap(Activity a, String label) {
        // A label missing from the screen makes find return null, and the loop below then fails
        // with a NullPointerException. Otherwise the loop climbs from the label to the
        // RecyclerView's direct child, the whole row, and clicks that.
        View v = find(a.getWindow().getDecorView(), label);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        v.performClick();
        // Idling runs the work the click posted to the main looper before the caller checks the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    private static View find(View v, String text) {
        // contentEquals compares characters, so a label matches whether the TextView holds a
        // String, a Spanned or another CharSequence.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The condition also guards the cast: a view that is not a ViewGroup has no children and
        // the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void choose(Spinner spinner, Object item) {
        // Every matching position is selected in turn, so with duplicates the last wins; an item
        // not in the adapter leaves the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        // Idling delivers the spinner's pending selection callback before the caller continues
        // with the next spinner or button.
        ShadowLooper.idleMainLooper();
    }

    private static String shown(SolarCalculatorActivity a, DataField field) {
        // Reads the text the state display currently shows for the field, so assertions compare
        // displayed strings rather than raw values.
        return a.stateFragment.getStateDisplay().getValue(field);
    }

    @Test
    public void pickCityChangeModeAndRestart() {
        ActivityController<SolarCalculatorActivity> controller = start();
        SolarCalculatorActivity a = controller.get();
        // Autonomy at the default location, kept to prove the location change below alters it.
        String melbourneArea = shown(a, DataField.AUTONOMY);
        assertTrue(melbourneArea, melbourneArea.startsWith("Minimum: "));

        tap(a, "Calculation Location");
        choose((Spinner) a.findViewById(R.id.country_spinner), "Norway");
        choose((Spinner) a.findViewById(R.id.city_spinner), "Oslo");
        // The button applies the chosen city; idling lets the recalculated fields reach the
        // display before they are read.
        a.findViewById(R.id.setGeolocationButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(OSLO, shown(a, DataField.CALCULATION_LOCATION));
        String duskTilDawn = shown(a, DataField.AUTONOMY);
        assertNotEquals(melbourneArea, duskTilDawn);
        assertEquals("Insufficient", shown(a, DataField.SOLAR_CHARGE));

        tap(a, "Operating Mode");
        ((Spinner) a.findViewById(R.id.opmode_spinner)).setSelection(1);
        // Position 1 of the operating mode spinner is Always On, as the assertion below confirms.
        a.findViewById(R.id.setValueButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Always On", shown(a, DataField.OPMODE));
        String alwaysOn = shown(a, DataField.AUTONOMY);
        assertNotEquals(duskTilDawn, alwaysOn);

        // The first activity is destroyed and a fresh one built without the front page's intent,
        // so location and mode must come back from what was saved, not from the intent.
        controller.pause().stop().destroy();
        SolarCalculatorActivity again = Robolectric.buildActivity(SolarCalculatorActivity.class).setup().get();
        // the saved location is kept as float, so its last digit may differ
        assertTrue(shown(again, DataField.CALCULATION_LOCATION).startsWith("59°54.83"));
        assertEquals("Always On", shown(again, DataField.OPMODE));
        // The same autonomy text after the restart shows the calculation reruns from the restored
        // inputs to the same result.
        assertEquals(alwaysOn, shown(again, DataField.AUTONOMY));
    }

    @Test
    public void chartPageMailHasDefaultAddressBodyAndCharts() {
        SolarCalculatorActivity a = start().get();
        // Setting the default address starts a picker for e-mail contact data; its answer is faked
        // by a cursor with one Email.DATA row registered on the contact's URI.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_set_default_email));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE, pick.getType());
        Uri contact = Uri.parse("content://com.android.contacts/data/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(ContactsContract.CommonDataKinds.Email.DATA));
        cursor.setResults(new Object[][] {{"tech@example.com"}});
        shadowOf(a.getContentResolver()).setCursor(contact, cursor);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));

        // The mail is sent from the autonomy chart page, so its charts are attached.
        tap(a, "Autonomy");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_data));
        // The activity starts a chooser, and the mail itself travels as the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"tech@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Calnotro Lantern AVOL75 ICAO Type A", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with the lantern type, holds fields as "Label: value" lines such as
        // Autonomy, and ends with the disclaimer after a blank line.
        assertTrue(body, body.startsWith("Lantern Type: AVOL75 ICAO Type A\n")
                && body.contains("\nAutonomy: Minimum: ")
                && body.endsWith("\n\n" + a.getString(R.string.solar_calculator_disclaimer)));
        ArrayList<Uri> charts = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, charts.size());  // battery charge and autonomy; no power history without reports
        // Attachments are content URIs handed out through FileProvider rather than file paths; the
        // second is the autonomy chart, saved as Autonomy.png.
        assertEquals("content", charts.get(1).getScheme());
        assertTrue(charts.get(1).getPath().endsWith("/Autonomy.png"));
    }

    @Test
    public void recreatedOnTheChartPageKeepsItsPagesAndGoesUpToOneList() {
        ActivityController<SolarCalculatorActivity> controller = start();
        tap(controller.get(), "Autonomy");
        // recreate rebuilds the activity as after a configuration change; it must come back still
        // on the chart page, not the main list.
        SolarCalculatorActivity a = controller.recreate().get();
        assertFalse(a.displayingMainPage());
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        ShadowLooper.idleMainLooper();
        assertTrue(a.displayingMainPage());
        // Exactly one view in fragment_frame means going up left a single list, not one restored
        // from the saved state plus a new one.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.fragment_frame)).getChildCount());
    }

    @Test
    public void savedCountryNotListedKeepsTheBlankCityAndTheLocation() {
        // Saves a country the country spinner does not list, before the activity starts and reads
        // it.
        CalnotroProPrefs.setMapDefaultCountry(RuntimeEnvironment.getApplication(), "Atlantis");
        SolarCalculatorActivity a = start().get();
        String location = shown(a, DataField.CALCULATION_LOCATION);
        tap(a, "Calculation Location");
        // With the saved country unknown, the city spinner keeps its blank entry and the
        // geolocation label still shows the location the field held.
        assertEquals("", ((Spinner) a.findViewById(R.id.city_spinner)).getSelectedItem());
        assertEquals(location, ((TextView) a.findViewById(R.id.geolocationSelected)).getText().toString());
    }
}
