/*
 * Casts the fragment's host activity to a given BaseActivity subtype, or returns null.
 */
package com.lanvefen.holoz.extension

import androidx.fragment.app.Fragment
import com.lanvefen.holoz.common.BaseActivity

private inline fun <reified T : BaseActivity> Fragment.activityAs(): T? =
    if (activity != null && activity is T) activity as T else null
