/*
 * Stand-in for Microchip's MLDP terminal class ShowAlertDialogs (not served by any registry):
 * the plain alert dialogs the lantern screens show.
 */
package com.microchip.mldpterminal3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.avlite.avlitepro.R;

/**
 * Shows one dialog at a time over the given activity: a dialog on show stays until it is closed, and
 * one asked for meanwhile is not shown. Each dialog's button runs the action the caller hands in.
 */
public class ShowAlertDialogs {

    private final Activity activity;
    private AlertDialog dialog;

    public ShowAlertDialogs(Activity activity) {
        this.activity = activity;
    }

    public void showHelpMenuDialog(Context context) {
        show(context.getString(R.string.mldp_help_title), context.getString(R.string.mldp_help_text),
                R.string.button_ok, null, false);
    }

    public void showAboutMenuDialog(Context context) {
        show(context.getString(R.string.mldp_about_title), context.getString(R.string.mldp_about_text),
                R.string.button_ok, null, false);
    }

    public void showExitMenuDialog(Runnable exitAction) {
        show(activity.getString(R.string.mldp_exit_title), activity.getString(R.string.mldp_exit_msg),
                R.string.button_yes, exitAction, true);
    }

    public void showAutoConnectDialog(Runnable cancelAction) {
        show(activity.getString(R.string.ble_connecting_state), activity.getString(R.string.mldp_auto_connect_msg),
                R.string.button_cancel, cancelAction, false);
    }

    public void showFailedToConnectDialog(Runnable action) {
        show(activity.getString(R.string.mldp_failed_to_connect_title),
                activity.getString(R.string.mldp_failed_to_connect_msg), R.string.button_ok, action, false);
    }

    public void showLostConnectionDialog(Runnable action) {
        show(activity.getString(R.string.mldp_lost_connection_title),
                activity.getString(R.string.mldp_lost_connection_msg), R.string.button_ok, action, false);
    }

    public void showLanternCommunicationErrorDialog(Runnable action) {
        show(activity.getString(R.string.mldp_comms_error_title),
                activity.getString(R.string.mldp_comms_error_msg), R.string.button_ok, action, false);
    }

    /** Closes the dialog on show, if any. */
    public void dismiss() {
        if ( dialog != null )
            dialog.dismiss();
        dialog = null;
    }

    /**
     * Unless a dialog is on show, shows one whose button runs the action; withNo adds a No button
     * that only closes it.
     */
    private void show(String title, String message, int button, final Runnable action, boolean withNo) {
        if ( dialog != null && dialog.isShowing() )
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        builder.setPositiveButton(button, action == null ? null : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                action.run();
            }
        });
        if ( withNo )
            builder.setNegativeButton(R.string.button_no, null);
        dialog = builder.show();
    }
}
