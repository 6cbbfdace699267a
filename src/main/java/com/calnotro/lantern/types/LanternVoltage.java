/*
 * Holds a voltage as a float and prints it with one decimal and a V suffix in UK format;
 * fromString strips every V and returns null for text that won't parse, so "12.6V" reads back as
 * 12.6.
 */
package com.calnotro.lantern.types;

import java.util.Locale;

public class LanternVoltage {
	
	private float voltage;

	public LanternVoltage(float voltage) {
		super();
		this.voltage = voltage;
	}
	
	public LanternVoltage() {
		this.voltage = 0;
	}

	public void setVoltage(float voltage) {
		this.voltage = voltage;
	}

	public float getVoltage() {
		return voltage;
	}
	
	@Override
	public String toString() {
		
		return String.format(Locale.UK, "%2.1fV", this.voltage);
	}
	
	public static LanternVoltage fromString(String voltageString) {
		LanternVoltage voltage = null;

		try
		{
			float v = Float.valueOf(voltageString.replaceAll("V", ""));
			voltage = new LanternVoltage(v);
		}
		catch (NumberFormatException ex)
		{
		}

		return voltage;
	}
}
