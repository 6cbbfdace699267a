package com.calnotro.lcs.comms;

import com.calnotro.interfaces.SerialOutput;
import com.calnotro.lantern.state.DataField;
import com.calnotro.lantern.state.LanternStateImpl;
import com.calnotro.lcs.messages.LcsAutoreport;
import com.calnotro.lcs.types.LcsCommandType;
import com.microchip.mldpterminal3.SimulatedLantern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LcsConnectionManagerTest {

    private static byte[] request(LcsCommandType type) {
        return LcsCommandGeneration.getGenerator(type).makeCommand();
    }

    @Test
    public void readAllDataAsksForTheNextCommandOnlyWhenTheAwaitedReplyArrives() {
        final List<byte[]> written = new ArrayList<>();
        LanternStateImpl state = new LanternStateImpl(RuntimeEnvironment.getApplication());
        LcsConnectionManager manager = new LcsConnectionManager(state);
        manager.setSerialOutput(new SerialOutput() {
            @Override
            public boolean write(byte[] data) {
                return written.add(data);
            }
        });
        manager.setLcsReadCommands(Arrays.asList(LcsCommandType.DirectProduct, LcsCommandType.ReadLanternName,
                LcsCommandType.ReadOpMode));
        LcsCommandBuilder builder = new LcsCommandBuilder();
        builder.addListener(manager);
        SimulatedLantern lantern = SimulatedLantern.all().get(1);

        manager.readAllData();
        assertArrayEquals(request(LcsCommandType.DirectProduct), written.get(0));
        // A reply out of turn does not move the sequence on
        builder.notifyBytes(lantern.receive(request(LcsCommandType.ReadOpMode)));
        assertEquals(1, written.size());
        builder.notifyBytes(lantern.receive(written.get(0)));
        assertArrayEquals(request(LcsCommandType.ReadLanternName), written.get(1));
        builder.notifyBytes(lantern.receive(written.get(1)));
        assertArrayEquals(request(LcsCommandType.ReadOpMode), written.get(2));
        builder.notifyBytes(lantern.receive(written.get(2)));
        assertEquals(3, written.size());
    }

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
    public void aReplyArrivingWhileAStatusReportIsHalfBufferedIsRead() throws Exception {
        LanternStateImpl state = new LanternStateImpl(RuntimeEnvironment.getApplication());
        LcsCommandBuilder builder = new LcsCommandBuilder();
        builder.addListener(manager(state, new ArrayList<byte[]>()));
        SimulatedLantern lantern = SimulatedLantern.all().get(1);
        // The product's reply is followed by the lantern's status report, "[...]*" and its checksum
        byte[] replies = lantern.receive(request(LcsCommandType.DirectProduct));
        String text = new String(replies, StandardCharsets.ISO_8859_1);
        byte[] report = Arrays.copyOfRange(replies, text.indexOf('['), text.indexOf(']') + 1);
        try {
            LcsAutoreport.fromBytes(report);
            fail("a report without its checksum is parsed");
        } catch (LcsCommandParseException expected) {
        }

        builder.notifyBytes(report);
        builder.notifyBytes(lantern.receive(request(LcsCommandType.ReadLanternName)));
        assertEquals("North Mole", state.getValue(DataField.NAME).getValue());
    }
}
