/*
 * Base fragment with an overridable back-press hook that returns false unless a subclass overrides
 * it.
 */
package com.lanvefen.holoz.common

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    open fun handleBackPressed() = false
}
