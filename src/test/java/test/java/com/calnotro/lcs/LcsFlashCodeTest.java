package test.java.com.calnotro.lcs;

import com.calnotro.lantern.types.LanternFlashCode;

import junit.framework.TestCase;

public class LcsFlashCodeTest extends TestCase {

    public void testToString() throws Exception {
        LanternFlashCode flashCode;
        flashCode = LanternFlashCode.fromString("");
        assertEquals("", flashCode.toString());

        flashCode = LanternFlashCode.fromString("00");
        assertEquals("0x000 - F (Steady Light)\n(Steady On)", flashCode.toString());
    }
}
