/*
 * Parses a binary LCS response frame and exposes typed readers for its payload. fromBytes checks
 * the command type, the destination, the length byte, the end character and an additive checksum,
 * then keeps the whole array. Each getter decodes fixed offsets only when the command type matches
 * what it expects; for direct reads, it also needs the sub-type byte at offset 4 to match. Frames
 * put the destination at 0, the command type at 2, the total frame length at 3 and the payload
 * from 4, with the checksum second to last and the end character last. On a mismatch most getters
 * return null, while some return an empty or default object, or zero.
 */
package com.calnotro.lcs.messages;

import com.calnotro.lantern.types.BatteryDailyReport;
import com.calnotro.lantern.types.BoardSerialNumber;
import com.calnotro.lantern.types.CSensorDailyReport;
import com.calnotro.lantern.types.FlashDefinition;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternCurrentReading;
import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternGpsMode;
import com.calnotro.lantern.types.LanternHibernation;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternManufactureDate;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.LanternPowerMode;
import com.calnotro.lantern.types.LanternSyncOffset;
import com.calnotro.lantern.types.MaximumPermittedIntensity;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lantern.types.ServiceDate;
import com.calnotro.lcs.comms.LcsCommandParseException;
import com.calnotro.lcs.types.LcsCommandType;
import com.calnotro.lcs.types.LcsDestinationChar;
import com.calnotro.lcs.types.LcsSpecialChar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LcsCommand {

    private static final int RedirectionLocation = 0;
    private static final int CommandTypeLocation = 2;
    private static final int LengthLocation = 3;

    private LcsDestinationChar destinationChar;
    private LcsCommandType commandType;
    private int payloadLength;
    /**
     * The array passed in is stored as is, and every getter indexes into it by absolute offset.
     */
    private byte [] rawData;

    private LcsCommand() {
        this.destinationChar = null;
        this.commandType = null;
        this.rawData = null;
    }

    /**
     * Adds the bytes as signed values; truncating to a byte leaves the same low eight bits an
     * unsigned sum would. For example, 0x80 + 0x81 gives 0x01 either way.
     */
    public static byte calculateChecksum(final byte[] rawData, final int startByte, final int length) {
        int responseCheckSum = 0;
        // Add fields up to checksum place
        for (int byteDex = startByte; byteDex < startByte + length; ++byteDex)
            responseCheckSum += rawData[byteDex];

        // Calculate checksum
        return (byte)responseCheckSum;
    }

    public static LcsCommand fromBytes(byte [] rawData) throws LcsCommandParseException {

        // At least four bytes are needed to reach the length byte at offset 3.
        if (rawData == null || rawData.length <= LcsCommand.LengthLocation)
            throw new LcsCommandParseException("Incorrect Payload Length");

        LcsCommand result = new LcsCommand();

        // The command type is checked before the destination, so a frame with both wrong reports
        // the command type.
        result.commandType = LcsCommandType.fromByte(rawData[LcsCommand.CommandTypeLocation]);
        if (result.commandType == LcsCommandType.UnknownCommand)
            throw new LcsCommandParseException("Unknown Command Type");

        result.destinationChar = LcsDestinationChar.fromByte(rawData[LcsCommand.RedirectionLocation]);
        if (result.destinationChar == LcsDestinationChar.UnknownDestination)
            throw new LcsCommandParseException("Unknown Destination Character");

        // The length is read as a signed byte, so 0x80 or more becomes negative and fails the
        // minimum check. The minimum of 6 covers the four header bytes, the checksum and the end
        // char. Bytes after the end char are allowed.
        result.payloadLength = rawData[LcsCommand.LengthLocation];
        // Header, checksum and end char must all fit within the received data
        if (result.payloadLength < LcsCommand.LengthLocation + 3 || result.payloadLength > rawData.length)
            throw new LcsCommandParseException("Incorrect Payload Length");
        if (rawData[result.payloadLength-1] !=  LcsSpecialChar.EndChar.getValue())
            throw new LcsCommandParseException("Incorrect Payload Length");

        result.rawData = rawData;

        // For a 7-byte frame the checksum sits at index 5 and covers indices 2 to 4: command type,
        // length and one payload byte. The destination byte is not included.
        final int checkSumDataLength = result.payloadLength - 2;
        final int checkSumCalcStartByte = 2;
        final int checkSumCalcLength = checkSumDataLength - 2; // Bytes from the command type up to the checksum
        final byte calculatedChecksum = calculateChecksum(rawData, checkSumCalcStartByte, checkSumCalcLength);
        if (calculatedChecksum != result.rawData[checkSumDataLength]) {
            throw new LcsCommandParseException("Checksum Error");
        }

        return result;
    }

    public LcsCommandType getCommandType() { return commandType; }

    public String getStringPayload() {
        String result = null;

        // These text replies run from offset 4 up to the checksum, so a 10-byte frame gives four
        // characters.
        if (commandType == LcsCommandType.ReadLanternType ||
                commandType == LcsCommandType.ReadLanternVersion ||
                commandType == LcsCommandType.ReadLanternName)
        {
            final int payloadAddressField = 4;
            int startPos = payloadAddressField;
            int length = payloadLength - startPos - 2; // -2 for end char and checksum
            // Bytes are signed, so values from 0x80 up appear negative and are caught by the < ' '
            // test along with control characters.
            if (rawData[startPos] > 127 || rawData[startPos] < ' ') {
                // Exclude initial weird char if found
                startPos++;
                length--;
            }

            // An empty text payload yields null rather than an empty string.
            if (length >= 1)
            {
                // Decoded with the platform default charset.
                result = new String(rawData, startPos, length);
            }
        } else if (commandType == LcsCommandType.ReadDirectValue) {
            if (this.getDirectDataType() == LcsCommandType.DirectLanternSerialNumber) {
                // Serial number text starts after the sub-type byte. It is read up to 16 bytes or
                // to the first zero byte, so "AB12" followed by 0 gives "AB12". payloadLength does
                // not bound this read.
                final int payloadAddressFieldSN = 5;
                final int maximumSnLength = 21 - payloadAddressFieldSN;

                int messageSsnLength = 0;
                while (messageSsnLength < maximumSnLength) {
                    if (rawData[payloadAddressFieldSN + messageSsnLength] == 0)
                        break;
                    messageSsnLength += 1;
                }

                result = new String(rawData, payloadAddressFieldSN, messageSsnLength);

            }
        }

        return result;
    }

    /**
     * Decoding starts at offset 4 and is left to LanternFlashCode.fromShort.
     */
    public LanternFlashCode getFlashcode() {
        final int payloadFieldAddr = 4;
        LanternFlashCode result = null;

        if (commandType == LcsCommandType.ReadFlashCode) {
            result = LanternFlashCode.fromShort(this.rawData, payloadFieldAddr);
        }

        return result;
    }

    public LanternIntensity getIntensity() {
        LanternIntensity result = null;

        if (commandType == LcsCommandType.ReadIntensity) {
            final int payloadFieldAddr = 4;

            // The frame length picks the format: 8 means two payload bytes and 7 means one. Any
            // other length returns null.
            if (payloadLength == 8) {
                // Average
                result = LanternIntensity.fromShort(this.rawData, payloadFieldAddr);
            } else if (payloadLength == 7) {
                // Immediate
                result = LanternIntensity.fromByte(this.rawData[payloadFieldAddr]);
            }
        }

        return result;
    }

    public LanternOperationMode getOperationMode() {
        LanternOperationMode result = null;

        if (commandType == LcsCommandType.ReadOpMode) {
            final int payloadAddressField = 4;
            result = LanternOperationMode.fromByte(rawData[payloadAddressField]);
        }

        return result;
    }

    public LanternSyncOffset getSyncOffset() {
        LanternSyncOffset result = null;

        if (commandType == LcsCommandType.ReadSyncOffset) {
            final int payloadAddressField = 4;
            // Big-endian signed 16-bit value, so 0xFF 0xFE gives -2.
            final short anOffset = (short)((rawData[payloadAddressField] & 0x000000FF) << 8 |
                    (rawData[payloadAddressField+1] & 0x000000FF));

            result = LanternSyncOffset.fromShort(anOffset);
        }

        return result;
    }

    public LanternPowerMode getPowerMode() {
        // Returned even when the command type does not match, carrying whatever defaults
        // LanternPowerMode has.
        LanternPowerMode result = new LanternPowerMode();

        if (commandType == LcsCommandType.ReadPowerMode) {
            // Power mode response field offsets
            final int ModeField = 4;
            final int LoadHourField = ModeField + 1;
            final int LoadDayField = LoadHourField + 2;
            final int ChargeHourField = LoadDayField + 2;
            final int ChargeDayField = ChargeHourField + 2;

            int regValue;

            // Raw data fields
            regValue = (rawData[LoadHourField] & 0x000000FF) << 8 |
                    (rawData[LoadHourField +1] & 0x000000FF);
            result.setCurrentDrawHour(regValue);

            regValue = (rawData[LoadDayField] & 0x000000FF) << 8 |
                    (rawData[LoadDayField+1] & 0x000000FF);
            result.setCurrentDrawDay(regValue);

            // Charge fields are read only when the frame can hold them: 4 header bytes + 9 payload
            // bytes + 2 = 15.
            if (payloadLength >= 15) {
                regValue = (rawData[ChargeHourField] & 0x000000FF) << 8 |
                        (rawData[ChargeHourField + 1] & 0x000000FF);
                result.setSolarChargeHour(regValue);

                regValue = (rawData[ChargeDayField] & 0x000000FF) << 8 |
                        (rawData[ChargeDayField+1] & 0x000000FF);
                result.setSolarChargeDay(regValue);
            }

            byte powerMode = rawData[ModeField];
            result.setPowerMode(LanternPowerMode.PowerMode.fromByte(powerMode));
        }

        return result;
    }

    public LanternGpsMode getGpsMode() {
        LanternGpsMode result = null;

        if (commandType == LcsCommandType.ReadGpsMode) {
            final int payloadAddressField = 4;
            result = LanternGpsMode.fromByte(rawData[payloadAddressField]);
        }
        return result;
    }

    /**
     * Direct reads carry a sub-type byte at offset 4, so their data starts at 5. Every other
     * command yields UnknownCommand, which makes the direct getters below fall through to their
     * defaults.
     */
    public LcsCommandType getDirectDataType() {
        LcsCommandType result = LcsCommandType.UnknownCommand;

        if (this.getCommandType() == LcsCommandType.ReadDirectValue) {
            final int responseTypeField = 4;
            result = LcsCommandType.fromByte(rawData[responseTypeField]);
        }

        return result;
    }

    public LanternCurrentReading getCurrentDraw() {
        LanternCurrentReading result = new LanternCurrentReading();

        if (this.getDirectDataType() == LcsCommandType.DirectCurrentSensor) {
            // Bytes 9-10 are read big-endian and unsigned, so 0x01 0x2C gives 300.
            final int currentReadingField = 9;
            final int currentDraw = (rawData[currentReadingField] & 0x000000FF) << 8 |
                    (rawData[currentReadingField+1] & 0x000000FF);
            result.setCurrentReading10mA(currentDraw);
        }

        return result;
    }

    /**
     * Uses the same layout as getCurrentDraw, for the PV sub-type.
     */
    public LanternCurrentReading getPVCurrent() {
        LanternCurrentReading result = new LanternCurrentReading();

        if (this.getDirectDataType() == LcsCommandType.DirectPVCurrentSensor) {
            final int currentReadingField = 9;
            final int currentDraw = (rawData[currentReadingField] & 0x000000FF) << 8 |
                    (rawData[currentReadingField+1] & 0x000000FF);
            result.setCurrentReading10mA(currentDraw);
        }

        return result;
    }

    /**
     * Big-endian and signed: 0x80 0x00 gives -32768, and callers that store it in an int keep the
     * negative value.
     */
    public short extractShort(int atLocation) {
        return (short)((rawData[atLocation] & 0x000000FF) << 8 |
                (rawData[atLocation+1] & 0x000000FF));
    }

    public int getBatterySensorADC()
    {
        int result = 0;

        if (this.getDirectDataType() == LcsCommandType.DirectBatterySensor) {
            // Only a 15-byte frame carries the ADC field at 11-12; other lengths give 0.
            if (payloadLength == 15) {
                // Full response

                final int batterySensorADCField = 11;
                result = extractShort(batterySensorADCField);
            }
        }

        return result;
    }

    public BatteryDailyReport getBatteryDailyReport() {
        BatteryDailyReport result = new BatteryDailyReport();

        if (this.getDirectDataType() == LcsCommandType.DirectBatterySensorDailyReport) {
            final int reportStartOffset = 5;
            // Records are four bytes each: minimum then maximum, as two big-endian shorts,
            // starting at 5. A record is read only if it starts at or before length - 6, leaving
            // room for the checksum and end char. For a 15-byte frame records start at 5 and 9,
            // and 13 stops the loop.
            if (payloadLength >= 11) {
                // I have some log entries
                final int lastRecordableLocation = payloadLength - 6;

                int recordLocation = reportStartOffset;
                while (recordLocation <= lastRecordableLocation) {
                    final short minVoltageAdc = extractShort(recordLocation);
                    recordLocation += Short.BYTES;
                    final short maxVoltageAdc = extractShort(recordLocation);
                    recordLocation += Short.BYTES;

                    result.add(minVoltageAdc, maxVoltageAdc);
                }
            }
        }

        return result;
    }

    public CSensorDailyReport getCSensorDailyReport() {
        CSensorDailyReport result = new CSensorDailyReport();

        if (this.getDirectDataType() == LcsCommandType.DirectCurrentSensorDailyReport) {
            final int reportStartOffset = 5;
            // Walks the same four-byte records as the battery report, with load first and then
            // charge in each record.
            if (payloadLength >= 11) {
                // I have some log entries
                final int lastRecordableLocation = payloadLength - 6;

                int recordLocation = reportStartOffset;
                while (recordLocation <= lastRecordableLocation) {
                    final short load10mAh = extractShort(recordLocation);
                    recordLocation += Short.BYTES;
                    final short charge10mAh = extractShort(recordLocation);
                    recordLocation += Short.BYTES;

                    result.add(load10mAh, charge10mAh);
                }
            }
        }

        return result;
    }

    public short getYesterdayMaxBatterySensorADC() {
        short result = 0;

        if (this.getDirectDataType() == LcsCommandType.DirectBatterySensorDailyReport) {
            // Only a 12-byte frame gives this value, read from bytes 8-9; other lengths give 0.
            if (payloadLength == 12) {
                // I have yesterday's reading
                final int yesterdayADCOffset = 8;
                result = extractShort(yesterdayADCOffset);
            }
        }

        return result;
    }

    public LanternManufactureDate getManufactureDate() {
        LanternManufactureDate result = null;
        if (this.getDirectDataType() == LcsCommandType.DirectLanternManufactureDate) {
            final int startField = 5;
            final int endField = 9;

            // copyOfRange excludes the end index, so this takes the four bytes 5 to 8.
            final byte [] manuDate = Arrays.copyOfRange(rawData, startField, endField);
            result = LanternManufactureDate.fromBytes(manuDate);
        }

        return result;
    }

    public BoardSerialNumber getBoardSerialNumber() {
        BoardSerialNumber result = null;
        if (this.getDirectDataType() == LcsCommandType.DirectBoardSerialNumber) {
            final int startField = 5;
            final int endField = 13;

            // Takes the eight bytes 5 to 12.
            final byte [] number = Arrays.copyOfRange(rawData, startField, endField);
            result = BoardSerialNumber.fromBytes(number);
        }

        return result;
    }

    public LanternHibernation getHibernationData() {
        LanternHibernation result = null;

        if (this.getCommandType() == LcsCommandType.ReadHibernation) {
            // The frame length selects one of three layouts, each reading times from bytes 4-7;
            // any other length returns null.
            if (payloadLength == 11) {
                // Short version
                final int onsetHour = 4;
                final int onsetMinute = 5;
                final int offsetHour = 6;
                final int offsetMinute = 7;
                final int faultLoadDisable = 8;

                result = new LanternHibernation(rawData[onsetHour],
                        rawData[onsetMinute],
                        rawData[offsetHour],
                        rawData[offsetMinute],
                        (rawData[faultLoadDisable] & 0x00000080) != 0, // Reports current state of load
                        (rawData[faultLoadDisable] & 0x00000002) != 0); // Reports nighttime manual mode
            } else if (payloadLength == 12) {
                // Long version
                final int onsetHour = 4;
                final int onsetMinute = 5;
                final int offsetHour = 6;
                final int offsetMinute = 7;
                final int faultLoadDisable = 8;
                final int currentHibernationMode = 9;

                // In this layout the last flag is true when byte 9 is exactly 1, rather than
                // coming from bit 0x02 of byte 8.
                result = new LanternHibernation(rawData[onsetHour],
                        rawData[onsetMinute],
                        rawData[offsetHour],
                        rawData[offsetMinute],
                        (rawData[faultLoadDisable] & 0x00000080) != 0, // Reports current state of load
                        rawData[currentHibernationMode] == 0x01);
            } else if (payloadLength == 15) {
                // Extended version
                final int onsetHour = 4;
                final int onsetMinute = 5;
                final int offsetHour = 6;
                final int offsetMinute = 7;
                final int faultLoadDisable = 8;
                final int modeStatus = 9;
                final int eveningToNight = 10;
                final int nightToMorning = 11;
                final int morningToDay = 12;

                // The extended form adds a mode byte at 9 and three transition bytes at 10-12.
                result = new LanternHibernation(rawData[onsetHour],
                        rawData[onsetMinute],
                        rawData[offsetHour],
                        rawData[offsetMinute],
                        (rawData[faultLoadDisable] & 0x00000080) != 0, // Reports current state of load
                        (rawData[faultLoadDisable] & 0x00000002) != 0, // Reports nighttime manual mode
                        rawData[modeStatus],
                        rawData[eveningToNight],
                        rawData[nightToMorning],
                        rawData[morningToDay]);
            }
        }

        return result;
    }

    public LanternColour getColour() {
        LanternColour result = LanternColour.NONE;
        // The colour byte at 5 shares this sub-type with getPeakIntensity, whose value follows at
        // 6-7.
        if (this.getDirectDataType() == LcsCommandType.DirectColourPeakIntensity) {
            final int colourPomField = 5;
            final byte colour = rawData[colourPomField];
            result = LanternColour.fromByte(colour);
        }

        return result;
    }

    public LanternFlashCharacteristic getFlashCharacteristic() {
        LanternFlashCharacteristic result = null;
        if (this.getDirectDataType() == LcsCommandType.DirectFlashCharacteristic16Bit) {
            final int dataStartField = 5;
            int dataAddr = dataStartField;
            // Counts payload bytes, not values: each 16-bit time uses two bytes, so 8 bytes give
            // two on/off pairs.
            int numberOfValues = payloadLength - dataAddr - 2; // -2 accounts for checksum and end char
            List<FlashDefinition> flashList = new ArrayList<>();
            while (numberOfValues > 0) {
                int onTime = (rawData[dataAddr++] & 0x000000FF) << 8;
                onTime |= (rawData[dataAddr++] & 0x000000FF);
                // Integer division by 5 happens before conversion, so 0x01F4 (500) becomes 100 for
                // from50msUnits.
                onTime /= 5;
                numberOfValues -= 2;

                int offTime = 0x00;
                // With an odd number of times, the last on time is paired with an off time of 0.
                if (numberOfValues > 0) {
                    offTime = (rawData[dataAddr++] & 0x000000FF) << 8;
                    offTime |= (rawData[dataAddr++] & 0x000000FF);
                    offTime /= 5;
                    numberOfValues -= 2;
                }

                FlashDefinition aFlashDef = FlashDefinition.from50msUnits(onTime, offTime);
                flashList.add(aFlashDef);
            }
            result = LanternFlashCharacteristic.createCustomFlashCharacteristic(
                    flashList.toArray(new FlashDefinition[0]));
        }

        return result;
    }

    public int getPeakIntensity() {
        int result = 0;
        if (this.getDirectDataType() == LcsCommandType.DirectColourPeakIntensity) {
            final int pomFIeld = 6;

            result = (rawData[pomFIeld] & 0x000000FF) << 8 |
                    (rawData[pomFIeld+1] & 0x000000FF);
            // The top two bits choose a scale for the lower 14. Both set shifts left by 10, so
            // 0xC003 gives 3072; only 0x8000 shifts left by 5, so 0x8003 gives 96. Otherwise the
            // value is used as read.
            if ((result & 0xC000) == 0xC000) {
                result = (result & 0x3FFF) << 10;
            } else if ((result & 0x8000) != 0) {
                result = (result & 0x3FFF) << 5;
            }
        }

        return result;
    }

    public byte [] getEncryptedBluetoothPassword() {
        byte [] result = null;
        if (this.getDirectDataType() == LcsCommandType.DirectBluetoothPassword) {
            final int startField = 5;
            final int endField = 15;

            // Takes the ten bytes 5 to 14 and passes them on still encrypted.
            result = Arrays.copyOfRange(rawData, startField, endField);
        }

        return result;
    }

    public ProductType getProductType() {
        ProductType result = ProductType.PRODUCT_Unknown;
        if (this.getDirectDataType() == LcsCommandType.DirectProduct) {
            final int productTypeByteField = 5;
            result = ProductType.fromByte(rawData[productTypeByteField]);
        }
        return result;
    }

    public MaximumPermittedIntensity getMaximumPermittedIntensity() {
        // Full power is the default when the sub-type or the length does not match.
        MaximumPermittedIntensity result = MaximumPermittedIntensity.allowFullPower();

        if (this.getDirectDataType() == LcsCommandType.DirectMaximumPwmSetting) {
            // An 8-byte frame holds a one-byte limit at 5, and a 9-byte frame holds a two-byte
            // limit at 5-6.
            if (payloadLength == 8) {
                final int singleByteField = 5;
                result = MaximumPermittedIntensity.fromByte(rawData[singleByteField]);
            } else if (payloadLength == 9) {
                final int doubleByteField = 5;
                result = MaximumPermittedIntensity.fromShort(rawData, doubleByteField);
            }
        }

        return result;
    }

    public ServiceDate getBatteryChangeDate() {
        ServiceDate result = null;

        if (this.getDirectDataType() == LcsCommandType.DirectBatteryChangeDate) {
            // The year is a big-endian short at 5-6, with the month at 7 and the day at 8.
            final int yearOffset = 5;
            final int monthOffset = yearOffset + Short.BYTES;
            final int dayOffset = monthOffset + 1;

            final int year = extractShort(yearOffset);
            final byte month = rawData[monthOffset];
            final byte day = rawData[dayOffset];

            result = new ServiceDate(year, month, day);
        }

        return result;
    }

    public ServiceDate getLastServiceDate() {
        ServiceDate result = null;

        // Decodes the same year, month and day layout as getBatteryChangeDate, for the
        // last-service sub-type.
        if (this.getDirectDataType() == LcsCommandType.DirectLastServiceDate) {
            final int yearOffset = 5;
            final int monthOffset = yearOffset + Short.BYTES;
            final int dayOffset = monthOffset + 1;

            final int year = extractShort(yearOffset);
            final byte month = rawData[monthOffset];
            final byte day = rawData[dayOffset];

            result = new ServiceDate(year, month, day);
        }

        return result;
    }
}
