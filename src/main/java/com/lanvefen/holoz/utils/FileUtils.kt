package com.lanvefen.holoz.utils

import android.os.Environment
import timber.log.Timber
import java.io.File
import java.io.IOException

object FileUtils {
    /**
     * Copies the screenshot into the public pictures folder and returns the copy's path, or null
     * when it cannot be copied.
     */
    fun saveScreenshot(path: String): String? = try {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        pictures.mkdirs()
        File(path).copyTo(File(pictures, "holoz_${System.currentTimeMillis()}.jpg")).path
    } catch (e: IOException) {
        Timber.e(e, "saveScreenshot")
        null
    }
}
