/*
 * Builds a contact screen in which each logo or button hands off to another app through an
 * implicit intent: a web page, a social profile, an email composer or the phone dialer. onCreate
 * finds each view and attaches one of three inner listener classes, each of which reads its target
 * string from a resource when it is constructed. Call buttons and their spacers are hidden when
 * the device reports no telephony feature. A regional office section is hidden when its title
 * resource is empty, so each build chooses its visible offices through resources alone. The three
 * social launchers try an app URI scheme first and switch to a browser URL when nothing installed
 * resolves it.
 */
package com.calnotro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.avlite.avlitepro.R;

import java.util.List;

public class ContactUsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // Showing the Up affordance is what makes a tap on the app icon arrive in
        // onOptionsItemSelected as android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(R.string.contact_us_text);

        final ImageView logoImage = (ImageView) findViewById(R.id.contact_us_logo);
        logoImage.setOnClickListener(new WebButtonAction(R.string.contact_website_address));

        final ImageView linkedInImage = (ImageView) findViewById(R.id.linked_in_image);
        linkedInImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchLinkedIn();
            }
        });

        final ImageView youTubeImage = (ImageView) findViewById(R.id.youtube_logo);
        youTubeImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchYouTube();
            }
        });

        final ImageView twitterImage = (ImageView) findViewById(R.id.twitter_logo);
        twitterImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchTwitter();
            }
        });

        final ImageButton headOfficeEmailButton = (ImageButton) findViewById(R.id.head_office_email_button);
        // Each EmailButtonAction resolves its string here, at construction, so the address is
        // fixed for the lifetime of the listener.
        headOfficeEmailButton.setOnClickListener(new EmailButtonAction(R.string.contact_head_office_email));
        final ImageButton usOfficeEmailButton = (ImageButton) findViewById(R.id.us_office_email_button);
        usOfficeEmailButton.setOnClickListener(new EmailButtonAction(R.string.contact_us_office_email));
        final ImageButton ukOfficeEmailButton = (ImageButton) findViewById(R.id.uk_office_email_button);
        ukOfficeEmailButton.setOnClickListener(new EmailButtonAction(R.string.contact_uk_office_email));
        final ImageButton asiaOfficeEmailButton = (ImageButton) findViewById(R.id.asia_office_email_button);
        asiaOfficeEmailButton.setOnClickListener(new EmailButtonAction(R.string.contact_asia_office_email));

        final ImageButton headOfficeCallButton = (ImageButton) findViewById(R.id.head_office_phone_button);
        final ImageButton usOfficeCallButton = (ImageButton) findViewById(R.id.us_office_phone_button);
        final ImageButton ukOfficeCallButton = (ImageButton) findViewById(R.id.uk_office_phone_button);
        final ImageButton asiaOfficeCallButton = (ImageButton) findViewById(R.id.asia_office_phone_button);
        // Listeners are attached only when telephony is reported; otherwise each call button and
        // the spacer view beside it are both set to GONE, and the buttons receive no listener at
        // all.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY))
        {
            headOfficeCallButton.setOnClickListener(new TelephoneButtonAction(R.string.contact_head_office_phone_number));
            usOfficeCallButton.setOnClickListener(new TelephoneButtonAction(R.string.contact_us_office_phone_number));
            ukOfficeCallButton.setOnClickListener(new TelephoneButtonAction(R.string.contact_uk_office_phone_number));
            asiaOfficeCallButton.setOnClickListener(new TelephoneButtonAction(R.string.contact_asia_office_phone_number));
        }
        else
        {
            headOfficeCallButton.setVisibility(View.GONE);
            findViewById(R.id.head_office_space).setVisibility(View.GONE);
            usOfficeCallButton.setVisibility(View.GONE);
            findViewById(R.id.us_office_space).setVisibility(View.GONE);
            ukOfficeCallButton.setVisibility(View.GONE);
            findViewById(R.id.uk_office_space).setVisibility(View.GONE);
            asiaOfficeCallButton.setVisibility(View.GONE);
            findViewById(R.id.asia_office_space).setVisibility(View.GONE);
        }

        // An empty title string hides the whole regional layout, email and call buttons included;
        // the head office section has no such check here.
        if (getString(R.string.asia_office_contact_title).isEmpty())
        {
            final LinearLayout asiaOfficeLayout = (LinearLayout) findViewById(R.id.asia_office_layout);
            asiaOfficeLayout.setVisibility(View.GONE);
        }

        if (getString(R.string.us_office_contact_title).isEmpty())
        {
            final LinearLayout usOfficeLayout = (LinearLayout) findViewById(R.id.us_office_layout);
            usOfficeLayout.setVisibility(View.GONE);
        }

        if (getString(R.string.uk_office_contact_title).isEmpty())
        {
            final LinearLayout ukOfficeLayout = (LinearLayout) findViewById(R.id.uk_office_layout);
            ukOfficeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Stays false only if the superclass also declines the item.
        boolean result = false;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.

                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;

            default:
                // Any other menu item goes to the default Activity handling.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    public void launchLinkedIn()
    {
        String urlApp = "linkedin://company/" + getString(R.string.contact_linked_in_company_id);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlApp));

        // MATCH_DEFAULT_ONLY limits results to activities accepting CATEGORY_DEFAULT, which is
        // what startActivity needs for an implicit intent, so the count predicts whether the app
        // URI can be launched.
        final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() == 0)
        {
            String urlBrowser = "http://www.linkedin.com/company/" + getString(R.string.contact_linked_in_company_id);
            intent.setData(Uri.parse(urlBrowser));
        }

        startActivity(intent);
    }

    /**
     * Same app-first, browser-fallback pattern as launchLinkedIn, keyed on the youtube_user
     * resource placed under a "user/" path.
     */
    public void launchYouTube()
    {
        String urlApp = "youtube://user/" + getString(R.string.youtube_user);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlApp));

        final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() == 0)
        {
            String urlBrowser = "https://www.youtube.com/user/" + getString(R.string.youtube_user);
            intent.setData(Uri.parse(urlBrowser));
        }

        startActivity(intent);
    }

    public void launchTwitter()
    {
        String urlApp = "twitter://" + getString(R.string.twitter_user);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(urlApp));

        final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() == 0)
        {
            String urlBrowser = "https://www.twitter.com/" + getString(R.string.twitter_user);
            intent.setData(Uri.parse(urlBrowser));
        }

        startActivity(intent);
    }

    /**
     * Opens a web address with ACTION_VIEW. The int constructor resolves the resource through the
     * enclosing activity's getString, which works because this is a non-static inner class tied to
     * the activity.
     */
    private class WebButtonAction implements View.OnClickListener
    {
        private String webAddress;

        public WebButtonAction(String webAddress)
        {
            this.webAddress = webAddress;
        }

        public WebButtonAction(int webAddressRes)
        {
            webAddress = getString(webAddressRes);
        }

        @Override
        public void onClick(View v)
        {
            final String url = "http://" + webAddress;

            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }

    /**
     * Opens the dialer for a stored number. ACTION_DIAL only pre-fills the number and does not
     * place the call.
     */
    private class TelephoneButtonAction implements View.OnClickListener
    {
        private String phoneNumber;

        public TelephoneButtonAction(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
        }

        public TelephoneButtonAction(int phoneNumberRes)
        {
            phoneNumber = getString(phoneNumberRes);
        }

        @Override
        public void onClick(View v)
        {
            final String url = "tel:" + phoneNumber;

            final Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            try
            {
                // A SecurityException from starting the dialer is swallowed, so in that case the
                // tap has no visible effect.
                startActivity(i);
            }
            catch (SecurityException ex)
            {
                // Dialling not permitted; ignore.
            }
        }
    }

    /**
     * Opens an email composer addressed to the stored address through a "mailto:" URI with
     * ACTION_VIEW.
     */
    private class EmailButtonAction implements View.OnClickListener
    {
        private String emailAddress;

        public EmailButtonAction(String emailAddress)
        {
            this.emailAddress = emailAddress;
        }

        public EmailButtonAction(int emailAddressRes)
        {
            emailAddress = getString(emailAddressRes);
        }

        @Override
        public void onClick(View v)
        {
            // The address is concatenated without encoding, so it must already be valid inside a
            // mailto URI.
            final String url = "mailto:" + emailAddress;

            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }
}
