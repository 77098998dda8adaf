/*
 * Listens to every posted notification and acts only on packages stored in the SELECTED_APPS
 * preferences. For each such alert it checks do-not-disturb, screen and call state. It then mutes
 * STREAM_NOTIFICATION and applies the app's schedule and silent-mode rules before handing playback
 * to SoundPlayer and SpeechPlayer. It schedules a restore of the saved volume two seconds later.
 * The static currentPackage marks the package whose alert is in progress and savedVolume holds the
 * volume to give back. Once resetCurrentPackage clears currentPackage, the next notification
 * starts a fresh cycle.
 */
package utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import constants.AppConstants;
import models.AppNotifSettings;
import models.RingtoneItem;
import models.RingtoneSettings;
import models.ScheduleRule;

import java.util.List;

public class NotificationTrackingService extends NotificationListenerService {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Label passed to the speech player. It starts as "an app" and keeps its previous value when a
     * lookup fails.
     */
    private String appLabel = "an app";

    /**
     * Package whose alert is in progress, or empty when none. It is static so SoundPlayer and the
     * restore threads can reset it.
     */
    private static String currentPackage = "";

    /**
     * True when the ringer was in vibrate or silent mode at the last mute.
     */
    private boolean wasSilent = false;
    /**
     * The notification stream volume read just before muting, or -1 when nothing is saved. While
     * another app's alert holds the stream at 0, the value saved before that alert is kept. It is
     * static so the delayed restore sees the latest value.
     */
    private static int savedVolume = -1;

    /**
     * Result of the last do-not-disturb check, kept so the silent-mode test later in the same call
     * can read it.
     */
    private AppConstants.InterruptionState interruptionState = null;

    /**
     * Runs the restore on a new thread with its own Looper, so the two-second delay doesn't need
     * the main thread. The Looper is quit after the single run, which ends the thread.
     */
    private void restoreVolumeAfterDelay(final String packageName){
        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Restores only if no other package has taken over and the alert hasn't
                        // already been finished elsewhere. When SoundPlayer's one-second restore
                        // has reset currentPackage first, this test fails and nothing more is
                        // done. An empty packageName, as left by a failure before it was read,
                        // never restores.
                        if (packageName.equals("") == false && currentPackage.equals(packageName)) {

                            AudioManager audiomanagerObj = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                            // A saved volume of 0 needs no restore, and -1 means nothing was
                            // saved; after restoring, -1 marks the value as used.
                            if(savedVolume > 0){
                                audiomanagerObj.setStreamVolume(AudioManager.STREAM_NOTIFICATION, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                                savedVolume = -1;
                            }

                            resetCurrentPackage();
                        }
                        handler.removeCallbacks(this);
                        Looper.myLooper().quit();

                    }
                }, 2000);

                Looper.loop();
            }
        };

        thread.start();
    }

    public boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20; older devices use the deprecated isScreenOn.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }else{
            return powerManager.isScreenOn();
        }
    }

    public boolean isInCall(){
        TelephonyManager telMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        int callState = telMgr.getCallState();
        // Ringing and off-hook both count as being in a call.
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        String packageName = "";

        try {

            packageName = sbn.getPackageName();

            PreferenceStore preferenceStore = new PreferenceStore(this, AppConstants.SELECTED_APPS);
            List<String> appsList = preferenceStore.getKeyList();

            // Notifications from packages not listed in SELECTED_APPS are ignored, and the stream
            // is left as it is.
            if (appsList != null && appsList.contains(packageName)) {
                //check interruption modes of device
                interruptionState = NotificationUtils.getInterruptionState(this, packageName);


                // TRUE means do-not-disturb blocks this app, and the notification is left alone
                // without muting.
                if(interruptionState != AppConstants.InterruptionState.TRUE){

                    //check if screen sound disable is enabled
                    PreferenceStore prefStore = new PreferenceStore(this, AppConstants.GENERAL_SETTINGS);
                    // These two early returns come before muting, so nothing needs restoring after
                    // them.
                    if(prefStore.getBool("Screen_on_sound_disable")){
                        if(isScreenOn()){
                            return;
                        }
                    }

                    if(prefStore.getBool("Notification_alert_on_call_disabled")){
                        if(isInCall()){
                            return;
                        }
                    }

                    // A repeat from the package already being handled skips this block, and an
                    // alert while another app's is in progress keeps the volume saved before it.
                    // Otherwise savedVolume would be overwritten with the 0 set below.
                    if (currentPackage.equals(packageName) == false) {

                        AudioManager audiomanagerObj = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

                        // The ringer state is sampled here, before any change, for the silent-mode
                        // test below.
                        wasSilent = audiomanagerObj.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;

                        // Example: with a notification volume of 5, app A saves 5 and mutes. App
                        // B, arriving before A's restore, finds currentPackage set to A and keeps
                        // 5.
                        if (currentPackage.equals("")) {
                            savedVolume = audiomanagerObj.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                        }

                        audiomanagerObj.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    }


                    final PackageManager pm = getPackageManager();

                    try {
                        appLabel = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).loadLabel(pm).toString();
                    } catch (final PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    // Only the first notification of a run from one package plays. Repeats while
                    // currentPackage still names that package skip straight to the restore below.
                    if (currentPackage.equals(packageName) == false) {

                        // Set before playback so notifications that arrive during it are treated
                        // as repeats.
                        currentPackage = packageName;

                        PreferenceStore preferenceObj = new PreferenceStore(this, AppConstants.APP_SETTINGS);

                        AppNotifSettings appSettings = preferenceObj.getObject(packageName);

                        // Both players receive the volume saved before muting; SoundPlayer
                        // restores the notification stream to it after its ringtone ends.
                        SoundPlayer soundPlayerObj = new SoundPlayer(this, savedVolume);

                        SpeechPlayer speechPlayer = new SpeechPlayer(getApplicationContext(), savedVolume, true);

                        if (appSettings != null) {

                            ScheduleRule scheduleObj = appSettings.getScheduleSettings();

                            // Each blocked case still schedules the restore, since the stream was
                            // muted above.
                            if (scheduleObj != null && scheduleObj.isBlockedOut()) {

                                //no alerts under any circumstance
                                restoreVolumeAfterDelay(packageName);
                                return;
                            } else if (scheduleObj != null && scheduleObj.isEnabled()) {

                                if (NotificationUtils.isDayEnabled(this, scheduleObj.getDaysOfWeek()) == false) {
                                    restoreVolumeAfterDelay(packageName);
                                    return;
                                }

                                if (scheduleObj.isAlwaysAllowed() == false) {
                                    if (NotificationUtils.isWithinTimeRange(scheduleObj.getStartTime(), scheduleObj.getEndTime()) == false) {
                                        restoreVolumeAfterDelay(packageName);
                                        return;
                                    }
                                }
                            }

                            if (appSettings.ignoresSilentMode() == false) {
                                // Silent or vibrate mode suppresses the alert. The exceptions are
                                // an app that ignores silent mode, or do-not-disturb being active
                                // while this app is allowed through it.
                                if (wasSilent && !interruptionState.equals(AppConstants.InterruptionState.FALSE_FOR_CURRENT_APP)) {
                                    restoreVolumeAfterDelay(packageName);
                                    return;
                                }
                            }



                            PreferenceStore preferenceObjTemp = new PreferenceStore(this, AppConstants.GENERAL_SETTINGS);

                            RingtoneItem tempRingtone = appSettings.getSoundSettings();

                            if (tempRingtone != null) {

                                // Sound and voice each need their own per-app switch plus the
                                // global Sound_mode setting.
                                if (tempRingtone.isEnabled() && preferenceObjTemp.getBool("Sound_mode")) {
                                    soundPlayerObj.playRingtone(tempRingtone);
                                }
                            }


                            RingtoneSettings ringtoneSettingsObj = appSettings.getVoiceSettings();

                            if (ringtoneSettingsObj != null) {

                                if (ringtoneSettingsObj.isVoiceEnabled() && preferenceObjTemp.getBool("Sound_mode")) {
                                    speechPlayer.speak(ringtoneSettingsObj, appLabel);
                                }
                            }
                        }
                    }

                    //check for restoring volume
                    restoreVolumeAfterDelay(packageName);
                }

                return;

            } else {

                return;
            }
        } catch (Exception e) {

            // On any failure the same delayed restore is scheduled, but only when no wired headset
            // is reported.
            AudioManager audiomanagerObj = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (!audiomanagerObj.isWiredHeadsetOn()) {
                restoreVolumeAfterDelay(packageName);
            }

            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    /**
     * Marks no alert as in progress, so the next notification reads the stream volume afresh.
     */
    public static void resetCurrentPackage(){
        currentPackage = "";
    }
}
