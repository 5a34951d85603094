// Plain stand-in for Unity's player, which is an engine and not rebuilt here: it renders nothing
// and runs no scene. It has only the members that the app calls; the messages sent to the scene
// are logged and kept in sentMessages, where a run can read them.
package com.unity3d.player

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout

class UnityPlayer(activity: Activity) : FrameLayout(activity) {

    val settings: SharedPreferences =
        activity.getSharedPreferences(activity.packageName + ".v2.playerprefs", Context.MODE_PRIVATE)

    val view: View
        get() = this

    fun init(glesMode: Int, trueColor8888: Boolean) {
        Log.d(TAG, "init gles_mode=$glesMode")
    }

    fun resume() {}

    fun pause() {}

    fun quit() {}

    fun configurationChanged(newConfig: Configuration) {}

    fun windowFocusChanged(hasFocus: Boolean) {}

    override fun onKeyMultiple(keyCode: Int, count: Int, event: KeyEvent): Boolean = false

    companion object {
        private const val TAG = "UnityPlayer"

        /** Each message sent, as gameObject, method and message. */
        val sentMessages = mutableListOf<Triple<String, String, String>>()

        @JvmStatic
        fun UnitySendMessage(gameObject: String, method: String, message: String) {
            Log.d(TAG, "UnitySendMessage $gameObject.$method($message)")
            sentMessages.add(Triple(gameObject, method, message))
        }
    }
}
