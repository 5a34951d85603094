package com.lanvefen.holoz.extension

import android.app.Activity
import android.view.WindowManager

/**
 * Hides the status bar so the activity fills the screen.
 */
fun applyFullScreen(activity: Activity) {
    activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
}
