package com.lanvefen.holoz.utils

import android.Manifest

object PermissionUtils {
    /**
     * The camera for AR and the storage to save screenshots.
     */
    val APP_PERMISSION_GROUP = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
