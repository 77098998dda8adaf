/*
 * Holds a sound's title, its media store id and an on flag. Name and id are fixed at construction,
 * so choosing another sound means replacing the whole item.
 */
package models;

/**
 * An app's notification sound: the ringtone's title and media store id, and whether it plays.
 */
public class RingtoneItem {
    private String name;
    private String id;
    private boolean enabled = false;

    public RingtoneItem(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
