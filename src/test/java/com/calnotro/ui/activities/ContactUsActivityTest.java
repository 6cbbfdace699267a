/*
 * Reaches the contact screen the way a user does, through the front page after accepting the EULA,
 * then checks which buttons show and what intents they start. open sets the telephony feature
 * first, so the same path covers devices with and without a phone. click taps a view, asserts that
 * it started a view intent and returns that intent's data. A nested subclass blanks one office's
 * title through its resources, and the last test builds it directly to check that only that
 * office's layout is hidden.
 */
package com.calnotro.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.avlite.avlitepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The contact screen, opened from the front page's Contact Us button. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest
{
    private static ContactUsActivity open(boolean telephony)
    {
        // Set before either activity is built, since the tests check the phone buttons' visibility
        // right after setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, telephony);
        FrontPageActivity front = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        // Behind the EULA: accept it as a user does (the first dialog shown).
        ShadowAlertDialog.getShownDialogs().get(0).findViewById(android.R.id.button1).performClick();
        // Lets the main looper run the work posted by the EULA click before Contact Us is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        front.findViewById(R.id.contact_us).performClick();
        Intent intent = shadowOf(front).getNextStartedActivity();
        // The front page's own started intent is passed on, so the contact screen gets exactly
        // what the front page sent.
        return Robolectric.buildActivity(ContactUsActivity.class, intent).setup().get();
    }

    private static Uri click(ContactUsActivity activity, int id)
    {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Every link checked through click must be a view intent; the phone test reads its dial
        // intent directly instead.
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getData();
    }

    @Test
    public void callsOnlyWithTelephony()
    {
        ContactUsActivity activity = open(false);
        // Each office's phone button and its spacer are both hidden without telephony.
        for (int id : new int[] {R.id.head_office_phone_button, R.id.head_office_space, R.id.us_office_phone_button,
                R.id.us_office_space, R.id.uk_office_phone_button, R.id.uk_office_space, R.id.asia_office_phone_button, R.id.asia_office_space})
        {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }

        // A second screen, this time with telephony; the UK button's dial intent carries a tel:
        // URI built from that office's number string.
        activity = open(true);
        activity.findViewById(R.id.uk_office_phone_button).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + activity.getString(R.string.contact_uk_office_phone_number), dial.getData().toString());
    }

    @Test
    public void emailWebsiteAndSocialLinks()
    {
        ContactUsActivity activity = open(false);
        assertEquals("mailto:" + activity.getString(R.string.contact_us_office_email), click(activity, R.id.us_office_email_button).toString());
        // The logo opens the website over http, built from the website address string.
        assertEquals("http://" + activity.getString(R.string.contact_website_address), click(activity, R.id.contact_us_logo).toString());

        // With no app registered for their schemes, the social links open web addresses.
        assertEquals("http://www.linkedin.com/company/calnotro", click(activity, R.id.linked_in_image).toString());
        assertEquals("https://www.youtube.com/user/calnotro", click(activity, R.id.youtube_logo).toString());
        assertEquals("https://www.twitter.com/calnotro", click(activity, R.id.twitter_logo).toString());

        // With the apps installed, each link opens its app.
        for (String app : new String[] {"linkedin://company/calnotro", "youtube://user/calnotro", "twitter://calnotro"})
        {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            // The package and class names are built from the app URI's scheme; the resolve info
            // only has to exist for the intent.
            info.activityInfo.packageName = info.activityInfo.name = "app." + Uri.parse(app).getScheme();
            // Registered for exactly the view intent on the app URI, which is what makes the
            // activity see the app as installed.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(app)), info);
        }
        // With a resolver present, the same buttons now start the app URI instead of the web one.
        assertEquals("linkedin://company/calnotro", click(activity, R.id.linked_in_image).toString());
        assertEquals("youtube://user/calnotro", click(activity, R.id.youtube_logo).toString());
        assertEquals("twitter://calnotro", click(activity, R.id.twitter_logo).toString());
    }

    /** A build drops an office by blanking its title. */
    public static class WithoutUkOffice extends ContactUsActivity
    {
        /**
         * Built on first use and kept, so every getResources call returns the same wrapper.
         */
        private Resources resources;

        @Override
        public Resources getResources()
        {
            if (resources == null)
            {
                final Resources r = super.getResources();
                // Wraps the original assets, metrics and configuration, so every lookup other than
                // the overridden one behaves as in the plain activity.
                resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration())
                {
                    @Override
                    public String getString(int id)
                    {
                        // Only the UK title becomes empty; every other id falls through to the
                        // real string.
                        return id == R.string.uk_office_contact_title ? "" : super.getString(id);
                    }
                };
            }
            return resources;
        }
    }

    @Test
    public void officeWithEmptyTitleIsHidden()
    {
        // Built directly rather than through the front page, since only the layouts' visibility is
        // checked.
        ContactUsActivity activity = Robolectric.buildActivity(WithoutUkOffice.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.uk_office_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.us_office_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.asia_office_layout).getVisibility());
    }
}
