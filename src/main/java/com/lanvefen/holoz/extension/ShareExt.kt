package com.lanvefen.holoz.extension

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import timber.log.Timber

/**
 * Shares an peace of Text
 * @param titleRes Resource ID for the Title caption
 * @param messageRes Resource ID for the text
 */
fun Activity.shareText(@StringRes titleRes: Int, @StringRes messageRes: Int) {

    val intent = Intent()
    intent.action = Intent.ACTION_SEND
    intent.putExtra(Intent.EXTRA_SUBJECT, getText(titleRes))
    intent.putExtra(Intent.EXTRA_TEXT, getString(messageRes))
    intent.type = "text/plain"
    // The chooser title uses messageRes; titleRes only goes into the subject extra.
    startActivity(Intent.createChooser(intent, getText(messageRes)))
}
/**
 * Shares an Image
 * @param titleRes Resource ID for the Title caption
 * @param messageRes Resource ID for the text
 * @param image Image URI
 */
fun Activity.shareImage(@StringRes titleRes: Int, @StringRes messageRes:Int, image: Uri) {

    val intent = Intent()
    intent.action = Intent.ACTION_SEND
    intent.putExtra(Intent.EXTRA_STREAM, image)
    intent.putExtra(Intent.EXTRA_SUBJECT, getText(titleRes))
    intent.putExtra(Intent.EXTRA_TEXT, getString(messageRes))
    // Grants the app that receives the share read access to the shared image URI.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.type = "image/jpeg"
    startActivity(Intent.createChooser(intent, resources.getText(messageRes)))

}
/**
 * Asks the media scanner to add an image file to the gallery
 * @param fileUri Image uri
 */
fun Activity.galleryScanFile(fileUri: Uri) {
    // Any exception from the broadcast is logged and swallowed, so the caller never sees a
    // failure.
    try {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        mediaScanIntent.data = fileUri
        sendBroadcast(mediaScanIntent)
    } catch (e: Exception) {
        Timber.e(e, "galleryScanFile")
        Timber.e(e)
    }
}

/**
 * This method is used to open application settings screen.
 */
fun Activity.showSettingsPermission() {
    val intent = Intent()
    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    // The package URI opens the details page of this app.
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}
