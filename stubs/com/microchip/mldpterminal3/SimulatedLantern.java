/*
 * Device stand-in (the simulated lantern): a lantern at the far end of the MLDP serial link, which
 * the MldpBluetoothService stand-in links to instead of a Bluetooth radio. Its starting values and
 * PIN come from simulated_lanterns.properties beside this class, or from the file the system
 * property "simulated.lanterns" names.
 */
package com.microchip.mldpterminal3;

import android.os.SystemClock;

import com.calnotro.ble.BleAuthentication;
import com.calnotro.lantern.state.BatteryLevel;
import com.calnotro.lantern.types.FlashDefinition;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternGpsMode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.lcs.types.LcsDestinationChar;
import com.calnotro.lcs.types.LcsSpecialChar;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Holds a lantern's values as the data of the replies to its read requests, and answers each LCS
 * request frame written to it with a reply frame: DestinationMtoW, StartChar, command, length of
 * the whole frame, data, checksum (LcsCommand.calculateChecksum from the command to the data),
 * EndChar. A set request (its read's command plus 0x20) stores its data and is answered as the
 * read. Direct values (command 0xA5) are keyed by 0xA5 << 8 | selector and hold the selector first.
 */
public class SimulatedLantern {

    private static final String LANTERNS_PROPERTY = "simulated.lanterns";
    private static final String LANTERNS_FILE = "simulated_lanterns.properties";
    private static final int DIRECT = 0xA5;
    private static final int SET_OFFSET = 0x20;
    private static final int CUSTOM_FLASH_CODE = 0xFFF;
    /** How long the LED test keeps the LEDs lit; the app reads their current 30 s into it. */
    private static final long LED_TEST_MILLIS = 60000;

    private static String loadedFrom;
    private static List<SimulatedLantern> lanterns;

    private final Properties properties;
    private final String prefix;
    private final Map<Integer, byte[]> values = new HashMap<Integer, byte[]>();
    /** Request bytes received so far that do not yet make a whole frame. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    /** On and off times (10 ms units, two bytes each) of the custom flash code 0xFFF. */
    private byte[] customFlash;
    private long ledTestEnds;
    /** Out of radio reach: the link is not yet seen as lost, but nothing written reaches the lantern. */
    private boolean outOfReach;

    /**
     * The simulated lanterns in range, from simulated_lanterns.properties on the class path, or
     * from the file named by system property "simulated.lanterns" when set. They keep their state
     * until that property names another file.
     */
    public static List<SimulatedLantern> all() {
        String path = System.getProperty(LANTERNS_PROPERTY);
        if ( lanterns == null || !String.valueOf(path).equals(String.valueOf(loadedFrom)) ) {
            Properties properties = new Properties();
            try (InputStream in = (path != null) ? new FileInputStream(path)
                    : SimulatedLantern.class.getResourceAsStream(LANTERNS_FILE)) {
                if ( in == null )
                    throw new FileNotFoundException(LANTERNS_FILE);
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("The simulated lanterns cannot be read", e);
            }
            lanterns = new ArrayList<SimulatedLantern>();
            for ( int n = 1; properties.getProperty("lantern" + n + ".address") != null; n++ )
                lanterns.add(new SimulatedLantern(properties, "lantern" + n + "."));
            loadedFrom = path;
        }
        return lanterns;
    }

    /** The lantern with this address, or null if none is in range. */
    public static SimulatedLantern find(String address) {
        for ( SimulatedLantern lantern : all() )
            if ( lantern.getAddress().equalsIgnoreCase(address) )
                return lantern;
        return null;
    }

    private SimulatedLantern(Properties properties, String prefix) {
        this.properties = properties;
        this.prefix = prefix;
        load();
    }

    /** A BLE MAC like "00:1E:C0:00:00:01". */
    public String getAddress() {
        return get("address");
    }

    /** The name the lantern's radio advertises. */
    public String getName() {
        return get("advertisedName");
    }

    /** Takes the lantern out of radio reach, or brings it back. */
    public void setOutOfReach(boolean outOfReach) {
        this.outOfReach = outOfReach;
    }

    /**
     * Bytes the app wrote to the serial link; returns the reply bytes for every complete request
     * frame received so far, or null when the lantern is out of reach. Requests may arrive split
     * or joined; bytes that cannot start a frame, and frames with a wrong checksum, are dropped.
     */
    public byte[] receive(byte[] data) {
        if ( outOfReach )
            return null;
        pending.write(data, 0, data.length);
        byte[] in = pending.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int start = 0;
        while ( in.length - start >= 4 ) {
            int length = in[start + 3] & 0xFF;
            if ( in[start] != LcsDestinationChar.DestinationWtoM.getValue()
                    || in[start + 1] != LcsSpecialChar.StartChar.getValue() || length < 6 )
                start++;
            else if ( in.length - start < length )
                break;
            else {
                byte[] frame = Arrays.copyOfRange(in, start, start + length);
                start += length;
                if ( frame[length - 1] == LcsSpecialChar.EndChar.getValue()
                        && frame[length - 2] == LcsCommand.calculateChecksum(frame, 2, length - 4) )
                    answer(frame, out);
            }
        }
        pending.reset();
        pending.write(in, start, in.length - start);
        return out.toByteArray();
    }

    private void answer(byte[] frame, ByteArrayOutputStream out) {
        int command = frame[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(frame, 4, frame.length - 2);
        int key = command;
        switch ( command ) {
            case 0xC0:  // factory reset: the lantern restarts with its starting values, no reply
                load();
                return;
            case 0x92:  // LED test (service mode): the LEDs are lit for a while; echoes the mode
                ledTestEnds = SystemClock.uptimeMillis() + LED_TEST_MILLIS;
                reply(out, command, data);
                return;
            case 0x9A:  // identify: the lantern flashes and says so
                reply(out, command, data);
                return;
            case 0xC5:  // set a direct value; selector 0x27 resets the radio, which gives no reply
                if ( data[0] == 0x27 )
                    return;
                key = DIRECT << 8 | data[0] & 0xFF;
                values.put(key, data);
                break;
            case 0xC8:  // set flash code: one byte of it comes on the wire
                key = 0xA8;
                values.put(key, bytes(0, data[0]));
                break;
            case 0xCD:  // custom flash code: a count byte, then the on and off times
                customFlash = Arrays.copyOfRange(data, 1, data.length);
                key = 0xA8;
                values.put(key, bytes(CUSTOM_FLASH_CODE >> 8, CUSTOM_FLASH_CODE));
                break;
            case 0xC2:  // name
            case 0xC7:  // operation mode
            case 0xC9:  // intensity
            case 0xCC:  // sync offset
            case 0xD4:  // hibernation
            case 0xD7:  // GPS mode
                key = command - SET_OFFSET;
                values.put(key, data);
                break;
            case DIRECT:
                key = DIRECT << 8 | data[0] & 0xFF;
                break;
        }
        byte[] value = read(key);
        if ( value != null ) {
            reply(out, key > 0xFF ? DIRECT : key, value);
            // The lantern's status report goes out once a read cycle, which starts with the product.
            if ( key == (DIRECT << 8 | 0x0E) )
                autoreport(out);
        }
    }

    /** The reply data of a read; the current, power mode and flash times follow the lantern's state. */
    private byte[] read(int key) {
        boolean ledTest = SystemClock.uptimeMillis() < ledTestEnds;
        switch ( key ) {
            case DIRECT << 8 | 0x1A:    // current sensor, and the one for 'LED' sources
            case DIRECT << 8 | 0x1B:
                int current = Integer.parseInt(get(ledTest ? "ledCurrent" : "loadCurrent"));
                return bytes(key, 0, 0, 0, 0, current >> 8, current);
            case 0xBA:                  // power mode: running the LED test (0x04) or normal (0x01)
                return cat(bytes(ledTest ? 0x04 : 0x01), shorts(get("powerReadings")));
            case DIRECT << 8 | 0x03:    // the flash code's on and off times
                return cat(bytes(0x03), flashTimes());
        }
        return values.get(key);
    }

    private byte[] flashTimes() {
        byte[] code = values.get(0xA8);
        int flashCode = (code[0] & 0xFF) << 8 | code[1] & 0xFF;
        if ( flashCode == CUSTOM_FLASH_CODE )
            return customFlash;
        ByteArrayOutputStream times = new ByteArrayOutputStream();
        LanternFlashCharacteristic characteristic = LanternFlashCharacteristic.getCharacteristic(flashCode);
        if ( characteristic != null )
            for ( FlashDefinition phase : characteristic.getFlashSequence() ) {
                // 50 ms units in the app, 10 ms units on the wire
                int on = phase.getOnTime50msUnits() * 5;
                int off = phase.getOffTime50msUnits() * 5;
                times.write(on >> 8);
                times.write(on);
                times.write(off >> 8);
                times.write(off);
            }
        return times.toByteArray();
    }

    /**
     * "[type,id,colour,flash code,intensity,mode,status flags,voltage,latitude,longitude]*" and the
     * low byte of the text's sum in hex, as LcsAutoreport reads it.
     */
    private void autoreport(ByteArrayOutputStream out) {
        byte[] code = values.get(0xA8);
        byte[] battery = values.get(DIRECT << 8 | 0x10);
        int adc = (battery[7] & 0xFF) << 8 | battery[8] & 0xFF;
        String text = String.format(Locale.UK, "%s,%s,%02X,%03X,%d%%,%d,%s,%.2fV,%s,%s",
                new String(values.get(0xA0), StandardCharsets.ISO_8859_1),
                new String(values.get(DIRECT << 8 | 0x33), 1, 16, StandardCharsets.ISO_8859_1).trim(),
                values.get(DIRECT << 8 | 0x04)[1],
                (code[0] & 0xFF) << 8 | code[1] & 0xFF,
                LanternIntensity.fromByte(values.get(0xA9)[0]).getIntensity() * 100 / 32,
                values.get(0xA7)[0] & 0xFF,
                get("statusFlags"),
                BatteryLevel.getBatteryReading(adc).getVoltage().getVoltage(),
                degreesMinutes(Double.parseDouble(get("latitude")), 2, 'N', 'S'),
                degreesMinutes(Double.parseDouble(get("longitude")), 3, 'E', 'W'));
        byte[] report = text.getBytes(StandardCharsets.ISO_8859_1);
        int sum = 0;
        for ( byte b : report )
            sum += b & 0xFF;
        byte[] framed = String.format(Locale.UK, "[%s]*%02X", text, sum & 0xFF).getBytes(StandardCharsets.ISO_8859_1);
        out.write(framed, 0, framed.length);
    }

    /** Degrees (two or three digits), minutes and the hemisphere, e.g. "3748.816S". */
    private static String degreesMinutes(double value, int degreeDigits, char positive, char negative) {
        double magnitude = Math.abs(value);
        int degrees = (int) magnitude;
        return String.format(Locale.UK, "%0" + degreeDigits + "d%06.3f%c", degrees,
                (magnitude - degrees) * 60, value < 0 ? negative : positive);
    }

    private static void reply(ByteArrayOutputStream out, int command, byte[] data) {
        byte[] frame = new byte[data.length + 6];
        frame[0] = LcsDestinationChar.DestinationMtoW.getValue();
        frame[1] = LcsSpecialChar.StartChar.getValue();
        frame[2] = (byte) command;
        frame[3] = (byte) frame.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 2] = LcsCommand.calculateChecksum(frame, 2, frame.length - 4);
        frame[frame.length - 1] = LcsSpecialChar.EndChar.getValue();
        out.write(frame, 0, frame.length);
    }

    /** The starting values, from the properties. */
    private void load() {
        values.clear();
        customFlash = new byte[0];
        ledTestEnds = 0;
        values.put(0xA0, get("hardware").getBytes(StandardCharsets.ISO_8859_1));
        values.put(0xA1, get("version").getBytes(StandardCharsets.ISO_8859_1));
        values.put(0xA2, get("name").getBytes(StandardCharsets.ISO_8859_1));
        values.put(0xA6, new byte[0]);  // feature list: nothing in it that the app reads
        values.put(0xAA, new byte[0]);  // LED bank: nothing in it that the app reads
        values.put(0xA7, bytes(LanternOperationMode.valueOf(get("opMode")).getValue()));
        int flashCode = Integer.parseInt(get("flashCode"), 16);
        values.put(0xA8, bytes(flashCode >> 8, flashCode));
        String intensity = get("intensity");
        values.put(0xA9, bytes(Character.isDigit(intensity.charAt(0)) ? Integer.parseInt(intensity)
                : LanternIntensity.PredefinedIntensity.valueOf(intensity).getValue()));
        values.put(0xAC, shorts(get("syncOffset")));
        String[] hibernation = get("hibernation").split(",");
        values.put(0xB4, bytes(Integer.parseInt(hibernation[0].trim()), Integer.parseInt(hibernation[1].trim()),
                Integer.parseInt(hibernation[2].trim()), Integer.parseInt(hibernation[3].trim()),
                Boolean.parseBoolean(hibernation[4].trim()) ? 0x80 : 0));
        values.put(0xB7, bytes(LanternGpsMode.valueOf(get("gpsMode")).getCode()));

        int peak = Integer.parseInt(get("peakCandela"));
        peak = (peak <= 0x7FFF) ? peak : (peak >> 5 <= 0x3FFF) ? 0x8000 | peak >> 5 : 0xC000 | peak >> 10;
        direct(0x04, bytes(LanternColour.valueOf(get("colour")).getValue(), peak >> 8, peak));
        direct(0x0E, bytes(ProductType.valueOf(get("product")).getValue()));
        int adc = Integer.parseInt(get("batteryAdc"));
        direct(0x10, bytes(0, 0, 0, 0, 0, 0, adc >> 8, adc));
        int pv = Integer.parseInt(get("pvCurrent"));
        direct(0x1D, bytes(0, 0, 0, 0, pv >> 8, pv));
        direct(0x1F, shorts(get("batteryDays")));
        direct(0x4F, shorts(get("currentDays")));
        String pin = get("pin");
        direct(0x25, pin.isEmpty() ? BleAuthentication.getDefaultPassword().getEncryptedPassword()
                : BleAuthentication.EncryptedPassword.fromUnencryptedString(pin).getEncryptedPassword());
        String[] serial = get("boardSerial").split(":");
        byte[] board = new byte[serial.length];
        for ( int i = 0; i < serial.length; i++ )
            board[i] = (byte) Integer.parseInt(serial[i], 16);
        direct(0x30, board);
        // Year in 12 bits, month in 4, day in 5, hour in 5, minute in 6
        String[] made = get("manufactured").split("[- :]");
        int year = Integer.parseInt(made[0]), month = Integer.parseInt(made[1]), day = Integer.parseInt(made[2]);
        int hour = Integer.parseInt(made[3]), minute = Integer.parseInt(made[4]);
        direct(0x31, bytes(year >> 4, (year & 0x0F) << 4 | month, day << 3 | hour >> 2, (hour & 0x03) << 6 | minute));
        direct(0x33, Arrays.copyOf(get("lanternSerial").getBytes(StandardCharsets.ISO_8859_1), 16));
        direct(0x34, bytes(Integer.parseInt(get("maximumPwm"))));
        direct(0x35, date(get("batteryChanged")));
        direct(0x36, date(get("lastService")));
    }

    private void direct(int selector, byte[] value) {
        values.put(DIRECT << 8 | selector, cat(bytes(selector), value));
    }

    private String get(String key) {
        return properties.getProperty(prefix + key).trim();
    }

    /** "2020-05-01" as the year (two bytes), month and day. */
    private static byte[] date(String date) {
        String[] parts = date.split("-");
        int year = Integer.parseInt(parts[0]);
        return bytes(year >> 8, year, Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    /** Numbers separated by ',' or ':', two bytes each, high byte first. */
    private static byte[] shorts(String list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for ( String number : list.split("[,:]") ) {
            int value = Integer.parseInt(number.trim());
            out.write(value >> 8);
            out.write(value);
        }
        return out.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for ( int i = 0; i < values.length; i++ )
            result[i] = (byte) values[i];
        return result;
    }

    private static byte[] cat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
