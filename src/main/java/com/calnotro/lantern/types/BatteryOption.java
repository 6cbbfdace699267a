/*
 * Enumerates the selectable battery sizes, each pairing a string resource id for its display name
 * with its capacity in amp-hours, 17.2 or 21.5.
 */
package com.calnotro.lantern.types;

import com.avlite.avlitepro.R;

public enum BatteryOption implements NamedEnum {
        STANDARD__17_2_AH(R.string.battery_option_standard, 17.2f),
        LARGE__21_5_AH(R.string.battery_option_large, 21.5f);

        private int  name;
        private float batteryCapacityAmpHours;

        BatteryOption(int name, float batteryCapacityAmpHours) {
            this.name                    = name;
            this.batteryCapacityAmpHours = batteryCapacityAmpHours;
        }


        @Override
        public int getName() {
            return name;
        }


        public float getBatteryCapacityAmpHours() {
            return batteryCapacityAmpHours;
        }
    }
