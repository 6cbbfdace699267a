/*
 * Decodes a four-byte packed timestamp into a date and time formatted for the device's locale.
 * fromBytes returns null unless it is given exactly four bytes, so toString can read all four, and
 * a first byte of 0xFF gives an empty string.
 */
package com.calnotro.lantern.types;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class LanternManufactureDate {

	private byte[] date;
	
	private LanternManufactureDate(byte[] date) {
		this.date = date;
	}
	
	public static LanternManufactureDate fromBytes(byte[] date) {
		LanternManufactureDate d = null;
		
		if (date != null && date.length == 4) {
			d = new LanternManufactureDate(date);
		}
		
		return d;
	}
		
	@Override
	public String toString() {
		String dateString = "";
		
		if (date[0] != (byte) 0xFF) {		
			// The bits run as 12 for the year, 4 for the 1-based month, 5 for the day, 5 for the
			// hour and 6 for the minute; the masks after right shifts strip the sign bits a
			// negative byte brings.
			int year = (date[0] << 4) + ((date[1] >> 4) & 0x000F);
			int month = (date[1] & 0x0F) - 1;  // Calendar months are zero offset
			int day = (date[2] >> 3) & 0x1F;
			int hour = ((date[2] & 0x07) << 2) + ((date[3] >> 6) & 0x03); 
			int minute = (date[3] & 0x3F);
			
			GregorianCalendar date = new GregorianCalendar(year, month, day, hour, minute);
			
			DateFormat sdf = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
			sdf.setCalendar(date);
			dateString = sdf.format(date.getTime());
		}
		
		return dateString;
	}
}
