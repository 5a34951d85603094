/*
 * Shared string keys for intent extras and bundles, plus integer request codes used when starting
 * activities for a result.
 */
package com.lanvefen.holoz.common

class NavigatorConstants {
    companion object {
        //activity animation support
        const val BUNDLE_ANIMATION_ENTER = "BUNDLE_ANIMATION_ENTER"
        /**
         * Both animation keys carry a TransitionAnimation ordinal, which BaseActivity.onCreate
         * reads back into the enum.
         */
        const val BUNDLE_ANIMATION_EXIT = "BUNDLE_ANIMATION_EXIT"

        // bundle support
        const val BUNDLE_EXERCISE_ID = "BUNDLE_EXERCISE_ID"
        const val BUNDLE_TABLE_ID = "BUNDLE_EXERCISE_ID"
        const val BUNDLE_CLIENT_ID = "BUNDLE_CLIENT_ID"
        const val BUNDLE_MEDIA_URI = "BUNDLE_MEDIA_URI"
        const val BUNDLE_MEDIA_FILES = "BUNDLE_MEDIA_FILES"
        const val BUNDLE_MEDIA_SELECTED_INDEX = "BUNDLE_MEDIA_SELECTED_INDEX"

        // intent request
        const val REQUEST_VIDEO_CAPTURE = 2340
        const val REQUEST_GALLERY = 2420
    }
}
