/*
 * Hosts four screens that are switched through router calls and tracked in currentScreen, which
 * only showScreen changes, together with the bottom bar state. Bottom bar taps and the back key
 * all lead into showScreen. Entering AR goes through goToAR, which checks the app permission group
 * and requests it with code 1501 when something is missing; EasyPermissions runs goToAR again once
 * everything is granted. On the home screen, back needs a second press within 1500 ms to finish
 * the activity.
 */
package com.lanvefen.holoz.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import com.lanvefen.holoz.R
import com.lanvefen.holoz.extension.applyFullScreen
import com.lanvefen.holoz.fragments.ARFragment
import com.lanvefen.holoz.utils.PermissionUtils
import com.lanvefen.holoz.utils.isWithoutUnityFlavor
import com.unity3d.player.UnityPlayer
import java.util.Calendar
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class MainActivity: BaseARActivity(),
    EasyPermissions.PermissionCallbacks {

    /**
     * This is null until the first showScreen call, and onPostCreate relies on that to pick the
     * initial screen. It is not saved in the bundle, so a recreated activity shows HOME again.
     */
    private var currentScreen: Screen? = null

    /**
     * The time in ms of the last exit toast and the number of pending back presses on HOME;
     * together they drive the double-press exit in showQuestionForExitIfNeeded.
     */
    private var startTime: Long = 0L
    private var backCount = 0

    // =========================================================================
    // Lifecycle
    // =========================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setUpViews()
    }

    override fun onBackPressed() {
        if (currentScreen != Screen.HOME) {
            // Only on AR is the fragment in R.id.content asked first. If it is absent, is not an
            // ARFragment, or returns false, handled stays false and back falls through to HOME.
            val handled = currentScreen == Screen.AR &&
                    (supportFragmentManager.findFragmentById(R.id.content) as? ARFragment)?.handleBackPressed() ?: false
            if (!handled) showScreen(Screen.HOME)
        } else showQuestionForExitIfNeeded()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Runs only when no screen has been chosen yet, so a screen picked earlier is not replaced
        // by HOME.
        if (currentScreen == null) showScreen(Screen.HOME)
    }

    // =========================================================================
    // Permissions
    // =========================================================================
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // The settings dialog appears only for permanent denials. An ordinary denial leaves the
        // instructions screen in place, and the next AR tap asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setRationale(R.string.message_rationale_ask_again_permission).build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    /**
     * EasyPermissions calls this method again after every permission requested with code 1501 is
     * granted, so the second pass finds them and shows AR.
     */
    @AfterPermissionGranted(1501)
    private fun goToAR() {
        if (EasyPermissions.hasPermissions(this, *PermissionUtils.APP_PERMISSION_GROUP)) {
            showScreen(Screen.AR)
        } else {
            val message = getString(R.string.message_rationale_ask_again_permission)
            EasyPermissions.requestPermissions(this, message, 1501,
                *PermissionUtils.APP_PERMISSION_GROUP)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding here is what lets EasyPermissions reach the callbacks above and the annotated
        // goToAR.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    // =========================================================================
    // Methods
    // =========================================================================
    private fun setUpViews() {
        // Set full screen mode
        applyFullScreen(this)

        // The Unity player is only created in builds that have Unity. The gles_mode setting falls
        // back to 1 when it is absent.
        if (!isWithoutUnityFlavor()) {
            unityPlayer = UnityPlayer(this)
            val mode = unityPlayer.settings.getInt("gles_mode", 1)
            unityPlayer.init(mode, false)
        }

        // bottom bar click listeners
        findViewById<ImageButton>(R.id.holozButton).setOnClickListener { showScreen(Screen.HOME) }
        findViewById<ImageButton>(R.id.arButton).setOnClickListener {
            // Entry to AR takes two steps: the first tap shows the instructions, and a tap while
            // they are visible tries AR, which may ask for permissions first.
            if (currentScreen == Screen.INSTRUCTIONS) goToAR() else showScreen(Screen.INSTRUCTIONS)
        }
        findViewById<ImageButton>(R.id.shareButton).setOnClickListener { showScreen(Screen.SHARE_APP) }
    }

    private fun showScreen(screen: Screen) {
        if (currentScreen == screen) return //If screen is visible no need to update

        when (screen) {
            Screen.HOME -> router.goToHome()
            Screen.SHARE_APP -> router.goToShareApp()
            Screen.INSTRUCTIONS -> router.goToInstructions()
            Screen.AR -> router.goToAR()
        }
        // Set only after routing, so the guard above compares against the screen that was actually
        // requested last.
        currentScreen = screen

        updateBottomBarByScreen(screen)
    }

    private fun updateBottomBarByScreen(screen: Screen) {
        // Set bottom bar visibility
        if (screen == Screen.AR) findViewById<View>(R.id.bottomBar).visibility = View.GONE
        else findViewById<View>(R.id.bottomBar).visibility = View.VISIBLE

        //Update the buttons on bottom bar
        when (screen) {
            // arButton has no activated state here. On AR and INSTRUCTIONS both tracked buttons
            // are cleared, so only HOME and SHARE_APP highlight a button.
            Screen.AR -> {
                findViewById<ImageButton>(R.id.holozButton).isActivated = false
                findViewById<ImageButton>(R.id.shareButton).isActivated = false
            }
            Screen.HOME -> {
                findViewById<ImageButton>(R.id.holozButton).isActivated = true
                findViewById<ImageButton>(R.id.shareButton).isActivated = false
            }
            Screen.SHARE_APP -> {
                findViewById<ImageButton>(R.id.holozButton).isActivated = false
                findViewById<ImageButton>(R.id.shareButton).isActivated = true
            }
            Screen.INSTRUCTIONS -> {
                findViewById<ImageButton>(R.id.holozButton).isActivated = false
                findViewById<ImageButton>(R.id.shareButton).isActivated = false
            }
        }
    }

    private fun showQuestionForExitIfNeeded() {
        if (backCount == 1) {
            // For example, a first press at t=0 shows the toast and sets backCount to 1. A press
            // at 1200 ms is under 1500 and exits. A press at 2000 ms instead shows the toast again
            // and restarts the window from 2000.
            if ((Calendar.getInstance().timeInMillis - startTime) < 1500) {
                // Close the app.
                backCount = 0
                finish()
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            } else {
                backCount = 1
                // Ask user for close the app
                startTime = Calendar.getInstance().timeInMillis
                Toast.makeText(applicationContext, R.string.app_exit, Toast.LENGTH_SHORT).show()
            }
        } else {
            // Ask user for close the app
            startTime = Calendar.getInstance().timeInMillis
            Toast.makeText(applicationContext, R.string.app_exit, Toast.LENGTH_SHORT).show()
            backCount++
        }
    }

    // =========================================================================
    // ENUM
    // =========================================================================
    enum class Screen {
        HOME,
        SHARE_APP,
        INSTRUCTIONS,
        AR
    }
}
