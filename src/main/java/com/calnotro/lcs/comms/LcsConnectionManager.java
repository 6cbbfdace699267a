package com.calnotro.lcs.comms;

import android.os.Handler;

import com.calnotro.ble.BleAuthentication;
import com.calnotro.interfaces.SerialOutput;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.DataValue;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.Geolocation;
import com.calnotro.lantern.types.LanternCurrentReading;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternGpsMode;
import com.calnotro.lantern.types.LanternHibernation;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.LanternSyncOffset;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lantern.types.ServiceDate;
import com.calnotro.lcs.messages.LcsAutoreport;
import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.lcs.types.LcsCommandType;

import java.util.List;
import java.util.Vector;

/**
 * Controls communication with LCS Lanterns over a serial connection.
 * Requests are written to a {@link SerialOutput} and responses are
 * received as {@link LcsCommand}s from a {@link LcsCommandBuilder}.<p>
 *
 * This class communicates with a {@link LanternStateImpl}, which holds
 * the value for the lantern's parameters.
 */
public class LcsConnectionManager implements LcsCommandBuilder.LcsCommandListener {

    private LanternStateImpl lanternState;
    private Handler handler;
    private SerialOutput serialOutput;
    private LcsCommandType dataRequest;
    private List<LcsCommandType> availableCommands;
    private LanternInfoRequestState lanternInfoRequestState;

    private boolean verifyingLedTest = false;
    private final static int LanternTestCurrentThreshold10mA = 10;  // Minimum current reading for the LED test to pass

    // Reads the current draw after the LED test so the test result can be verified.
    private final Runnable readPowerUsageAfterLedTest = new Runnable() {
        @Override
        public void run() {
            requestData(LcsCommandType.DirectCurrentSensor);
            verifyingLedTest = true;
        }
    };

    private Handler testModeHandler;

    private byte[] lastRequest;     // Used for timeouts.
    private int requestCount;

    private Runnable autoRefresh = new Runnable() {
        @Override
        public void run() {
            if (lanternInfoRequestState != LanternInfoRequestState.StatePaused) {
                readAllData();
            }
        }
    };

    private final Runnable timeoutReceiver= new Runnable() {
        @Override
        public void run() {

            if (lanternInfoRequestState != LanternInfoRequestState.StatePaused) {

                if (requestCount < 3) {
                    requestCount++;

                    boolean writeSuccess = serialOutput.write(lastRequest);
                    handler.postDelayed(this, 1000);

                    if (!writeSuccess) {
                        writeFailureCount++;
                    }
                } else {
                    for (LanternCommsErrorHandler errorHandler : errorHandlers) {
                        errorHandler.notifyCommsError(writeFailureCount == 3);
                    }
                }
            }
        }
    };

    private int writeFailureCount;
    private Vector<LanternCommsErrorHandler> errorHandlers;

    public interface LanternCommsErrorHandler {
        void notifyCommsError(boolean writeFailed);
    }

    public void addCommsErrorHandler(LanternCommsErrorHandler errorHandler) {
        errorHandlers.add(errorHandler);
    }

    private enum LanternInfoRequestState {
        StateIdle,
        StateRequestingSingleData,
        StateRequestingAllData,
        StateDirectWrite,
        StatePaused
    };


    /**
     * Constructor: Sets up the LcsConnectionManager to communicate with a
     * {@link LanternStateImpl}, which holds the value for the lantern's
     * parameters.
     * @param lanternState The {@link com.calnotro.lantern.state.LanternStateImpl}
     *                     that is to be controlled by this
     *                     LcsConnectionManager.
     */
    public LcsConnectionManager(LanternStateImpl lanternState) {
        this.lanternState = lanternState;
        this.serialOutput = null;
        this.lanternInfoRequestState = LanternInfoRequestState.StateIdle;
        this.handler = new Handler();
        this.testModeHandler = new Handler();

        errorHandlers = new Vector<LanternCommsErrorHandler>();
    }

    /**
     * Pairs the LcsConnectionManager to a {@link SerialOutput},
     * allowing the LcsConnectionManager to send messages to the lantern.
     * @param serialOutput The SerialOutput that is to be connected to this
     *                     LcsConnectionManager for writing to the lantern.
     */
    public void setSerialOutput(SerialOutput serialOutput) {
        this.serialOutput = serialOutput;
        this.lanternInfoRequestState = LanternInfoRequestState.StateIdle;
    }

    /**
     * Sets the list of read Commands that are requested, in order,
     * by {@link #readAllData()}.
     */
    public void setLcsReadCommands(List<LcsCommandType> commandSet) {
        availableCommands = commandSet;
    }

    /**
     * Requests all data relevant to the lantern and records it
     * in the associated {@link LanternStateImpl}.
     */
    public void readAllData() {

        handler.removeCallbacksAndMessages(null);

        dataRequest = availableCommands.get(0);
        lanternInfoRequestState = LanternInfoRequestState.StateRequestingAllData;
        sendRequest(LcsCommandGeneration.getGenerator(dataRequest).makeCommand());

        // Refresh 30 seconds from now
        handler.postDelayed(autoRefresh, 30000);
    }

    /**
     * Pauses LcsConnectionManager's communications with the serial port.
     * Temporarily disable LcsConnectionManager from using the serial port.
     * Call the resume() function to resume operation.
     */
    public void pause() {
        handler.removeCallbacks(timeoutReceiver);
        handler.removeCallbacks(autoRefresh);
        handler.removeCallbacksAndMessages(null);
        testModeHandler.removeCallbacksAndMessages(null);
        lanternInfoRequestState = LanternInfoRequestState.StatePaused;
    }

    public void resume() {
        lanternInfoRequestState = LanternInfoRequestState.StateIdle;
    }

    /**
     * Sets a new name for the lantern.
     * @param name The new name for the lantern.
     */
    public void setName(String name) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetName(name), LcsCommandType.ReadLanternName);
    }

    /**
     * Sets the serial number for the lantern.
     * @param serialNumber The new serial number for the lantern.
     */
    public void setLanternSerialNumber(String serialNumber) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetLanternSerialNumber(serialNumber),
                LcsCommandType.DirectLanternSerialNumber);
    }

    /**
     * Sets a new {@link com.calnotro.lantern.types.LanternFlashCode} for the lantern.
     * @param fc The new LanternFlashCode for the lantern.
     */
    public void setFlashCode(LanternFlashCode fc) {
        // 4095 denotes a custom flash code
        if (fc.getFlashCode() == 4095) {
            sendConfiguration(LcsCommandGeneration.makeCommandSetCustomFlashCodeA(fc.getFlashCharacteristic()),
                    LcsCommandType.ReadFlashCode);
        } else {
            sendConfiguration(LcsCommandGeneration.makeCommandSetFlashCode((short) fc.getFlashCode()),
                    LcsCommandType.ReadFlashCode);
        }
    }

    /**
     * Sets a new {@link com.calnotro.lantern.types.LanternOperationMode}
     * for the lantern.
     * @param opmode The new OperationMode for the lantern.
     */
    public void setOpMode(LanternOperationMode opmode) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetOpMode(opmode.getValue()),
                LcsCommandType.ReadOpMode);
    }

    /**
     * Sets the lantern's {@link com.calnotro.lantern.types.LanternIntensity}.
     * @param intensity The LanternIntensity to be set.
     */
    public void setIntensity(LanternIntensity intensity) {
        if (intensity.getPredefinedIntensity() != LanternIntensity.PredefinedIntensity.IntensityUnknown) {
            sendConfiguration(LcsCommandGeneration.makeCommandSetIntensity(intensity.getPredefinedIntensity().getValue()),
                    LcsCommandType.ReadIntensity);
        } else {
            sendConfiguration(LcsCommandGeneration.makeCommandSetIntensity((byte) intensity.getIntensity()),
                    LcsCommandType.ReadIntensity);
        }
    }

    /**
     * Sets the lantern's {@link com.calnotro.lantern.types.LanternSyncOffset}.
     * @param syncOffset The LanternSyncOffset to be set.
     */
    public void setSyncOffset(LanternSyncOffset syncOffset) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetSyncOffset(syncOffset),
                LcsCommandType.ReadSyncOffset);
    }

    /**
     * Sets the {@link LanternGpsMode} for the lantern to use.
     * @param gpsMode The LanternGpsMode to be set.
     */
    public void setGpsMode(LanternGpsMode gpsMode) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetGpsMode(gpsMode),
                LcsCommandType.ReadGpsMode);
    }

    /**
     * Sets the {@link ProductType} for the lantern.
     * @param productType The ProductType to be set.
     */
    public void setProductType(ProductType productType) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetProductType(productType),
                LcsCommandType.DirectProduct);
    }

    /**
     * Sets the {@link LanternHibernation} for the lantern.
     * @param hibernation The hibernation settings to be set.
     */
    public void setHibernation(LanternHibernation hibernation) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetHibernation(hibernation),
                LcsCommandType.ReadHibernation);
    }

    /**
     * Sends a new {@link BleAuthentication.EncryptedPassword} to the lantern.
     * @param password The encrypted password to be set.
     */
    public void setBluetoothPassword(BleAuthentication.EncryptedPassword password) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetBluetoothPassword(password),
                LcsCommandType.DirectBluetoothPassword);
    }

    /**
     * Identifies the lantern by requesting it to flash.
     */
    public void identifyLantern() {
        sendConfiguration(LcsCommandGeneration.makeCommandRequestIdentification(),
                LcsCommandType.RequestResponseFlash);
    }

    /**
     * Makes a request to the lantern to reset all settings to the factory defaults.
     * Does not expect a response from the lantern.
     */
    public void factoryReset() {
        sendConfiguration(LcsCommandGeneration.makeCommandRequestFactoryReset(), null);
    }

    /**
     * Sends a request for the lantern's bluetooth chip to be reset.
     * Does not expect a response from the lantern.
     */
    public void bluetoothReset() {
        sendConfiguration(LcsCommandGeneration.makeCommandRequestBluetoothReset(), null);
    }

    /**
     * Requests the lantern to start its LED test.
     */
    public void activateTestMode() {
        sendConfiguration(LcsCommandGeneration.makeCommandRequestTestLed(), LcsCommandType.RequestServiceMode);
    }

    /**
     * Sets the last-changed date of the lantern's battery to the given date.
     * @param batteryChangeDate The date the battery was changed.
     */
    public void setBatteryChangeDate(ServiceDate batteryChangeDate) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetBatteryChangeDate(batteryChangeDate),
                LcsCommandType.DirectBatteryChangeDate);
    }

    /**
     * Sets the last-serviced date of the lantern to the given date.
     * @param lastServiceDate The date the lantern was last serviced.
     */
    public void setLastServiceDate(ServiceDate lastServiceDate) {
        sendConfiguration(LcsCommandGeneration.makeCommandSetLastServiceDate(lastServiceDate),
                LcsCommandType.DirectLastServiceDate);
    }

    /**
     * Decodes Commands received from the lantern.  Will update the
     * {@link LanternStateImpl} to reflect the changes in status of
     * the lantern, based on the reports from the lantern.
     * @param lcsCommand The LcsCommand to be decoded.
     */
    @Override
    public void onLcsCommand(LcsCommand lcsCommand) {

        LcsCommandType commandType = lcsCommand.getCommandType();

        if (commandType == LcsCommandType.ReadDirectValue) {
            commandType = lcsCommand.getDirectDataType();
        }

        switch (commandType) {
            case ReadLanternType:
                lanternState.setHardwareType(lcsCommand.getStringPayload());
                break;
            case ReadLanternName:
                lanternState.setName(lcsCommand.getStringPayload());
                break;
            case ReadLanternVersion:
                lanternState.setLanternVersion(lcsCommand.getStringPayload());
                break;
            case ReadFlashCode:
                lanternState.setFlashCode(lcsCommand.getFlashcode());
                break;
            case ReadIntensity:
                lanternState.setIntensity(lcsCommand.getIntensity());
                break;
            case ReadOpMode:
                lanternState.setOpMode(lcsCommand.getOperationMode());
                break;
            case ReadSyncOffset:
                lanternState.setSyncOffset(lcsCommand.getSyncOffset());
                break;
            case ReadPowerMode:
                lanternState.setPowerMode(lcsCommand.getPowerMode());
                break;
            case ReadHibernation:
                lanternState.setHibernation(lcsCommand.getHibernationData());
                break;
            case ReadGpsMode:
                lanternState.setGpsMode(lcsCommand.getGpsMode());
                break;
            case RequestServiceMode:
                lanternState.notifyTestModeEntered();

                // Measure current draw to verify the LED test
                testModeHandler.postDelayed(readPowerUsageAfterLedTest, 30000);
                break;
            case DirectFlashCharacteristic16Bit:
                LanternFlashCode fc = lanternState.getFlashCode();
                if (fc != null && fc.getFlashCode() == 4095) {
                    lanternState.setFlashCodeCharacteristic(lcsCommand.getFlashCharacteristic());
                }
                break;
            case DirectProduct:
                lanternState.setProductType(lcsCommand.getProductType());
                break;
            case DirectColourPeakIntensity:
                lanternState.setColour(lcsCommand.getColour());
                lanternState.setPeakIntensity(lcsCommand.getPeakIntensity());
                break;
            case DirectCurrentSensor:
                LanternCurrentReading currentDraw = lcsCommand.getCurrentDraw();
                lanternState.setCurrentDraw(currentDraw);

                if (verifyingLedTest) {
                    boolean thresholdMet = currentDraw.getCurrentReading10mA()
                            >= LanternTestCurrentThreshold10mA;
                    lanternState.notifyTestModeResult(thresholdMet);
                    verifyingLedTest = false;
                }
                break;
            case DirectPVCurrentSensor:
                lanternState.setPvCurrent(lcsCommand.getPVCurrent());
                break;
            case DirectBatterySensor:
                lanternState.setBatterySensorAdc(lcsCommand.getBatterySensorADC());
                break;
            case DirectBatterySensorDailyReport:
                lanternState.setBatteryDailyReport(lcsCommand.getBatteryDailyReport());
                break;
            case DirectCurrentSensorDailyReport:
                lanternState.setCSensorDailyReport(lcsCommand.getCSensorDailyReport());
                break;
            case DirectBoardSerialNumber:
                lanternState.setBoardSerialNumber(lcsCommand.getBoardSerialNumber());
                break;
            case DirectLanternManufactureDate:
                lanternState.setManufactureDate(lcsCommand.getManufactureDate());
                break;
            case DirectBluetoothPassword:
                lanternState.setBluetoothPassword(
                        BleAuthentication.extractFromLcsResponse(lcsCommand));
                break;
            case DirectLanternSerialNumber:
                lanternState.setValue(DataField.LANTERN_SERIAL, lcsCommand.getStringPayload());
                break;
            case DirectMaximumPwmSetting:
                lanternState.setMaximumPermittedIntensity(lcsCommand.getMaximumPermittedIntensity());
                break;
            case DirectBatteryChangeDate:
                lanternState.setBatteryChangeDate(lcsCommand.getBatteryChangeDate());
                break;
            case DirectLastServiceDate:
                lanternState.setLastServiceDate(lcsCommand.getLastServiceDate());
                break;
            default:
                break;
        }

        if (lanternInfoRequestState == LanternInfoRequestState.StateRequestingAllData) {
            if (commandType == dataRequest) {

                handler.removeCallbacks(timeoutReceiver);
                LcsCommandGeneration.LcsCommandGenerator generator = null;

                if (lcsCommand.getCommandType() == LcsCommandType.ReadFeatureList) {
                    generator = LcsCommandGeneration.getGenerator(LcsCommandType.ReadLanternType);
                    dataRequest = LcsCommandType.ReadLanternType;
                } else if (availableCommands.contains(commandType)) {
                    int nextIndex = availableCommands.indexOf(commandType) + 1;

                    if (nextIndex < availableCommands.size()) {
                        dataRequest = availableCommands.get(nextIndex);
                        generator = LcsCommandGeneration.getGenerator(dataRequest);
                    }
                }

                if (generator == null) {
                    lanternInfoRequestState = LanternInfoRequestState.StateIdle;
                } else {
                    sendRequest(generator.makeCommand());
                }
            }
        } else if (lanternInfoRequestState == LanternInfoRequestState.StateRequestingSingleData) {
            if (commandType == dataRequest || dataRequest == null) {
                handler.removeCallbacksAndMessages(null);
                readAllData();
            }
        } else {
            // Special case read custom flash code 16bit.
            if (lcsCommand.getCommandType() == LcsCommandType.ReadFlashCode &&
                    lcsCommand.getFlashcode().getFlashCode() == 4095) {

                dataRequest = LcsCommandType.DirectFlashCharacteristic16Bit;
                sendRequest(LcsCommandGeneration.getGenerator(
                        LcsCommandType.DirectFlashCharacteristic16Bit).makeCommand());

            } else if (commandType == dataRequest) {
                handler.removeCallbacks(timeoutReceiver);
            }
        }
    }

    /**
     * Unpacks the state information from the {@link LcsAutoreport}'s fields
     * and records the state in the associated {@link LanternStateImpl}
     * @param report The LcsAutoreport to be unpacked.
     */
    @Override
    public void onLcsAutoreport(LcsAutoreport report) {

        lanternState.setTypeFromReport(report.getType());

        // Simple battery health check.
        DataValue.DataState state = DataValue.DataState.DataStateNormal;

        switch (report.getStatusFlags().getBatteryState()) {
            default:
                state = DataValue.DataState.DataStateGood;
                break;
            case BatteryLow:
                state = DataValue.DataState.DataStateWarning;
                break;
            case BatteryFlat:
                state = DataValue.DataState.DataStateError;
                break;
        }

        DataValue batteryVoltage = new DataValue(report.getVoltage().toString(), state);
        lanternState.setValue(DataField.VOLTAGE, batteryVoltage);
        lanternState.setStatusFlags(report.getStatusFlags());

        Geolocation geolocation = report.getGeolocation();

        if (geolocation != null) {
            geolocation = report.getGeolocation();
            lanternState.setGeolocation(geolocation);
        }

        if (lanternState.getValue(DataField.COLOUR) == null) {
            lanternState.setColour(report.getColour());
        }
    }

    /**
     * Writes a request to the connected {@link SerialOutput} and, if a
     * reply is expected, schedules a retry on timeout.
     * @param request The LCS Command Request to be sent.
     */
    private void sendRequest(byte[] request) {
        if (lanternInfoRequestState != LanternInfoRequestState.StatePaused) {

            lastRequest = request;
            requestCount = 1;

            if (serialOutput.write(request)) {
                writeFailureCount = 0;
            } else {
                writeFailureCount = 1;
            }

            if (dataRequest != null) {
                handler.postDelayed(timeoutReceiver, 1000);
            }
        }
    }

    /**
     * Sends a configuration request to the lantern and waits for the
     * expected reply, after which all data is read again.
     * @param request The configuration request to be written to the lantern.
     * @param expectedReply The expected reply from the lantern, or null if
     *                      no reply is expected.
     */
    private void sendConfiguration(byte[] request, LcsCommandType expectedReply) {
        dataRequest = expectedReply;
        sendRequest(request);
        lanternInfoRequestState = LanternInfoRequestState.StateRequestingSingleData;
    }

    /**
     * Requests a single data report from the lantern.
     * @param data The type of data to be requested from the lantern, which
     *             determines which LcsCommand will be sent to the lantern.
     */
    public void requestData(LcsCommandType data) {
        dataRequest = data;
        sendRequest(LcsCommandGeneration.getGenerator(dataRequest).makeCommand());
        lanternInfoRequestState = LanternInfoRequestState.StateRequestingSingleData;
    }

    /**
     * Parse errors are ignored.
     * @param e The parse error.
     */
    @Override
    public void onLcsParseError(LcsCommandParseException e) {    }
}
