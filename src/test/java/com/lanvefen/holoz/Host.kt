package com.lanvefen.holoz

import android.content.Intent
import android.os.Looper
import android.view.View
import com.lanvefen.holoz.activities.MainActivity
import com.lanvefen.holoz.common.NavigatorConstants
import com.lanvefen.holoz.common.TransitionAnimation
import com.lanvefen.holoz.fragments.ARFragment
import com.lanvefen.holoz.utils.PermissionUtils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Runs the main looper's tasks that are due within the given time. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts MainActivity with the extras that the splash gives it. */
fun startMain(): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra(NavigatorConstants.BUNDLE_ANIMATION_ENTER, TransitionAnimation.FADE.ordinal)
        .putExtra(NavigatorConstants.BUNDLE_ANIMATION_EXIT, TransitionAnimation.NONE.ordinal)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { idle() }
}

fun grantAppPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils.APP_PERMISSION_GROUP)

fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.content)

fun MainActivity.tap(id: Int) {
    findViewById<View>(id).performClick()
    idle()
}

/** Opens the AR screen as a user does, with the permissions held. */
fun MainActivity.openAR(): View {
    grantAppPermissions()
    tap(R.id.arButton)
    tap(R.id.arButton)
    return (shown() as ARFragment).requireView()
}
