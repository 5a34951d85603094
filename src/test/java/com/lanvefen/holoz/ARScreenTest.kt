/*
 * Drives MainActivity's AR screen by calling the scene's callbacks directly, then checks the
 * fragment's views and the messages kept in UnityPlayer.sentMessages. Each test opens AR through
 * openAR, which grants permissions and taps the AR button twice. Work posted to the main looper
 * runs only on idle, so checks made before idle see the old state.
 */
package com.lanvefen.holoz

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.lanvefen.holoz.fragments.ARFragment
import com.lanvefen.holoz.fragments.HomeFragment
import com.unity3d.player.UnityPlayer
import kotlinx.android.synthetic.main.fragment_ar.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ARScreenTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own started
     * MainActivity.
     */
    private val main = startMain().get()

    /**
     * sentMessages lives in a companion object and outlives each test, so it is emptied first;
     * otherwise message counts would include earlier tests.
     */
    @Before
    fun clearMessages() = UnityPlayer.sentMessages.clear()

    @Test
    fun arScreenHostsTheUnityViewAndLoadsSceneOne() {
        val ar = main.openAR()
        assertSame(ar.unityContainer, main.unityPlayer.view.parent)
        // Exactly one message: opening AR asks the scene manager to load scene "1".
        assertEquals(listOf(Triple("SceneManager", "LoadOrReloadSceneWithName", "1")), UnityPlayer.sentMessages)
        assertEquals(View.VISIBLE, ar.loadingUnityContainer.visibility)
    }

    @Test
    fun loadingOverlayLiftsOnCameraARSceneOrSplashEnd() {
        val ar = main.openAR()
        main.didFinishLoadingScene("0")
        assertEquals(View.VISIBLE, ar.loadingUnityContainer.visibility)
        for (report in listOf({ main.didFinishLoadingScene("ARScene") }, { main.cameraIsLoaded() }, { main.notifyUnitySplashEnd() })) {
            // Resetting the overlay before each report shows that each report hides it on its own.
            ar.loadingUnityContainer.visibility = View.VISIBLE
            report()
            assertEquals(View.GONE, ar.loadingUnityContainer.visibility)
        }
    }

    @Test
    fun markersSwitchBetweenHudAndCameraButton() {
        val ar = main.openAR()
        // While loading only the marker is kept; it shows once loading ends.
        main.setCurrentMarkerDetected("m1")
        assertEquals(View.GONE, ar.cameraButton.visibility)
        main.cameraIsLoaded()
        assertEquals(View.VISIBLE, ar.cameraButton.visibility)
        assertEquals(View.GONE, ar.hubContainer.visibility)

        // Losing another marker shows the HUD but keeps m1 as the current one.
        main.markerLost("m2")
        assertEquals(View.VISIBLE, ar.hubContainer.visibility)
        assertEquals(View.GONE, ar.cameraButton.visibility)
        main.notifyUnitySplashEnd()
        assertEquals(View.VISIBLE, ar.cameraButton.visibility)

        main.markerLost("m1")
        main.notifyUnitySplashEnd()
        assertEquals(View.VISIBLE, ar.hubContainer.visibility)
    }

    @Test
    fun callbackFromUnitysThreadRunsOnTheMainThread() {
        val ar = main.openAR()
        main.cameraIsLoaded()
        // join makes sure the call has returned before the check; the view still reads GONE
        // because the update was posted to the main looper and runs only at idle.
        Thread { main.setCurrentMarkerDetected("m1") }.apply { start(); join() }
        assertEquals(View.GONE, ar.cameraButton.visibility)
        idle()
        assertEquals(View.VISIBLE, ar.cameraButton.visibility)
    }

    @Test
    fun internetErrorFromUnitysThreadKeepsTheOverlayAndItsDialogGoesBack() {
        val ar = main.openAR()
        Thread { main.sendInternetError() }.apply { start(); join() }
        idle()
        // After an internet error, a later camera load no longer lifts the overlay.
        main.cameraIsLoaded()
        assertEquals(View.VISIBLE, ar.loadingUnityContainer.visibility)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(main.getString(R.string.internet_connection), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(main.shown() is HomeFragment)
        // Only the first scene load was sent; going back through the dialog sends no scene-zero
        // message.
        assertEquals(1, UnityPlayer.sentMessages.size)
    }

    @Test
    fun backInARClosesTheShareOverlayFirstThenReloadsSceneZeroAndShowsHome() {
        val ar = main.openAR()
        main.cameraIsLoaded()
        // A null report is enough to open the share overlay for this test; idle(400) runs the work
        // it schedules within that time.
        main.didFinishSavingScreenshot(null)
        idle(400)
        UnityPlayer.sentMessages.clear()

        main.onBackPressed()
        assertEquals(View.GONE, ar.shareContainer.visibility)
        assertTrue(main.shown() is ARFragment)
        assertEquals(listOf(Triple("SoundsManager", "shareViewClosed", "")), UnityPlayer.sentMessages)

        main.onBackPressed()
        idle()
        assertEquals(Triple("SceneManager", "LoadOrReloadSceneWithName", "0"), UnityPlayer.sentMessages.last())
        assertTrue(main.shown() is HomeFragment)
        assertFalse(main.isFinishing)
    }
}
