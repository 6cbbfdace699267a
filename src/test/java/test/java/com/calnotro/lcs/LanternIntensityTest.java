/*
 * Checks how LanternIntensity decodes raw bytes into a predefined intensity level and into a PWM
 * duty cycle.
 */
package test.java.com.calnotro.lcs;

import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.MaximumPermittedIntensity;

import junit.framework.TestCase;

public class LanternIntensityTest extends TestCase {
    public void testToString() throws Exception {

    }

    public void testFromShort() throws Exception {
        // Two bytes are read from offset 0: the first is 16 and the second is 131 (0x83), and
        // together they must decode as medium.
        byte[] priAndSec = new byte[]{16,(byte)131};
        LanternIntensity intensity = LanternIntensity.fromShort(priAndSec, 0);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityMedium, intensity.getPredefinedIntensity());

        // Byte 130 alone decodes as low, while 16 alone is not a predefined level, so the medium
        // result from fromShort above comes from its second byte.
        intensity = LanternIntensity.fromByte((byte)130);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityLow, intensity.getPredefinedIntensity());

        intensity = LanternIntensity.fromByte((byte)16);
        assertEquals(LanternIntensity.PredefinedIntensity.IntensityUnknown, intensity.getPredefinedIntensity());
    }

    public void testPwmDutyCycleOfPresetReadWithPwmZero() throws Exception {
        // With a zero first byte and 0x83 second, a preset read without a PWM value must still
        // yield a 0.5 duty cycle under full power, within 0.001.
        LanternIntensity medium = LanternIntensity.fromShort(new byte[]{0, (byte)0x83}, 0);
        assertEquals(0.5f, medium.getPwmDutyCycle(MaximumPermittedIntensity.allowFullPower()), 0.001f);
    }

	public void testFromString() throws Exception {

	}
}
