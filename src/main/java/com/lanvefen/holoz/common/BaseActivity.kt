/*
 * Base activity that plays an open and close animation chosen by the launching intent, and lazily
 * supplies a RouterHelper and AppPreferences bound to itself. onCreate reads two extras as
 * TransitionAnimation ordinals, which default to NONE when absent. It then applies the enter
 * animation before calling super.onCreate. finish calls super.finish and then plays the exit
 * animation.
 */
package com.lanvefen.holoz.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.lanvefen.holoz.R
import com.lanvefen.holoz.common.NavigatorConstants.Companion.BUNDLE_ANIMATION_ENTER
import com.lanvefen.holoz.common.NavigatorConstants.Companion.BUNDLE_ANIMATION_EXIT
import com.lanvefen.holoz.manager.AppPreferences

@Suppress("LeakingThis")
abstract class BaseActivity : AppCompatActivity() {
    //TRANSITION ANIMATION SUPPORT
    private var mAnimationTypeEnter = TransitionAnimation.NONE
    /**
     * Both types stay NONE when the intent has no extras, and in that case animationEnter and
     * animationExit do nothing.
     */
    private var mAnimationTypeExit = TransitionAnimation.NONE

    init {
        // This is a static, app-wide switch that turns on AppCompat vector support for resources,
        // so every new instance sets it again.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * Built on first access, not while the activity object is being constructed.
     */
    val router: RouterHelper by lazy {
        RouterHelper(this)
    }
    val preferences: AppPreferences by lazy {
        AppPreferences(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.extras?.let { bundle ->
            bundle.getInt(BUNDLE_ANIMATION_ENTER, TransitionAnimation.NONE.ordinal).let {
                // Maps the stored ordinal back to its constant, so 2 becomes FADE. A number
                // outside 0..4 makes first throw NoSuchElementException.
                mAnimationTypeEnter = TransitionAnimation.values().first { t -> t.ordinal == it }
            }
            bundle.getInt(BUNDLE_ANIMATION_EXIT, TransitionAnimation.NONE.ordinal).let {
                mAnimationTypeExit = TransitionAnimation.values().first { t -> t.ordinal == it }
            }
        }

        animationEnter()
        super.onCreate(savedInstanceState)
    }

    override fun finish() {
        super.finish()
        // The exit animation is set after super.finish so that overridePendingTransition applies
        // to this closing transition.
        animationExit()
    }

    //TRANSITION ANIMATION HELPERS
    private fun animationEnter() {
        when (mAnimationTypeEnter) {
            TransitionAnimation.NONE -> {
            }
            TransitionAnimation.PUSH -> {
                overridePendingTransition(R.anim.transition_enter_right, R.anim.transition_no_animation_activity)
            }
            TransitionAnimation.FADE -> {
                overridePendingTransition(R.anim.transition_fade_in, R.anim.transition_no_animation)
            }
            TransitionAnimation.MODAL -> {
                overridePendingTransition(R.anim.transition_slide_up, R.anim.transition_no_animation_activity)
            }
            TransitionAnimation.POPUP -> {
                overridePendingTransition(R.anim.transition_zoom_in, R.anim.transition_no_animation_activity)
            }
        }
    }

    private fun animationExit() {
        when (mAnimationTypeExit) {
            TransitionAnimation.NONE -> {
            }
            TransitionAnimation.PUSH -> {
                overridePendingTransition(R.anim.transition_no_animation_activity, R.anim.transition_exit_right)
            }
            TransitionAnimation.MODAL -> {
                overridePendingTransition(R.anim.transition_no_animation_activity, R.anim.transition_slide_down)
            }
            TransitionAnimation.POPUP -> {
                overridePendingTransition(R.anim.transition_no_animation_activity, R.anim.transition_zoom_out)
            }
            TransitionAnimation.FADE -> {
                overridePendingTransition(R.anim.transition_no_animation_activity, R.anim.transition_fade_out)
            }
        }
    }
}
