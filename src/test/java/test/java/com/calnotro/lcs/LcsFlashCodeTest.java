/*
 * Tests LanternFlashCode text formatting and the table of LanternFlashCharacteristic entries
 * grouped by FlashCodeType. One test requires every characteristic of the four-flash,
 * twenty-second type to have a total sequence length of 400. Another loads both classes in an
 * isolated class loader, enum first, and checks that the lookup still returns entries for the
 * requested type.
 */
package test.java.com.calnotro.lcs;

import android.os.Parcelable;

import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lantern.types.LanternFlashCharacteristic.FlashCodeType;
import com.calnotro.lantern.types.LanternFlashCode;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import junit.framework.TestCase;

public class LcsFlashCodeTest extends TestCase {

    public void testToString() throws Exception {
        LanternFlashCode flashCode;
        flashCode = LanternFlashCode.fromString("");
        assertEquals("", flashCode.toString());

        flashCode = LanternFlashCode.fromString("00");
        // The two-digit text "00" must format as code 0x000 with its steady-light description on a
        // second line.
        assertEquals("0x000 - F (Steady Light)\n(Steady On)", flashCode.toString());
    }

    public void testEveryFourFlashTwentySecondCodeLastsTwentySeconds() {
        List<LanternFlashCharacteristic> list = LanternFlashCharacteristic.getFlashCharacteristicsForCodeType(FlashCodeType.FL__4__20_S);
        assertFalse(list.isEmpty());
        for (LanternFlashCharacteristic c : list) {
            // The characteristic's own text is the failure message, so a failing run names the
            // entry whose length is wrong.
            assertEquals(c.toString(), 400, c.getTotalSequenceLength());
        }
    }

    public void testTypesListedWhenTheEnumIsLoadedFirst() throws Exception {
        // a loader of its own (the app's classes and Android's), in which neither class is loaded yet
        ClassLoader loader = new URLClassLoader(new URL[] {
                LanternFlashCharacteristic.class.getProtectionDomain().getCodeSource().getLocation(),
                Parcelable.class.getProtectionDomain().getCodeSource().getLocation()}, null);
        // Initialising FlashCodeType in the fresh loader before LanternFlashCharacteristic is the
        // load order under test. A null parent means nothing is shared with the test's own loader.
        Class<?> type = Class.forName(FlashCodeType.class.getName(), true, loader);
        Object fl4 = type.getField("FL_4_S").get(null);
        List<?> list = (List<?>) Class.forName(LanternFlashCharacteristic.class.getName(), true, loader)
                .getMethod("getFlashCharacteristicsForCodeType", type).invoke(null, fl4);
        assertFalse(list.isEmpty());
        // assertSame uses the enum constant from the isolated loader, because a constant from the
        // test's own loader would be a different object.
        assertSame(fl4, list.get(0).getClass().getMethod("getFlashCodeType").invoke(list.get(0)));
    }
}
