/*
 * Groups a lantern power mode with four current readings, for draw and for solar charge, each kept
 * per hour and per day. The full constructor and the int setters take raw ints, named in 10 mA
 * units, and turn them into LanternCurrentReading objects through fromCurrentReading10mA. The
 * no-argument constructor starts from NORMAL_MODE and default readings. The nested PowerMode enum
 * maps the bytes 1 to 4 onto its constants.
 */
package com.calnotro.lantern.types;

public class LanternPowerMode {
	
	public enum PowerMode {
		NORMAL_MODE ((byte)0x01),
		TEST_STANDBY ((byte)0x02),
		TEST_ECLIPSE ((byte)0x03),
		TEST_RUNNING ((byte)0x04);
		
		private byte value;
		
		PowerMode (byte value) {
			this.value = value;
		}
		
		public static PowerMode fromByte(byte byteValue) {
			// Unmatched bytes, including 0 and anything above 4, fall back to NORMAL_MODE rather
			// than failing, so a bad byte reads the same as 0x01.
			PowerMode m = NORMAL_MODE;
			
			for (PowerMode pm : values()) {
				if (pm.value == byteValue) {
					m = pm;
				}
			}
			
			return m;
		}
	}

	private PowerMode powerMode;
	private LanternCurrentReading currentDrawHour;
	private LanternCurrentReading currentDrawDay;
	private LanternCurrentReading solarChargeHour;
	private LanternCurrentReading solarChargeDay;
	
	public LanternPowerMode(byte powerMode, int currentDrawHour10mA,
			int currentDrawDay10mA, int solarChargeHour10mA, int solarChargeDay10mA) {
		super();
		this.powerMode = PowerMode.fromByte(powerMode);
		this.currentDrawHour = LanternCurrentReading.fromCurrentReading10mA(currentDrawHour10mA);
		this.currentDrawDay = LanternCurrentReading.fromCurrentReading10mA(currentDrawDay10mA);
		this.solarChargeHour = LanternCurrentReading.fromCurrentReading10mA(solarChargeHour10mA);
		this.solarChargeDay = LanternCurrentReading.fromCurrentReading10mA(solarChargeDay10mA);
	}
	
	public LanternPowerMode() {
		this.powerMode = PowerMode.NORMAL_MODE;
		this.currentDrawHour = new LanternCurrentReading();
		this.currentDrawDay = new LanternCurrentReading();
		this.solarChargeHour = new LanternCurrentReading();
		this.solarChargeDay = new LanternCurrentReading();		
	}
	
	public PowerMode getPowerMode() {
		return powerMode;
	}

	public void setPowerMode(PowerMode powerMode) {
		this.powerMode = powerMode;
	}

	public LanternCurrentReading getCurrentDrawHour() {
		return currentDrawHour;
	}

	/**
	 * Each setter takes the raw int and converts it, while the matching getter returns the
	 * converted reading, so a reading object can't be passed back in through a setter.
	 */
	public void setCurrentDrawHour(int currentDrawHour) {
		this.currentDrawHour = LanternCurrentReading.fromCurrentReading10mA(currentDrawHour);
	}

	public LanternCurrentReading getCurrentDrawDay() {
		return currentDrawDay;
	}

	public void setCurrentDrawDay(int currentDrawDay) {
		this.currentDrawDay = LanternCurrentReading.fromCurrentReading10mA(currentDrawDay);
	}

	public LanternCurrentReading getSolarChargeHour() {
		return solarChargeHour;
	}

	public void setSolarChargeHour(int solarChargeHour) {
		this.solarChargeHour = LanternCurrentReading.fromCurrentReading10mA(solarChargeHour);
	}

	public LanternCurrentReading getSolarChargeDay() {
		return solarChargeDay;
	}

	public void setSolarChargeDay(int solarChargeDay) {
		this.solarChargeDay = LanternCurrentReading.fromCurrentReading10mA(solarChargeDay);
	}
}
