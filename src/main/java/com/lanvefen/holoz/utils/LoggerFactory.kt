/*
 * Plants one Timber debug tree; each call adds another tree.
 */
package com.lanvefen.holoz.utils

import timber.log.Timber

object LoggerFactory {
    fun init() {
        Timber.plant(Timber.DebugTree())
    }
}
