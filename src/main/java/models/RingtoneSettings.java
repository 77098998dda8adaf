/*
 * Holds an app's voice flag and phrase, starting off with the NO_VOICE phrase. setVoice stores any
 * string unchecked, though the page only offers VOICE_MAP values.
 */
package models;

import constants.AppConstants;

/**
 * An app's spoken alert: whether it is on, and the phrase spoken (a value of VOICE_MAP).
 */
public class RingtoneSettings {
    private boolean enabled = false;
    private String voice = AppConstants.VOICE_MAP.get("NO_VOICE");

    public boolean isVoiceEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
