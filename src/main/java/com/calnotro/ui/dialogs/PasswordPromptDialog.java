package com.calnotro.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.calnotro.ble.BleAuthentication;

/**
 * Single functionality class for handling user interaction with dialogs to prompt for a password
 */
public class PasswordPromptDialog
{
    private AlertDialog.Builder builder;

    /**
     * Shows the dialog as soon as it is constructed; callers keep no reference.
     */
    public PasswordPromptDialog(final Context context, final String dialogTitle, final PasswordDialogActionListener actions)
    {
        //Construct the dialog
        builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogTitle);

        //Create the Password entry EditText box
        final EditText input = new EditText(context);
        // Numeric keypad with the digits masked.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        builder.setView(input);

        //Setup Ok/Cancel buttons (these will happen after the Listeners are created later in this method)
        //We will supply the click listeners after the dialog has been shown, to prevent instant dismissal when clicked
        //when the caller's send call returns false.
        builder.setPositiveButton(R.string.button_ok, null);
        builder.setNegativeButton(R.string.button_cancel, null);
        // Back and a touch outside cancel the dialog too, and the caller is told as for Cancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                actions.cancelPressed();
            }
        });

        //Show the dialog and keep a final reference for use in the OnClickListeners
        final AlertDialog dialog = builder.show();
        //Attach listeners to the buttons
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Take the new string out of the EditText box
                String passwordEntered = input.getText().toString();
                //Notify the listener of a pressed OK button and close the dialog if it returns true
                boolean result = actions.okPressed(passwordEntered, dialog);
                if (result)
                {
                    //The OK button has been pressed and we need to dismiss the dialog fragment
                    //with the default positive result
                    dialog.dismiss();
                }
                else
                {
                    //We shall give the user another try...
                    input.setText("");
                }
            }
        });

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actions.cancelPressed();
                dialog.dismiss();
            }
        });
    }

    /**
     * maximumNumberOfRetries is the total number of wrong entries allowed before
     * notifyPasswordFailure is called and the dialog closes.
     */
    public static void createPasswordEntryDialog(Context context, String dialogTitle, BleAuthentication.EncryptedPassword correctPassword, PasswordEntryListener entryListener, int maximumNumberOfRetries)
    {
        PasswordDialogActionListener dialogActionListener = new PasswordEntryDialogListener(context, correctPassword, entryListener, maximumNumberOfRetries);
        new PasswordPromptDialog(context, dialogTitle, dialogActionListener);
    }

    public static void createPasswordChangeDialog(Context context, String dialogTitle, PasswordChangeListener changeListener)
    {
        PasswordDialogActionListener dialogActionListener = new PasswordChangeDialogListener(changeListener);
        new PasswordPromptDialog(context, dialogTitle, dialogActionListener);
    }

    //region Inner Classes
    /**
     * Listener interface
     */
    private interface PasswordDialogActionListener
    {
        /**
         * Called when the user presses OK in the dialog
         * @param passwordEntered String of the password that the user has entered
         * @param dialog The current dialog
         * @return Boolean to signify if the dialog should be dismissed or not
         */
        boolean okPressed(String passwordEntered, AlertDialog dialog);
        /**
         * Called when the user presses Cancel in the dialog
         */
        void cancelPressed();
    }

    /**
     * Listener interface for a password confirmation interaction, required by the caller
     */
    public interface PasswordEntryListener
    {
        /**
         * Notifies the entered password was correct
         * @param plainTextPasswordEntered password entered
         */
        void notifyPasswordCorrect(String plainTextPasswordEntered);

        /**
         * The user or lantern cancelled the password entry mode
         */
        void notifyEntryCancelled();

        /**
         * The user has attempted the password the given maximum number of times and all have been wrong
         */
        void notifyPasswordFailure();
    }

    /**
     * Listener interface for a password change interaction, required by the caller
     */
    public interface PasswordChangeListener
    {
        /**
         * Callback to indicate that the user would like to change their password to the one provided
         * @param passwordRequested                 Confirmed new password
         */
        void notifyPasswordChangeRequested(String passwordRequested);

        /**
         * Callback to indicate that the new password was cancelled
         */
        void notifyPasswordChangeCancelled();

        /**
         * Callback to indicate that the new password and confirmed password were different
         */
        void notifyPasswordChangeMismatch();
    }
    
    /**
     * Implementation of the core listener code
     */
    private static class PasswordEntryDialogListener implements PasswordDialogActionListener
    {
        private PasswordEntryListener listener;
        private BleAuthentication.EncryptedPassword correctPassword;
        private Context context;
        /**
         * Counts wrong entries across repeated OK presses for the life of one dialog.
         */
        private int numberOfIncorrectTries;
        private final int MaximumNumberOfRetries;

        public PasswordEntryDialogListener(Context context, BleAuthentication.EncryptedPassword correctPassword, PasswordEntryListener listener)
        {
            this.context = context;
            this.correctPassword = correctPassword;
            this.numberOfIncorrectTries = 0;
            this.listener = listener;
            // Three-argument form allows three wrong entries.
            this.MaximumNumberOfRetries = 3;
        }

        public PasswordEntryDialogListener(Context context, BleAuthentication.EncryptedPassword correctPassword, PasswordEntryListener listener, int maximumNumberOfRetries)
        {
            this.context = context;
            this.correctPassword = correctPassword;
            this.numberOfIncorrectTries = 0;
            this.listener = listener;
            this.MaximumNumberOfRetries = maximumNumberOfRetries;
        }

        @Override
        public boolean okPressed(String passwordEntered, AlertDialog dialog)
        {
            boolean closeDialog = false;
            boolean tooManyAttempts = false;
            boolean passwordCorrect = false;
            if (passwordEntered != null)
            {
                // The entry is encrypted first and compared with the stored EncryptedPassword,
                // never as plain text. The listener still receives the plain text.
                BleAuthentication.EncryptedPassword encryptedPasswordEntered = BleAuthentication.EncryptedPassword.fromUnencryptedString(passwordEntered);
                if (correctPassword.equals(encryptedPasswordEntered))
                {
                    //Pass the password to the listener
                    passwordCorrect = true;
                    listener.notifyPasswordCorrect(passwordEntered);
                }
            }

            if (!passwordCorrect)
            {
                // With a maximum of 3, the first and second wrong entries only show a toast and
                // keep the dialog open. The third calls notifyPasswordFailure and closes it. A
                // null entry counts as wrong, and a maximum of 1 or less fails on the first wrong
                // entry.
                numberOfIncorrectTries++;
                if (numberOfIncorrectTries >= MaximumNumberOfRetries)
                {
                    //This was the maximum number of tries
                    tooManyAttempts = true;
                    //Inform the listener of the failure
                    listener.notifyPasswordFailure();
                }
                else
                {
                    //The password was incorrect and we will allow another go
                    //Toast a warning
                    Toast.makeText(context, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                }
            }

            // True closes the dialog. False keeps it open, and the constructor then clears the
            // input for another attempt.
            if (passwordCorrect || tooManyAttempts)
            {
                closeDialog = true;
            }
            return closeDialog;
        }

        @Override
        public void cancelPressed()
        {
            listener.notifyEntryCancelled();
        }
    }

    /**
     * Implementation of the core listener code
     *
     * Two-step change: the first non-empty OK stores the new password and the second compares
     * the confirmation with it. Either result of the second step closes the dialog. An empty
     * OK is ignored and the dialog stays open.
     */
    private static class PasswordChangeDialogListener implements PasswordDialogActionListener
    {
        PasswordChangeListener listener;
        private AlertDialog dialog;
        /**
         * Stored password entered in a previous okPressed callback
         */
        private String plainTextPassword;

        public PasswordChangeDialogListener(PasswordChangeListener listener)
        {
            this.listener = listener;
            this.plainTextPassword = null;
            this.dialog = null;
        }

        @Override
        public boolean okPressed(String passwordEntered, AlertDialog dialog)
        {
            //Store a reference to the dialog here, but only if we are the first initialiser, which happens only once
            if (this.dialog == null)
            {
                this.dialog = dialog;
            }

            boolean dismissDialog = false;
            //Did the user not push ok by accident? We'll get an integer length of zero or null
            if (passwordEntered != null && passwordEntered.length() > 0)
            {
                // Returning false here makes the constructor clear the input, so the confirmation
                // is typed into an empty box under the new title.
                if (this.plainTextPassword == null)
                {
                    //The user has pushed ok for the first time, this is the new password but we need to confirm
                    //Ask the user to confirm the choice
                    dialog.setTitle(R.string.bt_change_pin_confirm_msg);

                    //Store it for comparison with the confirmation entry
                    plainTextPassword = passwordEntered;
                }
                else
                {
                    //The user has already confirmed the password
                    dismissDialog = true;
                    //Pass the password to the listener if it was indeed equal..
                    if (passwordEntered.equals(plainTextPassword))
                    {
                        listener.notifyPasswordChangeRequested(plainTextPassword);
                    }
                    else
                    {
                        listener.notifyPasswordChangeMismatch();
                    }
                }
            }
            return dismissDialog;
        }

        @Override
        public void cancelPressed()
        {
            listener.notifyPasswordChangeCancelled();
        }
    }    //endregion
}
