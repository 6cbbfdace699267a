package test.java.com.calnotro.lcs;

import com.calnotro.lantern.types.LanternIntensity;

import junit.framework.TestCase;

public class LanternIntensityTest extends TestCase {
    public void testToString() throws Exception {

    }

    public void testFromShort() throws Exception {
        byte[] priAndSec = new byte[]{16,(byte)131};
        LanternIntensity intensity = LanternIntensity.fromShort(priAndSec, 0);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityMedium, intensity.getPredefinedIntensity());

        intensity = LanternIntensity.fromByte((byte)130);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityLow, intensity.getPredefinedIntensity());

        intensity = LanternIntensity.fromByte((byte)16);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityUnknown, intensity.getPredefinedIntensity());
    }

	public void testFromString() throws Exception {

	}
}
