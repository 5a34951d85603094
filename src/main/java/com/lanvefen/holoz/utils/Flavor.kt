package com.lanvefen.holoz.utils

import com.lanvefen.holoz.BuildConfig

/**
 * True in a build whose flavor leaves the Unity player out; the build sets BuildConfig.FLAVOR.
 */
fun isWithoutUnityFlavor() = BuildConfig.FLAVOR == "withoutUnity"
