package com.calnotro.ble;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnotro.AppDefaults;
import com.calnotro.lantern.types.BatteryOption;

/**
 * Cache which holds the User Entered Name, the password and the battery option for a particular BLE address
 */
public class BleAddressCache
{
    private static final String NAME_CACHE_FILE = "nameCache";
    private static final String PASSWORD_CACHE_FILE = "passwordCache";
    private static final String BATTERY_OPTION_CACHE_FILE = "batteryCache";

    // Cache for keeping a list of the names associated with a particular address
    private SharedPreferences nameCache;
    // Cache for keeping a list of the password associated with a particular address
    private SharedPreferences passwordCache;
    // Cache for keeping a list of the battery option associated with a particular address
    private SharedPreferences batteryCache;

    public BleAddressCache(Context context) {
        this.nameCache = context.getSharedPreferences(NAME_CACHE_FILE, Context.MODE_PRIVATE);
        this.passwordCache = context.getSharedPreferences(PASSWORD_CACHE_FILE, Context.MODE_PRIVATE);
        this.batteryCache = context.getSharedPreferences(BATTERY_OPTION_CACHE_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Retrieve the name from the cache (userEnteredName) corresponding to the specified BLE address
     * @param bleAddressText The BLE address (as a string)
     * @return The Name (a null value is returned if unknown Address).
     */
    public String getCachedName(String bleAddressText) {
        return nameCache.getString(bleAddressText, null);
    }

    /**
     * Set the cached name (userEnteredName) for the specified address
     *
     * @param bleAddressText The BLE address (as a string)
     * @param title The new name for the supplied address
     */
    public void setCachedName(String bleAddressText, String title) {
        if (title != null) {
            String oldTitle = getCachedName(bleAddressText);
            if (!title.equals(oldTitle)) {
                SharedPreferences.Editor prefEdit = nameCache.edit();
                prefEdit.putString(bleAddressText, title);
                prefEdit.apply();
            }
        }
    }

    /**
     * Retrieve the password from the cache corresponding to the specified BLE address
     * @param bleAddressText The BLE address (as a string)
     * @return The cached password that corresponds to the address (or an empty string if unknown)
     */
    public String getCachedPassword(String bleAddressText) {
        return passwordCache.getString(bleAddressText, "");
    }

    /**
     * Set the password for the specified address
     *
     * @param bleAddressText The BLE address (as a string)
     * @param passwordString The new password for the supplied address
     */
    public void setCachedPassword(String bleAddressText, String passwordString) {
        if (passwordString != null) {
            String oldPassword = getCachedPassword(bleAddressText);
            if (!passwordString.equals(oldPassword)) {
                SharedPreferences.Editor prefEdit = passwordCache.edit();
                prefEdit.putString(bleAddressText, passwordString);
                prefEdit.apply();
            }
        }
    }

    /**
     * Retrieve the battery option from the cache corresponding to the specified BLE address
     * If the address is not in the cache then the default option from AppDefaults is returned
     * @param bleAddressText The BLE address (as a string)
     * @return The last battery option that is associated with the specified address
     */
    public BatteryOption getCachedBatteryOption(String bleAddressText) {
        BatteryOption batteryOption = AppDefaults.defaultBattery();
        String optionText = batteryCache.getString(bleAddressText, null);
        if (optionText != null) {
            batteryOption = BatteryOption.valueOf(optionText);
        }

        return batteryOption;
    }

    /**
     * Set the battery option for the specified address (only if it is a new option)
     *
     * @param bleAddressText The BLE address (as a string)
     * @param batteryOption The last battery option that is associated with the specified address
     */
    public void setCachedBatteryOption(String bleAddressText, BatteryOption batteryOption) {
        if (batteryOption != null) {
            BatteryOption oldOption = getCachedBatteryOption(bleAddressText);
            if (!batteryOption.equals(oldOption)) {
                SharedPreferences.Editor prefEdit = batteryCache.edit();
                prefEdit.putString(bleAddressText, batteryOption.name());
                prefEdit.apply();
            }
        }
    }

}
