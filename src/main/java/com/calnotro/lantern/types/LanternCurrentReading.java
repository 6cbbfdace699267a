/*
 * Holds a lantern current reading counted in units of 10 mA, with 65535 marking a reading not yet
 * known. The default constructor starts at that marker, and fromCurrentReading10mA wraps a known
 * count.
 */
package com.calnotro.lantern.types;

import java.util.Locale;

public class LanternCurrentReading
{

	private static final int UNKNOWN_CURRENT_VALUE = 65535;
	private int currentReading10mA;

	/**
	 * Default object constructor. Set the optional parameters to default values
	 */
	public LanternCurrentReading() {
		this.currentReading10mA = UNKNOWN_CURRENT_VALUE;
	}

	private LanternCurrentReading(int currentReading10mA){
		this.currentReading10mA = currentReading10mA;
	}

	public static LanternCurrentReading fromCurrentReading10mA(int currentReading10mA){
		return new LanternCurrentReading((currentReading10mA));
	}



    @Override
    public String toString() {
	    String currentStr = "";
        if(currentReading10mA != UNKNOWN_CURRENT_VALUE) {
            // Scales units to mA, so 25 becomes "250mAh"; the unknown marker yields an empty
            // string.
            currentStr = String.format(Locale.getDefault(),"%dmAh", currentReading10mA * 10);
        }
        return currentStr;
    }


	public int getCurrentReading10mA() {
		return currentReading10mA;
	}

	public void setCurrentReading10mA(int currentReading10mA) {
		this.currentReading10mA = currentReading10mA;
	}
}
