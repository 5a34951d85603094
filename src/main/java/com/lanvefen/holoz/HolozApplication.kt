/*
 * Installs MultiDex when the base context is attached, then initialises LoggerFactory once the
 * application is created, each after the superclass call.
 */
package com.lanvefen.holoz

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.lanvefen.holoz.utils.LoggerFactory

class HolozApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        LoggerFactory.init()
    }
}
