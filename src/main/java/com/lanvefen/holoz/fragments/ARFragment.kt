/*
 * Embeds the Unity AR view in a fragment and drives its overlay UI from Unity callbacks. The
 * UnityPlayer is borrowed from a MainActivity host, attached to unityContainer in setUpViews and
 * detached in onDestroyView. Commands go to Unity through UnityMessages, and answers come back
 * through the UnityBridge methods. A loading overlay stays up until Unity reports the camera, the
 * AR scene or the splash end; then either the HUD or the camera button is shown, depending on
 * whether a marker is tracked. The camera button requests a screenshot, and
 * didFinishSavingScreenshot fills the share panel for sharing or saving.
 */
package com.lanvefen.holoz.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import com.lanvefen.holoz.R
import com.lanvefen.holoz.activities.MainActivity
import com.lanvefen.holoz.common.BaseFragment
import com.lanvefen.holoz.common.UnityBridge
import com.lanvefen.holoz.extension.fadeIn
import com.lanvefen.holoz.extension.fadeOut
import com.lanvefen.holoz.extension.galleryScanFile
import com.lanvefen.holoz.extension.shareImage
import com.lanvefen.holoz.manager.UnityMessages
import com.lanvefen.holoz.utils.FileUtils
import com.lanvefen.holoz.utils.UiThreadExecutor
import com.lanvefen.holoz.utils.isWithoutUnityFlavor
import com.unity3d.player.UnityPlayer
import kotlinx.android.synthetic.main.fragment_ar.view.*
import java.io.File

class ARFragment : BaseFragment(),
    UnityBridge {

    private var currentScreenshotPath: String? = null
    /**
     * Set with shareImageURI in didFinishSavingScreenshot; the save button copies from this path.
     */
    private var shareImagePath: String? = null
    private var shareImageURI: Uri? = null
    private var currentSceneLoaded: String? = ""
    /**
     * Empty means no marker is tracked; showHUDorARView relies on that to choose between the HUD
     * and the camera button.
     */
    private var currentMarkerDetected: String = ""
    /**
     * Once sendInternetError sets this, nothing shown here clears it, so scene loads and
     * loading-overlay dismissal stay blocked for this fragment's lifetime.
     */
    private var internetNeeded = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Unity is resumed before the fragment's own resume and paused before its own pause.
     */
    override fun onResume() {
        unityPlayer?.resume()
        super.onResume()
    }

    override fun onPause() {
        unityPlayer?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        // The player view is shared through the activity and can have only one parent, so it must
        // leave this container before another one can add it.
        unityPlayer?.let {
            it.view?.let { unityView ->
                view?.let { requireView().unityContainer.removeView(unityView) }
            }
        }
        super.onDestroyView()
    }

    /**
     * Returns true only when the share panel was closed. While a loading overlay is visible the
     * press is ignored; otherwise scene "0" is requested and false lets the caller continue its
     * back handling.
     */
    override fun handleBackPressed(): Boolean {
        var consume = false

        when {
            requireView().loadingScreenshotContainer.visibility == View.VISIBLE -> {
                // not doing anything this menu should close and back menu only appears from another menu
            }
            requireView().loadingUnityContainer.visibility == View.VISIBLE -> {
                // not doing anything this menu should close and back menu only appears from another menu
            }
            requireView().shareContainer.visibility == View.VISIBLE -> {
                UnityMessages.shareViewClosed()
                requireView().shareContainer.visibility = View.GONE
                showHUDorARView()
                consume = true
            }
            else -> {
                if (!internetNeeded) UnityMessages.LoadOrReloadSceneWithName("0")
            }
        }

        return consume
    }

    /***************************
     *
     * PRIVATE
     *
     ***************************/

    private fun setUpViews() {
        // Without a MainActivity host, unityPlayer is null and nothing is attached.
        unityPlayer?.view?.let { unityView ->
            if (!isWithoutUnityFlavor()) {
                unityView.requestFocus()
                // Clears any earlier child, so reattaching the same view doesn't add it twice.
                requireView().unityContainer.removeAllViews()
                requireView().unityContainer.addView(unityView)
            }
        }

        // The screenshot itself arrives later through didFinishSavingScreenshot, which swaps the
        // loading view for the share panel.
        requireView().cameraButton.setOnClickListener {
            UnityMessages.takeScreenshot("screenshot.jpg")
            showShareContainer()
            UnityMessages.shareViewOpened()
        }

        requireView().backButton.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().shareButton.setOnClickListener {
            // Does nothing until a screenshot has produced a content URI.
            shareImageURI?.let {
                activity?.shareImage(R.string.app_name, R.string.share_text, it)
            }
        }

        requireView().saveButton.setOnClickListener {

            // A null result, from either a missing path or a failed save, leads to the error
            // toast.
            val savedPath = shareImagePath?.let { FileUtils.saveScreenshot(it) }

            if (savedPath != null) {

                activity?.galleryScanFile(Uri.parse(savedPath))

                Toast.makeText(requireActivity(), R.string.image_saved, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            }
        }

        if (!internetNeeded && !isWithoutUnityFlavor()) { //Load scene only if with unity flavor active
            UnityMessages.LoadOrReloadSceneWithName("1")
        }
    }

    /***************************
     *
     * UnityBridge
     *
     ***************************/

    override fun setCurrentMarkerDetected(markerName: String?) {
        // A null name is stored as empty, which counts as no marker.
        currentMarkerDetected = markerName ?: ""

        // While Unity is still loading, only the state is stored; showHUDorARView applies it once
        // loading ends.
        if (!(requireView().loadingUnityContainer.isVisible)) {
            requireView().cameraButton.visibility = View.VISIBLE
            requireView().hubContainer.visibility = View.GONE
        }
    }

    override fun markerLost(markerName: String?) {

        // Only the tracked marker's loss clears it; for example, with "A" tracked, losing "B"
        // keeps "A", though the HUD below is still shown.
        if (currentMarkerDetected == markerName) {
            currentMarkerDetected = ""
        }

        if (!(requireView().loadingUnityContainer.isVisible)) {
            requireView().hubContainer.visibility = View.VISIBLE
            requireView().cameraButton.visibility = View.GONE
        }
    }

    override fun didFinishSavingScreenshot(path: String?) {
        // this path works for loading images from file storage
        currentScreenshotPath = path
        shareImagePath = path

        if (path != null) {
            // The FileProvider URI is what shareImage grants read access to; a raw file path
            // couldn't be opened by other apps. A null context or null path leaves the previous
            // URI in place.
            context?.let { context ->
                shareImageURI =
                    FileProvider.getUriForFile(context, "com.lanvefen.holoz.provider", File(path))
            }

            requireView().screenshotImageView.setImageDrawable(Drawable.createFromPath(currentScreenshotPath))
        } else
            requireView().screenshotImageView.setImageResource(android.R.color.transparent)

        // Runs after 400 ms.
        UiThreadExecutor.runTask({
            // Completes the camera-button flow: the loading view started in showShareContainer is
            // replaced by the share panel, and the back button hidden there reappears.
            requireView().shareContainer.visibility = View.VISIBLE
            requireView().loadingScreenshotContainer.visibility = View.GONE
            requireView().backButton.visibility = View.VISIBLE
        }, 400)
    }

    /**
     * This method, didFinishLoadingScene and notifyUnitySplashEnd can each end the loading state,
     * so whichever Unity reports first reveals the UI.
     */
    override fun cameraIsLoaded() {
        if (!internetNeeded) {
            requireView().loadingUnityContainer.visibility = View.GONE
            showHUDorARView()
        }
    }

    override fun hideTouchMeIndicator() {}

    override fun showTouchMeIndicator() {}
    override fun didFinishLoadingScene(sceneLoaded: String?) {
        // Other scene names leave the loading overlay up.
        if (sceneLoaded == "ARScene") {
            currentSceneLoaded = sceneLoaded

            if (!internetNeeded) {
                requireView().loadingUnityContainer.visibility = View.GONE
                showHUDorARView()
            }
        }
    }

    override fun notifyUnitySplashEnd() {
        if (!internetNeeded) {
            requireView().loadingUnityContainer.visibility = View.GONE
            showHUDorARView()
        }
    }

    override fun sendInternetError() {
        internetNeeded = true
    }

    /***************************
     *
     * PRIVATE
     *
     ***************************/

    private fun showHUDorARView() {
        // The camera button and the HUD are kept mutually exclusive.
        if (currentMarkerDetected.isNotEmpty()) {
            requireView().cameraButton.visibility = View.VISIBLE
            requireView().hubContainer.visibility = View.GONE
        } else {
            requireView().hubContainer.visibility = View.VISIBLE
            requireView().cameraButton.visibility = View.GONE
        }
    }

    /**
     * This method is used to show share container
     */
    private fun showShareContainer() {

        val animationSet = AnimatorSet()
        animationSet.playTogether(
            requireView().backButton.fadeOut(),
            requireView().cameraButton.fadeOut(),
            requireView().loadingScreenshotContainer.fadeIn()
        )
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)

                // Starting the overlay at zero alpha before it is made visible keeps it from
                // flashing at full opacity before the fade.
                requireView().loadingScreenshotContainer.alpha = 0f
                requireView().loadingScreenshotContainer.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                // Alpha is reset to 1 after hiding, so setting these buttons VISIBLE later shows
                // them fully opaque rather than faded out.
                requireView().backButton.visibility = View.GONE
                requireView().backButton.alpha = 1f
                requireView().cameraButton.visibility = View.GONE
                requireView().cameraButton.alpha = 1f
            }
        })
        animationSet.start()
    }

    /***************************
     *
     * FACTORY METHODS
     *
     ***************************/

    companion object {
        fun newInstance(): ARFragment = ARFragment()
    }

    private val unityPlayer: UnityPlayer?
        get() {
            // Null when detached or hosted by any other activity, so every caller must tolerate a
            // missing player.
            return activity?.let { if (it is MainActivity) it.unityPlayer else null }
        }
}
