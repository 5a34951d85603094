/*
 * Keeps two sound toggles in a private SharedPreferences file. Each property reads its key on
 * every access and writes it asynchronously through apply(). A key that was never written reads as
 * true, so after clear() both toggles are on again.
 */
package com.lanvefen.holoz.manager

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {

    /**
     * Private reference to shared preferences
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Boolean to check sound enabled
     */

    var isSoundEnabled: Boolean
        get() = prefs.getBoolean(SOUND_ENABLED, true)
        set(newValue) = prefs.edit().putBoolean(SOUND_ENABLED, newValue).apply()


    /**
     * Gates effect playback in FXMusicManager; defaults to true when unset.
     */
    var isFXSoundEnabled: Boolean
        get() = prefs.getBoolean(FXSOUND_ENABLED, true)
        set(newValue) = prefs.edit().putBoolean(FXSOUND_ENABLED, newValue).apply()

    /**
     * Clear the prefs file
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {
        private val PREFS_NAME = "holoz_preferences"
        private val SOUND_ENABLED = "sound_enabled"
        private val FXSOUND_ENABLED = "fxsound_enabled"
    }
}
