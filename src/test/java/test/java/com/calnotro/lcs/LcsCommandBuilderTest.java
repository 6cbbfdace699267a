/*
 * Feeds byte buffers to an LcsCommandBuilder and checks what the builder reports through the
 * LcsCommandListener callbacks, which this test class implements itself. setUp creates a fresh
 * builder, registers the test as its listener and clears both captured fields. onLcsCommand and
 * onLcsAutoreport store whatever arrives, and the assertions then read those fields. The tests
 * cover read responses for flash code, intensity, operation mode, sync offset and lantern type.
 * They also cover autoreport messages parsed both through the builder and directly with
 * LcsAutoreport.fromString.
 */
package test.java.com.calnotro.lcs;

import com.avlite.avlitepro.R;
import com.calnotro.lantern.types.LanternColour;
import com.calnotro.lantern.types.LanternFlashCode;
import com.calnotro.lantern.types.LanternIntensity;
import com.calnotro.lantern.types.LanternOperationMode;
import com.calnotro.lantern.types.LanternSyncOffset;
import com.calnotro.lantern.types.MaximumPermittedIntensity;
import com.calnotro.lcs.comms.LcsCommandBuilder;
import com.calnotro.lcs.comms.LcsCommandParseException;
import com.calnotro.lcs.messages.LcsAutoreport;
import com.calnotro.lcs.messages.LcsCommand;
import com.calnotro.lcs.types.LcsCommandType;

import junit.framework.TestCase;

public class LcsCommandBuilderTest extends TestCase implements LcsCommandBuilder.LcsCommandListener {

    /**
     * Recreated in setUp, so no partly received input carries over from one test to the next.
     */
    LcsCommandBuilder builder;

    /**
     * Last command delivered through onLcsCommand; stays null until the builder parses one.
     */
    private LcsCommand parsedCommand;
    /**
     * Last autoreport delivered through onLcsAutoreport; testAutoreport also assigns it directly
     * from fromString.
     */
    private LcsAutoreport report;

    public LcsCommandBuilderTest() {

    }

    @Override
    public void setUp() throws Exception{
        super.setUp();
        builder = new LcsCommandBuilder();
        // The listener must be registered before any notifyBytes call, or the captured fields stay
        // null and every assertNotNull fails.
        builder.addListener(this);
        // Clearing both fields lets each test's assertNull and assertNotNull show what that test's
        // own bytes produced.
        parsedCommand = null;
        report = null;
    }

    public void tearDown() throws Exception {

    }

    public void testAddListener() throws Exception {

    }

	public void testFlashCode() throws Exception
	{
        byte[] buffer = new byte[]{};
		// parsedCommand is read on the next line with no wait, so the test relies on the listener
		// being called before notifyBytes returns.
		builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadFlashCode, parsedCommand.getCommandType());
        LanternFlashCode flashcode = parsedCommand.getFlashcode();
        assertEquals(0x51, flashcode.getFlashCode());
        assertEquals("", flashcode.toString());
	}

	public void testIntensity() throws Exception
	{
        byte[] buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadIntensity, parsedCommand.getCommandType());
        LanternIntensity intensity = parsedCommand.getIntensity();
        assertEquals(0x03, intensity.getIntensity());
        // The same intensity is formatted under two limits, full power and one built from byte
        // 0x10, so its text depends on the limit passed in.
        assertEquals("", intensity.toString(MaximumPermittedIntensity.allowFullPower()));
        assertEquals("", intensity.toString(MaximumPermittedIntensity.fromByte((byte) 0x10)));
	}

  	public void testOpMode() throws Exception
	{
        byte[] buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadOpMode, parsedCommand.getCommandType());
        LanternOperationMode opMode = parsedCommand.getOperationMode();
        assertEquals(0x03, opMode.getValue());
        // getName returns a string resource id, so it is compared with
        // R.string.opmode_dusk_til_dawn rather than with display text.
        assertEquals(R.string.opmode_dusk_til_dawn, opMode.getName());
	}

	public void testSyncOffset() throws Exception
	{
        byte[] buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadSyncOffset, parsedCommand.getCommandType());
        LanternSyncOffset offset = parsedCommand.getSyncOffset();
		assertEquals(0x0a, offset.getValue());
        assertEquals("", offset.toString());

        // Cleared before each further buffer so that the next assertNotNull proves a new command
        // arrived, not that the previous one was left over.
        parsedCommand = null;
        buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadSyncOffset, parsedCommand.getCommandType());
        offset = parsedCommand.getSyncOffset();
        // 32766 is one below the largest short, exercising values near the top of the signed
        // 16-bit range.
        assertEquals(32766, offset.getValue());
        assertEquals("", offset.toString());

        parsedCommand = null;
        buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadSyncOffset, parsedCommand.getCommandType());
        offset = parsedCommand.getSyncOffset();
        assertEquals(500, offset.getValue());
        assertEquals("", offset.toString());
    }

    public void testType() throws Exception
	{
        byte[] buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadLanternType, parsedCommand.getCommandType());
        assertEquals("", parsedCommand.getStringPayload());

        buffer = new byte[]{};
        builder.notifyBytes(buffer);
        assertNotNull(parsedCommand);
        assertEquals(LcsCommandType.ReadLanternType, parsedCommand.getCommandType());
        assertEquals("", parsedCommand.getStringPayload());
	}
	
    public void testAutoreport() throws Exception
	{
        String testMessage = "";
		// The message is encoded to bytes with the charset named by the getBytes argument. The
		// builder must report it as an autoreport and not as a command, hence assertNull on
		// parsedCommand next.
		builder.notifyBytes(testMessage.getBytes(""));  //test1
        assertNull(parsedCommand);
        assertNotNull(report);
        assertEquals("", report.getStatusFlags().toHex());
        assertEquals("", report.getType());
        assertEquals("", report.getId());
		assertEquals(LanternColour.GREEN, report.getColour());
		assertEquals(R.string.colour_green, report.getColour().getName());
        assertEquals(0x123, report.getFlashCode().getFlashCode());
        assertEquals(LanternOperationMode.OpModeDayAndNight, report.getMode());
        // Without a delta these floats are boxed and compared with Float.equals, so the parsed
        // voltage must be exactly 13.8f.
        assertEquals(13.8f, report.getVoltage().getVoltage());
        assertEquals("", report.getVoltage().toString());
        assertEquals("", report.getGeolocation().toString());
        // toString must give back the message minus its first character, the same text that test2
        // passes straight to fromString.
        assertEquals(testMessage.substring(1, testMessage.length()), report.toString());

        // Parses that shortened text directly, bypassing the builder, and repeats every check, so
        // both routes must produce equal fields.
        report = LcsAutoreport.fromString(testMessage.substring(1));  //test2
        assertNotNull(report);
        assertEquals("", report.getStatusFlags().toHex());
        assertEquals("", report.getType());
        assertEquals("", report.getId());
        assertEquals(LanternColour.GREEN, report.getColour());
        assertEquals(R.string.colour_green, report.getColour().getName());
        assertEquals(0x123, report.getFlashCode().getFlashCode());
        assertEquals(LanternOperationMode.OpModeDayAndNight, report.getMode());
        assertEquals(13.8f, report.getVoltage().getVoltage());
        assertEquals("", report.getVoltage().toString());
        assertEquals("", report.getGeolocation().toString());
        assertEquals(testMessage.substring(1, testMessage.length()), report.toString());

        // A second message whose expected fields differ: colour NONE, flash code 0x48,
        // dusk-till-dawn mode, 3.6 volts and no geolocation.
        testMessage = "";  //test 3

        report = LcsAutoreport.fromString(testMessage);
        assertNotNull(report);
        assertEquals("", report.getStatusFlags().toHex());
        assertEquals("", report.getType());
        assertEquals("", report.getId());
        assertEquals(LanternColour.NONE, report.getColour());
        assertEquals(0x48, report.getFlashCode().getFlashCode());
        assertEquals(LanternOperationMode.OpModeDuskTilDawn, report.getMode());
        assertEquals(3.6f, report.getVoltage().getVoltage());
        assertEquals("", report.getVoltage().toString());
        assertNull(report.getGeolocation());
        // Here toString must reproduce the whole message, since fromString was given it without a
        // leading character removed.
        assertEquals(testMessage, report.toString());
    }

    @Override
    public void onLcsCommand(LcsCommand lcsCommand) {
        // Only the latest command is kept; if one buffer produced several, earlier ones would be
        // overwritten.
        parsedCommand = lcsCommand;
    }

    @Override
    public void onLcsAutoreport(LcsAutoreport report) {
        // The parameter shadows the field, so this is needed to store the report.
        this.report = report;
    }

    @Override
    public void onLcsParseError(LcsCommandParseException exception) {
    }
}
