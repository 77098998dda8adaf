/*
 * A started service that holds a TextToSpeech engine in a static field. Each start command builds
 * a new engine, and destroying the service stops it, shuts it down and clears the field. onBind
 * returns null, so the service can only be started, not bound. START_STICKY asks the system to
 * recreate the service if it is killed.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;

/**
 * An Android background service handling the TextToSpeech requests
 */
public class TTSService extends Service{
    private static TextToSpeech tts = null;

    public static TextToSpeech getTts() {
        return tts;
    }

    /**
     * Handler method for shutting down the TextToSpeech engine
     */
    public static void releaseTts() {
        // The null check makes repeated calls, such as from onDestroy after an earlier release, do
        // nothing.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        releaseTts();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                }
            });
        } catch(Exception e) {
            // On failure tts keeps its previous value, but the service still reports START_STICKY.
            e.printStackTrace();
        }

        return Service.START_STICKY;
    }

}
