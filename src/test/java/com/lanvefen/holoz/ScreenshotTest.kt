/*
 * Checks the AR screen's screenshot flow and the sound manager behind it. Each test starts
 * MainActivity, opens AR and reports the camera loaded. Pressing the camera button with a marker
 * detected asks the scene for screenshot.jpg; the test then writes a small JPEG to the external
 * files folder and reports its path. From the share overlay the screenshot is shared through the
 * FileProvider or saved into the public pictures folder.
 */
package com.lanvefen.holoz

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import androidx.core.content.FileProvider
import com.lanvefen.holoz.activities.BaseARActivity
import com.lanvefen.holoz.extension.showSettingsPermission
import com.lanvefen.holoz.manager.FXMusicManager
import com.unity3d.player.UnityPlayer
import kotlinx.android.synthetic.main.fragment_ar.view.*
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreenshotTest {

    private val controller = startMain()
    private val main = controller.get()
    /**
     * Reporting the camera loaded lifts the loading overlay, so a detected marker can show the
     * camera button.
     */
    private val ar = main.openAR().also { main.cameraIsLoaded() }

    init {
        // FileProvider caches its roots across tests, while each test has its own files folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun pressCamera() {
        // The camera button appears only with a marker detected, as ARScreenTest shows.
        main.setCurrentMarkerDetected("m1")
        // Clearing here leaves the screenshot request as the first recorded message.
        UnityPlayer.sentMessages.clear()
        ar.cameraButton.performClick()
    }

    /** Saves a JPEG where the Unity scene saves its files and reports it as Unity does. */
    private fun unitySavesScreenshot(): File {
        val file = File(main.getExternalFilesDir(null), "screenshot.jpg")
        // A 4x4 bitmap compressed as JPEG gives real image bytes, so the image view can decode it
        // into a BitmapDrawable.
        file.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        main.didFinishSavingScreenshot(file.path)
        // idle(400) runs what the report schedules within 400 ms, after which the share overlay is
        // shown.
        idle(400)
        return file
    }

    private fun takeScreenshot(): File {
        pressCamera()
        return unitySavesScreenshot()
    }

    @Test
    fun cameraButtonAsksUnityForAScreenshotAndShowsIt() {
        pressCamera()
        assertEquals(Triple("ARCamera", "takeScreenshotWithName", "screenshot.jpg"), UnityPlayer.sentMessages.first())
        assertEquals(View.VISIBLE, ar.loadingScreenshotContainer.visibility)

        unitySavesScreenshot()
        assertEquals(View.VISIBLE, ar.shareContainer.visibility)
        assertEquals(View.GONE, ar.loadingScreenshotContainer.visibility)
        assertTrue(ar.screenshotImageView.drawable is BitmapDrawable)

        main.didFinishSavingScreenshot(null)
        idle(400)
        assertEquals(0, (ar.screenshotImageView.drawable as ColorDrawable).color)
    }

    @Test
    fun shareButtonSendsTheScreenshotThroughTheFileProvider() {
        takeScreenshot()
        ar.shareButton.performClick()

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/jpeg", send.type)
        // Masking isolates the read grant, so other flags set on the intent do not matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.lanvefen.holoz.provider", uri.authority)
        assertTrue(uri.path!!.endsWith("screenshot.jpg"))
    }

    @Test
    fun saveButtonCopiesTheScreenshotToPicturesAndScansIt() {
        val screenshot = takeScreenshot()
        ar.saveButton.performClick()

        assertEquals(main.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast())
        // single() fails unless exactly one file was written to pictures by this save.
        val saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles()!!.single()
        assertArrayEquals(screenshot.readBytes(), saved.readBytes())
        val scan = shadowOf(main.application).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals(saved.path, scan.data.toString())
    }

    @Test
    fun saveWithoutAScreenshotOrWithAFailedCopyToastsAnError() {
        // With no screenshot reported yet, save has no path and shows the error toast.
        ar.saveButton.performClick()
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())

        // A path to a file that does not exist makes the copy in FileUtils.saveScreenshot throw an
        // IOException, so it returns null and the same error toast follows.
        main.didFinishSavingScreenshot(File(main.getExternalFilesDir(null), "missing.jpg").path)
        idle(400)
        ar.saveButton.performClick()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun soundsPlayWithFXOnRecordAndReleaseWhenTheActivityPauses() {
        val sources = mutableListOf<DataSource>()
        // Every data source a player is given is recorded, and each medium reports a 100 ms
        // duration.
        ShadowMediaPlayer.setMediaInfoProvider { sources.add(it); ShadowMediaPlayer.MediaInfo(100, 0) }
        // fxMusicManager is a lazy property, so its backing field holds a Lazy whose value is the
        // manager.
        val delegate = BaseARActivity::class.java.getDeclaredField("fxMusicManager\$delegate").apply { isAccessible = true }
        val sounds = (delegate.get(main) as Lazy<*>).value as FXMusicManager
        fun <T> field(name: String): T? =
            FXMusicManager::class.java.getDeclaredField(name).apply { isAccessible = true }.get(sounds) as T?

        sounds.playFXButton()
        idle()
        assertEquals(1, sources.size)
        sounds.playFXSound(1)
        // playFXSound(1) adds no data source, unlike playFXButton.
        assertEquals(1, sources.size)

        // With FX sounds turned off in preferences, the button sound no longer sets a source.
        main.preferences.isFXSoundEnabled = false
        sounds.playFXButton()
        idle()
        assertEquals(1, sources.size)

        val voice = File(main.filesDir, "voice.3gp")
        sounds.recordFX(voice.path)
        val first = field<MediaRecorder>("recorder")
        // A second recordFX releases the first recorder and starts recording with a new one.
        sounds.recordFX(voice.path)
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).state)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(field<MediaRecorder>("recorder")).state)
        sounds.playFxVoice(voice.path, MediaPlayer.OnCompletionListener { }, true)
        assertEquals(DataSource.toDataSource(voice.path), sources.last())

        // Pausing the activity releases and clears both players and the recorder.
        controller.pause()
        assertNull(field<MediaPlayer>("player"))
        assertNull(field<MediaPlayer>("mediaVoice"))
        assertNull(field<MediaRecorder>("recorder"))
    }

    @Test
    fun settingsShortcutOpensThisAppsDetails() {
        // The shortcut opens this package's application details page in the system settings.
        main.showSettingsPermission()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals(Uri.fromParts("package", "com.lanvefen.holoz", null), intent.data)
    }
}
