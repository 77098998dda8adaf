/*
 * Keeps the installed apps in a map keyed by package name, so adding an app whose package is
 * already present replaces it. getAll copies the values and sorts them. getFiltered runs over that
 * sorted array, so filtered rows keep the same relative order.
 */
package models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The installed apps by package name. Lists come sorted by label, then package, so a row's index
 * means the same app on every call.
 */
public class AppStore {
    private final HashMap<String, AppInfo> channels = new HashMap<>();

    public void add(AppInfo app) {
        channels.put(app.getPackageName(), app);
    }

    public void remove(String packageName) {
        channels.remove(packageName);
    }

    public AppInfo get(String packageName) {
        return channels.get(packageName);
    }

    /** The live map: changes to it are changes to the store. */
    public HashMap<String, AppInfo> getChannels() {
        return channels;
    }

    public AppInfo[] getAll() {
        AppInfo[] apps = channels.values().toArray(new AppInfo[0]);
        // Labels are compared lowercased with the root locale, so "chat" and "Chat" sort together.
        // Ties fall back to the package name, which keeps equal labels in a fixed order. Labels
        // must not be null.
        Arrays.sort(apps, Comparator.comparing((AppInfo app) -> app.getLabel().toLowerCase(Locale.ROOT))
                .thenComparing(AppInfo::getPackageName));
        return apps;
    }

    /** The apps whose label holds the text, in any case. */
    public AppInfo[] getFiltered(String text) {
        // A null text becomes the empty string, which every label contains, so both null and ""
        // return all apps.
        String needle = text == null ? "" : text.toLowerCase(Locale.ROOT);
        List<AppInfo> result = new ArrayList<>();
        for (AppInfo app : getAll()) {
            if (app.getLabel().toLowerCase(Locale.ROOT).contains(needle)) {
                result.add(app);
            }
        }
        return result.toArray(new AppInfo[0]);
    }
}
