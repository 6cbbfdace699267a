/*
 * Runs a BLE session with one lantern through a bound MLDP serial service and turns screen actions
 * into lantern commands. Binding in onCreate leads to onMldpServiceConnected. That call either
 * asks the system to enable Bluetooth, connects to the address passed in the launching intent, or
 * stays disconnected. Once the link is up, onBleDeviceConnected hands over to the
 * AuthenticationManager, whose updateAuthenticationState callback picks the action map and read
 * command set and schedules a full read. Received data is parsed by the command builder and passed
 * to both the connection manager and onLcsCommand; the password response there moves serviceState
 * from CONNECTING to CONNECTED. serviceState is shared by every callback, and most changes to it
 * are followed by updateConnectionState, which redraws the title, the progress indicator and the
 * menu on the UI thread.
 */
package com.calnotro.ui.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.avlite.avlitepro.R;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.microchip.mldpterminal3.MldpBluetoothService;
import com.calnotro.AppCustomisation;
import com.calnotro.BuildInfo;
import com.calnotro.ble.AuthenticationManager;
import com.calnotro.ble.BleAddressCache;
import com.calnotro.ble.BleAuthentication;
import com.calnotro.ble.mldp.BleServiceReceiver;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.PowerCalculation;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.DataValue;
import com.calnotro.lantern.state.LanternDataDisplay;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.BatteryOption;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternGpsMode;
import com.calnotro.lantern.types.LanternHibernation;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.LanternSyncOffset;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lantern.types.ServiceDate;
import com.calnotro.lcs.comms.LcsCommandBuilder;
import com.calnotro.lcs.comms.LcsCommandParseException;
import com.calnotro.lcs.comms.LcsConnectionManager;
import com.calnotro.lcs.messages.LcsAutoreport;
import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.ui.CalnotroProPrefs;
import com.calnotro.ui.dialogs.NamedEnumSelectionDialog;
import com.calnotro.ui.dialogs.SelectEnumInterface;
import com.calnotro.ui.fragments.HibernationControlFragment;
import com.calnotro.ui.fragments.PickLocationFragment;
import com.calnotro.ui.fragments.SetFlashCodeFragment;
import com.calnotro.ui.fragments.SetIntensityFragment;
import com.calnotro.ui.fragments.SetNameFragment;
import com.calnotro.ui.fragments.SetOpModeFragment;
import com.calnotro.ui.fragments.SetSolarCalcOptionsFragment;
import com.calnotro.ui.fragments.SetSyncOffsetFragment;
import com.calnotro.ui.fragments.ViewLocationFragment;
import com.calnotro.ui.fragments.ViewSolarChartsFragment;

import java.util.ArrayList;

/**
 * Handles command-building and response decoding tasks for communicating with a lantern via a BLE MLDP serial device
 */
public class LanternBleActivity extends LanternCommsActivity implements LcsConnectionManager.LanternCommsErrorHandler,
        BleServiceReceiver.BleServiceStateListener, SetNameFragment.SetNameFragmentInteractionListener,
        SetFlashCodeFragment.SetFlashCodeFragmentInteractionListener,
        SetOpModeFragment.OpmodeFragmentInteractionListener, SetIntensityFragment.SetIntensityFragmentListener,
        SetSyncOffsetFragment.SetSyncOffsetFragmentListener,
        LcsCommandBuilder.LcsCommandListener, HibernationControlFragment.HibernationFragmentInteractionListener,
        AuthenticationManager.AuthenticationManagerListener, PickLocationFragment.PickLocationFragmentInteractionListener,
        SelectEnumInterface<Object> {

    private static final boolean USER_VERSION_CAN_EDIT_SERIAL = false;

    private static final String TAG = LanternBleActivity.class.getSimpleName();
    /**
     * Bundle keys under which the device name and address survive activity recreation.
     */
    private static final String NAME_SAVE = "Name";
    private static final String ADDRESS_SAVE = "Address";
    private static final boolean disconnectOnCommsError = false;

    /**
     * Milliseconds allowed for a connection attempt. beginConnection posts abortConnection with
     * this delay, and onBleDeviceConnected removes it, so an attempt with no connect callback
     * within 5 s is dropped.
     */
    private static final long CONNECT_TIME = 5000;

    /**
     * Defines the connection states for the BLE device service
     */
    private enum BleServiceState {
        /**
         * Set in onCreate and held until the service binding reports back.
         */
        STARTING,
        /**
         * Waiting for the result of the system request to turn on the Bluetooth radio.
         */
        ENABLING,
        SCANNING,
        /**
         * A connect has been requested. Outside engineering builds this lasts past the link coming
         * up, until the lantern's password response arrives in onLcsCommand.
         */
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        /**
         * Set by disconnect() so the disconnect and error callbacks that follow tell a requested
         * drop from a failure and show no dialog.
         */
        DISCONNECTING,
    }

    /**
     * Bound service; null before onMldpServiceConnected, after onMldpServiceDisconnected and after
     * unbinding in onDestroy, so every use checks for null or runs only after binding.
     */
    private MldpBluetoothService bleService;

    /**
     * Connection phase read by the menu, the timeout runnable, the disconnect and error callbacks
     * and doRefresh.
     */
    private BleServiceState serviceState;

    /**
     * Built on the shared lantern state; sends reads and writes over the serial output and is
     * paused whenever the link is not usable.
     */
    private LcsConnectionManager connectionManager;

    /**
     * Fed with incoming data by bleServiceReceiver; each parsed command goes to every listener
     * added in onCreate.
     */
    private LcsCommandBuilder commandBuilder;

    private GoogleApiClient client;

    /**
     * Used both as the ServiceConnection for bindService and as the broadcast receiver registered
     * between onResume and onPause.
     */
    private BleServiceReceiver bleServiceReceiver;

    /**
     * Request codes that onActivityResult uses to tell the scan result from the enable-Bluetooth
     * result.
     */
    private static final int REQ_CODE_SCAN_ACTIVITY = 1;
    private static final int REQ_CODE_ENABLE_BT = 2;

    /**
     * Per-address store of password, lantern name and battery option, so a later connection to the
     * same lantern can reuse them.
     */
    private BleAddressCache bleAddressCache;

    /**
     * Identify the lantern being connected; set from intent extras or the scan result and kept
     * across recreation.
     */
    private String bleDeviceName,
                    bleDeviceAddress;

    /**
     * Created on the UI thread in onCreate; carries the connection timeout and the delayed
     * refresh, and onDestroy clears all its pending posts.
     */
    private Handler connectTimeoutHandler;

    /**
     * Timeout action posted by beginConnection.
     */
    private Runnable abortConnection = new Runnable() {
        @Override
        public void run() {
            // Acts only while still CONNECTING; if the link came up or was dropped meanwhile, the
            // timeout does nothing.
            if ( serviceState == BleServiceState.CONNECTING ) {
                if ( bleService != null )
                    bleService.disconnect();
                showNoConnectDialog();
            }
        }
    };

    /**
     * Last state reported by the AuthenticationManager; drives menu visibility and
     * userHasWriteAccess.
     */
    private AuthenticationManager.BluetoothAuthenticationState authenticationState;

    AuthenticationManager authenticationManager;

    /**
     * Callback from the AuthenticationManager; maps each authentication outcome onto the access
     * level the screen offers.
     */
    @Override
    public void updateAuthenticationState(final AuthenticationManager.BluetoothAuthenticationState authenticationState) {
        this.authenticationState = authenticationState;
        // Menu visibility depends on authenticationState, so the menu is rebuilt on every change.
        invalidateOptionsMenu();
        boolean readLanternState = true;
        String authenticationFieldValue = null;
        // NOT_AUTHENTICATED gets the read-only map and command set and no refresh. The two
        // write-capable states get the authenticated map and command set and an immediate full
        // read. USER_READONLY_ACCESS only relabels the field, keeping the map and commands already
        // in place but still scheduling the refresh.
        switch ( authenticationState ) {
            case NOT_AUTHENTICATED:
                stateFragment.setActionMap(AppCustomisation.getReadOnlyActionMap());
                authenticationFieldValue = getString(R.string.bt_authentication_read_only);
                connectionManager.setLcsReadCommands(AppCustomisation.getReadOnlyAccessCommandSet());
                readLanternState = false;
                break;

            case USER_AUTHENTICATED:
                stateFragment.setActionMap(AppCustomisation.getAuthenticatedActionMap());
                authenticationFieldValue  = getString(R.string.bt_authentication_authenticated);
                connectionManager.setLcsReadCommands(AppCustomisation.getAuthenticatedAccessCommandSet());
                // Read straight after widening the command set, so the fields it adds are fetched
                // at once.
                connectionManager.readAllData();
                break;

            case NO_PIN_SET:
                stateFragment.setActionMap(AppCustomisation.getAuthenticatedActionMap());
                authenticationFieldValue = getString(R.string.bt_authentication_no_pin);
                connectionManager.setLcsReadCommands(AppCustomisation.getAuthenticatedAccessCommandSet());
                connectionManager.readAllData();
                break;

            case USER_READONLY_ACCESS:
                authenticationFieldValue = getString(R.string.bt_authentication_read_only);
                break;

            default:
                break;
        }
        // The label is written only once CONNECTED. In engineering builds this call comes before
        // the state is set to CONNECTED, so no label is written then.
        if ( ( serviceState == BleServiceState.CONNECTED ) && ( authenticationFieldValue != null ) )
            state.setValue(DataField.BLUETOOTH_AUTHENTICATION, authenticationFieldValue);
        // A 2000 ms delayed refresh. doRefresh reads only if the state is CONNECTED when it fires,
        // which covers the engineering path where CONNECTED is set right after this call.
        if ( readLanternState )
            connectTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doRefresh();
                }
            }, 2000);
    }

    /**
     * Stores the password under the current address; onBleDeviceConnected hands it back to the
     * manager on the next connection to the same lantern.
     */
    @Override
    public void updatePasswordCache(String password) {
        bleAddressCache.setCachedPassword(bleDeviceAddress, password);
    }

    @Override
    public void onStart() {
        // Connects the App Indexing client and starts a view action; onStop ends the action and
        // disconnects the client.
        super.onStart();
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "MldpTerminal Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.avlite.avlitepro/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    /**
     * When the superclass reports its connection, the device position fills in the lantern
     * position only if the lantern has not supplied one.
     */
    @Override
    public void onConnected(final Bundle connectionHint) {
        super.onConnected(connectionHint);
        if ( state.getGeolocation() == null )
            state.setGeolocation(getDevicePosition());
    }

    /**
     * Error callback from the connection manager. A non-terminal error keeps the link; a terminal
     * one tears it down.
     */
    @Override
    public void notifyCommsError(final boolean errorIsTerminal) {
        // Once DISCONNECTED, further errors are ignored, so a burst of failures gives at most one
        // dialog.
        if ( serviceState != BleServiceState.DISCONNECTED ) {
            if ( !errorIsTerminal ) {
                // Non-terminal case: a dummy read on the service and a short toast, with the link
                // left open.
                bleService.performDummyRead();
                Toast.makeText(this, R.string.ble_comms_error, Toast.LENGTH_SHORT).show();
            }
            else {
                // Terminal case: the screen is cleared and commands stop before the link is
                // dropped.
                clearUI();
                connectionManager.pause();
                // CONNECTED gives the communication-error dialog, states other than DISCONNECTING
                // give the failed-to-connect dialog, and a requested disconnect gives none.
                if ( serviceState == BleServiceState.CONNECTED ) {
                    if ( bleService != null )
                        bleService.disconnect();
                    showCommsErrorDialog();
                }
                else if ( serviceState != BleServiceState.DISCONNECTING )
                    showNoConnectDialog();
                // Set again here because the DISCONNECTING path shows no dialog to set it.
                serviceState = BleServiceState.DISCONNECTED;
                updateConnectionState();
            }
        }
    }

    private int numberOfFieldTaps = 0;

    /**
     * The service reports the link as up.
     */
    @Override
    public void onBleDeviceConnected() {
        // Cancels the timeout so abortConnection cannot drop a link that has just come up.
        connectTimeoutHandler.removeCallbacks(abortConnection);

        connectionManager.resume();

        // Preloads any password cached for this address; the manager gets null when none has been
        // stored.
        authenticationManager.setCachedPassword(bleAddressCache.getCachedPassword(bleDeviceAddress));

        // Engineering builds skip authentication: full access as NO_PIN_SET and CONNECTED at once.
        if ( BuildInfo.isEngineeringVersion() ) {
            updateAuthenticationState(AuthenticationManager.BluetoothAuthenticationState.NO_PIN_SET);
            serviceState = BleServiceState.CONNECTED;
            updateConnectionState();
        }
        else {
            // Otherwise the manager starts authenticating, and the state stays CONNECTING, with
            // the read-only map, until the password response arrives in onLcsCommand.
            authenticationManager.notifyConnection();
            stateFragment.setActionMap(AppCustomisation.getReadOnlyActionMap());
        }
    }

    /**
     * Same dialog choice as a terminal error. CONNECTED gives the lost-connection dialog,
     * DISCONNECTING gives none, and any other state, such as a failed CONNECTING, gives the
     * failed-to-connect dialog.
     */
    @Override
    public void onBleDeviceDisconnected() {
        clearUI();
        connectionManager.pause();
        if ( serviceState == BleServiceState.CONNECTED )
            showLostConnectionDialog();
        else if ( serviceState != BleServiceState.DISCONNECTING )
            showNoConnectDialog();

        serviceState = BleServiceState.DISCONNECTED;
        updateConnectionState();
    }

    /**
     * Binding finished. The next step depends on whether a connect is pending, whether the radio
     * is on, and whether the launching intent named a device.
     */
    @Override
    public void onMldpServiceConnected(MldpBluetoothService service) {
        bleService = service;
        // Every command the connection manager sends from now on goes out through this service.
        connectionManager.setSerialOutput(service);

        // connectWithAddress may have run before binding finished; it left the state at
        // CONNECTING, so the attempt starts here.
        if ( serviceState == BleServiceState.CONNECTING )
            beginConnection();
        else if ( service.isBluetoothRadioEnabled() ) {
            // Address and name come from the extras of the intent that started this activity.
            bleDeviceAddress = getIntent().getStringExtra("BLE_SCAN_DEVICE_ADDRESS");
            bleDeviceName = getIntent().getStringExtra("BLE_SCAN_DEVICE_NAME");
            // With no address there is nothing to connect to, so the screen shows as not
            // connected.
            if ( bleDeviceAddress == null ) {
                serviceState = BleServiceState.DISCONNECTED;
                updateConnectionState();
            }
            else {
                serviceState = BleServiceState.CONNECTING;
                updateConnectionState();
                connectWithAddress(bleDeviceAddress);
            }
        }
        else {
            // Radio off: the system prompt is shown, and onActivityResult handles
            // REQ_CODE_ENABLE_BT.
            serviceState = BleServiceState.ENABLING;
            updateConnectionState();
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQ_CODE_ENABLE_BT);
        }
    }

    @Override
    public void onMldpServiceDisconnected() {
        connectionManager.pause();
        serviceState = BleServiceState.DISCONNECTED;
        bleService = null;
        connectionManager.setSerialOutput(null);
    }

    //called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content;
        // otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lantern_comms);

        // The indeterminate progress indicator starts hidden; updateConnectionState shows it only
        // while CONNECTING.
        setProgressBarIndeterminate(true);

        setProgressBarIndeterminateVisibility(false);

        serviceState = BleServiceState.STARTING;

        commandBuilder = new LcsCommandBuilder();

        Intent bleServiceIntent = new Intent(this, MldpBluetoothService.class);

        bleServiceReceiver = new BleServiceReceiver(this, commandBuilder);

        // Binding is asynchronous; with BIND_AUTO_CREATE the service is created if needed, and the
        // result arrives through bleServiceReceiver in onMldpServiceConnected.
        this.bindService(bleServiceIntent, bleServiceReceiver, Context.BIND_AUTO_CREATE);

        connectTimeoutHandler = new Handler();

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // Uses the lantern state owned by the superclass, so parsed responses update the same
        // state the display shows.
        connectionManager = new LcsConnectionManager(state);
        // Both the connection manager and this activity receive every parsed command, and comms
        // errors come back through notifyCommsError.
        commandBuilder.addListener(connectionManager);
        commandBuilder.addListener(this);
        connectionManager.addCommsErrorHandler(this);
        bleAddressCache = new BleAddressCache(this);

        // Created last because it needs the connection manager to send authentication commands.
        authenticationManager = new AuthenticationManager(this, this, connectionManager);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keeps the device identity so a recreated activity still knows which lantern it is
        // talking to.
        savedInstanceState.putString(ADDRESS_SAVE, bleDeviceAddress);
        savedInstanceState.putString(NAME_SAVE, bleDeviceName);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the restored address replaces the values held before recreation.
        super.onRestoreInstanceState(savedInstanceState);
        bleDeviceAddress = savedInstanceState.getString(ADDRESS_SAVE);
        bleDeviceName = savedInstanceState.getString(NAME_SAVE);
    }


    @Override
    protected void onResume() {
        // Broadcasts from the service are received only while resumed.
        super.onResume();
        registerReceiver(bleServiceReceiver, bleServiceIntentFilter());
        // After a pause while connected, commands resume and all fields are read again.
        if ( serviceState == BleServiceState.CONNECTED ) {
            connectionManager.resume();
            connectionManager.readAllData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: no broadcasts and no commands while in the background.
        unregisterReceiver(bleServiceReceiver);
        connectionManager.pause();
    }

    @Override
    public void onStop() {
        // Ends the App Indexing view started in onStart, then disconnects the client.
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.avlite.avlitepro/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects before unbinding, while bleService can still be reached. A recreation (such
        // as the chart pages' orientation changes) neither disconnects nor leaves: the new activity
        // connects again, and this one's pending refresh and timeout are dropped.
        if ( isFinishing() )
            disconnect();
        // Drops the pending timeout and refresh along with everything else posted on this handler.
        connectTimeoutHandler.removeCallbacksAndMessages(null);
        connectionManager.pause();
        // Unbinds using the same connection object passed to bindService; bleService is then
        // cleared so nothing uses it afterwards.
        unbindService(bleServiceReceiver);
        bleService = null;

        // Saves the autonomy location choice; onStateFragmentCreated reads it back on the next
        // launch.
        CalnotroProPrefs.setAutonomyCalculationLocationType(getBaseContext(), state.getAutonomyCalculationLocationType());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lantern_ble_activity, menu);

        if ( serviceState == BleServiceState.CONNECTED )
            menu.findItem(R.id.menu_disconnect).setVisible(true);
        else {
            menu.findItem(R.id.menu_disconnect).setVisible(false);
            if ( bleDeviceAddress != null ) {}
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Clears the screen, then startScan leaves through disconnect.
            case R.id.menu_scan:
                clearUI();
                startScan();
                break;
            case R.id.menu_connect:
                // Without a known address the item does nothing.
                if ( bleDeviceAddress != null )
                    connectWithAddress(bleDeviceAddress);
                break;
            case R.id.menu_disconnect:
                disconnect();
                break;
            case R.id.menu_identify:
                identifyLantern();
                break;
            case R.id.menu_set_fc:
                setFlashcode();
                break;
            case R.id.menu_set_intensity:
                setIntensity();
                break;
            case R.id.menu_set_opmode:
                setOpmode();
                break;
            case R.id.menu_set_sync_offset:
                setSyncOffset();
                break;
            case R.id.menu_set_name:
                setName();
                break;
            case R.id.menu_test_led:
                testLED();
                break;
            case R.id.menu_factory_reset:
                factoryReset();
                break;
            case R.id.menu_bluetooth_reset:
                bluetoothReset();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
            // On the main page, Up ends the session. On a sub-page the soft keyboard is hidden
            // first, so it does not stay over the main page, then the fragment is popped.
            case android.R.id.home:
                if ( displayingMainPage() )
                    disconnect();
                else {
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    View focus = getCurrentFocus();
                    if ( focus != null )
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    getFragmentManager().popBackStack();
                }
                break;

        }
        return result;
    }

    /**
     * Override to return an identifier to add to the email subject
     * @return the identifying string for the email
     */
    @Override
    protected String getIdentifierForEmailSubject() {
        // Example: lantern name "North Pier" with device name "Unit7" gives "North Pier [Unit7]";
        // with neither known the result is an empty string.
        String identifier = "";
        if ( state.getValue(DataField.NAME) != null )
            identifier += state.getValue(DataField.NAME).getValue();
        if ( bleDeviceName != null )
            identifier += " [" + bleDeviceName + "]";
        return identifier;
    }

    @Override
    protected void disconnect() {
        // Set before the service disconnects, so the disconnect callback that follows shows no
        // dialog.
        serviceState = BleServiceState.DISCONNECTING;
        connectionManager.pause();
        updateConnectionState();
        // The service may not be bound yet (or already unbound)
        if ( bleService != null )
            bleService.disconnect();

        // Navigates to the parent activity. Every path that calls disconnect, including startScan
        // and the dialog actions, leaves this screen.
        NavUtils.navigateUpFromSameTask(this);
    }


    /**
     * Constructs an IntentFilter to receive update intents from the BLE service
     * @return an IntentFilter to receive update intents from the BLE service
     */
    private static IntentFilter bleServiceIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.microchip.mldpterminal3.ACTION_BLE_REQ_ENABLE_BT");
        intentFilter.addAction("com.microchip.mldpterminal3.ACTION_BLE_CONNECTED");
        intentFilter.addAction("com.microchip.mldpterminal3.ACTION_BLE_DISCONNECTED");
        intentFilter.addAction("com.microchip.mldpterminal3.ACTION_BLE_DATA_RECEIVED");
        return intentFilter;
    }

    /**
     * Requires a bound service and a set address. The timeout is posted before the connect call,
     * so the attempt is always covered.
     */
    private void beginConnection() {
        connectTimeoutHandler.postDelayed(abortConnection, CONNECT_TIME);
        bleService.connect(bleDeviceAddress);
    }

    /**
     * Disconnects current connection (if any) then connects to device at given address.
     * This will be done asynchronously; the service will notify caller later.
     *
     * @param address The BLE address
     * @return always true
     */
    private boolean connectWithAddress(String address) {
        serviceState = BleServiceState.CONNECTING;
        updateConnectionState();
        // Before binding, only the state is set, and onMldpServiceConnected starts the connection.
        if ( bleService != null )
            beginConnection();
        return true;
    }

    /**
     * Marks a connection attempt and shows the auto-connect prompt, whose action runs startScan.
     */
    private void showAutoConnectDialog() {
        serviceState = BleServiceState.CONNECTING;
        updateConnectionState();
        showAlert.showAutoConnectDialog(new Runnable() {
            @Override public void run() {
                startScan();
            }
        });
    }

    /**
     * Sets DISCONNECTED before the dialog. The dialog's action runs startScan, which disconnects
     * and leaves the screen.
     */
    private void showNoConnectDialog() {
        serviceState = BleServiceState.DISCONNECTED;
        updateConnectionState();
        showAlert.showFailedToConnectDialog(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
    }

    /**
     * Same pattern for a link that dropped while connected.
     */
    private void showLostConnectionDialog() {
        serviceState = BleServiceState.DISCONNECTED;
        updateConnectionState();
        showAlert.showLostConnectionDialog(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
    }

    /**
     * Same pattern for a terminal communication error while connected.
     */
    private void showCommsErrorDialog() {
        serviceState = BleServiceState.DISCONNECTED;
        updateConnectionState();
        showAlert.showLanternCommunicationErrorDialog(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
    }

    /**
     * Does no scanning itself: returns to the parent screen by way of disconnect.
     */
    private void startScan() {
        disconnect();
    }


    /**
     * Prepare the Options Menu. Scan and connect are always hidden; the other
     * items depend on the connection and authentication states.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Everything starts hidden except email, so on a sub-page only the email group stays
        // visible.
        boolean disconnectEnabled = false,
                identifyEnabled = false,
                factoryResetEnabled = false,
                setOptionsEnabled = false,
                testLedEnabled = false,
                emailEnabled = true;

        // Connection and write items appear only on the main page.
        if ( displayingMainPage() ) {
            switch (serviceState) {
                case DISCONNECTED:
                    break;

                case CONNECTING:
                    disconnectEnabled = true;
                    break;

                case CONNECTED:
                    disconnectEnabled = true;
                    identifyEnabled = true;
                    emailEnabled = true;
                    break;

                default:
                    break;
            }

            // Write items depend on the authentication state alone, not serviceState; the set
            // group also needs allowsSetFunctions.
            if (authenticationState == AuthenticationManager.BluetoothAuthenticationState.NO_PIN_SET ||
                    authenticationState == AuthenticationManager.BluetoothAuthenticationState.USER_AUTHENTICATED) {
                factoryResetEnabled = true;
                testLedEnabled = true;
                setOptionsEnabled = AppCustomisation.allowsSetFunctions();
            }
        }

        // Scan and connect are always hidden; the session is started from outside this screen.
        menu.findItem(R.id.menu_scan).setVisible(false);

        menu.findItem(R.id.menu_connect).setVisible(false);

        menu.findItem(R.id.menu_disconnect).setVisible(disconnectEnabled);
        menu.findItem(R.id.menu_identify).setVisible(identifyEnabled);

        menu.findItem(R.id.menu_factory_reset).setVisible(factoryResetEnabled);
        menu.findItem(R.id.menu_test_led).setVisible(testLedEnabled);

        menu.setGroupVisible(R.id.menu_group_set_functions, setOptionsEnabled);
        menu.setGroupVisible(R.id.menu_group_email, emailEnabled);

        // Bluetooth reset is offered only in engineering builds.
        menu.findItem(R.id.menu_bluetooth_reset).setVisible(BuildInfo.isEngineeringVersion());

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Updates UI information to indicate status.
     * Depends on connected state only.
     */
    private void updateConnectionState() {
        // Callbacks can arrive off the UI thread, so the update is posted there. It reads
        // serviceState when it runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (serviceState) {
                    // Every not-connected state tells the authentication manager that the link is
                    // gone.
                    case DISCONNECTED:
                    case STARTING:
                    case ENABLING:
                    case SCANNING:
                        setTitle(R.string.ble_not_connected_state);
                        authenticationManager.notifyDisconnect();
                        setProgressBarIndeterminateVisibility(false);
                        break;
                    case CONNECTING:
                        // The radio ID field shows the BLE device name while connecting and once
                        // connected.
                        state.setValue(DataField.RADIO_ID, bleDeviceName);
                        setTitle(getString(R.string.ble_connecting_state));
                        setProgressBarIndeterminateVisibility(true);
                        break;
                    case CONNECTED:
                        state.setValue(DataField.RADIO_ID, bleDeviceName);
                        setProgressBarIndeterminateVisibility(false);
                        setTitle(getString(R.string.ble_connected_state));
                        break;
                    case DISCONNECTING:
                        setTitle(R.string.ble_disconnecting_state);
                        authenticationManager.notifyDisconnect();
                        // Pausing here also stops commands for DISCONNECTING states that
                        // disconnect() did not set.
                        connectionManager.pause();
                        setProgressBarIndeterminateVisibility(false);
                        break;
                    default:
                        serviceState = BleServiceState.STARTING;
                        authenticationManager.notifyDisconnect();
                        setProgressBarIndeterminateVisibility(false);
                        break;
                }
                // Menu items depend on serviceState, so the menu is rebuilt after each change.
                invalidateOptionsMenu();
            }
        });
    }


    private void requestPassword() {
    }

    /**
     * Sends required commands to refresh UI.
     */
    private final void doRefresh() {
        if ( serviceState == BleServiceState.CONNECTED ) {
            connectionManager.readAllData();
        }
    }

    /**
     *
     * Callback invoked when hardware Type (or Soft keyboard) BACK button is pressed.
     */
    @Override
    public void onBackPressed(){
        // Chart pages switch to landscape, so leaving one restores portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On the main page, Back also ends the session, and super.onBackPressed still runs
        // afterwards.
        if ( displayingMainPage() )
            disconnect();
        super.onBackPressed();
    }

    /**
     * Handles the results of the enable-Bluetooth prompt and of the scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Radio enabled: startScan, that is, disconnect and leave. Declined: nothing is done, and
        // the state stays ENABLING.
        if (requestCode == REQ_CODE_ENABLE_BT) {
            if (resultCode == RESULT_OK)
                startScan();
        } else {
            if (requestCode == REQ_CODE_SCAN_ACTIVITY) {
                // Closes any open alert before acting on the scan result.
                showAlert.dismiss();
                if ( resultCode == RESULT_OK ) {
                    // Same extras keys as the launching intent read in onMldpServiceConnected.
                    bleDeviceAddress = data.getStringExtra("BLE_SCAN_DEVICE_ADDRESS");
                    bleDeviceName = data.getStringExtra("BLE_SCAN_DEVICE_NAME");
                    if ( bleDeviceAddress == null ) {
                        serviceState = BleServiceState.DISCONNECTED;
                        updateConnectionState();
                    }
                    else {
                        serviceState = BleServiceState.CONNECTING;
                        updateConnectionState();
                        connectWithAddress(bleDeviceAddress);
                    }
                }
                else {
                    // A cancelled scan leaves the screen not connected.
                    serviceState = BleServiceState.DISCONNECTED;
                    updateConnectionState();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setNewDate(SetDateDialogFragment.DateType dateType, final ServiceDate newDate) {
        if ( dateType == SetDateDialogFragment.DateType.BatteryChangeDate )
            connectionManager.setBatteryChangeDate(newDate);
        else
            connectionManager.setLastServiceDate(newDate);
    }

    /**
     * Uses the cached authenticationState field, while getActionMap asks the manager directly.
     */
    private boolean userHasWriteAccess() {
        return authenticationState == AuthenticationManager.BluetoothAuthenticationState.USER_AUTHENTICATED
                || authenticationState == AuthenticationManager.BluetoothAuthenticationState.NO_PIN_SET;
    }

    @Override
    public void onFieldActionRequested(final DataField field) {
        // Only on the main page and only for fields in the current action map; write fields also
        // need write access.
        if ( displayingMainPage() && getActionMap().containsKey(field) )
            switch (field) {
                case NAME:
                    if ( userHasWriteAccess() )
                        setName();
                    break;
                case FLASHCODE:
                    if ( userHasWriteAccess() )
                        setFlashcode();
                    break;
                case OPMODE:
                    if ( userHasWriteAccess() )
                        setOpmode();
                    break;
                case SYNC_OFFSET:
                    if ( userHasWriteAccess() )
                        setSyncOffset();
                    break;
                case INTENSITY:
                    if ( userHasWriteAccess() )
                        setIntensity();
                    break;
                case LATLONG:
                    // Opens the map only once the lantern has reported a position.
                    Geolocation geoloc = state.getGeolocation();
                    // The position can come before the name has been read; the marker then has no title.
                    DataValue name = state.getValue(DataField.NAME);
                    if ( geoloc != null )
                        switchContentToFragment(ViewLocationFragment.newInstance(geoloc, name == null ? null : name.getValue()));
                    break;
                case CALCULATION_LOCATION:
                    // Passes whether the lantern has reported a position.
                    if ( userHasWriteAccess() )
                        switchToPickLocationFragment(state.getGeolocation() != null);
                    break;
                case AUTONOMY:
                    PowerCalculation powerCalculation = state.getPowerCalculation();
                    if ( powerCalculation != null ) {
                        // Landscape is requested before switching, and the chart opens only if a
                        // power calculation exists.
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        switchContentToFragment(ViewSolarChartsFragment.newInstance(powerCalculation.getSolution(),
                                ViewSolarChartsFragment.ChartDisplay.AUTONOMY_CHART,
                                state.getcSensorDailyReport(), state.getBatteryDailyReport()));
                    }
                    break;
                case SOLAR_CHARGE:
                    powerCalculation = state.getPowerCalculation();
                    if ( powerCalculation != null ) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        switchContentToFragment(ViewSolarChartsFragment.newInstance(powerCalculation.getSolution(),
                                ViewSolarChartsFragment.ChartDisplay.SOLAR_CHARGE_CHART,
                                state.getcSensorDailyReport(), state.getBatteryDailyReport()));
                    }
                    break;
                case YESTERDAY_MAXIMUM_VOLTAGE:
                case YESTERDAY_MINIMUM_VOLTAGE:
                case CHARGE_CURRENT_DAY:
                case LOAD_CURRENT_DAY:
                    // The history chart opens even without a power calculation, with a null
                    // solution and the daily reports.
                    powerCalculation = state.getPowerCalculation();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if ( powerCalculation != null )
                        switchContentToFragment(ViewSolarChartsFragment.newInstance(powerCalculation.getSolution(),
                                ViewSolarChartsFragment.ChartDisplay.POWER_HISTORY_CHART,
                                state.getcSensorDailyReport(), state.getBatteryDailyReport()));
                    else
                        switchContentToFragment(ViewSolarChartsFragment.newInstance(null,
                                ViewSolarChartsFragment.ChartDisplay.POWER_HISTORY_CHART,
                                state.getcSensorDailyReport(), state.getBatteryDailyReport()));
                    break;
                case SOLAR_CALCULATION_OPTIONS:
                    SolarCalculationOptions options = state.getSolarCalculationOptions();
                    if ( options != null )
                        switchContentToFragment(SetSolarCalcOptionsFragment.newInstance(options));
                    break;
                // Identify needs no write access.
                case RADIO_ID:
                    identifyLantern();
                    break;
                case HIBERNATION:
                    if ( userHasWriteAccess() )
                        editHibernation();
                    break;
                case BLUETOOTH_AUTHENTICATION:
                    // Lets the authentication manager respond to a tap on the authentication
                    // field, for example to ask for a PIN.
                    authenticationManager.notifyAuthenticationUserActionRequested();
                    break;
                case GPS_MODE:
                    if ( userHasWriteAccess() ) {
                        // The chosen mode comes back through setSelection(Object).
                        NamedEnumSelectionDialog<LanternGpsMode> gpsModeDialog = new NamedEnumSelectionDialog<>();
                        gpsModeDialog.setTitleAndOptions(R.string.lantern_data_set_gps_mode, LanternGpsMode.getSelectableGpsModes());
                        gpsModeDialog.show(getFragmentManager(), "LanternGpsModeSelectionDialog");
                    }
                    break;
                case LANTERN_SERIAL:
                    if ( userHasWriteAccess() )
                        lanternSerialSelected();
                    break;
                case TYPE:
                    // Gated only by the action map, with no write-access check.
                    if ( getActionMap().containsKey(DataField.TYPE) ) {
                        NamedEnumSelectionDialog<ProductType> productDialog = new NamedEnumSelectionDialog<>();
                        ArrayList<ProductType> products = AppCustomisation.getSelectableProductTypes();
                        productDialog.setTitleAndOptions(R.string.lantern_data_set_product, products);
                        productDialog.show(getFragmentManager(), "LanternProductSelection");
                    }
                    break;
                case BATTERY_OPTION:
                    if ( userHasWriteAccess() ) {
                        // The battery options come from AppCustomisation; the chosen one comes
                        // back through setSelection(Object).
                        NamedEnumSelectionDialog<BatteryOption> batteryDialog = new NamedEnumSelectionDialog<>();
                        ArrayList<BatteryOption> batteryOptions = AppCustomisation.getSelectableBatterySizes();
                        batteryDialog.setTitleAndOptions(R.string.lantern_data_set_battery_option, batteryOptions);
                        batteryDialog.show(getFragmentManager(), "LanternBatterySelection");
                    }
                    break;
                case BATTERY_CHANGE_DATE:
                    // The chosen date comes back through setNewDate.
                    if ( userHasWriteAccess() )
                        showSetDateDialog(SetDateDialogFragment.DateType.BatteryChangeDate, state.getBatteryChangeDate());
                    break;
                case LAST_SERVICE_DATE:
                    if ( userHasWriteAccess() )
                        showSetDateDialog(SetDateDialogFragment.DateType.LastServiceDate, state.getLastServiceDate());
                    break;
            }
    }

    private void lanternSerialSelected() {
        // Engineering builds only. The name editor is reused with LANTERN_SERIAL, so onSetValue
        // sends a serial number.
        if ( BuildInfo.isEngineeringVersion() )
            switchContentToFragment(SetNameFragment.newInstance(state.getValue(DataField.LANTERN_SERIAL).getValue(), DataField.LANTERN_SERIAL));
    }

    public void setSelection(LanternGpsMode result) {
        connectionManager.setGpsMode(result);
    }

    public void setSelection(ProductType productType) {
        connectionManager.setProductType(productType);
    }

    /**
     * Not sent to the lantern: the option is kept in state and cached per address, and
     * onLcsCommand restores it on a later connection.
     */
    public void setSelection(BatteryOption option) {
        state.setBatteryOption(option);
        bleAddressCache.setCachedBatteryOption(bleDeviceAddress, option);
    }

    @Override
    public void setSelection(Object selection) {
        if ( selection instanceof LanternGpsMode )
            setSelection((LanternGpsMode)selection);
        else if ( selection instanceof ProductType )
            setSelection((ProductType)selection);
        else if ( selection instanceof BatteryOption )
            setSelection((BatteryOption)selection);
    }

    private void identifyLantern() {
        // Sends identify and shows a toast that the request was made.
        connectionManager.identifyLantern();
        Toast.makeText(this, R.string.ble_identify_requested, Toast.LENGTH_LONG).show();
    }

    private void testLED() {
        // Sends the lantern's LED test command; no confirmation is shown.
        connectionManager.activateTestMode();
    }

    private void factoryReset() {
        // The reset command is sent only after the user confirms; Cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.factory_reset_confirm_title)
                .setMessage(R.string.factory_reset_confirm_msg)
                .setPositiveButton(R.string.factory_reset_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        connectionManager.factoryReset();
                        Toast.makeText(LanternBleActivity.this, R.string.factory_reset_requested, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void bluetoothReset() {
        // Same confirm-then-send pattern for the Bluetooth reset.
        new AlertDialog.Builder(this)
                .setTitle(R.string.bluetooth_reset_confirm_title)
                .setMessage(R.string.bluetooth_reset_confirm_msg)
                .setPositiveButton(R.string.bluetooth_reset_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        connectionManager.bluetoothReset();
                        Toast.makeText(LanternBleActivity.this, R.string.bluetooth_reset_requested, Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    private void editHibernation() {
        // Opens the hibernation editor with the current settings; its result arrives in
        // onSetHibernation.
        switchContentToFragment(HibernationControlFragment.newInstance(state.getHibernation()));
    }

    @Override
    public LanternDataDisplay.LanternDataActionMap getActionMap() {
        // Asks the manager live, so the map matches its state even before
        // updateAuthenticationState has run.
        AuthenticationManager.BluetoothAuthenticationState managerState = authenticationManager.getAuthenticationState();
        if ( managerState == AuthenticationManager.BluetoothAuthenticationState.USER_AUTHENTICATED
                || managerState == AuthenticationManager.BluetoothAuthenticationState.NO_PIN_SET)
            return AppCustomisation.getAuthenticatedActionMap();
        return AppCustomisation.getReadOnlyActionMap();
    }

    @Override
    public void onRefreshRequested() {
        doRefresh();
    }

    @Override
    public void onStateFragmentCreated() {
        state.setStateDisplay(stateFragment.getStateDisplay());
        state.setAutonomyCalculationLocationType(CalnotroProPrefs.getAutonomyCalculationLocationType(getBaseContext()));
        Geolocation newLocation = CalnotroProPrefs.getSavedLocation(getBaseContext());
        state.setAutonomyGeolocation(newLocation);
        state.setSolarCalculationOptions(CalnotroProPrefs.getSolarCalculationOptions(this));
    }

    @Override
    public void onSetValue(String value, final DataField field) {
        // Routes by field: NAME sends a name and LANTERN_SERIAL a serial number. Any other field
        // is ignored and nothing is popped.
        if ( field == DataField.NAME ) {
            connectionManager.setName(value);
            getFragmentManager().popBackStack();
            Toast.makeText(this, R.string.set_name_requested, Toast.LENGTH_LONG).show();
        }
        else if ( field == DataField.LANTERN_SERIAL ) {
            connectionManager.setLanternSerialNumber(value);
            getFragmentManager().popBackStack();
            Toast.makeText(this, R.string.set_sn_requested, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSetFlashCode(LanternFlashCode fc) {
        connectionManager.setFlashCode(fc);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.set_fc_requested, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSetOpMode(LanternOperationMode mode) {
        connectionManager.setOpMode(mode);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.set_opmode_requested, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSetIntensity(LanternIntensity intensity) {
        connectionManager.setIntensity(intensity);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.set_intensity_requested, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSetSyncOffset(LanternSyncOffset syncOffset) {
        connectionManager.setSyncOffset(syncOffset);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.set_sync_offset_requested, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onSetHibernation(LanternHibernation hibernation) {
        connectionManager.setHibernation(hibernation);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.set_hibernation_requested, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLocationSelected(Geolocation geolocation) {
        state.setAutonomyCalculationLocationType(LanternStateImpl.AutonomyCalculationLocationType.USE_SELECTED_LOCATION);
        state.setAutonomyGeolocation(geolocation);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.ble_location_set, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUseLanternLocationSelected() {
        state.setAutonomyCalculationLocationType(LanternStateImpl.AutonomyCalculationLocationType.USE_LANTERN_LOCATION);
        getFragmentManager().popBackStack();
        Toast.makeText(this, R.string.ble_use_lantern_location, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLcsCommand(LcsCommand command) {
        switch (command.getCommandType()) {
            case ReadLanternName:
                // Caches the lantern name under the current address.
                bleAddressCache.setCachedName(bleDeviceAddress, command.getStringPayload());
                break;
            case ReadDirectValue:
                switch ( command.getDirectDataType() ) {
                    case DirectProduct:
                        // The cached battery option is restored only if none is set, so a choice
                        // made this session is kept.
                        if ( state.getBatteryOption() == null ) {
                            state.setBatteryOption(bleAddressCache.getCachedBatteryOption(bleDeviceAddress));
                        }
                        break;
                    case DirectBluetoothPassword:
                        // The password response ends the connecting phase when authentication is
                        // used.
                        if ( serviceState == BleServiceState.CONNECTING ) {
                            serviceState = BleServiceState.CONNECTED;
                            updateConnectionState();
                        }

                        BleAuthentication.EncryptedPassword password = BleAuthentication.extractFromLcsResponse(command);

                        // The manager checks the lantern's password and reports the result through
                        // updateAuthenticationState.
                        authenticationManager.notifyPasswordReceivedFromLantern(password);

                        break;
                }

        }
    }

    @Override
    public void onLcsAutoreport(LcsAutoreport report) {

    }

    @Override
    public void onLcsParseError(LcsCommandParseException error) {

    }
}
