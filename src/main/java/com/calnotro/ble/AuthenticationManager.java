package com.calnotro.ble;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.calnotro.lcs.comms.LcsConnectionManager;
import com.calnotro.lcs.types.LcsCommandType;
import com.calnotro.ui.dialogs.PasswordPromptDialog;

public class AuthenticationManager {
    private final static String TAG = AuthenticationManager.class.getSimpleName();
    private static final String READONLY_CACHE_MARKER = "READONLY";

    // The possible authentication states for manager
    public enum BluetoothAuthenticationState {
        NOT_AUTHENTICATED,
        NO_PIN_SET,
        USER_AUTHENTICATED,
        USER_READONLY_ACCESS,
        AUTHENTICATION_FAILED
    }

    /**
     * State to determine if we are awaiting a password in order to continue with another process
     */
    private enum AwaitingPasswordState {
        NOT_AWAITING_PASSWORD,
        AWAITING_PASSWORD_FOR_AUTHENTICATION,
        AWAITING_PASSWORD_FOR_CHANGE_VERIFICATION
    }

    /**
     * Interface for callbacks to update the authentication state and the password cache
     */
    public interface AuthenticationManagerListener{
        /**
         * Update the state of the authentication manager
         * The caller will need to perform any necessary actions (eg. Updating app UI elements) or
         * access rights based on this state.
         * @param newAuthenticationState
         */
        void updateAuthenticationState(BluetoothAuthenticationState newAuthenticationState);

        /**
         * Update the cached password held by the caller
         */
        void updatePasswordCache(String newCachedPassword);
    }

    private Context context;
    private LcsConnectionManager connectionManager;
    private AuthenticationManagerListener authenticationManagerListener;
    private BluetoothAuthenticationState authenticationState;

    private AwaitingPasswordState awaitingPasswordState;
    private Handler readPasswordScheduler;

    // The current password set on the lantern that we are connected to
    private BleAuthentication.EncryptedPassword currentPassword;

    // Most recent password held by UI
    private String cachedPassword;

    public AuthenticationManager(Context context, AuthenticationManagerListener authenticationManagerListener, LcsConnectionManager connectionManager) {
        this.context = context;
        this.authenticationManagerListener = authenticationManagerListener;
        this.connectionManager = connectionManager;

        this.authenticationState = BluetoothAuthenticationState.NOT_AUTHENTICATED;
        this.awaitingPasswordState = AwaitingPasswordState.NOT_AWAITING_PASSWORD;
        this.currentPassword = BleAuthentication.EncryptedPassword.fromUnencryptedString("NotSet");
        this.cachedPassword = "";
        this.readPasswordScheduler = new Handler();
    }

    /**
     * Set the cached password from the UI if the app had set it as the result of a UI action.
     */
    public void setCachedPassword(String cachedPassword) {
        this.cachedPassword = cachedPassword;
    }

    /**
     * Get the authentication state of the manager
     */
    public BluetoothAuthenticationState getAuthenticationState() {
        return authenticationState;
    }

    /**
     * Notify that the connection has been dropped
     * Any processing is stopped and authentication state is updated as unauthenticated
     */
    public void notifyDisconnect() {
        readPasswordScheduler.removeCallbacksAndMessages(null);
        updateAuthenticationState(BluetoothAuthenticationState.NOT_AUTHENTICATED);
    }

    /**
     * Notify that the connection has been established
     * Authentication process is started
     */
    public void notifyConnection() {
        updateAuthenticationState(BluetoothAuthenticationState.NOT_AUTHENTICATED);
        awaitingPasswordState = AwaitingPasswordState.AWAITING_PASSWORD_FOR_AUTHENTICATION;
        readPasswordScheduler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connectionManager.requestData(LcsCommandType.DirectBluetoothPassword);
                // If authentication is not completed in 5 seconds then retry the read
                readPasswordScheduler.postDelayed(this, 5000);
            }
        }, 2000);
    }

    /**
     * Update the cache with the new password and notify the listener
     */
    private void updateCachedPassword(String newPassword) {
        cachedPassword = newPassword;
        authenticationManagerListener.updatePasswordCache(newPassword);
    }
    /**
     * Pass the encrypted password received from a BLE or USB authentication request.
     * The request will normally be passed out in a lower layer and when the response is passed
     * to this layer we need to make a decision of what to do with it depending on the context we
     * are in.
     */
    public void notifyPasswordReceivedFromLantern(BleAuthentication.EncryptedPassword lanternPassword) {
        // Stop any scheduled password reads
        readPasswordScheduler.removeCallbacksAndMessages(null);
        currentPassword = lanternPassword;
        if (awaitingPasswordState == AwaitingPasswordState.AWAITING_PASSWORD_FOR_AUTHENTICATION) {
            awaitingPasswordState = AwaitingPasswordState.NOT_AWAITING_PASSWORD;
            performAuthentication();
        } else if (awaitingPasswordState == AwaitingPasswordState.AWAITING_PASSWORD_FOR_CHANGE_VERIFICATION) {
            awaitingPasswordState = AwaitingPasswordState.NOT_AWAITING_PASSWORD;
            if (passwordChangeListener != null) {
                passwordChangeListener.passwordReceivedFromLantern(lanternPassword);
            }
        }
    }

    /**
     * Change the authentication state and notify the caller
     * @param authenticationState The updated authentication state
     */
    private void updateAuthenticationState(BluetoothAuthenticationState authenticationState) {
        this.authenticationState = authenticationState;
        authenticationManagerListener.updateAuthenticationState(authenticationState);
    }

    // Process to run if the user wants to change the password for the lantern
    private class BlePasswordChangeListener implements PasswordPromptDialog.PasswordChangeListener {

        private BleAuthentication.EncryptedPassword newPassword;
        String plaintextNewPassword;
        private Runnable passwordChangeTimeout = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "PIN Change unsuccessful", Toast.LENGTH_LONG).show();
            }
        };
        private Handler timeoutHandler = new Handler();

        public BlePasswordChangeListener() {
        }

        @Override
        public void notifyPasswordChangeRequested(String plaintextNewPassword) {
            this.plaintextNewPassword = plaintextNewPassword;
            // Convert to encrypted password and send to the device
            // If the user enters the default then make sure that it is sent as the default password bytes
            if (plaintextNewPassword.equals("0000")) {
                newPassword = BleAuthentication.getDefaultPassword();
            } else {
                newPassword = BleAuthentication.EncryptedPassword.fromUnencryptedString(plaintextNewPassword);
            }
            connectionManager.setBluetoothPassword(newPassword);
            awaitingPasswordState = AwaitingPasswordState.AWAITING_PASSWORD_FOR_CHANGE_VERIFICATION;

            // Register this listener for verification of creation and schedule a timeout
            passwordChangeListener = this;
            timeoutHandler.postDelayed(passwordChangeTimeout, 5000);
        }

        @Override
        public void notifyPasswordChangeCancelled() {
            // nothing required
        }


        @Override
        public void notifyPasswordChangeMismatch() {
            // If the two entered passwords didn't match in the interface then just give an error
            // and don't send the new value to the Lantern
            Toast.makeText(context, R.string.bt_change_pin_confirm_fail, Toast.LENGTH_LONG).show();
        }

        public void passwordReceivedFromLantern(BleAuthentication.EncryptedPassword password) {
            passwordChangeListener = null;
            timeoutHandler.removeCallbacks(passwordChangeTimeout);
            // Received a password auth message from the Lantern - check if is what we requested
            if (password.equals(newPassword)) {
                Toast.makeText(context, "PIN Changed", Toast.LENGTH_LONG).show();
                updateCachedPassword(plaintextNewPassword);
                if (password.equals(BleAuthentication.getDefaultPassword())) {
                    updateAuthenticationState(BluetoothAuthenticationState.NO_PIN_SET);
                } else {
                    updateAuthenticationState(BluetoothAuthenticationState.USER_AUTHENTICATED);
                }
            } else {
                Toast.makeText(context, "PIN Change unsuccessful", Toast.LENGTH_LONG).show();
            }
        }
    }

    private BlePasswordChangeListener passwordChangeListener;

    // If no PIN is set then only the new PIN is requested, otherwise the current PIN must be re-entered first
    private void performPasswordChange() {
        PasswordPromptDialog.PasswordEntryListener accessListener = new PasswordPromptDialog.PasswordEntryListener() {
            @Override
            public void notifyPasswordCorrect(String passwordEntered) {
                PasswordPromptDialog.createPasswordChangeDialog(context, "Enter New PIN", new BlePasswordChangeListener());
            }


            @Override
            public void notifyPasswordFailure() {
                                Toast.makeText(context,R.string.password_incorrect, Toast.LENGTH_LONG).show();
                            }

            @Override
            public void notifyEntryCancelled() {
                // Nothing to do
            }
        };

        // If no PIN is set then we only need to set new/confirm
        if (authenticationState == BluetoothAuthenticationState.NO_PIN_SET) {
            PasswordPromptDialog.createPasswordChangeDialog(context, "Enter New PIN", new BlePasswordChangeListener());
        } else {
            // Otherwise the user needs to first verify correct entry of their existing password
            // then enter a new password and confirm it.
            PasswordPromptDialog.createPasswordEntryDialog(context, "Re-Enter Current PIN", currentPassword, accessListener, 1);
        }
    }

    /**
     * When the menu option to 'change pin' is triggered we need to decide if the authentication
     * has taken place.
     * - If the user password hasn't been entered, then an attempt is made to read the password and
     * authentication is attempted
     * - If the user has authenticated then the change process is initiated
     */
    public void notifyAuthenticationUserActionRequested() {
        if (authenticationState == BluetoothAuthenticationState.USER_AUTHENTICATED
         || authenticationState == BluetoothAuthenticationState.NO_PIN_SET ) {
            performPasswordChange();
        } else {
            // If we don't currently know the state then we still need to retrieve the password to validate access
            if (authenticationState == BluetoothAuthenticationState.NOT_AUTHENTICATED) {
                awaitingPasswordState = AwaitingPasswordState.AWAITING_PASSWORD_FOR_AUTHENTICATION;
                connectionManager.requestData(LcsCommandType.DirectBluetoothPassword);
                // Otherwise clear the cache and ask the user for the password again
            } else {
                updateCachedPassword("");
                performAuthentication();
            }
        }
    }


    /**
     * Based on the existing password ask the user for the likely password
     */
    private void performAuthentication() {
        // If the lantern holds the default password then no PIN is set
        if (currentPassword.equals(BleAuthentication.getDefaultPassword())) {
            updateAuthenticationState(BluetoothAuthenticationState.NO_PIN_SET);
            return;
        }

        // If the readPassword is the same as the last entered password then it is valid and can be
        // used to change the app state without asking the user to re-enter the password
        if (currentPassword.equals(BleAuthentication.EncryptedPassword.fromUnencryptedString(cachedPassword))) {
                updateAuthenticationState(BluetoothAuthenticationState.USER_AUTHENTICATED);
                return;
        }

        // Check if we have already been through this, and the user aborted the attempt or failed
        // to enter the password. If so we can just re-use the readonly state.
        if (READONLY_CACHE_MARKER.equals(cachedPassword)) {
            updateAuthenticationState(BluetoothAuthenticationState.USER_READONLY_ACCESS);
            return;
        }

        // Otherwise set up listener for password entry to handle the possible outcomes
        PasswordPromptDialog.PasswordEntryListener accessListener = new PasswordPromptDialog.PasswordEntryListener() {
            @Override
            public void notifyPasswordCorrect(String passwordEntered) {
                Toast.makeText(context, R.string.password_accepted, Toast.LENGTH_SHORT).show();
                updateCachedPassword(passwordEntered);
                updateAuthenticationState(BluetoothAuthenticationState.USER_AUTHENTICATED);
            }

            @Override
            public void notifyPasswordFailure() {
                // Password entry was incorrect and the user tried the maximum number of retries
                // Create a marker in the cache since we are no longer authenticated and don't want
                // to display the dialog next time round.
                Toast.makeText(context,R.string.password_too_many_retries, Toast.LENGTH_LONG).show();
                updateCachedPassword(READONLY_CACHE_MARKER);
                updateAuthenticationState(BluetoothAuthenticationState.USER_READONLY_ACCESS);
            }

            @Override
            public void notifyEntryCancelled() {
                // Password entry was cancelled, so create a marker in the cache since
                // we are no longer authenticated and don't want to display the dialog next time round.
                updateCachedPassword(READONLY_CACHE_MARKER);
                updateAuthenticationState(BluetoothAuthenticationState.USER_READONLY_ACCESS);
            }
        };

        // If the user fails to enter the password after 3 attempts then they are not considered
        // authenticated

        PasswordPromptDialog.createPasswordEntryDialog(context, "Enter PIN", currentPassword, accessListener, 3);
    }
}
