package com.calnotro.interfaces;

// A 'Receiver'/'Sink' of data
public interface SerialOutput {
    /**
     * Hands a block of bytes to the sink; the boolean reports the outcome to the caller.
     */
    boolean write(byte[] data);
}
