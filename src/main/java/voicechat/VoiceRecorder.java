package voicechat;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cyvetra.mendicot.Multiplayer.MultiplayerInternetMainScreen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import resources.R;

/**
 * This class deals with voice recording and playing of it.
 * It is used with a MultiplayerInternetMainScreen by passing it to the constructor.
 * What follows after that is just set the appropriate buttons.
 */
public class VoiceRecorder {
    MultiplayerInternetMainScreen screen;

    /**
     * Every recording goes to this one file and overwrites the previous one. Broadcast and team
     * sends both read from it.
     */
    private String recordingPath = null;
    public String playbackPath = null;
    private MediaRecorder recorder = null;
    boolean recording = false;
    ToggleButton recordToggle = null;

    public VoiceRecorder(MultiplayerInternetMainScreen screen) {
        this.screen = screen;

        // Make the Mendicot folder in external storage, if it is not there.
        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mendicot/").mkdirs();

        recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        recordingPath += "/Mendicot/lastSentVoice.3gp";

        // playbackPath starts as the folder itself. It is public so that the file of a received
        // message can be set before play().
        playbackPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
        playbackPath += "/Mendicot";

        Log.d("MendicotLogs", "lastRecordedVoice: " + recordingPath);
        Log.d("MendicotLogs", "lastReceivedVoice: " + playbackPath);
    }
    /**
     * The branch follows the toggle, which the tap has already flipped; the recording flag becomes
     * true only once start() has succeeded on the recording thread, so a quick second tap would
     * still find it false and start a second recorder.
     */
    private void toggleRecording() {
        if (recordToggle.isChecked()) {
            Log.d("MendicotLogs", "Start recording");
            startRecording();

        } else {
            Log.d("MendicotLogs", "Stop recording");
            stopRecording();
        }
    }

    /**
     * Playback is prepared on its own thread.
     */
    private void playVoice() {
        new Thread(){
            public void run(){
                final MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    Log.d("MendicotLogs", "Trying to play " + playbackPath);
                    mediaPlayer.setDataSource(playbackPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                    // The listener is set after start(). It releases the player and deletes the
                    // played file, so each received message plays once.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {

                            mediaPlayer.reset();
                            mediaPlayer.release();

                            new File(playbackPath).delete();
                        }
                    });

                } catch (IOException e) {

                    Log.e("VoiceChat", "prepare() failed while playing");
                    mediaPlayer.release();
                } catch (IllegalStateException er) {

                    Log.e("VoiceChat", "start()/prepare() failed while playing");
                    mediaPlayer.release();
                }

            }
        }.start();
    }

    private void startRecording() {
        new Thread(){
            @Override
            public void run() {
                // MediaRecorder requires this order: audio source, then output format, then output
                // file and encoder, then prepare().
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(recordingPath);

                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // At 10000 ms the recorder reports MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, which
                // the listener below handles by stopping.
                recorder.setMaxDuration(10000); // 10 seconds
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {

                            Toast.makeText(screen.getApplicationContext(), "10 seconds exceeded.", Toast.LENGTH_LONG).show();
                            stopRecording();
                        }
                    }
                });

                try {
                    // If prepare() fails, start() below throws IllegalStateException, so recording
                    // stays false, the toggle is not set and the recorder is released.
                    recorder.prepare();
                } catch (IOException e) {

                    Log.e("VoiceChat", "prepare() failed while recording");
                }
                try {
                    recorder.start();

                    // The flag and the checked state change only after start() succeeds. The
                    // toggle is updated on the UI thread because this runs on a worker thread, and
                    // recordToggle must have been set by setRecordToggle first.
                    recording = true;
                    screen.runOnUiThread(new Thread() {
                        public void run() {
                            recordToggle.setChecked(true);
                        }
                    });
                } catch (RuntimeException e) {

                    Log.e("VoiceChat", "start() failed while recording");
                    recorder.release();
                    recorder = null;
                }
            }
        }.start();
    }

    /**
     * A recorder that was never started, or was already released, gives a NullPointerException
     * that is logged. recording and the toggle change only after stop() succeeds.
     */
    private void stopRecording() {
        try {
            recorder.stop();

            recording = false;
            screen.runOnUiThread(new Thread() {
                public void run() {
                    recordToggle.setChecked(false);
                }
            });
            recorder.release();
            recorder = null;
        } catch (IllegalStateException e) {

            Log.e("VoiceChat", "stop() failed while recording");
        } catch (NullPointerException er) {

            Log.e("VoiceChat", "stop() failed with NullPointerException while recording");
        } catch (RuntimeException e) {

            // stop() just after start(), before any audio came, throws: nothing was recorded
            Log.e("VoiceChat", "stop() failed with no audio recorded");
            recording = false;
            recorder.release();
            recorder = null;
        }
    }

    public void play() {
        playVoice();
    }

    /**
     * broadcasts the recorded-voice
     * @param broadcastButton
     */
    public void setBroadcastButton( Button broadcastButton ) {
        broadcastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // File.length() is 0 for a missing file too, so this also covers never having
                // recorded.
                File voiceFile = new File(recordingPath);
                // If nothing has been recorded, ERROR
                if (voiceFile.length() == 0) {
                    Toast.makeText(screen.getApplicationContext(), "Please record your voice first", Toast.LENGTH_LONG).show();
                    return;
                }
                // Recording is stopped first so the file is complete before it is read.
                if (recording) {
                    stopRecording();
                }

                ArrayList byteArrays = MessageUtils.readFileChunks(voiceFile);
                try {
                    // Receivers expect this order: the start marker, then the chunks of at most
                    // 1396 bytes in file order, then the end marker.
                    screen.sendToAllParticipants("SENDING VOICE MESSAGE".getBytes());
                    for (byte[] in : (ArrayList<byte[]>)byteArrays) {
                        screen.sendToAllParticipants(in);
                    }
                    screen.sendToAllParticipants("FINISHED SENDING VOICE MESSAGE".getBytes());

                    screen.dismissDialog(R.id.voice_chat);
                }catch (NullPointerException e) {
                    screen.dismissDialog(R.id.voice_chat);
                    Toast.makeText(screen.getApplicationContext(), "Error occured while broadcasting your voice.", Toast.LENGTH_LONG).show();
                    Log.e("VoiceChat", "Failed with NullPointerException while broadcasting voice");
                }
            }
        });
    }

    /**
     * Establishes the passed toggle-button as the record-toggle
     * @param recordToggle
     */
    public void setRecordToggle( ToggleButton recordToggle ) {
        this.recordToggle = recordToggle;

        recordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleRecording();
            }
        });
    }

    /**
     * Sends the voice to the team-mates, to be used only after the game has started.
     * @param teamButton
     */
    public void setTeamButton ( Button teamButton) {
        teamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                File voiceFile = new File(recordingPath);

                // When game is not yet started.
                if (screen.gameState.running == false) {

                    Toast.makeText(screen.getApplicationContext(), "The game has not yet started. Use Broadcast instead.", Toast.LENGTH_LONG).show();
                } else {

                    // If nothing has been recorded
                    if (voiceFile.length() == 0) {
                        Toast.makeText(screen.getApplicationContext(), "Please record your voice first", Toast.LENGTH_LONG).show();
                    } else {
                        if (recording) {
                            stopRecording();
                        }

                        ArrayList byteArrays = MessageUtils.readFileChunks(voiceFile);
                        try {
                            // These are indices into both players and participantOrder; the same
                            // index selects a player and their participant id. Seat 2 is the
                            // partner: seats 1 and 3 are the other team.
                            int[] seats = {2};

                            // Send it to player 2.
                            for(int p = 0; p < seats.length; p++) {

                                int i = seats[p];
                                // Players who have left, and computer seats, are skipped: both are
                                // remote.
                                if (screen.players[i].remote) {
                                    // They have left the game
                                    continue;
                                }

                                String pid = (String) screen.participantOrder.get(i);
                                screen.sendToParticipant(pid, "SENDING VOICE MESSAGE".getBytes());
                                for (byte[] in : (ArrayList<byte[]>)byteArrays) {
                                    screen.sendToParticipant(pid, in);
                                }
                                screen.sendToParticipant(pid,"FINISHED SENDING VOICE MESSAGE".getBytes());
                            }
                            screen.dismissDialog(R.id.voice_chat);
                        }catch (NullPointerException e) {
                            screen.dismissDialog(R.id.voice_chat);
                            Toast.makeText(screen.getApplicationContext(), "You can use this only once the game has started. Use Broadcast instead.", Toast.LENGTH_LONG).show();
                            Log.e("VoiceChat", "Failed with NullPointerException while sending voice to team-mate");
                        }
                    }
                }
            }
        });
    }
}
