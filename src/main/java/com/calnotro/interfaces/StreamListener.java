/*
 * Callback that receives each chunk of incoming bytes, as pushed by BleServiceReceiver.
 */
package com.calnotro.interfaces;

public interface StreamListener {
    public abstract void notifyBytes(byte[] bytes);
}
