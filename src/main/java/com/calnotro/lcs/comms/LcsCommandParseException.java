package com.calnotro.lcs.comms;

/**
 * Exception thrown if a {@link LcsCommandBuilder} cannot construct
 * an LCS Command.
 */
public class LcsCommandParseException extends Exception {

    /**
     * Constructor: initialises a default LcsCommandParseException.
     */
    public LcsCommandParseException() {}

    /**
     * Constructor: initialises an LcsCommandParseException with a
     * cause message.
     * @param cause The cause of the LcsCommandParseException.
     */
    public LcsCommandParseException(String cause) { super(cause); }
}
