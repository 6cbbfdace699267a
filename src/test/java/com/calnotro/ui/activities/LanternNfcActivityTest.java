package com.calnotro.ui.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.avlite.avlitepro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A touched tag (the simulated tag, stubs' simulated_tag.hex) starts the NFC screen,
 * which reads it and lists its fields, and Up leaves it; a short dump from a tag touched in reader mode shows the
 * read error and empties the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class LanternNfcActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();
    private final Tag tag = Tag.createMockTag(
            new byte[]{0x04, (byte) 0xa1, 0x22, 0x33, 0x44, 0x55, (byte) 0x80}, new int[0], new Bundle[0], 0L);
    private LanternNfcActivity activity;

    @Before
    public void touchTagStartingScreen() {
        // The host's part: a device with NFC switched on, dispatching the touched tag.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent touched = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .setClass(app, LanternNfcActivity.class).putExtra(NfcAdapter.EXTRA_TAG, tag);
        activity = Robolectric.buildActivity(LanternNfcActivity.class, touched).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        finishRead();
    }

    @After
    public void useDefaultTag() {
        System.clearProperty("simulated.tag");
    }

    private void finishRead() {
        assertEquals(1, background.runAll());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tagTouchedListsItsFields() {
        assertTrue(shadowOf(NfcAdapter.getDefaultAdapter(app)).isInReaderMode());
        StringBuilder screen = new StringBuilder();
        ScreenLauncher.dump(activity.getWindow().getDecorView(), screen);
        for (String shown : new String[]{"04:a1:22:33:44:55:80", "19:05:14:01:00:00:0a:2f", "May 14, 2019",
                "PCB1603_Rev1", "SL75, BLE NFC", "Jetty Light", "SL75", "SL75-19-004271", "CL004271"}) {
            assertTrue(shown + " in\n" + screen, screen.indexOf(shown + "\n") >= 0
                    || screen.indexOf(shown + ",") >= 0);
        }
        assertNull(ShadowToast.getLatestToast());
        // Up, in the action bar, finds the front page as the manifest's parent (NavUtils throws
        // without one); Robolectric does not carry the navigation out, so only that is checked.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    /** A tag in reader mode whose dump is too short to hold the lantern's fields. */
    private void readShortDump() throws Exception {
        File shortMemory = tmp.newFile("short.hex");
        Files.write(shortMemory.toPath(), "19 05 14 01 00 00 0a 2f\n".getBytes());
        System.setProperty("simulated.tag", shortMemory.getPath());
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(tag);
        finishRead();
    }

    @Test
    public void shortDumpShowsReadErrorAndEmptyList() throws Exception {
        readShortDump();
        assertEquals(app.getString(R.string.nfc_read_error_msg), ShadowToast.getTextOfLatestToast());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.lanternDataList);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void dataSentAfterAShortDumpHasNoNameInTheSubject() throws Exception {
        readShortDump();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send_data));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Calnotro Lantern ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
