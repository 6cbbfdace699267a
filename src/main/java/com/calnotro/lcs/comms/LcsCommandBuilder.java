/*
 * Reassembles LCS messages from a byte stream that arrives in chunks through notifyBytes, buffers
 * them in a fixed 80-byte array, and hands each completed one to the registered listeners. A
 * command starts with the DestinationMtoW byte followed by the start character and ends at the end
 * character. An autoreport starts with '[' and ends two bytes after a '*'. The framing state lives
 * in fields that persist between calls, so one message may span several chunks.
 */
package com.calnotro.lcs.comms;

import com.calnotro.interfaces.StreamListener;
import com.calnotro.lcs.messages.LcsAutoreport;
import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.lcs.types.LcsCommandType;
import com.calnotro.lcs.types.LcsDestinationChar;
import com.calnotro.lcs.types.LcsSpecialChar;

import java.util.Vector;

public class LcsCommandBuilder implements StreamListener {

    private boolean hasStartChar = false;
    private boolean hasDestination = false;
    private byte[] lcsMessage;
    private Vector<LcsCommandListener> listeners;
    /**
     * Capacity of lcsMessage; once it is full, shouldStillBuffer aborts the current message.
     */
    private static final int MaximumMesageLength = 80;
    private int messageLength = 0;
    /**
     * Bytes still expected after the '*' of an autoreport; zero means no tail is being counted.
     */
    private int bytesInTail = 0;
    private LcsMessageType messageType = LcsMessageType.Unknown;

    public LcsCommandBuilder() {
        lcsMessage = new byte[MaximumMesageLength];
        listeners = new Vector<LcsCommandListener>();
    }

    public void addListener(LcsCommandListener listener) {
        listeners.add(listener);
    }

    /**
     * Runs after nextByte has been stored. In an autoreport, '*' arms a two-byte tail. For the
     * bytes "*AB", the '*' sets the tail to 2, A leaves 1, and B reaches 0 and ends the message.
     * Commands start with bytesInTail at 0, so only the end character ends them.
     */
    private boolean isMessageComplete(byte nextByte) {
        boolean isEnded = false;

        if (messageType == LcsMessageType.LcsCommand && nextByte == LcsSpecialChar.EndChar.getValue()) {
            isEnded = true;
        } else if (messageType == LcsMessageType.LcsAutoreport && nextByte == (byte) '*') {
            bytesInTail = 2;
        } else if (bytesInTail > 0) {
            bytesInTail--;
            if (bytesInTail == 0) {
                isEnded = true;
            }
        }

        return isEnded;
    }

    /**
     * Returns false once 80 bytes are held, which the caller treats as an abort. A start character
     * right after a known destination byte means a new command began mid-message. The buffer then
     * restarts with that destination at index 0, and the caller stores the start character at
     * index 1. The size check runs first, so a full buffer aborts even when this restart applies.
     */
    private boolean shouldStillBuffer(byte nextByte) {
        boolean result = true;

        if (messageLength >= MaximumMesageLength) {
            result = false;
        }

        if (nextByte == LcsSpecialChar.StartChar.getValue() &&
            LcsDestinationChar.fromByte(lcsMessage[messageLength - 1]) != LcsDestinationChar.UnknownDestination) {

            lcsMessage[0] = lcsMessage[messageLength - 1];
            messageLength = 1;
            bytesInTail = 0;
            messageType = LcsMessageType.LcsCommand;

        }

        return result;
    }

    @Override
    public void notifyBytes(byte[] data) {
        for (byte nextByte : data) {
            if (hasStartChar) {  // If has start char, buffer the next char and if end char, then decode and notify.
                if (shouldStillBuffer(nextByte)) {
                    lcsMessage[messageLength++] = nextByte;
                    if (isMessageComplete(nextByte)) {
                        // When parsing fails, decodeAndNotify returns false and the state is kept.
                        // Buffering continues, and a later end byte retries the decode on the
                        // longer buffer.
                        if (decodeAndNotify()) {
                            hasStartChar = false;
                            messageLength = 0;
                        }
                    }
                } else {
                    // abort
                    hasStartChar = false;
                    messageLength = 0;
                }
            } else {
                if (hasDestination) {  // If has destination char, check for start char
                    hasDestination = false;
                    if (LcsSpecialChar.fromByte(nextByte) == LcsSpecialChar.StartChar) {
                        hasStartChar = true;
                        lcsMessage[messageLength++] = nextByte;
                    } // else abort, remain false
                } else if (LcsDestinationChar.fromByte(nextByte) == LcsDestinationChar.DestinationMtoW) {
                    hasDestination = true;
                    lcsMessage[0] = nextByte;
                    messageLength = 1;
                    bytesInTail = 0;
                    messageType = LcsMessageType.LcsCommand;
                } else if (nextByte == (byte) '[') {
                    hasStartChar = true;
                    lcsMessage[0] = nextByte;
                    messageLength = 1;
                    bytesInTail = 0;
                    messageType = LcsMessageType.LcsAutoreport;
                }
            }

        }
    }

    /**
     * Passes the whole array, including bytes left past messageLength from earlier messages. A
     * null result or an UnknownCommand is dropped without notifying and still returns true, so the
     * caller resets. Only a parse exception returns false.
     */
    private boolean decodeAndNotify() {
        boolean result = true;

        try {
            if (messageType == LcsMessageType.LcsAutoreport) {
                LcsAutoreport report = LcsAutoreport.fromBytes(lcsMessage);
                if (report != null) {
                    for (LcsCommandListener listener : listeners) {
                        listener.onLcsAutoreport(report);
                    }
                }
            } else {
                LcsCommand command = LcsCommand.fromBytes(lcsMessage);
                if (command != null) {
                    if (command.getCommandType() != LcsCommandType.UnknownCommand) {
                        for (LcsCommandListener listener : listeners) {
                            listener.onLcsCommand(command);
                        }
                    }
                }
            }
        } catch (LcsCommandParseException e) {
            result = false;
            for (LcsCommandListener listener : listeners) {
                listener.onLcsParseError(e);
            }
        }

        return result;
    }

    private enum LcsMessageType {
        Unknown,
        LcsCommand,
        LcsAutoreport
    }

    /**
     * Callbacks run on the thread that calls notifyBytes, in the order the listeners were added.
     */
    public interface LcsCommandListener {
        void onLcsCommand(LcsCommand cmd);

        void onLcsAutoreport(LcsAutoreport report);

        void onLcsParseError(LcsCommandParseException e);
    }
}
