/*
 * Supplies fixed lantern defaults through static methods that take no input, so each call returns
 * the same value.
 */
package com.calnotro;

import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.types.BatteryOption;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.ProductType;

/**
 * App constants that alter the ways defaults are set
 */
public class AppDefaults {

    public static int defaultFlashCode() {return 0;}

    public static ProductType defaultProduct() {return ProductType.PRODUCT_AVOL75_ICAO_TYPE_A;}

    public static LanternColour defaultColour() {return LanternColour.RED;}

    /**
     * BleAddressCache.getCachedBatteryOption falls back to this when an address has no stored
     * battery option.
     */
    public static BatteryOption defaultBattery() {return BatteryOption.LARGE__21_5_AH;}

    /**
     * Takes no product type, so every caller gets the same group.
     */
    public static DataField.DataFieldGroup getGroupForProductType() { return DataField.DataFieldGroup.OperatingState; }
}
