/*
 * Speaks the voice string from a RingtoneSettings through a shared TextToSpeech engine, taken on a
 * background thread from TTSJobScheduledService on Android O and later or from TTSService
 * otherwise. Before speaking it may set the music stream to the user's stored level and take
 * transient audio focus. When the utterance ends or fails, the listener puts back the earlier
 * music volume and gives up focus. It then calls restoreVolumeLater, which a second later restores
 * the notification volume and may reset the tracked package. The static lastUtterance and
 * engineListener are shared by all players so repeated text is skipped and listeners are chained.
 */
package utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import constants.AppConstants;

import models.RingtoneSettings;

import java.util.HashMap;
import java.util.Locale;

import services.TTSJobScheduledService;
import services.TTSService;

public class SpeechPlayer {

  private Context context = null;
  private RingtoneSettings utterance = null;
  /**
   * Notification volume restored after speech; -1, or any value not above 0, leaves that volume
   * alone.
   */
  private int savedVolume = -1;
  private boolean musicActive = false;
  private boolean wiredHeadset = false;
  private boolean pauseMedia = false;
  private boolean muteNotifications = false;
  private AudioManager audioManager = null;
  private OnAudioFocusChangeListener focusListener = null;
  /**
   * Starts at -1, which never equals AUDIOFOCUS_REQUEST_GRANTED, so focus is abandoned only after
   * a granted request.
   */
  private int focusResult = -1;
  private static String lastUtterance = "";
  /**
   * The listener last set on the shared engine. A player that sets its own while the engine speaks
   * hands each event on to this one, so the player that spoke first still restores its volume and
   * focus.
   */
  private static UtteranceProgressListener engineListener = null;
  /**
   * Set on the worker thread in speak and cleared when speak gets no usable voice.
   */
  private TextToSpeech tts = null;

  public SpeechPlayer(Context context) {
    this.context = context;
  }

  public SpeechPlayer(Context context, int userPreferredVolume, boolean currentlyInNotificationSpeechPeriod) {
    this.context = context;
    savedVolume = userPreferredVolume;
    muteNotifications = currentlyInNotificationSpeechPeriod;
  }

  // After one second, restores the notification volume and resets the tracked package if needed
  private void restoreVolumeLater() {
    // Runs on its own thread with its own Looper so postDelayed works off the main thread; the
    // Looper is quit after the one run so the thread ends.
    Thread thread = new Thread() {
      public void run() {
        Looper.prepare();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

          @Override
          public void run() {

            // For example, savedVolume 5 sets the notification stream to 5 after 1000 ms, while
            // the default -1 skips the volume change.
            int volume = savedVolume;

            if (volume > 0) {

              if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
              }

              audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            }
            if (muteNotifications) {
              // The reset sits in a try so a failure only prints a trace and the Looper below
              // still quits.
              try {
                NotificationTrackingService.resetCurrentPackage();
              }
              catch (Exception e) {
                e.printStackTrace();
              }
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

  public void speak(final RingtoneSettings ringtone, final String text) {

    // Returns with no speech when there is no ringtone or voice, or when the voice equals the
    // NO_VOICE entry of VOICE_MAP.
    if (ringtone == null || ringtone.getVoice() == null || ringtone.getVoice().equals(AppConstants.VOICE_MAP.get("NO_VOICE"))) {
      tts = null;
      return;
    }

    try {
      // Work starts only while tts is null; the text argument is never spoken and is used only to
      // detect a repeat of lastUtterance.
      if (tts == null) {
        new Thread(new Runnable() {

          @Override
          public void run() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              tts = TTSJobScheduledService.getTts();
            }
            else {
              tts = TTSService.getTts();
            }
            // If the service has no engine yet, nothing is spoken and no volume or focus is
            // changed.
            if (tts != null) {
              audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
              // The music volume is captured before any change so the listener and the duplicate
              // branch can restore it.
              final int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
              PreferenceStore prefs = new PreferenceStore(context, AppConstants.GENERAL_SETTINGS);
              // Reads -1 when the user never stored a level.
              int preferredVolume = prefs.getInt("Volume_level");
              pauseMedia = !prefs.getBool("Pause_and_resume_media_disabled");
              wiredHeadset = audioManager.isWiredHeadsetOn();
              musicActive = audioManager.isMusicActive();

              // Volume is raised only when nothing is playing and no wired headset is on, so
              // current playback or headphone listening keeps its level.
              if (!musicActive && !wiredHeadset) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preferredVolume, 0);
              }

              if (pauseMedia) {
                focusListener = new OnAudioFocusChangeListener() {
                  @Override
                  public void onAudioFocusChange(int focusChange) {
                  }
                };
                // Transient focus asks other players to pause; the listener does nothing and
                // exists only so the focus can be abandoned later.
                focusResult = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
              }

              tts.setLanguage(Locale.US);
              HashMap<String, String> params = new HashMap<String, String>();
              params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "ThisUtterance");
              params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
              // The earlier listener is captured only while the engine is busy, since only then is
              // an earlier utterance still pending.
              final UtteranceProgressListener previous = tts.isSpeaking() ? engineListener : null;
              // Busy with different text queues behind the current speech. Idle flushes and speaks
              // at once. Busy with the same text speaks nothing and at once undoes the volume and
              // focus changes just made.
              if (tts.isSpeaking() && !lastUtterance.equals(text)) {
                tts.speak(ringtone.getVoice(), TextToSpeech.QUEUE_ADD, params);
              }
              else if (!tts.isSpeaking()) {
                tts.speak(ringtone.getVoice(), TextToSpeech.QUEUE_FLUSH, params);
              }
              else {
                restoreVolumeLater();
                if (!musicActive && !wiredHeadset) {
                  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                }
                if (pauseMedia) {
                  if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioManager.abandonAudioFocus(focusListener);
                  }
                }
              }
              // Updated in all three cases, so the next call compares against this text.
              lastUtterance = text;
              // Replacing the listener drops the previous player's callbacks on the engine, so
              // this one calls the saved previous listener from onDone.
              tts.setOnUtteranceProgressListener(engineListener = new UtteranceProgressListener() {

                @Override
                public void onDone(String utteranceId) {
                  restoreVolumeLater();
                  if (!musicActive && !wiredHeadset) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                  }
                  if (pauseMedia) {
                    if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                      audioManager.abandonAudioFocus(focusListener);
                    }
                  }
                  if (previous != null) {
                    previous.onDone(utteranceId);
                  }
                }

                @Override
                public void onError(String utteranceId) {
                  // Errors follow the same path as completion, so volume and focus are restored
                  // even when speech fails.
                  onDone(utteranceId);
                }

                @Override
                public void onStart(String utteranceId) {
                }

              });
            }
          }
        }).start();
      }
    }
    catch (Exception e) {
      // Catches only exceptions thrown while creating or starting the thread; exceptions inside
      // run() are not caught by this block.
      e.printStackTrace();
    }
  }
}
