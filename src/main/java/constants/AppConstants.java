/*
 * Holds the shared string keys, store names, user-facing messages and the enums that say what
 * changed and how the app list is to be rebuilt. Screens, tasks and services meet through these
 * values. Changing a store name here means data already saved under the old name is no longer
 * found.
 */
package constants;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keys, store names, messages and state types shared by the app's screens and services.
 */
public final class AppConstants {

    /** Intent extras of the per-app page. */
    public static final String EXTRA_QUERY = "Query";
    /**
     * Both are read by the per-app page: the package is its storage key and the label is its
     * title.
     */
    public static final String PACKAGE_KEY = "Package name";
    public static final String LABEL_KEY = "App label";

    /** One per-app settings store, known under three names. */
    public static final String CHANNEL_PREFS = "App notification settings";
    /**
     * All three name the same file, so data written under any of them is read under the others.
     */
    public static final String PREFS_NAME = CHANNEL_PREFS;
    public static final String APP_SETTINGS = CHANNEL_PREFS;

    /** The general settings (switches and alert volume). */
    public static final String GENERAL_SETTINGS = "General settings";

    /** Holds, under KEY_LIST, the packages whose alerts are on. */
    public static final String SELECTED_APPS = "Selected apps";
    /**
     * The key under which the SELECTED_APPS store keeps its list of packages.
     */
    public static final String KEY_LIST = "Key list";

    public static final String FETCH_MESSAGE = "Fetching the installed apps...";
    public static final String UPDATE_MESSAGE = "Updating the app list...";

    /** Matched by DialogHelper on "voice notifications ", "notification sounds " and "individual app schedules ". */
    public static final String[] DISABLE_OPTIONS = {
            "Disable voice notifications for all apps",
            "Disable notification sounds for all apps",
            "Disable individual app schedules for all apps",
            "Disable all alerts"};

    /** The phrases a user can pick for an app, by key; the value is what is spoken. */
    public static final Map<String, String> VOICE_MAP;

    static {
        // LinkedHashMap keeps insertion order, so VOICE_MAP.values() lists the phrases in this
        // order. The wrapper makes the map read-only.
        Map<String, String> voices = new LinkedHashMap<>();
        voices.put("NO_VOICE", "No voice");
        voices.put("NEW_NOTIFICATION", "You have a new notification");
        voices.put("NEW_MESSAGE", "You have a new message");
        voices.put("CHECK_PHONE", "Please check your phone");
        VOICE_MAP = Collections.unmodifiableMap(voices);
    }

    private AppConstants() {
    }

    /**
     * APP_OPEN is used for the first load and for searches, APP_RESUME for package events, and
     * CONFIG_CHANGE for a return from the per-app page.
     */
    public enum ChangeType { APP_OPEN, APP_RESUME, CONFIG_CHANGE }

    /**
     * MainActivity picks the SINGULAR_REFRESH_WHILE_REFINED_SEARCH variant when the per-app page
     * reports that a search was under way.
     */
    public enum RefreshType {
        GENERAL_REFRESH, GENERAL_REFRESH_WHILE_REFINED_SEARCH, SINGULAR_REFRESH,
        SINGULAR_REFRESH_WHILE_REFINED_SEARCH, REFINED_SEARCH, NEW_PACKAGE_INSTALL, PACKAGE_UNINSTALL
    }

    public enum TaskType { FETCH, UPDATE }

    public enum DayCheckState { NONE_CHECKED, SOME_CHECKED, ALL_CHECKED }

    /** TRUE: Do Not Disturb blocks the app; FALSE_FOR_CURRENT_APP: it is on but the app ignores it. */
    public enum InterruptionState { TRUE, FALSE, FALSE_FOR_CURRENT_APP }

    public enum DeviceMode { ACTIVITY, SERVICE }
}
