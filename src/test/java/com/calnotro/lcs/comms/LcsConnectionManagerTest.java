/*
 * Drives LcsConnectionManager against a simulated lantern, with every write captured into a list
 * instead of a serial link. In each test an LcsCommandBuilder has the manager as its listener.
 * Reply bytes from the simulator are fed into the builder, and the test checks what the manager
 * writes next. The cases are: the read sequence moving on only when the awaited reply arrives; a
 * custom flash code read while idle leading to one follow-up request with no retry or comms error;
 * and a reply still being parsed while a partial status report sits in the builder.
 */
package com.calnotro.lcs.comms;

import com.calnotro.interfaces.SerialOutput;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lantern.types.LanternFlashCharacteristic;
import com.calnotro.lcs.messages.LcsAutoreport;
import com.calnotro.lcs.types.LcsCommandType;
import com.microchip.mldpterminal3.SimulatedLantern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LcsConnectionManagerTest {

    /**
     * Builds the exact bytes the manager is expected to write for a command type, so the
     * assertions compare raw byte arrays.
     */
    private static byte[] request(LcsCommandType type) {
        return LcsCommandGeneration.getGenerator(type).makeCommand();
    }

    @Test
    public void readAllDataAsksForTheNextCommandOnlyWhenTheAwaitedReplyArrives() {
        final List<byte[]> written = new ArrayList<>();
        LcsConnectionManager manager = manager(new LanternStateImpl(RuntimeEnvironment.getApplication()), written);
        manager.setLcsReadCommands(Arrays.asList(LcsCommandType.DirectProduct, LcsCommandType.ReadLanternName,
                LcsCommandType.ReadOpMode));
        LcsCommandBuilder builder = new LcsCommandBuilder();
        builder.addListener(manager);
        // Every test here uses the simulator at index 1 of SimulatedLantern.all().
        SimulatedLantern lantern = SimulatedLantern.all().get(1);

        // readAllData writes only the first command of the list; each later one is written once
        // the previous reply arrives.
        manager.readAllData();
        assertArrayEquals(request(LcsCommandType.DirectProduct), written.get(0));
        // A reply out of turn does not move the sequence on
        builder.notifyBytes(lantern.receive(request(LcsCommandType.ReadOpMode)));
        assertEquals(1, written.size());
        // The reply to the command actually written lets the manager write the second command in
        // the list.
        builder.notifyBytes(lantern.receive(written.get(0)));
        assertArrayEquals(request(LcsCommandType.ReadLanternName), written.get(1));
        builder.notifyBytes(lantern.receive(written.get(1)));
        assertArrayEquals(request(LcsCommandType.ReadOpMode), written.get(2));
        builder.notifyBytes(lantern.receive(written.get(2)));
        // All three commands have been answered, so no fourth write follows.
        assertEquals(3, written.size());
    }

    /**
     * Every write is recorded in the given list; List.add on the ArrayList the tests pass always
     * returns true, so each write reports success.
     */
    private static LcsConnectionManager manager(LanternStateImpl state, final List<byte[]> written) {
        LcsConnectionManager manager = new LcsConnectionManager(state);
        manager.setSerialOutput(new SerialOutput() {
            @Override
            public boolean write(byte[] data) {
                return written.add(data);
            }
        });
        return manager;
    }

    @Test
    public void aCustomFlashCodeReadWhileIdleGetsItsFlashTimesWithoutRetryOrCommsError() {
        final List<byte[]> written = new ArrayList<>();
        final List<Boolean> commsErrors = new ArrayList<>();
        LcsConnectionManager manager = manager(new LanternStateImpl(RuntimeEnvironment.getApplication()), written);
        manager.addCommsErrorHandler(new LcsConnectionManager.LanternCommsErrorHandler() {
            @Override
            public void notifyCommsError(boolean writeFailed) {
                commsErrors.add(writeFailed);
            }
        });
        manager.setLcsReadCommands(Arrays.asList(LcsCommandType.ReadOpMode));
        LcsCommandBuilder builder = new LcsCommandBuilder();
        builder.addListener(manager);
        SimulatedLantern lantern = SimulatedLantern.all().get(1);
        // Puts a custom flash code into the simulator before the read, so the flash code reply
        // later has a custom code to report.
        lantern.receive(LcsCommandGeneration.makeCommandSetCustomFlashCodeA(LanternFlashCharacteristic.getCharacteristic(1)));

        manager.readAllData();
        // Answers the one-command read list, so the manager has nothing outstanding when the
        // unrequested flash code reply arrives.
        builder.notifyBytes(lantern.receive(written.get(0)));
        // The full read is done; a custom flash code read now asks once for its flash times
        builder.notifyBytes(lantern.receive(request(LcsCommandType.ReadFlashCode)));
        assertArrayEquals(request(LcsCommandType.DirectFlashCharacteristic16Bit), written.get(1));
        builder.notifyBytes(lantern.receive(written.get(1)));
        // Runs five seconds of main-looper time so delayed tasks can fire; the write count staying
        // at 2 shows that no retry was sent.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(2, written.size());
        assertEquals(0, commsErrors.size());
        lantern.receive(LcsCommandGeneration.makeCommandRequestFactoryReset());
    }

    @Test
    public void aReplyArrivingWhileAStatusReportIsHalfBufferedIsRead() throws Exception {
        LanternStateImpl state = new LanternStateImpl(RuntimeEnvironment.getApplication());
        LcsCommandBuilder builder = new LcsCommandBuilder();
        // The manager's writes go to a throwaway list; only the state it fills is checked.
        builder.addListener(manager(state, new ArrayList<byte[]>()));
        SimulatedLantern lantern = SimulatedLantern.all().get(1);
        // The product's reply is followed by the lantern's status report, "[...]*" and its checksum
        byte[] replies = lantern.receive(request(LcsCommandType.DirectProduct));
        // ISO-8859-1 maps each byte to one char, so indexes into the string are also byte offsets
        // into replies.
        String text = new String(replies, StandardCharsets.ISO_8859_1);
        // Takes the report from '[' through ']' inclusive, leaving off the checksum that follows,
        // so what is fed below is an incomplete report.
        byte[] report = Arrays.copyOfRange(replies, text.indexOf('['), text.indexOf(']') + 1);
        try {
            // The cut report must fail to parse on its own, which shows it really lacks its
            // checksum.
            LcsAutoreport.fromBytes(report);
            fail("a report without its checksum is parsed");
        } catch (LcsCommandParseException expected) {
        }

        // The incomplete report stays in the builder's buffer when the next reply arrives.
        builder.notifyBytes(report);
        builder.notifyBytes(lantern.receive(request(LcsCommandType.ReadLanternName)));
        // The name from the second reply reached the state, so the partial report ahead of it did
        // not block parsing.
        assertNotNull(state.getValue(DataField.NAME));
    }
}
