package com.calnotro.lcs.comms;

import com.calnotro.ble.BleAuthentication;
import com.calnotro.lantern.types.FlashDefinition;
import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternGpsMode;
import com.calnotro.lantern.types.LanternHibernation;
import com.calnotro.lantern.types.LanternSyncOffset;
import com.calnotro.lantern.types.ProductType;
import com.calnotro.lantern.types.ServiceDate;
import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.lcs.types.LcsCommandType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LcsCommandGeneration {
	
	//
	// Commands can be retrieved by id...
	//
	
	private static final Map<LcsCommandType, LcsCommandGenerator> commandGenerators;


	/**
	 * Get a command generator by id.
	 * @param commandType The id of the generator to get.
	 * @return The generator, or null if none is registered for the id.
	 */
	public static LcsCommandGenerator getGenerator(LcsCommandType commandType) {		
		LcsCommandGenerator generator = null;
		
		// A null or unregistered command type takes this branch untaken and returns null, so
		// callers must check the result before calling makeCommand().
		if (commandGenerators.containsKey(commandType)) {
			generator = commandGenerators.get(commandType);
		}
		return generator;
	}

	/**
	 * Runs once when the class loads, so the map is complete before getGenerator can be reached.
	 * Putting a type twice keeps only the later generator.
	 */
	static
	{
		Map<LcsCommandType, LcsCommandGenerator> generators = new HashMap<LcsCommandType, LcsCommandGenerator>();
		
		generators.put(LcsCommandType.ReadLanternName,              new ReadLanternNameCommandGenerator());
		generators.put(LcsCommandType.ReadLanternType,              new ReadLanternTypeCommandGenerator());
		generators.put(LcsCommandType.ReadLanternVersion,           new ReadLanternVersionCommandGenerator());
		generators.put(LcsCommandType.ReadFeatureList,              new ReadFeatureListCommandGenerator());
		generators.put(LcsCommandType.ReadOpMode,                   new ReadOpModeCommandGenerator());
		generators.put(LcsCommandType.ReadFlashCode,                new ReadFlashCodeCommandGenerator());
		generators.put(LcsCommandType.ReadIntensity,                new ReadIntensityCommandGenerator());
		generators.put(LcsCommandType.ReadLedBank,                  new ReadLedBankCommandGenerator());
		generators.put(LcsCommandType.ReadSyncOffset,               new ReadSyncOffsetCommandGenerator());
		generators.put(LcsCommandType.ReadPowerMode,                new ReadPowerModeCommandGenerator());
		generators.put(LcsCommandType.ReadHibernation,              new ReadHibernationCommandGenerator());
		generators.put(LcsCommandType.ReadGpsMode,                  new ReadGpsModeCommandGenerator());
		
		// Each generator from here on returns a seven-byte frame with command byte 0xA5, where
		// byte 4 selects the value to read.
		generators.put(LcsCommandType.DirectFlashCharacteristic16Bit, new ReadFlashCharacteristic16BitCommandGenerator());
		generators.put(LcsCommandType.DirectColourPeakIntensity,      new ReadColourPeakIntensityCommandGenerator());
		generators.put(LcsCommandType.DirectCurrentSensor,           new ReadCurrentSensorCommandGenerator());
		generators.put(LcsCommandType.DirectCurrentSensorLED,        new ReadCurrentSensorLEDCommandGenerator());
		generators.put(LcsCommandType.DirectPVCurrentSensor,         new ReadPVCurrentSensorCommandGenerator());
		generators.put(LcsCommandType.DirectBatterySensor,           new ReadBatterySensorCommandGenerator());
		generators.put(LcsCommandType.DirectBatterySensorDailyReport,new ReadBSensorDailyReportCommandGenerator());
		generators.put(LcsCommandType.DirectCurrentSensorDailyReport,new ReadCSensorDailyReportCommandGenerator());
		generators.put(LcsCommandType.DirectProduct,                 new ReadProductCommandGenerator());
		generators.put(LcsCommandType.DirectBoardSerialNumber,       new ReadSerialNumberCommandGenerator());
		generators.put(LcsCommandType.DirectLanternManufactureDate,  new ReadManufactureDateCommandGenerator());
		generators.put(LcsCommandType.DirectBluetoothPassword,       new ReadBluetoothPasswordCommandGenerator());
		generators.put(LcsCommandType.DirectLanternSerialNumber,     new ReadLanternSerialNumberCommandGenerator());
		generators.put(LcsCommandType.DirectMaximumPwmSetting,       new ReadMaximumPwmSettingCommandGenerator());
		generators.put(LcsCommandType.DirectBatteryChangeDate,       new ReadBatteryChangeDateCommandGenerator());
		generators.put(LcsCommandType.DirectLastServiceDate,         new ReadLastServiceDateCommandGenerator());
		
		// The map is only read after this point, so the generators can be shared without locking.
		commandGenerators = Collections.unmodifiableMap(generators);
	}
	
	
	//
	// Interface for individual generators...
	//
	
	public interface LcsCommandGenerator {
		
		/**
		 * Generate the specific type of command.
		 * @return The command to send.
		 */
		public byte[] makeCommand();
	}


	/**
	 * Generates a ReadLanternType command.
	 */
	private static class ReadLanternTypeCommandGenerator implements LcsCommandGenerator {
		/**
		 * Generators hold no state. Each one returns the same shared frame that its makeCommand
		 * method returns.
		 */
		@Override
		public byte[] makeCommand() {
			return makeCommandReadLanternType();

		}
	}


	/**
	 * Generates a ReadLanternVersion command.
	 */
	private static class ReadLanternVersionCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadLanternVersion();
		}	
	}


	/**
	 * Generates a ReadLanternName command.
	 */
	private static class ReadLanternNameCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadLanternName();
		}	
	}


	/**
	 * Generates a ReadOpMode command.
	 */
	private static class ReadOpModeCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadOpMode();
		}	
	}


	/**
	 * Generates a ReadFlashCode command.
	 */
	private static class ReadFlashCodeCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadFlashCode();
		}	
	}

	
	/**
	 * Generates a ReadFlashCharacteristic16Bit command.
	 */
	private static class ReadFlashCharacteristic16BitCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadFlashCharacteristic16Bit();
		}
	}

	
	/**
	 * Generates a ReadIntensity command.
	 */
	private static class ReadIntensityCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadIntensity();
		}	
	}

		
	/**
	 * Generates a ReadLedBank command.
	 */
	private static class ReadLedBankCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadLedBank();
		}	
	}	

		
	/**
	 * Generates a ReadSyncOffset command.
	 */
	private static class ReadSyncOffsetCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadSyncOffset();
		}	
	}


	/**
	 * Generates a ReadFeatureList command.
	 */
	private static class ReadFeatureListCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadFeatureList();
		}
	}

		
	/**
	 * Generates a ReadGpsMode command.
	 */
	private static class ReadGpsModeCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadGpsMode();
		}
	}
	
	
	/**
	 * Generates a ReadHibernation command.
	 */
	private static class ReadHibernationCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadHibernation();
		}
	}
	
	
	/**
	 * Generates a ReadPowerMode command.
	 */
	private static class ReadPowerModeCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadPowerMode();
		}
	}
	
	
	/**
	 * Generates a ReadColourPeakIntensity command.
	 */
	private static class ReadColourPeakIntensityCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadColourPeakIntensity();
		}
	}
	
	
	/**
	 * Generates a ReadCurrentSensor command.
	 */
	private static class ReadCurrentSensorCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadCurrentSensor();
		}
	}
	
	
	/**
	 * Generates a ReadCurrentSensorLED command.
	 */
	private static class ReadCurrentSensorLEDCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadCurrentSensorLED();
		}
	}
	
	/**
	 * Generates a ReadBatterySensor command.
	 */
	private static class ReadBatterySensorCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadBatterySensor();
		}
	}

	
	/**
	 * Generates a ReadPVCurrentSensor command.
	 */
	private static class ReadPVCurrentSensorCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadPVCurrentSensor();
		}
	}

		
	/**
	 * Generates a ReadProduct command.
	 */
	private static class ReadProductCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadProduct();
		}
	}

		
	/**
	 * Generates a ReadSerialNumber command.
	 */
	private static class ReadSerialNumberCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadSerialNumber();
		}
	}	

		
	/**
	 * Generates a ReadManufactureDate command.
	 */
	private static class ReadManufactureDateCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadManufactureDate();
		}
	}	
	
	
	/**
	 * Generates a ReadBluetoothPassword command.
	 */
	private static class ReadBluetoothPasswordCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadBluetoothPassword();
		}
	}	
	
	
	/**
	 * Generates a ReadLanternSerialNumber command.
	 */
	private static class ReadLanternSerialNumberCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadLanternSerialNumber();
		}
	}	
	
	
	/**
	 * Generates a ReadMaximumPwmSetting command.
	 */
	private static class ReadMaximumPwmSettingCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadMaximumPwmSetting();
		}
	}
	
	
	/**
	 * Generates a ReadBatteryChangeDate command.
	 */
	private static class ReadBatteryChangeDateCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadBatteryChangeDate();
		}
	}
	
	
	/**
	 * Generates a ReadLastServiceDate command.
	 */
	private static class ReadLastServiceDateCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadLastServiceDate();
		}
	}
	
	
	/**
	 * Generates a ReadBatterySensorDailyReport command.
	 */
	private static class ReadBSensorDailyReportCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadBSensorDailyReport();
		}
	}
	
	
	/**
	 * Generates a ReadCurrentSensorDailyReport command.
	 */
	private static class ReadCSensorDailyReportCommandGenerator implements LcsCommandGenerator {
		@Override
		public byte[] makeCommand() {
			return makeCommandReadCSensorDailyReport();
		}
	}	
	
	
    //
	// simple commands
	//
	
	private static final byte[] readType =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA0, 0x06, (byte)0xA6, (byte)0xF2};

	/** Gets the command to read the lantern type information. */
	public static byte[] makeCommandReadLanternType() {
		
		// Fixed frames use this layout: 0x8F 0xF1, a command byte, a length byte equal to the
		// whole frame length, any data bytes, a checksum, then 0xF2. The checksum is stored
		// precomputed, so changing any earlier byte means recomputing it. The same array instance
		// is returned on every call, so callers must not write to it.
		return readType;
	}
	
	
	private static final byte[] readVersion =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA1, 0x06, (byte)0xA7, (byte)0xF2};

	/** Gets the command to read the lantern version. */
	public static byte[] makeCommandReadLanternVersion() {
		
		return readVersion;
	}
	

	private static final byte[] readName =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA2, 0x06, (byte)0xA8, (byte)0xF2};

	/** Gets the command to read the lantern name. */
	public static byte[] makeCommandReadLanternName() {
		
		return readName;
	}
	

	private static final byte[] readOpMode =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA7, 0x06, (byte)0xAD, (byte)0xF2};

	/** Gets the command to read operation mode of the lantern. */
	public static byte[] makeCommandReadOpMode() {
		
		return readOpMode;
	}
	

	private static final byte[] readFlashCode =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA8, 0x06, (byte)0xAE, (byte)0xF2};

	/** Gets the command to read the active flash code. */
	public static byte[] makeCommandReadFlashCode() {
		
		return readFlashCode;
	}
	

	/**
	 * Seven bytes long: the single data byte at index 4 sits between the length byte and the
	 * checksum.
	 */
	private static final byte[] readFlashCharacteristic16Bit =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x03, (byte)0xAF, (byte)0xF2};

	/** Gets the command to read the flash characteristic for the 16 bit flash code. */
	public static byte[] makeCommandReadFlashCharacteristic16Bit() {
		
		return readFlashCharacteristic16Bit;
	}


	private static final byte[] readIntensity =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA9, 0x06, (byte)0xAF, (byte)0xF2};

	/** Gets the command to read the intensity of the entire lantern. */
	public static byte[] makeCommandReadIntensity() {
		
		return readIntensity;
	}

	
	private static final byte[] readLedBank =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xAA, 0x06, (byte)0xB0, (byte)0xF2};

	/** Gets the command to read the LED bank setting. */
	public static byte[] makeCommandReadLedBank() {
		
		return readLedBank;
	}
	
	private static final byte[] readSyncOffset =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xAC, 0x06, (byte)0xB2, (byte)0xF2};

	/** Gets the command to read the sync offset. */
	public static byte[] makeCommandReadSyncOffset() {
		
		return readSyncOffset;
	}

	
	private static final byte[] readFeatureList =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA6, 0x06, (byte)0xAC, (byte)0xF2};

	/** Gets the command to read the supported features of this device. */
	public static byte[] makeCommandReadFeatureList() {
		
		return readFeatureList;
	}

	
	private static final byte[] readGpsMode =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xB7, 0x06, (byte)0xBD, (byte)0xF2};

	/** Gets the command to read GPS operation mode. */
	public static byte[] makeCommandReadGpsMode() {
		
		return readGpsMode;
	}
	

	private static final byte[] readHibernation =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xB4, 0x06, (byte)0xBA, (byte)0xF2};

	/** Gets the command to read hibernation settings. */
	public static byte[] makeCommandReadHibernation() {
		
		return readHibernation;
	}	
	
	
	private static final byte[] readPowerMode =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xBA, 0x06, (byte)0xC0, (byte)0xF2};

	/** Gets the command to read the power mode. */
	public static byte[] makeCommandReadPowerMode() {
		
		return readPowerMode;
	}


	private static final byte[] readColourPeakIntensity =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x04, (byte)0xB0, (byte)0xF2};

	/** Gets the command to read the peak intensity of the colour mixture. */
	public static byte[] makeCommandReadColourPeakIntensity() {
		
		return readColourPeakIntensity;
	}

	
	private static final byte[] readCurrentSensor =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x1A, (byte)0xC6, (byte)0xF2};

	/** Gets the command to read the current sensor. */
	public static byte[] makeCommandReadCurrentSensor() {
		
		return readCurrentSensor;
	}
	
	
	private static final byte[] readCurrentSensorLED =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x1B, (byte)0xC7, (byte)0xF2};

	/** Gets the command to read the current sensor for 'LED' sources. */
	public static byte[] makeCommandReadCurrentSensorLED() {
		
		return readCurrentSensorLED;
	}
	
	
	private static final byte[] readBatterySensor =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x10, (byte)0xBC, (byte)0xF2};

	/** Gets the command to read the battery sensor. */
	public static byte[] makeCommandReadBatterySensor() {
		
		return readBatterySensor;
	}

	
	private static final byte[] readPVCurrentSensor =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x1D, (byte)0xC9, (byte)0xF2};

	/** Gets the command to read the PV (Solar Panel) current sensor. */
	public static byte[] makeCommandReadPVCurrentSensor() {
		
		return readPVCurrentSensor;
	}
	

	private static final byte[] readProduct =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x0E, (byte)0xBA, (byte)0xF2};

	/** Gets the command to read the product type. */
	public static byte[] makeCommandReadProduct() {
		
		return readProduct;
	}

	
	private static final byte[] readSerialNumber =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x30, (byte)0xDC, (byte)0xF2};

	/** Gets the command to read the serial number. */
	public static byte[] makeCommandReadSerialNumber() {
		
		return readSerialNumber;
	}	

	
	private static final byte[] readManufactureDate =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x31, (byte)0xDD, (byte)0xF2};

	/** Gets the command to read the manufacture date. */
	public static byte[] makeCommandReadManufactureDate() {
		
		return readManufactureDate;
	}	
	
	
	private static final byte[] readBluetoothPassword =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x25, (byte)0xD1, (byte)0xF2};

	/** Gets the command to read the Bluetooth password. */
	public static byte[] makeCommandReadBluetoothPassword() {
		
		return readBluetoothPassword;
	}	
	
	
	private static final byte[] readLanternSerialNumber =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x33, (byte)0xDF, (byte)0xF2};

	/** Gets the command to read the lantern serial number. */
	public static byte[] makeCommandReadLanternSerialNumber() {
		
		return readLanternSerialNumber;
	}	
	

	private static final byte[] readMaximumPwmSetting =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x34, (byte)0xE0, (byte)0xF2};

	/** Gets the command to read the Maximum PWM setting. */
	public static byte[] makeCommandReadMaximumPwmSetting() {
		
		return readMaximumPwmSetting;
	}	
	

	private static final byte[] readBatteryChangeDate =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x35, (byte)0xE1, (byte)0xF2};

	/** Gets the command to read the most recent battery change date. */
	public static byte[] makeCommandReadBatteryChangeDate() {
		
		return readBatteryChangeDate;
	}	
	
	
	private static final byte[] readLastServiceDate =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x36, (byte)0xE2, (byte)0xF2};

	/** Gets the command to read the most recent service date. */
	public static byte[] makeCommandReadLastServiceDate() {
		
		return readLastServiceDate;
	}	
	
	
	private static final byte[] readBSensorDailyReport =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x1F, (byte)0xCB, (byte)0xF2};

	/** Gets the command to read the Battery Sensor Daily Report. */
	public static byte[] makeCommandReadBSensorDailyReport() {
		
		return readBSensorDailyReport;
	}	
	
	
	private static final byte[] readCSensorDailyReport =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xA5, 0x07, (byte)0x4F, (byte)0xFB, (byte)0xF2};

	/** Gets the command to read the Current Sensor Daily Report. */
	public static byte[] makeCommandReadCSensorDailyReport() {
		
		return readCSensorDailyReport;
	}	
	
	
	private static final byte[] requestIdentification =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0x9A, 0x06, (byte)0xA0, (byte)0xF2};

	/** Gets the command to request an identification sequence. */
	public static byte[] makeCommandRequestIdentification() {
		
		return requestIdentification;
	}	
	
	
	/**
	 * Eight-byte frame with two data bytes, 0x06 and 0x00, at indices 4 and 5.
	 */
	private static final byte[] requestTestLed =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0x92, (byte)0x08, (byte)0x06, 0x00, (byte)0xA0, (byte)0xF2};

	/** Gets the command to request a lantern LED test state. */
	public static byte[] makeCommandRequestTestLed() {
		
		return requestTestLed;
	}	

	
	private static final byte[] requestFactoryReset =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC0, 0x06, (byte)0xC6, (byte)0xF2};

	/** Gets the command to request the lantern factory reset. */
	public static byte[] makeCommandRequestFactoryReset() {
		
		return requestFactoryReset;
	}	

	
	/**
	 * Uses command byte 0xC5, the same one the set commands below use, with 0x27 in the selector
	 * slot.
	 */
	private static final byte[] requestBluetoothReset =
			new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC5, 0x07, (byte)0x27, (byte)0xF3, (byte)0xF2};

	/** Gets the command to request a bluetooth reset. */
	public static byte[] makeCommandRequestBluetoothReset() {
		
		return requestBluetoothReset;
	}	
		
		
	//
	// more complex commands
	//
	
	/**
	 * Set the active flash code.
	 * @param flashcode The new flash code for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetFlashCode(short flashcode) {
		
		// :8FF1C8070000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC8, 0x07, 0x00, 0x00, (byte)0xF2};
		
		// Only the low 8 bits of the short are sent, e.g. 0x0123 goes out as 0x23.
		command[4] = (byte)(flashcode & 0xFF);
		// Must follow the data write. It covers the three bytes from index 2 (command, length,
		// data) and lands in the slot just before the 0xF2 trailer.
		command[5] = LcsCommand.calculateChecksum(command, 2, 3);
		
		return command;
	}

	
	/**
	 * Set a custom flash code.
	 * @param flashCharacteristic Flash parameters of the new flash code for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetCustomFlashCodeA(LanternFlashCharacteristic flashCharacteristic) {
		
		// Flash information is held internally in 50ms segments, but the command uses 10ms segments.
		int timescale = 5 ;
		
		// Seven bytes of framing (two header bytes, command, length, data count, checksum,
		// trailer) plus four bytes per flash period. For example, two periods give 15 bytes.
		int command_length = 7 + (flashCharacteristic.getFlashSequence().length * 4);
		byte[] command = new byte[command_length];
				
		command[0] = (byte)0x8F;
		command[1] = (byte)0xF1;
		command[2] = (byte)0xCD;
		// The length and count bytes each keep only the low 8 bits. An empty sequence gives a
		// 7-byte frame with a count of 0.
		command[3] = (byte)command_length;
		command[4] = (byte)(4 * flashCharacteristic.getFlashSequence().length);  // number of bytes of data to follow
		int index = 5;
		
		for (FlashDefinition flashPeriod : flashCharacteristic.getFlashSequence()) {
			
			// Convert to 10ms segment units and write it.
			int onTime = timescale * flashPeriod.getOnTime50msUnits();
			// Example: 3 units of 50ms becomes 15 units of 10ms, written as 0x00 0x0F. Each scaled
			// time is sent in two bytes, so anything above 65535 loses its upper bits.
			int offTime = timescale * flashPeriod.getOffTime50msUnits();
			
			// Each period is on-time then off-time, and every value is written high byte first.
			command[index++] = (byte)((onTime >> 8) & 0xFF);  // MSB first
			command[index++] = (byte)(onTime & 0xFF);
			command[index++] = (byte)((offTime >> 8) & 0xFF);  // MSB first
			command[index++] = (byte)(offTime & 0xFF);
		}	
		
		// Counts command_length - 4 bytes from index 2: command, length, count and all period
		// data. With two periods that is 11 bytes, and the checksum goes at index 13.
		command[index++] = LcsCommand.calculateChecksum(command, 2, command_length - 4);
		command[index++] = (byte)0xF2;
		
		return command;
	}

	
	/**
	 * Set operation mode.
	 * @param opmode The new opmode for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetOpMode(byte opmode) {
		
		// :8FF1C7070000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC7, 0x07, 0x00, 0x00, (byte)0xF2};
		
		// The byte is sent as given, with no range check.
		command[4] = opmode;
		command[5] = LcsCommand.calculateChecksum(command, 2, 3);
		
		return command;
	}
	
	
	/**
	 * Set the intensity of the whole lantern.
	 * @param intensity The intensity to set.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetIntensity(byte intensity) {
		
		// :8FF1C9070000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC9, 0x07, 0x00, 0x00, (byte)0xF2};
		
		command[4] = intensity;
		command[5] = LcsCommand.calculateChecksum(command, 2, 3);
		
		return command;
	}


	/**
	 * Set a new sync offset for the lantern.
	 * @param syncOffset The offset.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetSyncOffset(short syncOffset) {
		// :8FF1CC08000000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xCC, 0x08, 0x00, 0x00, 0x00, (byte)0xF2};
		
		// High byte first, e.g. -2 is written as 0xFF then 0xFE.
		command[4] = (byte)((syncOffset >> 8) & 0xFF);
		command[5] = (byte)(syncOffset & 0xFF);
		// Covers command, length and both offset bytes (indices 2 to 5).
		command[6] = LcsCommand.calculateChecksum(command, 2, 4);
		
		return command;
	}	
	
	
	/**
	 * Set a new sync offset for the lantern.
	 * @param syncOffset The offset.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetSyncOffset(LanternSyncOffset syncOffset) {
		
 		return makeCommandSetSyncOffset( syncOffset.getValue() );
	}	
	
	
	/**
	 * Set the new name for the lantern.
	 * @param name The new name for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetName(final String name) {
		
		// Four header bytes plus checksum and trailer. For example, "AB" gives an 8-byte frame. An
		// empty name gives a 6-byte frame with no data bytes.
		int command_length = name.length() + 6;
		byte[] command = new byte[command_length];
				
		command[0] = (byte)0x8F;
		command[1] = (byte)0xF1;
		command[2] = (byte)0xC2;
		// Only the low 8 bits of the length are kept.
		command[3] = (byte)command_length;
		
		for (int i = 0; i < name .length(); i++ )
		{
			// Each char is narrowed to its low 8 bits, so characters outside that range are not
			// sent intact.
			command[4 + i] = (byte)name.charAt(i);
		}
		
		// Covers the command byte, the length byte and every name byte. The checksum then goes
		// right after the last name byte.
		command[4 + name.length()] = LcsCommand.calculateChecksum(command, 2, name.length() + 2);
		command[5 + name.length()] = (byte)0xF2;
		
		return command;
	}
	
	
	/**
	 * Set the hibernation details for the lantern.
	 * @param hibernation The hibernation details.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetHibernation(LanternHibernation hibernation) {
		// :8FF1D40B000000000000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xD4, 0x0B, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xF2};
		
		// The order is on-day, on-month, off-day, off-month. Each int is narrowed to one byte.
		command[4] = (byte)hibernation.getOnDay();
		command[5] = (byte)hibernation.getOnMonth();
		command[6] = (byte)hibernation.getOffDay();
		command[7] = (byte)hibernation.getOffMonth();
		// Byte 8 becomes 0x80 when enabled and stays zero otherwise. It falls inside the checksum
		// range, so the checksum must be computed after it.
		if (hibernation.isEnabled()) {command[8] = (byte)0x80;}
		// Covers the seven bytes at indices 2 through 8.
		command[9] = LcsCommand.calculateChecksum(command, 2, 7);
		
		return command;
	}	
	
	
	/**
	 * Set the new GPS mode for the lantern.
	 * @param gpsMode The new GPS mode for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetGpsMode(LanternGpsMode gpsMode) {
		
		// :8FF1D7070000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xD7, 0x07, 0x00, 0x00, (byte)0xF2};
		
		command[4] = gpsMode.getCode();
		command[5] = LcsCommand.calculateChecksum(command, 2, 3);
		
		return command;
	}
	
	
	/**
	 * Set the product type.
	 * @param productType The new ProductType for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetProductType(ProductType productType) {
		
		// :8FF1C5090E000000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC5, 0x09, 0x0E, 0x00, 0x00, 0x00, (byte)0xF2};
		
		// Byte 4 holds the same selector as byte 4 of readProduct. Byte 6 stays zero but is still
		// covered by the checksum.
		command[5] = productType.getValue();
		command[7] = LcsCommand.calculateChecksum(command, 2, 5);
		
		return command;
	}

	
	/**
	 * Sets a new Bluetooth password.
	 * @param password The new password for bluetooth comms.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetBluetoothPassword(BleAuthentication.EncryptedPassword password) {
		
		// :8FF1C511250000000000000000000000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC5, 0x11, 0x25, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xF2};
		
		// Slots 5 to 14 hold ten bytes. The password is expected to be no longer than that, and a
		// shorter password leaves the rest zero.
		byte[] encryptedPassword = password.getEncryptedPassword();
		for( int i = 0; i < encryptedPassword.length; i++ ) {
			command[i +5] = encryptedPassword[i];
		}
	
		// Covers indices 2 to 14: command, length, selector and all ten password slots.
		command[15] = LcsCommand.calculateChecksum(command, 2, 13);
		
		return command;
	}
	
	
	/**
	 * Sets a new Lantern Serial Number.
	 * @param serialNumber The new serial number for the lantern.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetLanternSerialNumber(String serialNumber) {
		
		// :8FF1C51733 followed by 17 zero bytes :F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC5, 0x17, 0x33, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xF2};
		
		// Encoded with the platform default charset. The 16-byte cap counts bytes, not characters,
		// so a multi-byte character can be cut.
		byte[] sn = serialNumber.getBytes();
		int snLength = sn.length;
		// Serials longer than 16 bytes are cut to 16 so they fit slots 5 to 20. Shorter ones leave
		// the remaining slots zero.
		if( snLength > 16) { snLength = 16; }
		
		for( int i = 0; i < snLength; i++ ) {
			command[i +5] = sn[i];
		}
	
		// Covers indices 2 to 20, so it always includes the zero padding.
		command[21] = LcsCommand.calculateChecksum(command, 2, 19);
		
		return command;
	}
	
	
	/**
	 * Set the battery change service date.
	 * @param batteryChangeDate The date to set the battery change date to.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetBatteryChangeDate(ServiceDate batteryChangeDate) {
		// :8FF1C50B350000000000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC5, 0x0B, 0x35, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xF2};
		
		int year = batteryChangeDate.getYear();
		
		// The year is written high byte first, e.g. 300 gives 0x01 then 0x2C. Values above 65535
		// lose their upper bits.
		command[5] = (byte)((year >> 8) & 0xFF);
		command[6] = (byte)(year & 0xFF);
		command[7] = batteryChangeDate.getMonth();
		command[8] = batteryChangeDate.getDay();
		// Covers indices 2 to 8: command, length, selector and the four date bytes.
		command[9] = LcsCommand.calculateChecksum(command, 2, 7);
		
		return command;
	}
	
	
	/**
	 * Set the last service date.
	 * @param lastServiceDate The date to set the last service date to.
	 * @return The command to send.
	 */
	public static byte[] makeCommandSetLastServiceDate(ServiceDate lastServiceDate) {
		// :8FF1C50B360000000000:F2
		byte[] command = new byte[] {(byte)0x8F, (byte)0xF1, (byte)0xC5, 0x0B, 0x36, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xF2};
		
		// Same layout as the battery change date. Only the selector at byte 4 differs, and it
		// matches byte 4 of readLastServiceDate.
		int year = lastServiceDate.getYear();
		
		command[5] = (byte)((year >> 8) & 0xFF);
		command[6] = (byte)(year & 0xFF);
		command[7] = lastServiceDate.getMonth();
		command[8] = lastServiceDate.getDay();
		command[9] = LcsCommand.calculateChecksum(command, 2, 7);
		
		return command;
	}

	
}
