/*
 * Plays short sound effects from raw resources and plays and records voice clips on the
 * microphone. Effect playback is skipped when the effect toggle in AppPreferences is off. One
 * lazily created MediaPlayer serves effects and a second serves voice files, and both are reused
 * between calls by resetting them. releasePlayer() frees both players and the recorder and sets
 * them to null, so the next play call builds fresh players. Failures while setting up or playing
 * are logged, not thrown.
 */
package com.lanvefen.holoz.manager

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.MediaPlayer.OnPreparedListener
import android.media.MediaRecorder
import android.os.Handler
import com.lanvefen.holoz.R
import timber.log.Timber

class FXMusicManager(private val activity: Activity, private val preferences: AppPreferences) : MediaPlayer.OnCompletionListener {


    /**
     * The no-argument Handler binds to the looper of the thread that first reads this property.
     */
    private val handler: Handler by lazy {
        Handler()
    }

    private var player: MediaPlayer? = null
    private var mediaVoice: MediaPlayer? = null
    private var recorder: MediaRecorder? = null
    private var runnable: Runnable? = null
    private var fp: String = ""

    fun setUp() {
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /**
     * Posts the effect instead of playing it inline, so it runs after the current message and is
     * dropped if the activity is finishing by then.
     */
    fun playFXButton() {
        runnable = Runnable {
            if (!activity.isFinishing) {
                playFXSound(FX_SOUND_BUTTON)
            }
        }
        handler.post(runnable)
    }

    /**
     * pos indexes fxSounds; an out-of-range index throws inside the outer try and is only logged.
     */
    fun playFXSound(pos: Int) {
        if (preferences.isFXSoundEnabled) {
            try {

                if (player == null) {
                    player = MediaPlayer()
                    player?.setOnCompletionListener(this)
                }
                val descriptor: AssetFileDescriptor = activity.resources.openRawResourceFd(fxSounds[pos])

                // Stopping and then resetting returns the player to the idle state, where
                // setDataSource is allowed.
                if (player?.isPlaying == true) {
                    player?.stop()
                }

                player?.reset()

                try {
                    player?.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
                } catch (e: IllegalStateException) {
                    // Retry once after resetting the player
                    player?.reset()
                    player?.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.declaredLength)
                }
                // The prepared listener is set right after the call, and playback starts only when
                // it fires.
                player?.prepareAsync()
                player?.setOnPreparedListener(OnPreparedListener {
                    player?.setVolume(100f, 100f)
                    player?.start()
                })

                descriptor.close()

            } catch (e: Exception) {
                Timber.e(e, "Unable to play audio queue due to exception: ")
            }
        }
    }


    /**
     * The voice player is moved to its end position instead of being stopped.
     */
    fun stopFXSound() {
        player?.stop()
        if (mediaVoice != null) {
            mediaVoice!!.seekTo(mediaVoice!!.duration)
        }
    }

    fun reset() {
        player?.reset()
        mediaVoice?.reset()
    }


    /**
     * Releases any earlier recorder first. Source, output format, encoder and output file are set
     * in the order MediaRecorder requires before prepare(). A failure in prepare() or start() is
     * only logged.
     */
    fun recordFX(filepath: String) {
        fp = filepath
        recorder?.release()
        recorder = MediaRecorder()
        recorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder?.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
        recorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        recorder?.setOutputFile(filepath)

        try {
            recorder?.prepare()
            recorder?.start()
        } catch (e: Exception) {
            Timber.e(e, "prepare() failed")
        }
    }


    /**
     * Plays when effects are enabled or playVoice is true. A non-null filepath is loaded and
     * prepared synchronously, and listener then replaces this class as the completion handler. A
     * null filepath restarts whatever source is already loaded.
     */
    fun playFxVoice(filepath: String?, listener: MediaPlayer.OnCompletionListener, playVoice: Boolean) {
        if (preferences.isFXSoundEnabled || playVoice) {
            try {
                if (mediaVoice == null) {
                    mediaVoice = MediaPlayer()
                    mediaVoice?.setOnCompletionListener(this)
                }
                if (filepath != null) {
                    mediaVoice?.reset()
                    mediaVoice?.setDataSource(filepath)
                    mediaVoice?.setVolume(100f, 100f)
                    mediaVoice?.prepare()
                    mediaVoice?.setOnCompletionListener(listener)
                }
                mediaVoice?.start()
            } catch (e: Exception) {
                Timber.e(e, "playFxVoice")
            }
        }
    }


    /**
     * Setting the fields to null lets later play calls create new players instead of touching
     * released ones.
     */
    fun releasePlayer() {
        recorder?.release()
        player?.release()
        mediaVoice?.release()
        player = null
        recorder = null
        mediaVoice = null
    }

    override fun onCompletion(mp: MediaPlayer?) {
        Timber.d("onCompletion!")
    }

    companion object {
        /**
         * Index into fxSounds used by playFXButton.
         */
        private val FX_SOUND_BUTTON = 0


        private val fxSounds = intArrayOf(

            R.raw.super1_new
        )

    }


}
