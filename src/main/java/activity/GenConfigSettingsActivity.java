/*
 * Hosts the general settings screen and, when those settings were changed, restarts the
 * text-to-speech work. onCreate places a GeneralSettingsFragment in the content area, and that
 * fragment's static changed flag is what onBackPressed and onDestroy check. Before Android O the
 * TTSService is stopped if it is running and then started again. From O on, the scheduled job is
 * cancelled and rescheduled through NotificationUtils. Both exits clear the flag before
 * restarting, so leaving by Back triggers one restart, not a second one in onDestroy.
 */
package activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import services.TTSService;

import utilities.NotificationUtils;

/**
 * Activity for handling general settings.
 */
public class GenConfigSettingsActivity extends PreferenceActivity
{
    /**
     * Checks if a given Service is running.
     */
    private boolean isServiceRunning(Class<?> serviceClass)
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running services with no count limit and matches by fully qualified class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles transitions back to the parent Activity.
     */
    @Override
    public void onBackPressed()
    {
        if (GeneralSettingsFragment.isChanged())
        {
            // Cleared first so onDestroy, which follows finish, finds it false and does not
            // restart again.
            GeneralSettingsFragment.setChanged(false);
            try
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    Intent intent = new Intent(GenConfigSettingsActivity.this, TTSService.class);

                    // Stopping first makes startService create the service anew rather than
                    // deliver another start to the running one.
                    if (this.isServiceRunning(TTSService.class))
                    {
                        this.stopService(intent);
                    }
                    this.startService(intent);
                }
                else
                {
                    // Cancels the existing job before scheduling a new one.
                    NotificationUtils.cancelJob(getApplicationContext());
                    NotificationUtils.scheduleTtsJob(getApplicationContext());
                }
            }
            catch (Exception e)
            {
                // Any failure is only printed; the activity still finishes.
                e.printStackTrace();
            }
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Initializes this Activity.
     */
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new GeneralSettingsFragment())
                .commit();
    }

    /**
     * Handles Activity removal.
     */
    @Override
    protected void onDestroy()
    {
        // Covers exits that do not go through onBackPressed while the flag is still set; the
        // restart steps match onBackPressed.
        if (GeneralSettingsFragment.isChanged())
        {
            GeneralSettingsFragment.setChanged(false);
            try
            {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                {
                    Intent intent = new Intent(GenConfigSettingsActivity.this, TTSService.class);

                    if (this.isServiceRunning(TTSService.class))
                    {
                        this.stopService(intent);
                    }
                    this.startService(intent);
                }
                else
                {
                    NotificationUtils.cancelJob(getApplicationContext());
                    NotificationUtils.scheduleTtsJob(getApplicationContext());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
