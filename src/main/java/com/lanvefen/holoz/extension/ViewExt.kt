/*
 * Builds unstarted alpha animators that fade a view in (0 to 1) or out (1 to 0).
 */
package com.lanvefen.holoz.extension

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

fun View.fadeIn(): Animator = ObjectAnimator.ofFloat(this, View.ALPHA, 0f, 1f)

fun View.fadeOut(): Animator = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)
