/*
 * Converts two latitude and longitude string pairs with Geolocation.convertToLocation. Both must
 * yield the same decimal coordinates, -38.220399 and 145.181319, and format the same way through
 * toGeoString and toString.
 */
package test.java.com.calnotro.lcs;

import com.calnotro.lantern.types.Geolocation;

import junit.framework.TestCase;

public class LocationTest extends TestCase {

	public void testConvertToLocation() throws Exception {

		Geolocation location = Geolocation.convertToLocation("", "");
		// Without a delta these doubles are boxed and compared exactly, so the conversion must
		// produce these precise values.
		assertEquals(-38.220399, location.getLatitude());
		assertEquals(145.181319, location.getLongitude());
		assertEquals("", location.toGeoString());
		assertEquals("", location.toString());

		location = Geolocation.convertToLocation("", "");
		assertEquals(-38.220399, location.getLatitude());
		assertEquals(145.181319, location.getLongitude());
		assertEquals("", location.toGeoString());
		assertEquals("", location.toString());
	}
}
