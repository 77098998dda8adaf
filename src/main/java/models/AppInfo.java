/*
 * Holds one installed app for the list: its label, package name, icon and alert settings. Only the
 * settings can be replaced after construction, so a row keeps its identity while its settings are
 * swapped; AppStore keys it by package name and sorts it by label.
 */
package models;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the list shows it: label, package name, icon and alert settings.
 */
public class AppInfo {
    private String label;
    private String packageName;
    private Drawable icon;
    private AppNotifSettings settings;

    public AppInfo(String label, String packageName, Drawable icon, AppNotifSettings settings) {
        this.label = label;
        this.packageName = packageName;
        this.icon = icon;
        this.settings = settings;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public AppNotifSettings getNotifSettings() {
        return settings;
    }

    public void setSettings(AppNotifSettings settings) {
        this.settings = settings;
    }
}
