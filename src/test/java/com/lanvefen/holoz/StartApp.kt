package com.lanvefen.holoz

import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.lanvefen.holoz.activities.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app in its host, Robolectric: `mvn test -Dtest=StartApp`. Plays the system's part
 * only: launches the splash, lets its delay pass, grants the permissions that it asks for and
 * launches the activity that it starts, then prints what shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("Showing ${splash.javaClass.simpleName} under ${splash.application.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        shadowOf(splash).lastRequestedPermission?.let { request ->
            println("Asked for ${request.requestedPermissions.joinToString()}: granted")
            shadowOf(splash.application).grantPermissions(*request.requestedPermissions)
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }

        val next = shadowOf(splash).nextStartedActivity
        val activityClass = Class.forName(next.component!!.className).asSubclass(FragmentActivity::class.java)
        val activity = Robolectric.buildActivity(activityClass, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.content)
        println("Showing ${activity.javaClass.simpleName} with ${fragment?.javaClass?.simpleName} in R.id.content")
    }
}
