package com.calnotro.ble;

import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.lcs.types.LcsCommandType;

import java.util.Arrays;

public class BleAuthentication {
    private static final byte[] DEFAULT_PASSWORD_BYTES = {'0','0','0','0',0,0,0,0,0,0};
    private static final EncryptedPassword DEFAULT_PASSWORD = EncryptedPassword.fromEncryptedByteArray(DEFAULT_PASSWORD_BYTES);

    public static EncryptedPassword getDefaultPassword() {
        return DEFAULT_PASSWORD;
    }

    /**
     * Extract the encrypted password from the LcsCommand (if it is a direct data read)
     * @param lcsCommand The command message from the device
     * @return The encrypted password or null if this is not a password command
     */
    public static EncryptedPassword extractFromLcsResponse(LcsCommand lcsCommand) {
        EncryptedPassword lanternPassword = null;
        if (    (lcsCommand.getCommandType() == LcsCommandType.ReadDirectValue)
                &&  (lcsCommand.getDirectDataType() == LcsCommandType.DirectBluetoothPassword)) {
            lanternPassword = EncryptedPassword.fromEncryptedByteArray(lcsCommand.getEncryptedBluetoothPassword());
        }
        return lanternPassword;
    }

    public static class EncryptedPassword {

        // Length of the encrypted password array (and maximum plaintext password length)
        public final static int BLUETOOTH_PASSWORD_LENGTH = 10;

        // Encryption key shared with the lantern (placeholder values)
        private final static byte[] encryptionKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        // Private constructor to prevent direct instantiation from outside to ensure use of supplied methods
        private EncryptedPassword (byte[] encryptedPassword) {
            this.encryptedPassword = encryptedPassword;
        }

        /**
         * Create an encrypted password object from an existing encrypted password (such as a message
         * received from the Lantern
         * @param encryptedPassword Array of bytes containing the encrypted password
         * @return An EncryptedPassword Object
         */
        public static EncryptedPassword fromEncryptedByteArray(byte[] encryptedPassword) {
            return new EncryptedPassword(encryptedPassword);
        }

        public static EncryptedPassword fromUnencryptedString(String plaintextPassword) {
            EncryptedPassword svcPassword = null;
            // We have a valid password in the string if it is not null, within the length bounds
            if (    plaintextPassword != null
                    && plaintextPassword.length() <= BLUETOOTH_PASSWORD_LENGTH
                    && plaintextPassword.length() >= 1
                    ) {

                byte[] encryptedPassword = Arrays.copyOf(encryptionKey, BLUETOOTH_PASSWORD_LENGTH);
                // Each byte is the key byte plus the password byte, xored with the previous encrypted byte
                byte[] passwordbytes = plaintextPassword.getBytes();

                encryptedPassword[0] += passwordbytes[0];
                for (int charIndex = 1; charIndex < encryptedPassword.length; charIndex++) {
                    // Add either the char or zero if the password is short
                    // Short passwords are padded with zero
                    byte nextChar = 0;
                    if (charIndex < passwordbytes.length) {
                        nextChar = passwordbytes[charIndex];
                    }
                    encryptedPassword[charIndex] += nextChar;
                    // Xor with the previous value
                    encryptedPassword[charIndex] ^= encryptedPassword[charIndex - 1];
                }
                svcPassword = fromEncryptedByteArray(encryptedPassword);
            }
            return svcPassword;
        }

        /**
         * Compare a password with this password
         * @param otherPassword Another encrypted password
         * @return true if the passwords are the same
         */
        public boolean equals(EncryptedPassword otherPassword) {
            boolean areEqual = false;
            if (otherPassword != null) {
                areEqual = Arrays.equals(encryptedPassword,otherPassword.encryptedPassword);
            }
            return areEqual;
        }

        /**
         * Get the encrypted password as an array of bytes (for transmission over Bluetooth)
         * @return Array of bytes representing the encrypted password.
         */
        public byte[] getEncryptedPassword() {
            return encryptedPassword;
        }

        private byte[] encryptedPassword;
    }
}
