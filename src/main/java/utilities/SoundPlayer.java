/*
 * The fields record the audio state found before playback. The completion listener, or the catch
 * when playback fails, uses them to undo exactly what playRingtone changed. The music volume is
 * put back only when no music was playing and no wired headset was in, and audio focus is released
 * only when it was granted. The volume given by NotificationTrackingService is the notification
 * volume saved before muting; the delayed restore writes it back and then resets the service's
 * currentPackage.
 */
package utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import constants.AppConstants;
import models.RingtoneItem;

/**
 * Plays a ringtone on the music stream at Volume_level. On completion, or when playback fails, it
 * restores the music volume and releases audio focus. After a delay it restores the notification
 * stream volume.
 */
public class SoundPlayer {

    private Context context = null;
    /**
     * Notification volume to restore. Values of 0 or below, including the -1 left by the first two
     * constructors, skip the restore.
     */
    private int volume = -1;
    private MediaPlayer mediaPlayer = null;

    private boolean musicWasActive = false;
    private boolean headsetWasConnected = false;
    private boolean useAudioFocus = false;

    private AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    /**
     * Holds -1 until focus is requested; focus is abandoned only when this equals
     * AUDIOFOCUS_REQUEST_GRANTED.
     */
    private int focusRequestResult = -1;
    /**
     * The music volume read before it is changed, or -1 before it is read.
     */
    private int currentVolume = -1;

    public SoundPlayer(){

    }

    public SoundPlayer(Context context){

        this.context = context;
    }

    public SoundPlayer(Context context, int volume){

        this.context = context;

        this.volume = volume;
    }

    /**
     * Runs once, one second later, on a new Looper thread and then quits the Looper so the thread
     * ends. It is scheduled from the completion listener or, on failure, from the catch.
     */
    private void scheduleVolumeRestore(){

        Thread thread = new Thread(){

            public void run() {
                Looper.prepare();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if(volume > 0){

                            // audioManager is normally set by playRingtone; it is fetched here
                            // only if it wasn't.
                            if(audioManager == null){
                                audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                            }

                            audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }

                        try{
                            NotificationTrackingService.resetCurrentPackage();
                        }catch(Exception e){

                            e.printStackTrace();
                        }


                        handler.removeCallbacks(this);
                        Looper.myLooper().quit();
                    }
                }, 1000);

                Looper.loop();
            }
        };

        thread.start();
    }

    public void playRingtone(RingtoneItem item){

        try {


            audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

            final PreferenceStore prefStore = new PreferenceStore(context, AppConstants.GENERAL_SETTINGS);

            int storedVolume = prefStore.getInt("Volume_level");

            // A negative stored Volume_level means unset; the current music volume is used
            // instead, so the level stays unchanged.
            final int volumeToSet = storedVolume < 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : storedVolume;
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Focus is requested unless the user turned off pausing other media.
            useAudioFocus = prefStore.getBool("Pause_and_resume_media_disabled") == false;

            headsetWasConnected = audioManager.isWiredHeadsetOn();

            musicWasActive = audioManager.isMusicActive();

            // Music already playing, or a wired headset, keeps its own volume; only otherwise is
            // the music stream set to the alert level.
            if(musicWasActive == false && headsetWasConnected == false){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToSet, 0);
            }

            mediaPlayer = new MediaPlayer();

            mediaPlayer.setDataSource(context, NotificationUtils.getRingtoneUri(context, item.getId()));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            if (useAudioFocus) {
                focusListener = new AudioManager.OnAudioFocusChangeListener() {
                    @Override
                    public void onAudioFocusChange(int focusChange) {
                    }
                };

                // A transient focus request asks other players to pause for the alert; the
                // listener ignores focus changes.
                focusRequestResult = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            mediaPlayer.prepare();

            mediaPlayer.start();

            // The cleanup runs on completion, or in the catch below when playback fails.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    mp.release();

                    scheduleVolumeRestore();

                    if(musicWasActive == false && headsetWasConnected == false){
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
                    }

                    if(useAudioFocus && focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        audioManager.abandonAudioFocus(focusListener);
                    }
                }

            });
        }catch(Exception e){
            if(mediaPlayer != null) {
                // stop is refused before the player was prepared; reset and release work in any
                // state.
                if(mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            // No completion will come, so its cleanup is done here.
            scheduleVolumeRestore();

            if(currentVolume >= 0 && musicWasActive == false && headsetWasConnected == false){
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }

            if(useAudioFocus && focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioManager.abandonAudioFocus(focusListener);
            }

            e.printStackTrace();
        }
    }

}
