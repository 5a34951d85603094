/*
 * Transition styles; their ordinals travel in intent extras, so reordering entries changes what is
 * decoded.
 */
package com.lanvefen.holoz.common

enum class TransitionAnimation {
    NONE,
    PUSH,
    FADE,
    MODAL,
    POPUP
}
