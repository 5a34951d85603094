/*
 * Shows the instructions screen, which the AR button opens first; the fragment only inflates its
 * layout, and newInstance returns a fresh instance with no arguments.
 */
package com.lanvefen.holoz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanvefen.holoz.R
import com.lanvefen.holoz.common.BaseFragment

class InstructionsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_instructions, container, false)

    companion object {
        fun newInstance(): InstructionsFragment = InstructionsFragment()
    }
}
