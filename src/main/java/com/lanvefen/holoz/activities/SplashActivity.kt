/*
 * Shows the splash layout full screen for SPLASH_DELAY ms, then checks the app permission group
 * before moving to main. If the group is already granted it routes at once. Otherwise it requests
 * the group with code 1501, and the EasyPermissions callbacks route to main both after a full
 * grant and after any denial.
 */
package com.lanvefen.holoz.activities

import android.os.Bundle
import android.os.Handler
import com.lanvefen.holoz.R
import com.lanvefen.holoz.common.BaseActivity
import com.lanvefen.holoz.extension.applyFullScreen
import com.lanvefen.holoz.utils.PermissionUtils
import pub.devrel.easypermissions.EasyPermissions

class SplashActivity: BaseActivity(),
    EasyPermissions.PermissionCallbacks {

    /**
     * Created on first use in onCreate, which runs on the main thread, so the runnable is posted
     * to the main looper.
     */
    private val delayHandler: Handler by lazy { Handler() }

    private val runnable: Runnable = Runnable {
        // The delay can outlast the activity. Skipping when finishing keeps a closing splash from
        // prompting or routing.
        if (!isFinishing) {
            askPermissions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // Set full screen mode
        applyFullScreen(this)

        // The 2000 ms wait starts here, and askPermissions runs only after it.
        delayHandler.postDelayed(runnable, SPLASH_DELAY)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted and onPermissionsDenied
        // below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Granted or denied, the app continues to main once; AR access checks permissions again there.
     * When some are denied, onPermissionsDenied follows and continues.
     */
    override fun onPermissionsGranted(requestCode: Int, list: List<String>) {
        if (EasyPermissions.hasPermissions(this, *PermissionUtils.APP_PERMISSION_GROUP)) router.goToMain()
    }

    override fun onPermissionsDenied(requestCode: Int, list: List<String>) = router.goToMain()

    // =========================================================================
    // Permissions
    // =========================================================================
    private fun askPermissions() {
        if (!EasyPermissions.hasPermissions(this, *PermissionUtils.APP_PERMISSION_GROUP)) {
            val message = getString(R.string.message_rationale_ask_again_permission)
            // The answer comes back through onRequestPermissionsResult of this activity, not
            // MainActivity, even though both use code 1501.
            EasyPermissions.requestPermissions(this, message, 1501,
                *PermissionUtils.APP_PERMISSION_GROUP)
        } else router.goToMain()
    }

    companion object {
        private const val SPLASH_DELAY: Long = 2000
    }
}
