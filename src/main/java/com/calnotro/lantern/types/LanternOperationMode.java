/*
 * Lists the lantern operating modes, each pairing a protocol byte with a string resource id.
 * fromByte maps received bytes onto constants and falls back to OpModeUnknown. Parceling writes
 * only that byte, so reading a parcel goes through fromByte again.
 */
package com.calnotro.lantern.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.avlite.avlitepro.R;
import com.calnotro.ui.adapters.LocalisableArrayAdapter;

public enum LanternOperationMode implements Parcelable, LocalisableArrayAdapter.Localisable
{
	OpModeUnknown((byte)0xFF, R.string.opmode_unknown),
	OpModeService((byte)0x00, R.string.opmode_service),
	OpModeStandby((byte)0x01, R.string.opmode_standby),
	OpModeAlwaysOn((byte)0x02, R.string.opmode_always_on),
	OpModeDuskTilDawn((byte)0x03, R.string.opmode_dusk_til_dawn),
	OpModeTimeAfterDusk((byte)0x05, R.string.opmode_time_after_dusk),
	OpModeDayAndNight((byte)0x06, R.string.opmode_day_and_night);
	
	private byte opmode;
    private int name;
    
    private LanternOperationMode(byte opmode_, int name_)
    {
    	this.opmode = opmode_;
		this.name = name_;
    }
    
    public byte getValue()
    {
    	return opmode;
    } 
    
    @Override
    public int getName() {
		return name;
	}
    
    @Override
    public String toString() 
    {
    	// Returns the constant's identifier, such as OpModeStandby, not localized text; the
    	// resource id for the text comes from getName.
    	return name();
    }
    
    /**
     * Convert to operation mode from its byte representation as per the protocol.
     */
    public static LanternOperationMode fromByte(byte opmodeByte)
    {
    	LanternOperationMode type = OpModeUnknown;
    	
    	// The loop checks every constant without stopping early; a byte that matches none, such as
    	// 0x04, leaves the OpModeUnknown default.
    	for (LanternOperationMode value : LanternOperationMode.values())
    	{
    		if (value.opmode == opmodeByte)
    		{
    			type = value;
    		}
    	}

    	return type;
    }
	
	/**
	 * Holds three of the seven modes; Unknown, Service, TimeAfterDusk and DayAndNight are left
	 * out.
	 */
	public static LanternOperationMode[] SelectableOperationModes = {OpModeStandby, OpModeAlwaysOn, OpModeDuskTilDawn};

	public static final Parcelable.Creator<LanternOperationMode> CREATOR = new Parcelable.Creator<LanternOperationMode>()
	{
		@Override
		public LanternOperationMode createFromParcel(Parcel in)
		{
			// Reads the single byte written by writeToParcel, so an unmatched byte comes back as
			// OpModeUnknown.
			return LanternOperationMode.fromByte(in.readByte());
		}

		@Override
		public LanternOperationMode[] newArray(int size)
		{
			return new LanternOperationMode[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeByte(getValue());
	}
}
