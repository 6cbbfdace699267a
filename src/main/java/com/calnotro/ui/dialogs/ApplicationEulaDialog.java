package com.calnotro.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.avlite.avlitepro.R;

/**
 * Shows the end user licence agreement. Until the user accepts it, every start asks again, and
 * declining closes the activity that asked.
 */
public class ApplicationEulaDialog
{
    /**
     * Kept in the app's default SharedPreferences once the user accepts.
     */
    private static final String PREFS_EULA_ACCEPTED = "eulaAccepted";

    /**
     * Shows the EULA with Accept and Decline unless it was accepted before. Accept records the
     * acceptance; Decline finishes the activity. The dialog cannot be dismissed any other way.
     */
    public static void verifyEulaAccepted(final Activity activity)
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean(PREFS_EULA_ACCEPTED, false))
        {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setCancelable(false)
                .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        prefs.edit().putBoolean(PREFS_EULA_ACCEPTED, true).apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    /**
     * Shows the EULA text again, for reading only, with an OK button.
     */
    public static void showEulaDialog(final Activity activity)
    {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.eula_title)
                .setMessage(R.string.eula_text)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }
}
