/*
 * Hosts an AR screen around a UnityPlayer that is assigned from outside this class, and passes
 * configuration, focus, destroy and multi-key events to it only once it has been set. Callbacks
 * arriving through UnityBridge are logged, then handed via UiThreadExecutor to the fragment in
 * R.id.content, but only if that fragment also implements UnityBridge. A sound manager is created
 * lazily, set up in onCreate and released in onPause. Splash-end handling differs between builds
 * that have a player and the without-Unity flavor, and an internet error also raises a dialog that
 * leaves the screen.
 */
package com.lanvefen.holoz.activities

import android.app.AlertDialog
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import com.lanvefen.holoz.R
import com.lanvefen.holoz.common.BaseActivity
import com.lanvefen.holoz.common.UnityBridge
import com.lanvefen.holoz.manager.FXMusicManager
import com.lanvefen.holoz.utils.UiThreadExecutor
import com.lanvefen.holoz.utils.isWithoutUnityFlavor
import com.unity3d.player.UnityPlayer
import timber.log.Timber

abstract class BaseARActivity : BaseActivity(), UnityBridge {

    /**
     * Public and lateinit, so it may still be unset. Every access in this class is guarded by
     * isInitialized, because reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var unityPlayer: UnityPlayer

    /**
     * Built on first access, which is the setUp call in onCreate, rather than when the activity is
     * constructed.
     */
    private val fxMusicManager: FXMusicManager by lazy {
        FXMusicManager(this, preferences)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fxMusicManager.setUp()
    }

    override fun onPause() {
        fxMusicManager.releasePlayer()
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (::unityPlayer.isInitialized)
            unityPlayer.configurationChanged(newConfig)
    }

    override fun onDestroy() {
        if (::unityPlayer.isInitialized)
            // The player is quit before the activity's own teardown runs.
            unityPlayer.quit()
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_MULTIPLE events are copied to the player here. The result of super is still
        // returned, so normal key dispatch goes on unchanged.
        if (event.action == KeyEvent.ACTION_MULTIPLE && ::unityPlayer.isInitialized) {
            unityPlayer.onKeyMultiple(event.keyCode, event.repeatCount, event)
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (::unityPlayer.isInitialized)
            unityPlayer.windowFocusChanged(hasFocus)
    }

    override fun setCurrentMarkerDetected(markerName: String?) {
        Timber.d("setCurrentMarkerDetected: %s", markerName)

        // The fragment is looked up when the task runs, so the marker name goes to whatever
        // fragment occupies R.id.content at that moment. A missing fragment, or one that is not a
        // UnityBridge, drops the call silently.
        UiThreadExecutor.runTaskNow(Runnable {
            val fragment = supportFragmentManager.findFragmentById(R.id.content)
            if (fragment is UnityBridge) {
                fragment.setCurrentMarkerDetected(markerName)
            }
        })
    }

    override fun hideTouchMeIndicator() {
        // Do nothing
    }

    override fun showTouchMeIndicator() {
        // Do nothing
    }

    override fun markerLost(markerName: String?) {
        Timber.d("markerLost: %s", markerName)

        UiThreadExecutor.runTaskNow(Runnable {
            val fragment = supportFragmentManager.findFragmentById(R.id.content)
            if (fragment is UnityBridge) {
                fragment.markerLost(markerName)
            }
        })
    }

    override fun didFinishSavingScreenshot(path: String?) {
        Timber.d("didFinishSavingScreenshot: %s", path)

        UiThreadExecutor.runTaskNow(Runnable {
            val fragment = supportFragmentManager.findFragmentById(R.id.content)
            if (fragment is UnityBridge) {
                fragment.didFinishSavingScreenshot(path)
            }
        })
    }

    override fun cameraIsLoaded() {
        Timber.d("cameraIsLoaded")

        UiThreadExecutor.runTaskNow(Runnable {
            val fragment = supportFragmentManager.findFragmentById(R.id.content)
            if (fragment is UnityBridge) {
                fragment.cameraIsLoaded()
            }
        })
    }

    override fun didFinishLoadingScene(sceneLoaded: String?) {
        Timber.d("didFinishLoadingScene: %s", sceneLoaded)

        UiThreadExecutor.runTaskNow(Runnable {
            val fragment = supportFragmentManager.findFragmentById(R.id.content)
            if (fragment is UnityBridge) {
                fragment.didFinishLoadingScene(sceneLoaded)
            }
        })
    }

    override fun notifyUnitySplashEnd() {
        Timber.d("notifyUnitySplashEnd")

        // With a player, the fragment is told at once. With no player in the without-Unity flavor,
        // it is told after a delay. With no player in any other build, nothing is sent.
        if (::unityPlayer.isInitialized) {
            UiThreadExecutor.runTaskNow(Runnable {
                val fragment = supportFragmentManager.findFragmentById(R.id.content)
                if (fragment is UnityBridge) {
                    fragment.notifyUnitySplashEnd()
                }
            })
        } else if (isWithoutUnityFlavor()) {
            // Without Unity there is no splash, so the end is simulated after a delay
            UiThreadExecutor.runTask(Runnable {
                val fragment = supportFragmentManager.findFragmentById(R.id.content)
                if (fragment is UnityBridge) {
                    fragment.notifyUnitySplashEnd()
                }
            }, 2000L)
        }
    }

    override fun sendInternetError() {
        Timber.d("sendInternetError")

        UiThreadExecutor.runTaskNow(Runnable {
            val fragment = supportFragmentManager.findFragmentById(R.id.content)
            if (fragment is UnityBridge) {
                fragment.sendInternetError()
            }

            // The dialog is shown whether or not a fragment received the error.
            showNoInternetDialog()
        })
    }

    /**
     * Both buttons call onBackPressed, so either choice leaves this screen. The dialog uses this
     * activity as its context.
     */
    private fun showNoInternetDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.internet_connection)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    onBackPressed()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    onBackPressed()
                }
        builder.create().show()
    }
}
