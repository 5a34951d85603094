/*
 * Forwards app events into the Unity scene through UnitySendMessage, naming the target game
 * object, the method on it and a string argument. The share view notifications pass an empty
 * argument.
 */
package com.lanvefen.holoz.manager

import com.unity3d.player.UnityPlayer
import timber.log.Timber

object UnityMessages {

    fun takeScreenshot(photoName: String) {
        Timber.d("Taking screenshot with name: %s", photoName)
        UnityPlayer.UnitySendMessage("ARCamera", "takeScreenshotWithName", photoName)
    }

    fun LoadOrReloadSceneWithName(sceneToGo: String) {
        Timber.d("goToScene %s", sceneToGo)
        UnityPlayer.UnitySendMessage("SceneManager", "LoadOrReloadSceneWithName", sceneToGo)
    }

    fun shareViewOpened() {
        UnityPlayer.UnitySendMessage("SoundsManager", "shareViewOpened", "")
    }

    fun shareViewClosed() {
        UnityPlayer.UnitySendMessage("SoundsManager", "shareViewClosed", "")
    }
}
