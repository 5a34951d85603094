/*
 * Shows the share screen and wires its one button to share the app's name and text as plain text
 * through a chooser.
 */
package com.lanvefen.holoz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanvefen.holoz.R
import com.lanvefen.holoz.common.BaseFragment
import com.lanvefen.holoz.extension.shareText
import kotlinx.android.synthetic.main.fragment_share_app.view.*

class ShareAppFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_share_app, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The button is found through the inflated view passed in, so the lookup works before the
        // fragment's own view property is read.
        view.shareAppButton.setOnClickListener {
            // activity is null once the fragment is detached, so a late click does nothing instead
            // of failing.
            activity?.shareText(R.string.app_name, R.string.share_text)
        }
    }

    companion object {
        fun newInstance(): ShareAppFragment = ShareAppFragment()
    }
}
