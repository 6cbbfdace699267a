/*
 * Stores a signed sync offset as a short counted in hundredths of a second and converts it to and
 * from text. fromShort wraps a raw value without checking it. fromString parses decimal text with
 * at most one decimal place and range checks. toSmsText and toString print the value back with two
 * decimals. The private constructor leaves creation to these factories.
 */
package com.calnotro.lantern.types;

import java.util.Locale;

public class LanternSyncOffset
{
	private short syncOffsetValue = -999;

	@Override
	public String toString() 
	{
		return toSmsText() + "s";
	}

	public String toSmsText() 
	{
		// The sign is printed on its own, so -50 (seconds 0, hundredths 50) prints "-0.50" and
		// -150 prints "-1.50".
		int seconds = Math.abs(syncOffsetValue / 100);
		int hundredths = Math.abs(syncOffsetValue % 100);

		String s = String.format(Locale.UK, "%s%d.%02d", syncOffsetValue < 0 ? "-" : "", seconds, hundredths);
		return s;
	}

	private LanternSyncOffset() 
	{
		// restrict the ability to construct this class
	}

	public short getValue()
	{
		return syncOffsetValue;
	}
	public static LanternSyncOffset fromShort(short syncOffset) 
	{
		// TODO: If an invalid offset is created should we return null instead??
		LanternSyncOffset offset = new LanternSyncOffset();
		offset.syncOffsetValue = syncOffset;
		return offset;
	}

	/**
	 * Parses a sync offset from a string.  Expected formats are: 1, -1, 1.2, -1.2.
	 * @throws NumberFormatException if the string is invalid.
	 */
	public static LanternSyncOffset fromString(String offsetString) throws NumberFormatException 
	{
		LanternSyncOffset offset = new LanternSyncOffset();
		offset.syncOffsetValue = 0;

		boolean foundDecimalPoint = false;
		boolean negative = false;

		// Skip leading spaces
		int index = 0;
		while (index < offsetString.length() && offsetString.charAt(index) == ' ') index++;

		// Only one minus sign, right after any leading spaces, is accepted; a plus sign or
		// trailing spaces fail the digit check below.
		if (index < offsetString.length() && offsetString.charAt(index) == '-')
		{
			negative = true;
			index++;
		}

		int firstChar = index;
		int decimalPointIndex = 0;
		while (index < offsetString.length())
		{
			char nextChar = offsetString.charAt(index);
			if (nextChar == '.') 
			{
				if (foundDecimalPoint)
				{
					throw new NumberFormatException("Mutliple decimal points");
				}
				else
				{
					foundDecimalPoint = true;
					decimalPointIndex = index;
				}
			}
			else
			{
				if (nextChar < '0' || nextChar > '9')
				{
					throw new NumberFormatException("Non-numeric");
				}
			}
			index++;
		}

		if (foundDecimalPoint)
		{
			if (firstChar != decimalPointIndex) 
			{
				String seconds = offsetString.substring(firstChar, decimalPointIndex);
				int hundredths = Short.valueOf(seconds) * 100;
				if (hundredths > 30000)
				{
					throw new NumberFormatException("Out of range");
				}
				offset.syncOffsetValue = (short) hundredths;
			}

			String tenths = offsetString.substring(decimalPointIndex + 1);

			// Exactly one digit must follow the point, so "1.25" and "1." are rejected, while
			// "1.2" gives 100 + 2 * 10 = 120 hundredths.
			if (tenths.length() != 1) 
			{
				throw new NumberFormatException("Too many decimal places");
			}
			offset.syncOffsetValue += Short.valueOf(tenths) * 10;
		}
		else
		{
			String seconds = offsetString.substring(firstChar);
			int hundredths = Short.valueOf(seconds) * 100;
			if (hundredths > 30000)
			{
				throw new NumberFormatException("Out of range");
			}
			offset.syncOffsetValue = (short) hundredths;
		}

		// Catches cases such as "300.5", which passes the seconds check at exactly 30000 but
		// reaches 30050 once the tenths are added.
		if (offset.syncOffsetValue > 30000) 
		{
			throw new NumberFormatException("Out of range");
		}

		if (negative)
		{
			// The sign is applied last, so the range check covers only the size of the value and
			// the result spans -30000 to 30000.
			offset.syncOffsetValue *= -1;
		}

		return offset;
	}
}
