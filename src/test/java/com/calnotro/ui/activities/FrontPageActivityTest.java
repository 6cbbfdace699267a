/*
 * Exercises the front page from a fresh start: the EULA dialog, the Bluetooth button with and
 * without the location and Bluetooth permissions, and the manual, feedback and logo buttons that
 * hand off to other apps. Dialogs are found by title among the shown dialogs. press clicks a
 * dialog button and then drains the main looper, so the click's effects land before the next
 * check. Accepting the EULA persists within a test, so a later start does not ask again; declining
 * does not persist.
 */
package com.calnotro.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.Button;

import com.avlite.avlitepro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** EULA, Bluetooth button, lantern manual, feedback and logo, from the launcher's start. */
@RunWith(RobolectricTestRunner.class)
public class FrontPageActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider caches its roots statically; each test has a new files directory. */
    @Before
    public void forgetFileProviderRoots()
    {
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    private static FrontPageActivity start()
    {
        return Robolectric.buildActivity(FrontPageActivity.class).setup().get();
    }

    private static AlertDialog dialogTitled(int title)
    {
        // The resource string is resolved once and then compared as text against each dialog's
        // title.
        String wanted = RuntimeEnvironment.getApplication().getString(title);
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
        {
            // Only dialogs still showing count, so a dismissed EULA dialog gives null.
            if (d.isShowing() && wanted.contentEquals(shadowOf((AlertDialog) d).getTitle()))
                return (AlertDialog) d;
        }
        return null;
    }

    private static void press(int title, int button)
    {
        // Throws a NullPointerException if no showing dialog has the title, which ends any test
        // that expected the dialog.
        dialogTitled(title).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantBluetoothPermissions()
    {
        // Coarse location plus the two Bluetooth permissions make up the set these tests grant for
        // the Bluetooth button.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
    }

    @Test
    public void firstStartAsksEulaAndBluetoothNeedsPermissions()
    {
        FrontPageActivity activity = start();
        press(R.string.eula_title, DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, dialogTitled(R.string.eula_title));
        assertFalse(activity.isFinishing());

        Button ble = (Button) activity.findViewById(R.id.bluetooth_button);
        assertFalse(ble.isEnabled());
        // Without the permissions, the button is disabled and shows the error string, which is
        // also the title of the dialog pressed next.
        assertEquals(activity.getString(R.string.ble_permission_error), ble.getText().toString());
        press(R.string.ble_permission_error, DialogInterface.BUTTON_POSITIVE);
        // That dialog's positive button opens the application settings screen.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        grantBluetoothPermissions();
        // A new activity is started, since the button's state after the grant is checked on it
        // rather than on the first one.
        ble = (Button) start().findViewById(R.id.bluetooth_button);
        assertTrue(ble.isEnabled());
        assertEquals(activity.getString(R.string.bluetooth_button_text), ble.getText().toString());
    }

    @Test
    public void declineLeavesAndAcceptIsAskedOnlyOnce()
    {
        grantBluetoothPermissions();
        FrontPageActivity activity = start();
        press(R.string.eula_title, DialogInterface.BUTTON_NEGATIVE);
        // Declining the EULA finishes the front page.
        assertTrue(activity.isFinishing());

        start();
        // The decline was not remembered: this start shows the EULA again, or press would throw.
        press(R.string.eula_title, DialogInterface.BUTTON_POSITIVE);
        activity = start();
        // After one acceptance, a further start shows no EULA dialog.
        assertEquals(null, dialogTitled(R.string.eula_title));

        // The lantern screens' menu shows the text again.
        activity.findViewById(R.id.solar_calculator).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        SolarCalculatorActivity solar = Robolectric.buildActivity(SolarCalculatorActivity.class, next).setup().get();
        // The solar calculator is built from the front page's intent, and its menu item shows the
        // full EULA text.
        shadowOf(solar).clickMenuItem(R.id.menu_show_eula);
        assertEquals(solar.getString(R.string.eula_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void manualFeedbackAndLogoHandOffToOtherApps() throws Exception
    {
        FrontPageActivity activity = start();
        ((Button) activity.findViewById(R.id.lantern_manual)).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertEquals(app.getPackageName() + ".provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The manual is copied into the external files directory under the last path segment of
        // the content URI; that same name opens the bundled asset.
        File copy = new File(activity.getExternalFilesDir(null), view.getData().getLastPathSegment());
        try (InputStream asset = activity.getAssets().open(copy.getName()))
        {
            // The copy must equal the asset byte for byte.
            assertTrue(Arrays.equals(asset.readAllBytes(), Files.readAllBytes(copy.toPath())));
        }

        ((Button) activity.findViewById(R.id.provide_feedback)).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The mailto URI's address is the feedback email string.
        assertEquals(activity.getString(R.string.app_feedback_email), mail.getData().getSchemeSpecificPart());
        String title = activity.getTitle().toString();
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(subject, subject.startsWith("Feedback: "));
        // The subject must end with the activity title's text from its last " v" onward, so it
        // carries the same version suffix as the title.
        assertTrue(subject, subject.endsWith(title.substring(title.lastIndexOf(" v"))));

        activity.findViewById(R.id.logo_image).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http", web.getData().getScheme());
        // The http URI ends with the website address string.
        assertTrue(web.getDataString().endsWith(activity.getString(R.string.contact_website_address)));
    }

    @Test
    public void logoOpensTheWebsiteByItsHost()
    {
        FrontPageActivity activity = start();
        activity.findViewById(R.id.logo_image).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The host must equal the whole address string, so the address cannot carry a path or
        // port.
        assertEquals(activity.getString(R.string.contact_website_address), web.getData().getHost());
    }

    @Test
    public void manualWithoutAPdfViewerLeavesTheFrontPageOpen()
    {
        // checkActivities makes startActivity fail when nothing resolves the intent, and no PDF
        // viewer is registered here.
        shadowOf(app).checkActivities(true);
        FrontPageActivity activity = start();
        ((Button) activity.findViewById(R.id.lantern_manual)).performClick();
        // The failed start does not close the front page.
        assertFalse(activity.isFinishing());
    }
}
