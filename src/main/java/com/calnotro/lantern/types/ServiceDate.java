/*
 * Wraps a Calendar as a service date that may be undefined, with undefined held as null. Parceling
 * writes year, 1-based month and day as three ints, using a year of -1 for undefined, and the
 * three-argument constructor turns that back into null. addYears and subtractMonths return new
 * instances built from a clone, leaving the original unchanged.
 */
package com.calnotro.lantern.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ServiceDate implements Parcelable
{
	private Calendar serviceDate;
	
	public ServiceDate()
	{
		serviceDate = null;
	}
	
	public static ServiceDate now()
	{
		return new ServiceDate(Calendar.getInstance());
	}
	
	public ServiceDate(Calendar c)
	{
		serviceDate = c;
	}
	
	/**
	 * Takes a 1-based month, and a year of -1 gives an undefined date. The time of day is
	 * midnight, so two such dates for the same day are equal to isLaterThan.
	 */
	public ServiceDate (int year, byte month, byte day) 
	{
		
		if (year == -1)
			serviceDate = null;
		else
		{
			serviceDate = Calendar.getInstance();
			serviceDate.clear();
			// Calendar months count from 0, so month 1 becomes 0; the day isn't range-checked, and
			// the default lenient Calendar rolls day 31 of month 4 over to the 1st of the next
			// month.
			serviceDate.set(year, month - 1, day);
		}
	}
	
	public boolean isValid() 
	{
		return serviceDate != null;
	}
	
	/**
	 * getYear, getMonth and getDay need isValid() to be true, because they dereference the
	 * Calendar directly.
	 */
	public int getYear() 
	{
		return serviceDate.get(Calendar.YEAR);
	}

	public byte getMonth() 
	{
		return (byte) (serviceDate.get(Calendar.MONTH) + 1);
	}

	public byte getDay() 
	{
		return (byte) (serviceDate.get(Calendar.DAY_OF_MONTH));
	}
	
	public ServiceDate addYears(int yearsToAdd) {
		Calendar c = (Calendar) this.serviceDate.clone();
		c.add(Calendar.YEAR, yearsToAdd);
		return new ServiceDate(c);
	}
	
	public ServiceDate subtractMonths(int monthsToSubtract) {
		Calendar c = (Calendar) this.serviceDate.clone();
		c.add(Calendar.MONTH, -monthsToSubtract);
		return new ServiceDate(c);
	}
	
	/**
	 * Compares full instants, so a date from now() carries the time of day, while one from the
	 * three-argument constructor sits at midnight; both dates must be valid.
	 */
	public boolean isLaterThan(ServiceDate other) {
		return this.serviceDate.after(other.serviceDate);
	}
	
	// Parcelable

	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public String toString() 
	{
		String s;
		if (serviceDate == null) 
		{
			s = "Undefined";
		}
		else
		{
			DateFormat formatter = SimpleDateFormat.getDateInstance();
			s = formatter.format(serviceDate.getTime());
		}
		
		return s;
	}
	
	public static final Parcelable.Creator<ServiceDate> CREATOR = new Parcelable.Creator<ServiceDate>()
	{
		@Override
		public ServiceDate createFromParcel(Parcel in)
		{
			int year = in.readInt();
			byte month = (byte)in.readInt();
			byte day = (byte)in.readInt();

			return new ServiceDate(year, month, day);
		}

		@Override
		public ServiceDate[] newArray(int size)
		{
			return new ServiceDate[size];
		}
	};  
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		if (serviceDate == null)
		{
			// A year of -1 is read back as an undefined date
			dest.writeInt(-1);
			dest.writeInt(0);
			dest.writeInt(0);
			return;
		}
		dest.writeInt(serviceDate.get(Calendar.YEAR));
		dest.writeInt(serviceDate.get(Calendar.MONTH) + 1);
		dest.writeInt(serviceDate.get(Calendar.DAY_OF_MONTH));
	}  
}
