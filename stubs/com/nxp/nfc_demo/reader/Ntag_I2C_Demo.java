/*
 * Stand-in for NXP's NTAG I2C demo reader class Ntag_I2C_Demo (not served by any registry):
 * a plain reader of a simulated tag, whose UID comes from the Tag and whose user memory comes
 * from simulated_tag.hex beside this class, or from the file the system property
 * "simulated.tag" names.
 */
package com.nxp.nfc_demo.reader;

import android.app.Activity;
import android.nfc.Tag;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Returns the tag's memory from its first byte: block 0 as an NTAG I2C lays it out (the 7-byte
 * UID, then internal, lock and capability container bytes, left zero here), then the user memory.
 */
public class Ntag_I2C_Demo {

    private static final String TAG_PROPERTY = "simulated.tag";
    private static final String TAG_FILE = "simulated_tag.hex";
    private static final int UID_SIZE = 7;
    private static final int BLOCK0_SIZE = 16;

    private final Tag tag;

    public Ntag_I2C_Demo(Tag tag, Activity main) {
        this.tag = tag;
    }

    public boolean isReady() {
        return tag != null;
    }

    /**
     * Returns null when the simulated tag's memory cannot be read; a shorter memory file gives a
     * shorter dump.
     */
    public byte[] readTagContent() {
        byte[] userMemory;
        try {
            userMemory = readUserMemory();
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        byte[] dump = new byte[BLOCK0_SIZE + userMemory.length];
        byte[] uid = tag.getId();
        System.arraycopy(uid, 0, dump, 0, Math.min(uid.length, UID_SIZE));
        System.arraycopy(userMemory, 0, dump, BLOCK0_SIZE, userMemory.length);
        return dump;
    }

    /** Hex bytes separated by whitespace; lines starting with '#' are comments. */
    private static byte[] readUserMemory() throws IOException {
        String path = System.getProperty(TAG_PROPERTY);
        InputStream in = (path != null) ? new FileInputStream(path)
                : Ntag_I2C_Demo.class.getResourceAsStream(TAG_FILE);
        if (in == null) {
            throw new FileNotFoundException(TAG_FILE);
        }
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                for (String hexByte : line.split("\\s+")) {
                    memory.write(Integer.parseInt(hexByte, 16));
                }
            }
        }
        return memory.toByteArray();
    }
}
