/*
 * Navigation helper bound to one FragmentActivity. goToMain starts MainActivity with a fade-in and
 * no exit animation, then finishes the caller. Every other route builds a fragment and hands it to
 * replaceFragment, which swaps it into R.id.content. The host layout must therefore contain a
 * container with that id.
 */
package com.lanvefen.holoz.common

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.lanvefen.holoz.R
import com.lanvefen.holoz.activities.MainActivity
import com.lanvefen.holoz.fragments.ARFragment
import com.lanvefen.holoz.fragments.HomeFragment
import com.lanvefen.holoz.fragments.InstructionsFragment
import com.lanvefen.holoz.fragments.ShareAppFragment
import org.jetbrains.anko.startActivity

class RouterHelper(private val fragmentActivity: FragmentActivity) {
    fun goToMain() {
        fragmentActivity.startActivity<MainActivity>(
            NavigatorConstants.BUNDLE_ANIMATION_ENTER to TransitionAnimation.FADE.ordinal,
            NavigatorConstants.BUNDLE_ANIMATION_EXIT to TransitionAnimation.NONE.ordinal
        )

        // Finishing right after the start removes the calling activity, so Back from MainActivity
        // does not return to it.
        fragmentActivity.finish()
    }

    fun goToAR() {
        replaceFragment(ARFragment.newInstance())
    }

    fun goToHome(){
        replaceFragment(HomeFragment.newInstance())
    }

    fun goToInstructions() {
        replaceFragment(InstructionsFragment.newInstance())
    }

    fun goToShareApp(){
        replaceFragment(ShareAppFragment.newInstance())
    }

    private fun replaceFragment(fragment: Fragment) {
        val fm = fragmentActivity.supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.content, fragment)
        // Unlike commit, this does not throw once the activity has saved its state; in that case
        // the swap may be lost if the state is restored.
        ft.commitAllowingStateLoss()
    }

}
