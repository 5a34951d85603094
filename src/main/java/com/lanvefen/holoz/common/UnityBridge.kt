/*
 * Callback contract for Unity-side events: scene loading, marker detection and loss, the touch
 * indicator, screenshots, errors, splash end and camera readiness.
 */
package com.lanvefen.holoz.common

interface UnityBridge {
    fun didFinishLoadingScene(sceneLoaded: String?)

    fun setCurrentMarkerDetected(markerName: String?)

    fun markerLost(markerName: String?)

    fun showTouchMeIndicator()

    fun hideTouchMeIndicator()

    fun didFinishSavingScreenshot(path: String?)

    fun sendInternetError()

    fun notifyUnitySplashEnd()

    fun cameraIsLoaded()
}
