/*
 * Stores and reads values in one named SharedPreferences file, opened in private mode from an
 * Activity, a Service or a plain Context. Plain getters and setters handle ints, booleans and a
 * Gson-encoded string list. The channel methods keep one JSON-encoded AppNotifSettings per package
 * key. setObject, saveChannels and removeKey then rebuild the enabled-package list in a second
 * store named by AppConstants.SELECTED_APPS. applyPreset loads stored settings into the given
 * apps, switches features off by preset, saves them and starts a LoadAppsTask refresh.
 */
package utilities;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.google.gson.Gson;

import constants.AppConstants;
import constants.AppConstants.ChangeType;
import constants.AppConstants.DeviceMode;
import constants.AppConstants.RefreshType;
import constants.AppConstants.TaskType;

import models.AppInfo;
import models.AppNotifSettings;

import app.tasks.LoadAppsTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper functions to load and save preferences
 */

public class PreferenceStore {

  /**
   * Opened in private mode. Every channel method below is a no-op unless prefsName equals
   * AppConstants.CHANNEL_PREFS.
   */
  private SharedPreferences prefs = null;
  /**
   * Each constructor sets only one of activity, service and context; the other two stay null, and
   * updateSelectedApps picks whichever is set.
   */
  private Activity activity = null;
  private Service service = null;
  private Context context = null;
  /**
   * ACTIVITY for both the Activity and the Context constructors; SERVICE only for the Service
   * constructor.
   */
  private DeviceMode mode = null;
  /**
   * Channel methods compare this name with AppConstants.CHANNEL_PREFS before touching any data.
   */
  private String prefsName = "";

  public PreferenceStore(Activity activity, String prefsName) {
    this.activity = activity;
    this.prefs = this.activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    this.mode = DeviceMode.ACTIVITY;
    this.prefsName = prefsName;
  }

  public PreferenceStore(Service service, String prefsName) {
    this.service = service;
    this.prefs = this.service.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    this.mode = DeviceMode.SERVICE;
    this.prefsName = prefsName;
  }

  public PreferenceStore(Context context, String prefsName) {
    this.context = context;
    this.prefs = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    this.mode = DeviceMode.ACTIVITY;
    this.prefsName = prefsName;
  }

  /**
   * A missing key reads as "", which Gson turns into null, so an absent package and a non-channel
   * store both give null.
   */
  public AppNotifSettings getObject(String key) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      Gson gson = new Gson();
      String json = prefs.getString(key, "");
      return gson.fromJson(json, AppNotifSettings.class);
    }
    else return null;
  }

  /**
   * Deserialized as a raw List, so Gson yields a list of the stored JSON strings; returns null
   * when the list was never saved.
   */
  public List<String> getKeyList() {
    Gson gson = new Gson();
    String json = prefs.getString(AppConstants.KEY_LIST, null);
    if (json != null) return gson.fromJson(json, List.class);
    else return null;
  }

  /**
   * commit writes to disk synchronously before returning; its success flag is ignored here and in
   * the other setters.
   */
  public void setInt(String key, int value) {
    Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.commit();
  }

  /**
   * The enabled-package list is rebuilt right after the write, so it already reflects this
   * package's new isEnabled state.
   */
  public void setObject(String key, AppNotifSettings notifSettings) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      Editor editor = prefs.edit();
      Gson gson = new Gson();
      editor.putString(key, gson.toJson(notifSettings));
      editor.commit();
      updateSelectedApps();
    }
  }

  public void setBoolean(String key, boolean value) {
    Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  /**
   * All puts share one editor. Each commit in the loop writes everything queued so far, so the
   * last commit leaves every package saved; the selected list is rebuilt once at the end.
   */
  public void saveChannels(HashMap<String, AppInfo> channels) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      Editor editor = prefs.edit();
      for (String key : channels.keySet()) {
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(channels.get(key).getNotifSettings()));
        editor.commit();
      }
      updateSelectedApps();
    }
  }

  /**
   * The preset is matched exactly, trailing space included. Any string other than the three named
   * presets turns off voice, sound, schedule, the app itself and (on M and later) DND for every
   * package.
   */
  public void applyPreset(HashMap<String, AppInfo> apps, String preset, String keySuffix) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      // Stored settings are loaded first so each preset edits the saved state rather than whatever
      // the caller's map held.
      loadChannels(apps);
      if (preset.equals("voice notifications ")) {
        for (String pkg : apps.keySet()) {
          AppNotifSettings settings = apps.get(pkg).getNotifSettings();
          if (settings == null || settings.getVoiceSettings() == null) {
            continue;
          }
          // Turning voice off for an app that relied on it also disables the app. For example, an
          // app with voice on ends with enabled false, so updateSelectedApps drops it from
          // SELECTED_APPS.
          if (settings.getVoiceSettings().isVoiceEnabled() == true) {
            settings.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              settings.setDndEnabled(false);
            }
          }
          settings.getVoiceSettings().setEnabled(false);
          apps.get(pkg).setSettings(settings);
        }
      }
      else if (preset.equals("notification sounds ")) {
        for (String pkg : apps.keySet()) {
          AppNotifSettings settings = apps.get(pkg).getNotifSettings();
          if (settings == null || settings.getSoundSettings() == null) {
            continue;
          }
          if (settings.getSoundSettings() != null) {
            if (settings.getSoundSettings().isEnabled() == true) {
              settings.setEnabled(false);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settings.setDndEnabled(false);
              }
            }
            settings.getSoundSettings().setEnabled(false);
            apps.get(pkg).setSettings(settings);
          }
        }
      }
      else if (preset.equals("individual app schedules ")) {
        // Schedules are turned off and set back to the default schedule, but the app itself stays
        // enabled.
        for (String pkg : apps.keySet()) {
          AppNotifSettings settings = apps.get(pkg).getNotifSettings();
          if (settings == null || settings.getScheduleSettings() == null) {
            continue;
          }
          settings.getScheduleSettings().setEnabled(false);
          settings.getScheduleSettings().setUseDefaultSchedule(true);
          apps.get(pkg).setSettings(settings);
        }
      }
      else {
        for (String pkg : apps.keySet()) {
          AppNotifSettings settings = apps.get(pkg).getNotifSettings();
          if (settings == null) continue;
          if (settings.getVoiceSettings() != null) settings.getVoiceSettings().setEnabled(false);
          if (settings.getSoundSettings() != null) settings.getSoundSettings().setEnabled(false);
          if (settings.getScheduleSettings() != null) {
            settings.getScheduleSettings().setEnabled(false);
            settings.getScheduleSettings().setUseDefaultSchedule(true);
          }
          settings.setEnabled(false);
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settings.setDndEnabled(false);
          }
          apps.get(pkg).setSettings(settings);
        }
      }
      // Saving also rebuilds the selected-apps list before the refresh task starts.
      saveChannels(apps);
      // A null or empty suffix runs a general UPDATE refresh; otherwise the suffix is passed along
      // so the refresh keeps the refined search.
      if (keySuffix == null || keySuffix.equals("")) {
        new LoadAppsTask(activity, ChangeType.CONFIG_CHANGE, RefreshType.GENERAL_REFRESH, TaskType.UPDATE).execute();
      }
      else {
        new LoadAppsTask(activity, ChangeType.CONFIG_CHANGE, RefreshType.GENERAL_REFRESH_WHILE_REFINED_SEARCH, keySuffix).execute();
      }
    }
  }

  /**
   * Writes under AppConstants.KEY_LIST in whichever store this instance wraps, with no channel
   * check.
   */
  public void setKeyList(List<String> list) {
    Editor editor = prefs.edit();
    Gson gson = new Gson();
    String json = gson.toJson(list);
    editor.putString(AppConstants.KEY_LIST, json);
    editor.commit();
  }

  /**
   * Only a key that is present is removed, so the selected list is rebuilt only when something
   * changed.
   */
  public void removeKey(String key) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      if (prefs.contains(key)) {
        prefs.edit().remove(key).commit();
        updateSelectedApps();
      }
    }
  }

  /**
   * Keeps the SELECTED_APPS key list, which NotificationTrackingService reads, in step with this
   * store: it lists the packages whose alerts are on.
   */
  private void updateSelectedApps() {
    Gson gson = new Gson();
    List<String> selected = new ArrayList<String>();
    // Every stored value is converted to a string and parsed as settings; only entries that parse
    // to non-null settings with isEnabled true are kept.
    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
      AppNotifSettings settings = gson.fromJson(String.valueOf(entry.getValue()), AppNotifSettings.class);
      if (settings != null && settings.isEnabled()) selected.add(entry.getKey());
    }
    Context owner = activity != null ? activity : service != null ? service : context;
    // setKeyList does not call updateSelectedApps, so writing the derived list cannot loop back
    // here.
    new PreferenceStore(owner, AppConstants.SELECTED_APPS).setKeyList(selected);
  }


  /**
   * Only keys already in the map are read. A key with no stored entry gives null, and that AppInfo
   * keeps its current settings.
   */
  public void loadChannels(HashMap<String, AppInfo> channels) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      for (String key : channels.keySet()) {
        Gson gson = new Gson();
        String json = prefs.getString(key, "");
        AppNotifSettings settings = gson.fromJson(json, AppNotifSettings.class);

        if (settings != null) channels.get(key).setSettings(settings);
      }
    }
  }

  /**
   * Deletes each stored entry whose package is not in requestingApps, committing each removal on
   * its own.
   */
  public void removeMissing(HashMap<String, AppInfo> requestingApps) {
    if (this.prefsName.equals(AppConstants.CHANNEL_PREFS)) {
      Map<String,?> keys = prefs.getAll();
      for(String key : keys.keySet()) {
        if (!requestingApps.containsKey(key)) {
          prefs.edit().remove(key).commit();
        }
      }
    }
  }

  public boolean getBool(String key) {
    // Absent keys read as false.
    return prefs.getBoolean(key, false);
  }

  public int getInt(String key) {
    // Absent keys read as -1.
    return prefs.getInt(key, -1);
  }

}
