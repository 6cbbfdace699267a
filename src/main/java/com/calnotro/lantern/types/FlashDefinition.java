/*
 * Describes a flash pattern as on and off times counted in 50 ms units, and formats them as
 * seconds.
 */
package com.calnotro.lantern.types;

import java.io.Serializable;
import java.util.Locale;

public class FlashDefinition implements Serializable {
    private int                 onTime50msUnits;
    private int                 offTime50msUnits;


    private FlashDefinition() {
        onTime50msUnits     = 0;
        offTime50msUnits    = 0;
    }

    private FlashDefinition(int onTime50msUnits, int offTime50msUnits) {
        this.onTime50msUnits    = onTime50msUnits;
        this.offTime50msUnits   = offTime50msUnits;
    }


    /**
     * Stores both counts as given, with no range check.
     */
    public static FlashDefinition from50msUnits(int onTime50msUnits, int offTime50msUnits) {

        FlashDefinition definition;

        definition = new FlashDefinition(onTime50msUnits, offTime50msUnits);

        return definition;
    }

    public int getOnTime50msUnits() {
        return onTime50msUnits;
    }

    public int getOffTime50msUnits() {
        return offTime50msUnits;
    }


    public String toString() {
        // Twenty units make a second, so 10 on and 30 off print as "0.5 on, 1.5 off".
        final float onSeconds  = onTime50msUnits / 20.0f;
        final float offSeconds = offTime50msUnits / 20.0f;

        // Locale.UK fixes the decimal separator as a dot whatever the device locale.
        return String.format(Locale.UK,"%.1f on, %.1f off", onSeconds, offSeconds);
    }
}
