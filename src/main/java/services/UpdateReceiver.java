/*
 * Restarts the text-to-speech work when a broadcast arrives. refreshTtsService first stops
 * TTSService if ActivityManager lists it as running. On Android O and later it then cancels and
 * reschedules the job through NotificationUtils; on older versions it starts TTSService again. The
 * outer receiver refreshes on any broadcast it gets, while LegacyUpdateReceiver refreshes only
 * when the intent data names this app's package.
 */
package services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import utilities.NotificationUtils;

/**
 * Broadcast receiver which listens for app upgrade calls and restarts the TTS service
 */
public class UpdateReceiver extends BroadcastReceiver {
    public static void refreshTtsService(Context context) {
        if (isServiceRunning(context, TTSService.class)) {
            context.stopService(new Intent(context, TTSService.class));
        }
        // From Android O, apps in the background cannot start services freely, so a scheduled job
        // is used there instead of startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.cancelJob(context);
            NotificationUtils.scheduleTtsJob(context); // continue service
        } else {
            context.startService(new Intent(context, TTSService.class)); // restart service
        }
    }

    /**
     * Compares fully qualified class names against ActivityManager.getRunningServices. From
     * Android O that call lists only the caller's own services, which is enough for this check.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static class LegacyUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without data are ignored, so getSchemeSpecificPart is never called on null.
            if (intent != null && intent.getData() != null) {
                // Package broadcasts carry a URI of the form package:NAME, and the scheme-specific
                // part is NAME. Only updates to this app trigger a refresh.
                if (context.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
                    refreshTtsService(context);
                }
            }
        }
    }
    @Override
    public void onReceive( Context context, Intent intent) {
        refreshTtsService(context);
    }

}
