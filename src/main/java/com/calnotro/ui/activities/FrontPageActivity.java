/*
 * Serves as the front page: unless this is an engineering build, it first runs the EULA check,
 * then wires buttons that start the Bluetooth scan screen, the solar calculator, the contact
 * screen, the website, PDF manuals and a feedback email. The Bluetooth button depends on API level
 * 18 or later, a default adapter being present, and three runtime permissions. onCreate sets its
 * state and offers a settings dialog when permissions are missing. onResume re-evaluates it on
 * every return, so permissions granted in settings enable it without restarting. The shared
 * bleButton field is what lets onResume update the button that onCreate created. Manual buttons
 * are hidden when AppCustomisation returns null for that manual.
 */
package com.calnotro.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.avlite.avlitepro.R;
import com.microchip.mldpterminal3.MldpBluetoothScanActivity;
import com.calnotro.AppCustomisation;
import com.calnotro.BuildInfo;
import com.calnotro.ui.FileOpener;
import com.calnotro.ui.dialogs.ApplicationEulaDialog;

public class FrontPageActivity extends Activity
{
    private Button bleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The EULA check is skipped for engineering builds.
        if (!BuildInfo.isEngineeringVersion())
        {
            ApplicationEulaDialog.verifyEulaAccepted(this);
        }

        setContentView(R.layout.activity_comms_chooser);
        setTitle(getString(R.string.choose_comms_title) + " - v1.2.2");

        bleButton = (Button) findViewById(R.id.bluetooth_button);
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // API 18 (JELLY_BEAN_MR2) is where Android's Bluetooth Low Energy APIs start, and
        // getDefaultAdapter returns null on hardware without Bluetooth; both must hold before
        // permissions are even checked.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (bluetoothAdapter != null))
        {
            if (!hasRequiredBluetoothPermissions())
            {
                bleButton.setEnabled(false);
                bleButton.setText(R.string.ble_permission_error);

                // Yes opens the system application settings list, where the user can grant the
                // permissions; No only dismisses. Either way the button stays disabled until
                // onResume finds the permissions granted.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(R.string.ble_permission_error)
                        .setMessage(R.string.ble_permissions_required)
                        .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Don't do anything
                            }
                        })
                        .show();

            }
            else
            {
                bleButton.setEnabled(true);
            }
        }
        else
        {
            bleButton.setEnabled(false);
            bleButton.setText(R.string.bluetooth_unavailable);
        }

        // The listener is attached even when the button is disabled; a disabled button delivers no
        // clicks, so bleRequested runs only once the checks pass.
        bleButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                bleRequested();
            }
        });

        final Button nfcButton = (Button) findViewById(R.id.nfc_button);
        // NFC and SMS entries from the shared layout are hidden on this screen.
        nfcButton.setVisibility(View.GONE);

        final Button smsButton = (Button) findViewById(R.id.sms_button);
        smsButton.setVisibility(View.GONE);

        final Button solarCalculatorButton = (Button) findViewById(R.id.solar_calculator);
        solarCalculatorButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                solarCalculationRequested();
            }
        });

        final ImageView logoImage = (ImageView) findViewById(R.id.logo_image);

        // Used by the contact_us button further down.
        View.OnClickListener contactUsClicked = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Intent showContactUsIntent = new Intent(FrontPageActivity.this, ContactUsActivity.class);
                startActivity(showContactUsIntent);
            }
        };

        logoImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Get website address
                String webAddress = getString(R.string.contact_website_address);

                // Launch web page
                final Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + webAddress));
                startActivity(webIntent);
            }
        });

        final Button quickStartButton = (Button) findViewById(R.id.quick_start);
        // A null path means this build ships no quick start manual, so the button is hidden;
        // otherwise the final local is captured by the listener and handed to FileOpener on each
        // click.
        final String quickStartManual = AppCustomisation.quickStartUserManual();
        if (quickStartManual == null)
        {
            quickStartButton.setVisibility(View.GONE);
        }
        else
        {
            quickStartButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Launch the quick start guide
                    FileOpener fileOpener = new FileOpener(FrontPageActivity.this, quickStartManual);
                    fileOpener.openPdf();
                }
            });
        }

        final Button bluetoothUserManualButton = (Button) findViewById(R.id.bluetooth_user_manual);
        // Same null-hides, otherwise-open-PDF rule as the quick start button.
        final String bluetoothManual = AppCustomisation.bluetoothManual();
        if (bluetoothManual == null)
        {
            bluetoothUserManualButton.setVisibility(View.GONE);
        }
        else
        {
            bluetoothUserManualButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Launch the bluetooth manual
                    FileOpener fileOpener = new FileOpener(FrontPageActivity.this, bluetoothManual);
                    fileOpener.openPdf();
                }
            });
        }

        final Button lanternManualButton = (Button) findViewById(R.id.lantern_manual);
        // Same rule again, for the path returned by AppCustomisation.userManual.
        final String lanternManual = AppCustomisation.userManual();
        if (lanternManual == null)
        {
            lanternManualButton.setVisibility(View.GONE);
        }
        else
        {
            lanternManualButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Launch the lantern manual
                    FileOpener fileOpener = new FileOpener(FrontPageActivity.this, lanternManual);
                    fileOpener.openPdf();
                }
            });
        }

        final Button provideFeedbackButton = (Button) findViewById(R.id.provide_feedback);
        final Button contactUsButton = (Button) findViewById(R.id.contact_us);

        contactUsButton.setOnClickListener(contactUsClicked);

        provideFeedbackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Get email address for feedback
                String feedbackEmailAddress = getString(R.string.app_feedback_email);

                // Launch email app with address
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", feedbackEmailAddress, null));
                String subject = "Feedback: AvlitePro - Android v1.2.2";
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                String emailText = "";
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                startActivity(emailIntent);
            }
        });
    }

    /**
     * Starts the Bluetooth scanning activity, which takes over device discovery and connection.
     */
    private void bleRequested()
    {
        final Intent bleIntent = new Intent(this, MldpBluetoothScanActivity.class);
        startActivity(bleIntent);
    }

    private void nfcRequested()
    {
        final Intent nfcIntent = new Intent(this, LanternNfcActivity.class);
        startActivity(nfcIntent);
    }

    private void smsRequested()
    {
    }

    private void solarCalculationRequested()
    {
        // Starts the solar calculator as a separate activity.
        final Intent solarCalculatorIntent = new Intent(this, SolarCalculatorActivity.class);
        startActivity(solarCalculatorIntent);
    }

    /**
     * True only when coarse location, BLUETOOTH and BLUETOOTH_ADMIN are all granted. Since Android
     * 6.0, coarse location is needed for Bluetooth scans to return results.
     */
    private boolean hasRequiredBluetoothPermissions()
    {
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Recomputes the capability check from onCreate, because the adapter and API level are not
        // stored in fields.
        final boolean canBluetooth = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (bluetoothAdapter != null);

        // Here permissions are checked before capability, so a device lacking both shows the
        // permission error text, while onCreate checks capability first. The final branch restores
        // the normal label, which onCreate never sets.
        if (!hasRequiredBluetoothPermissions())
        {
            bleButton.setEnabled(false);
            bleButton.setText(R.string.ble_permission_error);
        }
        else if (!canBluetooth)
        {
            bleButton.setEnabled(false);
            bleButton.setText(R.string.bluetooth_unavailable);
        }
        else
        {
            bleButton.setEnabled(true);
            bleButton.setText(R.string.bluetooth_button_text);
        }
    }
}
