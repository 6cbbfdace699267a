/*
 * Checks that a LanternManufactureDate built by fromBytes from the given byte array formats
 * through toString to the expected string.
 */
package test.java.com.calnotro.lcs;

import com.calnotro.lantern.types.LanternManufactureDate;

import junit.framework.TestCase;

public class LanternManufactureDateTest extends TestCase {

    public void testToString() throws Exception {
        LanternManufactureDate manufactureDate = LanternManufactureDate.fromBytes(new byte[]{});
        assertEquals("", manufactureDate.toString());
    }
}
