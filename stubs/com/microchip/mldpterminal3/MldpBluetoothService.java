/*
 * Stand-in for Microchip's MLDP terminal class MldpBluetoothService (not served by any registry):
 * a plain bound service whose link goes to a SimulatedLantern instead of a Bluetooth radio.
 */
package com.microchip.mldpterminal3;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.calnotro.interfaces.SerialOutput;

import java.util.Arrays;

/**
 * Announces link changes and received data as broadcasts, each posted on the main looper as a
 * radio callback would be, so the app is never re-entered from within its own call.
 */
public class MldpBluetoothService extends Service implements SerialOutput {

    private static final String ACTION_BLE_CONNECTED = "com.microchip.mldpterminal3.ACTION_BLE_CONNECTED";
    private static final String ACTION_BLE_DISCONNECTED = "com.microchip.mldpterminal3.ACTION_BLE_DISCONNECTED";
    private static final String ACTION_BLE_DATA_RECEIVED = "com.microchip.mldpterminal3.ACTION_BLE_DATA_RECEIVED";
    private static final String EXTRA_SERVICE_DATA = "BLE_SERVICE_DATA";

    /** Longest value a single BLE notification carries. */
    private static final int NOTIFICATION_SIZE = 20;

    public class LocalBinder extends Binder {
        public MldpBluetoothService getService() {
            return MldpBluetoothService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Token of the link's pending callbacks (connected and received data), which a disconnect drops. */
    private final Object link = new Object();

    /** The lantern the link is up with, or null when there is no link. */
    private SimulatedLantern lantern;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The simulated radio is always switched on. */
    public boolean isBluetoothRadioEnabled() {
        return true;
    }

    /**
     * Links to the lantern with this address. An address no lantern answers to gives no link and
     * no broadcast; the caller's own timeout deals with that.
     */
    public void connect(final String address) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                lantern = SimulatedLantern.find(address);
                if ( lantern != null )
                    broadcast(new Intent(ACTION_BLE_CONNECTED));
            }
        }, link, SystemClock.uptimeMillis());
    }

    /**
     * Drops the link, and with it a pending connect and any notification not yet delivered.
     * Disconnected is announced only when a link was up.
     */
    public void disconnect() {
        handler.removeCallbacksAndMessages(link);
        if ( lantern != null ) {
            lantern = null;
            post(new Intent(ACTION_BLE_DISCONNECTED), null);
        }
    }

    /**
     * The MLDP dummy read only nudges the link; its value is never handed to the app. The
     * simulated link needs no nudge, so there is nothing to do.
     */
    public void performDummyRead() {
    }

    /**
     * Hands the bytes to the linked lantern and posts its reply back in notification-sized pieces.
     * @return false when there is no link or the write does not reach the lantern
     */
    @Override
    public boolean write(byte[] data) {
        if ( lantern == null )
            return false;
        byte[] reply = lantern.receive(data);
        if ( reply == null )
            return false;
        for ( int start = 0; start < reply.length; start += NOTIFICATION_SIZE ) {
            Intent intent = new Intent(ACTION_BLE_DATA_RECEIVED);
            intent.putExtra(EXTRA_SERVICE_DATA,
                    Arrays.copyOfRange(reply, start, Math.min(reply.length, start + NOTIFICATION_SIZE)));
            post(intent, link);
        }
        return true;
    }

    private void post(final Intent intent, Object token) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                broadcast(intent);
            }
        }, token, SystemClock.uptimeMillis());
    }

    private void broadcast(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
