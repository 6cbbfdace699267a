/*
 * Holds a lantern's yearly hibernation window as day-and-month pairs, along with whether it is
 * enabled and currently hibernating, and optionally the lantern's current date and time. The
 * constructors chain back to the no-argument one, so any out-of-range argument keeps its default:
 * 1 for window fields and 0xFF, meaning unknown, for current-time fields. toString and
 * getDescription turn the window into text using locale month names and ordinal suffixes, and
 * getDescription adds the current date only when all four parts are known. Parcelling carries only
 * the window and the two flags.
 */
package com.calnotro.lantern.types;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.avlite.avlitepro.R;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class LanternHibernation implements Parcelable
{
	/**
	 * The off date begins hibernation and the on date ends it, as the text in toString shows.
	 */
	private int onDay;
	private int onMonth;
	private int offDay;
	private int offMonth;

	private int currentDay;
	private int currentMonth;
	private int currentHour;
	private int currentMinute;

	private boolean enabled;
	private boolean inHibernation;

	/**
	 * Default object constructor. Set the optional parameters to default values
	 */
	public LanternHibernation()
	{
		this.onDay = 1;
		this.onMonth = 1;
		this.offDay = 1;
		this.offMonth = 1;
		this.enabled = false;
		this.inHibernation = false;

		// 0xFF marks each current-time field as unknown; getDescription checks all four before
		// printing.
		this.currentDay = 0xFF;
		this.currentMonth = 0xFF;
		this.currentHour = 0xFF;
		this.currentMinute = 0xFF;
	}

	/**
	 * Object constructor, assigns optional parameters new values
	 * @param onDay On day of month
	 * @param onMonth On Month
	 * @param offDay Off day of month
	 * @param offMonth Off Month
	 * @param enabled whether hibernation is enabled
	 * @param inHibernation whether the lantern is currently hibernating
	 */
	public LanternHibernation(int onDay, int onMonth, int offDay, int offMonth, boolean enabled, boolean inHibernation)
	{
		// Runs the defaults first, so a rejected value such as onMonth 13 leaves 1 in place.
		this();

		if(onDay >= 1 && onDay <= 31)
		{
			this.onDay = onDay;
		}

		if(onMonth >= 1 && onMonth <= 12)
		{
			this.onMonth = onMonth;
		}

		if(offDay >= 1 && offDay <= 31)
		{
			this.offDay = offDay;
		}

		if(offMonth >= 1 && offMonth <= 12)
		{
			this.offMonth = offMonth;
		}

		this.enabled = enabled;
		this.inHibernation = inHibernation;
	}


	public LanternHibernation(int onDay, int onMonth, int offDay, int offMonth, boolean enabled)
	{
		this(onDay, onMonth, offDay, offMonth, enabled, false);
	}

	/**
	 * Takes current month before current day, unlike the day-then-month order of the window
	 * arguments.
	 */
	public LanternHibernation(int onDay, int onMonth, int offDay, int offMonth, boolean enabled, boolean inHibernation,
							  int currentMonth, int currentDay, int currentHour, int currentMinute)
	{
		this(onDay, onMonth, offDay, offMonth, enabled, inHibernation);

		if(currentMonth >= 1 && currentMonth <= 12)
		{
			this.currentMonth = currentMonth;
		}

		if(currentDay >= 1 && currentDay <= 31)
		{
			this.currentDay = currentDay;
		}

		// Hours 0 to 23 and minutes 0 to 59 are accepted, so midnight is valid here, while day and
		// month start at 1.
		if(currentHour >= 0 && currentHour <= 23)
		{
			this.currentHour = currentHour;
		}

		if(currentMinute >= 0 && currentMinute <= 59)
		{
			this.currentMinute = currentMinute;
		}
	}


	/**
	 * toString
	 * String representation of hibernation values
	 * @return a string containing the hibernation values and if they are enabled
	 */
	@Override
	public String toString()
	{
		String output = "";

		if(enabled)
		{
			Locale l = Locale.getDefault();

			// Month names come from the default locale and are indexed by month minus one, so
			// onMonth and offMonth must be 1 to 12.
			String onMonthString = new DateFormatSymbols(l).getMonths()[this.onMonth - 1];
			String offMonthString = new DateFormatSymbols(l).getMonths()[this.offMonth - 1];

			String onString = String.format(l, "%d%s", this.onDay, ordinal(this.onDay)) + " " + onMonthString;
			String offString = String.format(l, "%d%s", this.offDay, ordinal(this.offDay)) + " " + offMonthString;

			if (isInHibernation())
			{
				output += "In Hibernation - Will awaken from " + onString + " until " + offString;
			}
			else
			{
				output += "Awake - Will hibernate from " + offString + " until " + onString;
			}
		}
		else
		{
			output += "Disabled";
		}

		return output;
	}


	public String getDescription(Context context)
	{
		String output = "";

		Locale l = Locale.getDefault();
		String[] months = new DateFormatSymbols(l).getMonths();

		if(enabled)
		{
			String onMonthString = months[this.onMonth - 1];
			String offMonthString = months[this.offMonth - 1];

			String onString = String.format(l, "%d%s", this.onDay, ordinal(this.onDay)) + " " + onMonthString;
			String offString = String.format(l, "%d%s", this.offDay, ordinal(this.offDay)) + " " + offMonthString;

			if (isInHibernation())
			{
				output += context.getString(R.string.hibernation_hibernating_lead) + " " + onString + " " + context.getString(R.string.hibernation_until) + " " + offString;
			}
			else
			{
				output += context.getString(R.string.hibernation_awake_lead) + " " + offString + " "+ context.getString(R.string.hibernation_until) + " " + onString;
			}
		}
		else
		{
			output += context.getString(R.string.hibernation_disabled);
		}

		output += ".\n" + context.getString(R.string.hibernation_current_date) + " ";
		// Prints the current time only when all four parts were given in range; day 3, month 4 and
		// 9:05, for example, give "3rd April 09:05" in an English locale. Otherwise the
		// unknown-date string follows.
		if((this.currentMonth != 0xFF) && (this.currentDay != 0xFF) && (this.currentHour != 0xFF) && (this.currentMinute != 0xFF))
		{
			String nowString = String.format(l, "%d%s %s %02d:%02d", this.currentDay, ordinal(this.currentDay), months[this.currentMonth - 1], this.currentHour, this.currentMinute);
			output += nowString;
		}
		else
		{
			output += context.getString(R.string.hibernation_current_date_unknown);
		}

		return output;
	}


	private String ordinal(int n)
	{
		String suffix = "th";
		int mod100 = n % 100;

		// Days 11 to 13 always take "th"; otherwise the last digit picks the suffix, so 21 gives
		// "st" and 22 gives "nd".
		if (!(mod100 >= 11 && mod100 <= 13))
		{
			int lastDigit = n % 10;

			if (lastDigit == 1)
			{
				suffix = "st";
			}
			else if (lastDigit == 2)
			{
				suffix = "nd";
			}
			else if (lastDigit == 3)
			{
				suffix = "rd";
			}
		}

		return suffix;
	}


	public int getOnDay()
	{
		return onDay;
	}

	public int getOnMonth()
	{
		return onMonth;
	}

	public int getOffDay()
	{
		return offDay;
	}

	public int getOffMonth()
	{
		return offMonth;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public boolean isInHibernation()
	{
		return inHibernation;
	}


	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Writes the flags as 1 or 0, then the off date before the on date; the Parcel constructor
		// must read in this same order.
		dest.writeInt(enabled? 1 : 0);
		dest.writeInt(inHibernation? 1 : 0);
		dest.writeInt(offDay);
		dest.writeInt(offMonth);
		dest.writeInt(onDay);
		dest.writeInt(onMonth);
	}

	private LanternHibernation(Parcel in)
	{
		// current date is not parcelled, so start from the "unknown" defaults
		this();
		enabled = in.readInt() == 1;
		inHibernation = in.readInt() == 1;
		offDay = in.readInt();
		offMonth = in.readInt();
		onDay = in.readInt();
		onMonth = in.readInt();
	}

	/**
	 * Lets Android rebuild instances from a parcel through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<LanternHibernation> CREATOR = new Creator<LanternHibernation>()
	{
		@Override
		public LanternHibernation createFromParcel(Parcel in)
		{
			return new LanternHibernation(in);
		}

		@Override
		public LanternHibernation[] newArray(int size)
		{
			return new LanternHibernation[size];
		}
	};
}
