/*
 * Drives the internet game's voice chat through its dialog, with DeviceMicrophone in place of
 * MediaRecorder so that a take writes a fixed byte pattern to the output file. After a guest peer
 * joins, the test checks that a take stopped before any audio is dropped. It then sends a real
 * take to everyone and to the team, each time rebuilding what the peer received with voiceFrom.
 * Last, the peer sends a framed message, and the test waits until a MediaPlayer created for the
 * saved file has started.
 */
package voicechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.ToggleButton;
import com.cyvetra.mendicot.DeviceSupport;
import com.cyvetra.mendicot.Multiplayer.MultiplayerInternetMainScreen;
import com.cyvetra.mendicot.Multiplayer.MultiplayerInternetTest;
import com.cyvetra.mendicot.Multiplayer.MultiplayerInternetTest.Peer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import resources.R;

/** Voice chat in the internet game: record, send to all or to the partner, and play what arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceRecorderTest.DeviceMicrophone.class)
public class VoiceRecorderTest {
    private MultiplayerInternetMainScreen screen;
    /**
     * The rule is built before any test opens the screen, so it reaches the game state through a
     * supplier that reads the screen field on each call and gives null until the test assigns it.
     */
    @Rule public final DeviceSupport.Engine engine = new DeviceSupport.Engine(() -> screen == null ? null : screen.gameState);

    /**
     * Stands in for the device's microphone: a recording writes what it hears to the output file.
     * While silent it hears nothing, and stop() then fails as the device's does with no audio.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceMicrophone extends ShadowMediaRecorder {
        /**
         * Holds 3000 bytes of (byte) i, counting 0 to 127 and then -128 upward, wrapping every
         * 256, so an order error shows up; with at most 1396 bytes per chunk the pattern needs at
         * least three chunks (1396 + 1396 + 208).
         */
        static final byte[] VOICE = new byte[3000];
        static {
            for (int i = 0; i < VOICE.length; i++) VOICE[i] = (byte) i;
        }
        /**
         * Static, so the test reads and sets them without the shadow instance; volatile makes a
         * write on one thread visible to a condition polled on another.
         */
        static volatile boolean recording, silent;

        @Implementation
        @Override
        protected void start() {
            super.start();
            if (!silent) {
                // The whole pattern is in the output file as soon as recording starts, before the
                // app can stop and read it; an IOException becomes an AssertionError, an Error
                // that a catch of Exception in the app's code would not catch.
                try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                    out.write(VOICE);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
            recording = true;
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // Cleared before the throw, so a failed stop on a silent take still ends with
            // recording false, as the test asserts afterwards.
            recording = false;
            if (silent) throw new RuntimeException("stop failed.");
        }
    }

    /** Opens the voice chat dialog as the player does: Back, then "Talk with players". */
    private static Dialog openVoiceChat(MultiplayerInternetMainScreen screen) {
        screen.onBackPressed();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return ShadowAlertDialog.getLatestDialog();
    }

    /** The voice message among the participant's messages from index from on, put back together. */
    private static byte[] voiceFrom(Peer peer, int from) {
        // from must be the number of payloads the peer had before the send, so the sublist holds
        // exactly one message: start marker, chunks, end marker; if nothing was sent, get(0)
        // throws.
        List<byte[]> payloads = peer.payloads().subList(from, peer.payloads().size());
        assertEquals("SENDING VOICE MESSAGE", new String(payloads.get(0)));
        assertEquals("FINISHED SENDING VOICE MESSAGE", new String(payloads.get(payloads.size() - 1)));
        ByteArrayOutputStream voice = new ByteArrayOutputStream();
        for (byte[] chunk : payloads.subList(1, payloads.size() - 1)) {
            assertTrue(chunk.length <= 1396);
            voice.write(chunk, 0, chunk.length);
        }
        return voice.toByteArray();
    }

    @Test
    public void aRecordingGoesToAllThenToThePartnerAndAnArrivingMessagePlays() throws Exception {
        screen = MultiplayerInternetTest.open(engine);
        Peer meera = MultiplayerInternetTest.joinAsGuestAndDeal(screen, engine);

        Dialog dialog = openVoiceChat(screen);
        ToggleButton record = dialog.findViewById(R.id.voice_chat_toggle);
        // A take stopped before any audio came is dropped, and the next one records.
        DeviceMicrophone.silent = true;
        // finally resets the static flag even if the wait fails, so later takes are not silent.
        try {
            record.performClick();
            engine.run(() -> DeviceMicrophone.recording && record.isChecked(), "the silent take");
            record.performClick();
        } finally {
            DeviceMicrophone.silent = false;
        }
        // The failed stop leaves neither the recorder running nor the toggle checked, so the next
        // click starts a fresh take.
        assertFalse(DeviceMicrophone.recording || record.isChecked());
        record.performClick();
        engine.run(() -> DeviceMicrophone.recording && record.isChecked(), "the recording");
        record.performClick();
        assertFalse(DeviceMicrophone.recording || record.isChecked());
        int sent = meera.payloads().size();
        dialog.findViewById(R.id.voice_broadcast_button).performClick();
        assertArrayEquals(DeviceMicrophone.VOICE, voiceFrom(meera, sent));
        assertFalse(dialog.isShowing());

        // Meera sits at seat 2, this player's partner; seats 1 and 3 are the computer's.
        dialog = openVoiceChat(screen);
        sent = meera.payloads().size();
        dialog.findViewById(R.id.voice_team_button).performClick();
        assertArrayEquals(DeviceMicrophone.VOICE, voiceFrom(meera, sent));

        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every data source reports a 500 ms duration and no preparation delay, so the player
        // created for the message can prepare and reach STARTED at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        byte[] message = "a voice from Meera".getBytes();
        meera.send("SENDING VOICE MESSAGE");
        meera.send(message);
        meera.send("FINISHED SENDING VOICE MESSAGE");
        engine.run(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED,
                "the message played");
        // The received bytes go to Mendicot/meera.3gp on external storage; the player's data
        // source must be that path, and the file must hold exactly the message.
        File played = new File(Environment.getExternalStorageDirectory(), "Mendicot/meera.3gp");
        assertEquals(DataSource.toDataSource(played.getPath()), players.get(0).getDataSource());
        assertArrayEquals(message, Files.readAllBytes(played.toPath()));
    }
}
