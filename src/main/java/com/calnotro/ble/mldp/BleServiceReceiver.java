/*
 * Relays events from the MLDP Bluetooth service to two listeners. As a BroadcastReceiver, it turns
 * the connected and disconnected actions into stateListener calls and passes data-received byte
 * payloads to dataListener. As a ServiceConnection, it unwraps the bound service's local binder
 * and hands the service instance to stateListener.
 */
package com.calnotro.ble.mldp;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.microchip.mldpterminal3.MldpBluetoothService;
import com.calnotro.interfaces.StreamListener;

public class BleServiceReceiver extends BroadcastReceiver implements ServiceConnection {

    public interface BleServiceStateListener {
        void onBleDeviceConnected();
        void onBleDeviceDisconnected();
        void onMldpServiceConnected(MldpBluetoothService mldpService);
        void onMldpServiceDisconnected();
    }

    private BleServiceStateListener stateListener;
    private StreamListener dataListener;

    public BleServiceReceiver(BleServiceStateListener stateListener, StreamListener dataListener) {
        this.stateListener = stateListener;
        this.dataListener = dataListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Actions are matched by exact string, and any other action is ignored.
        if ("com.microchip.mldpterminal3.ACTION_BLE_CONNECTED".equals(action)) {
            stateListener.onBleDeviceConnected();
        } else if ("com.microchip.mldpterminal3.ACTION_BLE_DISCONNECTED".equals(action)) {
            stateListener.onBleDeviceDisconnected();
        } else if ("com.microchip.mldpterminal3.ACTION_BLE_DATA_RECEIVED".equals(action)) {
            byte[] data = intent.getByteArrayExtra("BLE_SERVICE_DATA");
            // dataListener may be null and a missing extra is skipped. stateListener is called
            // without a check, so it must be non-null.
            if (data != null && dataListener != null) {
                dataListener.notifyBytes(data);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast only holds when this object was used to bind to MldpBluetoothService; any other
        // binder throws ClassCastException here.
        MldpBluetoothService.LocalBinder binder = (MldpBluetoothService.LocalBinder) iBinder;
        MldpBluetoothService mldpService = binder.getService();
        if (mldpService != null) {
            stateListener.onMldpServiceConnected(mldpService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        stateListener.onMldpServiceDisconnected();
    }
}
