/*
 * Checks how the app starts: the application plants logging, and SplashActivity shows the app name
 * full screen. After about two seconds the splash asks for the camera and storage permissions
 * unless they are held, then starts MainActivity with a fade and finishes. Each path advances the
 * paused main looper by hand and reads requests and started intents from the activity's shadow.
 * The last test checks that the transition extras choose the animations both when the activity
 * opens and when it finishes.
 */
package com.lanvefen.holoz

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import com.lanvefen.holoz.activities.MainActivity
import com.lanvefen.holoz.activities.SplashActivity
import com.lanvefen.holoz.common.NavigatorConstants
import com.lanvefen.holoz.common.TransitionAnimation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import timber.log.Timber
import java.time.Duration

@RunWith(org.robolectric.RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Same order as the app's permission group, since the request is compared as a list.
     */
    private val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun startSplash(): ActivityController<SplashActivity> =
        Robolectric.buildActivity(SplashActivity::class.java).setup()

    @Test
    fun startPlantsLoggingAndShowsSplashFullScreen() {
        val application = RuntimeEnvironment.getApplication()
        assertTrue(application is HolozApplication)
        // Removing every tree first makes the count reflect only the tree that onCreate plants.
        Timber.uprootAll()
        application.onCreate()
        assertEquals(1, Timber.treeCount())

        val splash = startSplash().get()
        val flags = splash.window.attributes.flags
        // Masking keeps only the fullscreen bit, so other window flags do not affect the check.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val shown = splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals(splash.getString(R.string.app_name), shown.text.toString())
    }

    @Test
    fun splashAsksForPermissionsAfterDelayThenOpensMainWithFade() {
        val splash = startSplash().get()
        // Nothing is asked at 1900 ms; the extra 100 ms brings the clock to 2000 ms, when the
        // request appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(splash).lastRequestedPermission)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(1501, request.requestCode)
        assertEquals(permissions.toList(), request.requestedPermissions.toList())

        grantAppPermissions()
        // Granting on the shadow before delivering the result keeps the system's state consistent
        // with the reported grants.
        splash.onRequestPermissionsResult(1501, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertOpensMainWithFade(splash)
    }

    @Test
    fun splashOpensMainOnceWhenSomePermissionsAreDenied() {
        val splash = startSplash().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Only the camera is granted, matching the result array in which storage is denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        splash.onRequestPermissionsResult(1501, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertOpensMainWithFade(splash)
        // What is left is the permission request itself.
        assertEquals(null, shadowOf(splash).nextStartedActivity.component)
    }

    @Test
    fun splashWithPermissionsHeldOpensMainWithoutAsking() {
        grantAppPermissions()
        val splash = startSplash().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertOpensMainWithFade(splash)
    }

    @Test
    fun splashClosedBeforeDelayAsksNothing() {
        val splash = startSplash().get()
        // Finishing before the delay elapses leaves no permission request and no started activity
        // once the delay has passed.
        splash.finish()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNull(shadowOf(splash).lastRequestedPermission)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun transitionsFollowTheExtras() {
        // The extras carry enum ordinals, which the activity maps back to animations when it opens
        // and when it finishes.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .putExtra(NavigatorConstants.BUNDLE_ANIMATION_ENTER, TransitionAnimation.PUSH.ordinal)
            .putExtra(NavigatorConstants.BUNDLE_ANIMATION_EXIT, TransitionAnimation.POPUP.ordinal)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).create().get()
        // PUSH as enter gives a right-side enter with no exit motion, and POPUP as exit gives a
        // zoom-out on finish.
        assertEquals(R.anim.transition_enter_right, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.transition_no_animation_activity, shadowOf(splash).pendingTransitionExitAnimationResourceId)

        splash.finish()
        assertEquals(R.anim.transition_no_animation_activity, shadowOf(splash).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.transition_zoom_out, shadowOf(splash).pendingTransitionExitAnimationResourceId)
    }

    private fun assertOpensMainWithFade(splash: SplashActivity) {
        // Shared check for each path that should reach MainActivity; it also builds MainActivity
        // from the started intent to read its fade transition.
        assertTrue(splash.isFinishing)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).create().get()
        assertEquals(R.anim.transition_fade_in, shadowOf(main).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.transition_no_animation, shadowOf(main).pendingTransitionExitAnimationResourceId)
    }
}
