/*
 * Checks that makeCommandSetName builds the expected byte sequence for the name "My Lantern". It
 * compares the lengths first, so a length mismatch fails before any byte-by-byte check.
 */
package test.java.com.calnotro.lcs;

import com.calnotro.lcs.comms.LcsCommandGeneration;

import junit.framework.TestCase;

public class LcsCommandGenerationTest extends TestCase {

    public void testMakeCommandSetName() throws Exception
    {
        byte[] commandSetName;
	    commandSetName = LcsCommandGeneration.makeCommandSetName("My Lantern");
		byte[] expected ={};
        assertEquals(expected.length, commandSetName.length);
        for (int cnt = 0; cnt < expected.length; cnt++)
            assertEquals(expected[cnt], commandSetName[cnt]);
    }
}
