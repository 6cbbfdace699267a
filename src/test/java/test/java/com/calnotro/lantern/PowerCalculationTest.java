/*
 * Runs the lantern power calculation twice on one fixed scenario. The scenario is a
 * LanternPowerSystem, a peak intensity rating that allows full power, and monthly tables for
 * daylight, radiation, earth temperature and blackout days. It also uses a flash code, an
 * intensity and dusk-till-dawn operation. The two runs differ only in the seventh power-system
 * constructor argument, 0 versus 50. Both runs check the same three results within 0.1, so that
 * argument is expected not to move the sunlight charge current, the usable battery capacity or the
 * minimum days of autonomy.
 */
package test.java.com.calnotro.lantern;

import android.test.AndroidTestCase;

import com.calnotro.lantern.data.LanternPowerSystem;
import com.calnotro.lantern.data.PeakIntensityRating;
import com.calnotro.lantern.data.PowerCalculationPrefs;
import com.calnotro.lantern.data.SolarCalculationOptions;
import com.calnotro.lantern.intensity.PowerCalculation;
import com.calnotro.lantern.intensity.ValuesByMonth;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.MaximumPermittedIntensity;

public class PowerCalculationTest extends AndroidTestCase {
    public void testPowerCalculationsSL70() {
        // Fourteen positional arguments whose meaning lies in the LanternPowerSystem constructor,
        // so their order must be kept when editing.
        LanternPowerSystem powerSystem = new LanternPowerSystem(
                3.6f,
                8.f,
                2,
                1.25f,
                5.4f,
                0.75f,
                0.f,
                0,
                3.f,
                2.f,
                3.3f,
                0.0f,
                0.0f,
                .3f
        );
        PowerCalculationPrefs prefs = new PowerCalculationPrefs();
        PeakIntensityRating peakIntensityRating = new PeakIntensityRating(100, MaximumPermittedIntensity.allowFullPower(), 85.f);
        // Each ValuesByMonth holds twelve values, one per month, in array order.
        ValuesByMonth daylightHours = new ValuesByMonth(new float[]{8.46f, 10.f, 11.8f, 13.8f, 15.5f, 16.4f, 16.f, 14.5f, 12.6f, 10.7f, 9.f, 8.f});
        ValuesByMonth radiationByMonth = new ValuesByMonth(new float[]{0.8f, 1.44f, 2.42f, 3.7f ,4.73f ,4.99f, 5.f , 4.31f, 2.88f, 1.75f, 0.95f, 0.61f});
        // Earth temperature is held at 20 in every month, so month-to-month variation reaching the
        // results comes only from the other three tables.
        ValuesByMonth earthTemperatureByMonth = new ValuesByMonth(new float[]{20.f, 20.f, 20.f, 20.f, 20.f, 20.f, 20.f, 20.f, 20.f, 20.f, 20.f, 20.f});
        ValuesByMonth blackoutDaysByMonth = new ValuesByMonth(new float[]{5.08f,4.97f,7.15f,6.56f,3.93f,3.53f,4.89f,4.5f,5.27f,3.65f,5.38f,6.1f});
        // Raw flash code 128 and raw intensity 16 are passed straight to the calculation alongside
        // the monthly tables.
        LanternFlashCode flashCode = new LanternFlashCode(128);
        LanternIntensity intensity = new LanternIntensity(16);
        LanternOperationMode operationMode = LanternOperationMode.OpModeDuskTilDawn;
        // The final argument, -32, is passed positionally and is the same in both runs.
        PowerCalculation calculated = PowerCalculation.performPowerCalculations(
                powerSystem,
                new SolarCalculationOptions(),
                peakIntensityRating,
                prefs,
                flashCode,
                intensity,
                operationMode,
                daylightHours,
                radiationByMonth,
                earthTemperatureByMonth,
                blackoutDaysByMonth,
                -32
                );

        assertNotNull(calculated);
        // Each check allows 0.1 of slack so float rounding inside the calculation does not fail
        // the test.
        assertEquals(326.8, calculated.getChargeCurrentInSunlight_mA_per_kW_per_m2(), 0.1);
        assertEquals(6.8, calculated.getTotalUsableBatteryCapacity(), 0.1);
        assertEquals(30.9, calculated.getMinimumDaysAutonomy(), 0.1);

        // Identical to powerSystem except the seventh argument, 50 instead of 0.
        LanternPowerSystem powerSystem1 = new LanternPowerSystem(
                3.6f,
                8.f,
                2,
                1.25f,
                5.4f,
                0.75f,
                50.f,
                0,
                3.f,
                2.f,
                3.3f,
                0.0f,
                0.0f,
                .3f
        );
        // Prefs, rating, flash code, intensity, mode and all four monthly tables are reused, so
        // any change in results could only come from powerSystem1.
        calculated = PowerCalculation.performPowerCalculations(
                powerSystem1,
                new SolarCalculationOptions(),
                peakIntensityRating,
                prefs,
                flashCode,
                intensity,
                operationMode,
                daylightHours,
                radiationByMonth,
                earthTemperatureByMonth,
                blackoutDaysByMonth,
                -32
                );

        assertNotNull(calculated);
        assertEquals(326.8, calculated.getChargeCurrentInSunlight_mA_per_kW_per_m2(), 0.1);
        assertEquals(6.8, calculated.getTotalUsableBatteryCapacity(), 0.1);
        assertEquals(30.9, calculated.getMinimumDaysAutonomy(), 0.1);
    }
}
