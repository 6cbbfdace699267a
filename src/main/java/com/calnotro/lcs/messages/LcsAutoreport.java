/*
 * Parses the comma-separated text autoreport that a lantern sends into a value object. The report
 * is framed as an optional $, then [fields], then * and a two-digit hex checksum. fromBytes finds
 * the first bracketed span in raw serial bytes and verifies its checksum. It then hands the text,
 * up to and including the checksum, to fromString, which splits the fields and fills a private
 * instance. The nested StatusFlags parses the hex status field into a bitset and turns it into
 * display text, a data state or a battery state. Fields that a parse leaves unset keep the private
 * constructor's defaults, so geolocation stays null when fewer than ten fields arrive.
 */
package com.calnotro.lcs.messages;

import android.content.Context;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.state.DataValue;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.LanternVoltage;
import com.calnotro.lcs.comms.LcsCommandParseException;

import java.io.UnsupportedEncodingException;

public class LcsAutoreport {
    private String type;
    private String id;
    private LanternColour colour;
    private LanternFlashCode flashCode;
    private LanternIntensity intensity;
    private LanternOperationMode mode;
    private StatusFlags statusFlags;
    private LanternVoltage voltage;
    private Geolocation geolocation; // May be undefined!!!!!!!!!!!
    /**
     * Holds the exact text given to fromString, which toString returns so the report can be shown
     * or logged as it was received.
     */
    private String rawString;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public LanternColour getColour() {
        return colour;
    }

    public LanternFlashCode getFlashCode() {
        return flashCode;
    }

    public LanternIntensity getIntensity() {
        return intensity;
    }

    public LanternOperationMode getMode() {
        return mode;
    }

    public LanternVoltage getVoltage() {
        return voltage;
    }

    public Geolocation getGeolocation() {
        return geolocation;
    }

    @Override
    public String toString () { return rawString; }

    /**
     * Supplies the defaults for every field a parse does not fill; only the two static factories
     * create instances.
     */
    private LcsAutoreport() {
        type = "";
        id = "";
        colour = LanternColour.NONE;
        flashCode = new LanternFlashCode(0);
        intensity = new LanternIntensity(0);
        mode = LanternOperationMode.OpModeUnknown;
        statusFlags = new StatusFlags();
        voltage = new LanternVoltage(0.0F);
        geolocation = null;
        rawString = "";
    }

    /**
     * Returns null when no '[' with a later ']' is found, so callers must treat null as "no
     * complete report yet". A bad or truncated checksum throws instead.
     */
    public static LcsAutoreport fromBytes(byte[] serialData) throws LcsCommandParseException {
        LcsAutoreport autoreport = null;

        int openBracketLoc = -1;
        int closeBracketLoc = -1;
        for (int i = 0; i < serialData.length; i++) {
            // Only the first '[' counts, and a ']' is taken only after a '[' has been seen, so
            // stray ']' bytes before the report are ignored.
            if (serialData[i] == '[' && openBracketLoc == -1) {
                openBracketLoc = i;
            }
            if (serialData[i] == ']' && closeBracketLoc == -1 && openBracketLoc != -1) {
                closeBracketLoc = i;
            }
        }

        if (openBracketLoc != -1 && closeBracketLoc != -1) {
            // We found the start and end of the autoreport string without embedded control chars
            // Now we calculate the checksum
            int checkSum = 0;
            int currByte;
            // Sums the bytes strictly between the brackets as unsigned values and keeps the low
            // eight bits. For the content "AB" that is 0x41 + 0x42 = 0x83, so the frame must end
            // "]*83"; empty brackets give 0.
            for (currByte = openBracketLoc + 1; currByte < closeBracketLoc; currByte++) {
                int signedByte = serialData[currByte];
                int unsignedByte = signedByte & 0x000000FF; // Bodgy way to get unsigned byte
                checkSum += unsignedByte;
            }
            checkSum = checkSum & 0x000000FF;

            // Now we read the checksum as a two character hex string
            if (currByte + 4 > serialData.length) throw new LcsCommandParseException("Checksum Error");
            String receivedCheckSumStr = new String(serialData,currByte+2, 2); // skip the ] and *
            byte receivedCheckSum = 0;

            try {
                // Parsed as hex and then narrowed to a byte so it matches the narrowed sum: "83"
                // gives 131, i.e. byte -125, which equals (byte) 0x83.
                Integer checksumInt = Integer.valueOf(receivedCheckSumStr, 16);
                receivedCheckSum = checksumInt.byteValue();
            } catch (final NumberFormatException numberEx) {
                throw new LcsCommandParseException("Checksum Error");
            }

            if ((byte) checkSum != receivedCheckSum) throw new LcsCommandParseException("Checksum Error");

            try {
                // ISO-8859-1 maps each byte to one char, so offsets are kept. The text starts at
                // index 0, so any bytes before '[' stay in the string passed on.
                String autoreportStr = new String(serialData, 0,
                        currByte + 4, "ISO-8859-1");
                autoreport = LcsAutoreport.fromString(autoreportStr);
            } catch (UnsupportedEncodingException encodingEx) {
                throw new LcsCommandParseException("Couldn't form text string");
            }
        }
        return (autoreport);
    }

    /**
     * Returns null unless the text contains '[', ']' and '*'; the checksum is not re-checked here.
     * Fewer than eight comma fields throws.
     */
    public static LcsAutoreport fromString(String str) throws LcsCommandParseException {
        LcsAutoreport autoreport = null;

        if (str.contains("[") && str.contains("]") && str.contains("*")) {
            String stripped = str.replaceAll("\\$", ""); // Strip out preceding $ if present
            stripped = stripped.replaceAll("\\[", ""); // Strip out preceding [
            stripped = stripped.replaceAll("]", ""); // Strip out ]
            // Keeps only the text before the first '*' and then splits it on commas. String.split
            // drops trailing empty fields, so empty values at the end count against the
            // eight-field minimum.
            String [] autoReportParams = stripped.split("\\*"); // Strips out the parts after the star
            autoReportParams = autoReportParams[0].split(",");
            if (autoReportParams.length < 8) throw new LcsCommandParseException("Autoreport format error");

            autoreport = new LcsAutoreport();
            // Fields are taken in a fixed order: type, id, colour, flash code, intensity, mode,
            // status flags and voltage.
            autoreport.type = autoReportParams[0];
            autoreport.id = autoReportParams[1];
            autoreport.colour = LanternColour.fromString(autoReportParams[2]);
            autoreport.flashCode = LanternFlashCode.fromString(autoReportParams[3]);
            autoreport.intensity = LanternIntensity.fromString(autoReportParams[4]);
            // Only the first character of the mode field is parsed, as a decimal number; for
            // example "3x" gives 3.
            autoreport.mode = LanternOperationMode.fromByte(Byte.valueOf(autoReportParams[5].substring(0,1))); // Bodgy
            autoreport.statusFlags = new StatusFlags(autoReportParams[6]);
            autoreport.voltage = LanternVoltage.fromString(autoReportParams[7]);
            // Latitude and longitude are optional fields 8 and 9; with only nine fields the
            // location stays null.
            if (autoReportParams.length >= 10) {
                autoreport.geolocation = Geolocation.convertToLocation(autoReportParams[8], autoReportParams[9]);
            }
            autoreport.rawString = str;
        }

        return autoreport;
    }

    /**
     * Holds the status field both as the text received, which toHex returns, and as the parsed
     * bitset that every decoder reads.
     */
    public static class StatusFlags {
        private String flagString;
        private int flagBitset;

        private StatusFlags(final String flagString) {
            this.flagString = flagString;
            // Parsed as hexadecimal, so "02101" becomes 0x2101.
            this.flagBitset = Integer.valueOf(flagString, 16);
        }

        /**
         * Sets no flags, so the battery reads OK and getState gives good until a report is parsed.
         */
        public StatusFlags() {
            this.flagString = "00000";
            this.flagBitset = 0;
        }

        public StatusFlags fromString(final String statusFlags) {
            return new StatusFlags(statusFlags);
        }

        public String toHex() {
            return flagString;
        }

        /**
         * Builds a summary separated by "; ". The battery label always comes first, then one entry
         * per set fault or light flag, then a GPS part only if a GPS bit is set. For 0x2102 that
         * is battery low, then dark, then the GPS label with valid.
         */
        public String toString(final Context context) {
            class StatusFlagString {
                private int flag;
                public String text;

                StatusFlagString (final int flag, final String text) {
                    this.flag = flag;
                    this.text = text;
                }
            }

            // The 0x0030 mask covers two bits, so either one adds the hot text, and it is added
            // only once.
            final StatusFlagString [] statusStrings = new StatusFlagString[] {
                    new StatusFlagString(0x0030, context.getString(R.string.status_flags_temp_hot)),
                    new StatusFlagString(0x0080, context.getString(R.string.status_flags_led_failure)),
                    new StatusFlagString(0x0100, context.getString(R.string.status_flags_dark)),
                    new StatusFlagString(0x0200, context.getString(R.string.status_flags_twilight)),
                    new StatusFlagString(0x0400, context.getString(R.string.status_flags_day)),
                    new StatusFlagString(0x0800, context.getString(R.string.status_flags_lsensor_failure)),
                    new StatusFlagString(0x80000, context.getString(R.string.status_flags_rtable_failure)),
            };

            final String [] batteryStateStrings = new String[] {
                    context.getString(R.string.status_battery_ok),
                    context.getString(R.string.status_battery_flat),
                    context.getString(R.string.status_battery_low),
                    context.getString(R.string.status_battery_flat) // 0x0001 + 0x0002 both on is same as flat
            };

            String state = "";
            // The low two bits index the battery table directly: 0 is OK, 1 is flat, 2 is low.
            int batteryState  = flagBitset & (0x0001 + 0x0002);

            state += (context.getString(R.string.status_battery_label) + " "
                    + batteryStateStrings[batteryState] );

            // Each set bit in the table adds its text in table order, however many are set.
            for (final StatusFlagString status : statusStrings) {
                if ((flagBitset & status.flag) != 0) {
                    state += ("; " + status.text);
                }
            }

            final StatusFlagString [] gpsFlags = new StatusFlagString[] {
                    new StatusFlagString(0x1000, context.getString(R.string.status_gps_power)),
                    new StatusFlagString(0x2000, context.getString(R.string.status_gps_valid)),
                    new StatusFlagString(0x4000, context.getString(R.string.status_gps_sync)),
                    new StatusFlagString(0x8000, context.getString(R.string.status_gps_offstation)),
            };

            String gpsStatus = "";
            // Puts ", " between GPS entries but not before the first one.
            boolean printSeparator = false;

            for (final StatusFlagString gpsFlag : gpsFlags) {
                if ((flagBitset & gpsFlag.flag) != 0) {
                    if (printSeparator)
                        gpsStatus += ", ";
                    else
                        printSeparator = true;
                    gpsStatus += (gpsFlag.text);
                }
            }

            if (!gpsStatus.isEmpty()) {
                state += ("; " + context.getString(R.string.status_gps_label) + " " + gpsStatus);
            }

            return state;
        }

        /**
         * The checks run from least to most severe, so an error bit overrides a warning. For
         * example, 0x8001 gives error, while 0x8000 alone gives warning.
         */
        public DataValue.DataState getState() {
            DataValue.DataState result = DataValue.DataState.DataStateGood;

            // Battery low or off station
            if ((flagBitset & (0x0002 | 0x8000)) != 0)
                result = DataValue.DataState.DataStateWarning;
            // Flat battery, overheating and faults
            if ((flagBitset & (0x0001 | 0x0008 | 0x0030 | 0x0080 | 0x0800 | 0x80000)) != 0)
                result = DataValue.DataState.DataStateError;

            return result;
        }

        /**
         * Bit 0x0001 is tested first, so with both battery bits set the result is flat, which
         * matches the text table.
         */
        public BatteryState getBatteryState() {
            BatteryState result = BatteryState.BatteryOk;
            int batteryStatus = (flagBitset & (0x0001|0x0002));

            if ((batteryStatus & 0x0001) != 0)
                result = BatteryState.BatteryFlat;
            else if ((batteryStatus & 0x0002) != 0)
                result = BatteryState.BatteryLow;


            return result;
        }
    }

    public enum BatteryState {
        BatteryOk,
        BatteryLow,
        BatteryFlat,
    }

    public StatusFlags getStatusFlags() {
        return statusFlags;
    }
}
