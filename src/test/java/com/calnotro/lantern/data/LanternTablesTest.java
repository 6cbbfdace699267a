/*
 * Checks that the raw CSV tables hold one product's data, read through the power-system and
 * peak-intensity readers, and that an intensity preset survives a Parcel round trip. Both tests
 * share a Robolectric application context and the product constant. Each test builds its own
 * readers, so no state passes between them.
 */
package com.calnotro.lantern.data;

import android.content.Context;
import android.os.Parcel;

import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.MaximumPermittedIntensity;
import com.calnotro.lantern.types.ProductType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Looks up the product that AppCustomisation.getSelectableProductTypes() offers in the raw CSV
 * tables: a power system with the selectable battery's capacity, and a rating for every colour
 * the solar calculator offers; and an intensity preset through a Parcel, as the intensity page's
 * arguments carry it beside the rating.
 */
@RunWith(RobolectricTestRunner.class)
public class LanternTablesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ProductType product = ProductType.PRODUCT_AVOL75_ICAO_TYPE_A;

    @Test
    public void powerSystemAndPeakIntensities() {
        // The same "*" key is passed to the power-system reader and to the colour lookup, so both
        // read rows for the same product key.
        LanternPowerSystem powerSystem = new LanternPowerSystemDatabase(context).getPowerSystemDetails(product, "*");
        assertNotNull(powerSystem);
        assertEquals(21.5f, powerSystem.getBatteryCapacityAmpHours(), 0.001f);
        assertEquals(4, powerSystem.getNumberOfSolarPanels());

        LanternPeakIntensitiesDatabase db = new LanternPeakIntensitiesDatabase(context);
        List<LanternColour> colours = db.getValidColoursForProduct(product, "*");
        // containsAll only requires the solar calculator's colours to be present; the table may
        // hold more colours for this product.
        assertTrue(colours.containsAll(LanternColour.getSolarCalculatorColours()));
        // Red at key "1.0" is checked on candela, current and permitted-intensity ratio, so a
        // lookup landing on another colour or row fails on at least one of the three.
        PeakIntensityRating red = db.getPeakIntensity(product, "1.0", LanternColour.RED);
        assertEquals(60, red.getPeakIntensityCandela());
        assertEquals(95f, red.getPeakLightCurrent_mA(), 0.001f);
        assertEquals(1.0f, red.getMaximumPermittedIntensity().getMaximumPermittedIntensityRatio(), 0.001f);
    }

    @Test
    public void intensityPresetThroughParcel() {
        Parcel parcel = Parcel.obtain();
        // fromByte is given the preset's own byte value, so this also checks that the byte maps
        // back to the same preset after the round trip.
        LanternIntensity.fromByte(LanternIntensity.PredefinedIntensity.IntensityMedium.getValue()).writeToParcel(parcel, 0);
        // Reading must start where writing began; without rewinding, createFromParcel would start
        // reading past the written data.
        parcel.setDataPosition(0);
        LanternIntensity restored = LanternIntensity.CREATOR.createFromParcel(parcel);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityMedium, restored.getPredefinedIntensity());
        // The label is checked under allowFullPower, because toString takes the permitted maximum
        // as an argument as well as the context.
        assertEquals("Medium", restored.toString(context, MaximumPermittedIntensity.allowFullPower()));
    }
}
