/*
 * Checks MainActivity's bottom bar, back handling, AR permission flow and app sharing. The bar
 * swaps the fragment in R.id.content: home and share mark their own button as activated. The AR
 * button first opens the instructions, and a second tap opens AR once permissions are held.
 * Permission answers are fed straight into onRequestPermissionsResult, and started intents and
 * toasts are read from Robolectric shadows.
 */
package com.lanvefen.holoz

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.lanvefen.holoz.fragments.ARFragment
import com.lanvefen.holoz.fragments.HomeFragment
import com.lanvefen.holoz.fragments.InstructionsFragment
import com.lanvefen.holoz.fragments.ShareAppFragment
import com.lanvefen.holoz.utils.PermissionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private val permissions = PermissionUtils.APP_PERMISSION_GROUP

    /**
     * Returns which of the two markable buttons are activated, so each check asserts exactly one
     * or none.
     */
    private fun activated(main: com.lanvefen.holoz.activities.MainActivity) =
        listOf(R.id.holozButton, R.id.shareButton).filter { main.findViewById<View>(it).isActivated }

    @Test
    fun bottomBarShowsEachScreenAndMarksItsButton() {
        val main = startMain().get()
        assertTrue(main.shown() is HomeFragment)
        assertEquals(listOf(R.id.holozButton), activated(main))

        main.tap(R.id.shareButton)
        assertTrue(main.shown() is ShareAppFragment)
        assertEquals(listOf(R.id.shareButton), activated(main))

        main.tap(R.id.arButton)
        assertTrue(main.shown() is InstructionsFragment)
        // The instructions screen activates neither button.
        assertEquals(emptyList<Int>(), activated(main))

        main.tap(R.id.holozButton)
        assertTrue(main.shown() is HomeFragment)
    }

    @Test
    fun tapOnTheShownScreenDoesNothing() {
        val main = startMain().get()
        val home = main.shown()
        main.tap(R.id.holozButton)
        // Tapping the shown screen's button keeps the same fragment instance instead of replacing
        // it.
        assertSame(home, main.shown())
    }

    @Test
    fun arWithPermissionsHeldOpensAndHidesTheBottomBar() {
        val main = startMain().get()
        main.openAR()
        assertTrue(main.shown() is ARFragment)
        assertEquals(View.GONE, main.findViewById<View>(R.id.bottomBar).visibility)
    }

    @Test
    fun arWithoutPermissionsAsksForThemAndOpensOnceGranted() {
        val main = startMain().get()
        main.tap(R.id.arButton)
        // The first tap opens the instructions; the second asks for permissions because none are
        // held, and the screen stays on instructions until they are granted.
        main.tap(R.id.arButton)
        assertTrue(main.shown() is InstructionsFragment)
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(1501, request.requestCode)

        grantAppPermissions()
        // Every permission is reported granted, and the shadow grants them too; after idle the AR
        // fragment is shown.
        main.onRequestPermissionsResult(1501, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        assertTrue(main.shown() is ARFragment)
    }

    @Test
    fun arPermanentlyDeniedShowsTheSettingsDialogWithTheRationale() {
        val main = startMain().get()
        main.tap(R.id.arButton)
        main.tap(R.id.arButton)
        // Denying all of them while the shadow grants none leads EasyPermissions to start its
        // settings dialog holder activity.
        main.onRequestPermissionsResult(1501, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertTrue(main.shown() is InstructionsFragment)

        val next = shadowOf(main).nextStartedActivity
        assertEquals(AppSettingsDialogHolderActivity::class.java.name, next.component?.className)
        // The dialog appears only once the holder activity is built and set up, so its message is
        // read after that.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity::class.java, next).setup()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(main.getString(R.string.message_rationale_ask_again_permission), message.text.toString())
    }

    @Test
    fun backFromAnotherScreenShowsHome() {
        val main = startMain().get()
        main.tap(R.id.shareButton)
        main.onBackPressed()
        idle()
        assertTrue(main.shown() is HomeFragment)
        assertFalse(main.isFinishing)
    }

    @Test
    fun backOnHomeClosesTheAppOnlyOnASecondPressWithinTheWindow() {
        val main = startMain().get()
        main.onBackPressed()
        assertEquals(main.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)

        // Sleeps on the real clock: 1600 ms is past the exit window, so this press counts as a new
        // first press and shows the toast again.
        Thread.sleep(1600)
        main.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(main.isFinishing)

        // An immediate press falls inside the window and finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun shareAppSharesTheAppText() {
        val main = startMain().get()
        main.tap(R.id.shareButton)
        main.tap(R.id.shareAppButton)

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the SEND intent as EXTRA_INTENT; the typed getParcelableExtra needs
        // API 33 or later.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
