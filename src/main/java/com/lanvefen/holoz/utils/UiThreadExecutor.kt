package com.lanvefen.holoz.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks on the main thread.
 */
object UiThreadExecutor {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Runs the task at once when called on the main thread, else posts it there.
     */
    fun runTaskNow(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run() else handler.post(task)
    }

    fun runTask(task: Runnable, delayMillis: Long) {
        handler.postDelayed(task, delayMillis)
    }
}
