/*
 * Checks LanternSyncOffset conversions in both directions: fromShort followed by toString, and
 * fromString followed by getValue. It also checks that blank strings are rejected.
 */
package test.java.com.calnotro.lcs;

import com.calnotro.lantern.types.LanternSyncOffset;

import junit.framework.TestCase;

public class LcsSyncOffsetTest extends TestCase {

	public void testToString() throws Exception {

	}

	public void testNegativeBelowOneSecond() throws Exception {
		// The raw short counts hundredths of a second: -50 formats as -0.50s and -150 as -1.50s.
		// The minus sign is kept even when the whole-second part is zero.
		assertEquals("-0.50s", LanternSyncOffset.fromShort((short)-50).toString());
		assertEquals("-1.50s", LanternSyncOffset.fromShort((short)-150).toString());
	}

	public void testBlankStringNotANumber() throws Exception {
		// Both the empty string and a whitespace-only string must throw NumberFormatException;
		// fail(blank) runs only if fromString returns normally.
		for (String blank : new String[] {"", "  "}) {
			try {
				LanternSyncOffset.fromString(blank);
				fail(blank);
			} catch (NumberFormatException expected) {
			}
		}
	}

	public void testFromShort() throws Exception {
		LanternSyncOffset syncOffset;
		// Covers small and mid positive values, a large positive 27760, a negative -1870 and zero.
		syncOffset = LanternSyncOffset.fromShort((short)10);
		assertEquals("", syncOffset.toString());
		syncOffset = LanternSyncOffset.fromShort((short)100);
		assertEquals("", syncOffset.toString());
		syncOffset = LanternSyncOffset.fromShort((short)27760);
		assertEquals("", syncOffset.toString());
		syncOffset = LanternSyncOffset.fromShort((short)-1870);
		assertEquals("", syncOffset.toString());
		syncOffset = LanternSyncOffset.fromShort((short)0);
		assertEquals("", syncOffset.toString());
	}

	public void testFromString() throws Exception {
		LanternSyncOffset syncOffset;
		// Each parse must yield the raw value shown, in the same units fromShort takes, so 27760
		// and -1870 line up with the fromShort cases.
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(0, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(0, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(10, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(10, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(100, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(200, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(27760, syncOffset.getValue());
		syncOffset = LanternSyncOffset.fromString("");
		assertEquals(-1870, syncOffset.getValue());
	}
}
