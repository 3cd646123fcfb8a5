/*
 * Plays a list of HLS channels full screen, one at a time, taken from the launching intent's
 * extras. onCreate only reads the list and clamps the start index, while onStart builds the
 * ExoPlayer and onStop releases it, so playIndex only loads a stream while a player exists. Left
 * and right D-pad keys step through the list with wrap-around, and each switch resets the retry
 * counter used by the error listener. System bars are hidden again after most lifecycle, input and
 * playback events.
 */
package com.jaldafen.iptvg

import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import com.jaldafen.iptvg.databinding.ActivityPlayerBinding

class PlayerActivity : AppCompatActivity() {

  private lateinit var binding: ActivityPlayerBinding
  private var player: ExoPlayer? = null
  private var channels: List<ParcelableChannel> = emptyList()
  private var index: Int = 0
  /**
   * Counts re-prepare attempts for the current channel; playIndex sets it back to zero.
   */
  private var retries: Int = 0

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    WindowCompat.setDecorFitsSystemWindows(window, false)
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    supportActionBar?.hide()

    binding = ActivityPlayerBinding.inflate(layoutInflater)
    setContentView(binding.root)

    channels = intent.getParcelableArrayListExtra(EXTRA_LIST) ?: arrayListOf()
    // The upper bound is floored at 0 so an empty list gives coerceIn(0, 0) rather than an invalid
    // range; with 5 channels, an extra of 9 becomes 4.
    index = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, (channels.size - 1).coerceAtLeast(0))

    binding.root.setBackgroundColor(android.graphics.Color.BLACK)
    binding.playerView.setBackgroundColor(android.graphics.Color.BLACK)

    // Runs whenever insets change, such as after a swipe shows the bars, and hides them again; the
    // insets are passed on unconsumed.
    ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
      enterImmersive()
      insets
    }

    binding.playerView.setOnClickListener { enterImmersive() }
    binding.root.setOnClickListener { enterImmersive() }

    binding.playerView.requestFocus()
    enterImmersive()
  }

  override fun onStart() {
    super.onStart()
    // A new player is built on each start, so returning to the activity resumes the channel at the
    // current index.
    startPlayer()
    enterImmersive()
  }

  override fun onResume() {
    super.onResume()
    enterImmersive()
  }

  override fun onWindowFocusChanged(hasFocus: Boolean) {
    super.onWindowFocusChanged(hasFocus)
    if (hasFocus) enterImmersive()
  }

  override fun onStop() {
    super.onStop()
    stopPlayer()
  }

  private fun enterImmersive() {
    val controller = WindowInsetsControllerCompat(window, binding.root)
    controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    controller.hide(WindowInsetsCompat.Type.systemBars())
  }

  private fun startPlayer() {
    val p = ExoPlayer.Builder(this).build()
    player = p
    binding.playerView.player = p

    p.addListener(object : Player.Listener {
      override fun onPlaybackStateChanged(playbackState: Int) {
        val buffering = (playbackState == Player.STATE_BUFFERING)
        binding.loadingText.visibility = if (buffering) android.view.View.VISIBLE else android.view.View.GONE
        enterImmersive()
      }

      override fun onPlayerError(error: PlaybackException) {
        // Retries the current stream three times, then shows the error.
        if (retries++ < 3) {
          p.prepare()
          p.playWhenReady = true
        } else Toast.makeText(this@PlayerActivity, error.message, Toast.LENGTH_LONG).show()
        enterImmersive()
      }
    })

    playIndex(index)
  }

  private fun stopPlayer() {
    // Setting the field to null makes playIndex skip loading until the next startPlayer.
    player?.release()
    player = null
  }

  private fun buildHlsSource(url: String): MediaSource {
    // Cross-protocol redirects let a stream URL redirect between http and https.
    val httpFactory = DefaultHttpDataSource.Factory()
      .setAllowCrossProtocolRedirects(true)

    val mediaItem = MediaItem.fromUri(url)
    return HlsMediaSource.Factory(httpFactory).createMediaSource(mediaItem)
  }

  private fun playIndex(newIndex: Int) {
    // With no channels, index is left unchanged and nothing plays.
    if (channels.isEmpty()) return
    index = newIndex.coerceIn(0, channels.size - 1)
    val ch = channels[index]
    val src = buildHlsSource(ch.url)
    // Each newly selected channel gets its own three retries.
    retries = 0

    player?.let { p ->
      p.setMediaSource(src)
      p.prepare()
      p.playWhenReady = true
    }

    enterImmersive()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    when (keyCode) {
      KeyEvent.KEYCODE_DPAD_LEFT -> {
        // Adding size before the modulo keeps the result non-negative: from index 0 of 5, (0 - 1 +
        // 5) % 5 = 4.
        if (channels.isNotEmpty()) playIndex((index - 1 + channels.size) % channels.size)
        return true
      }
      KeyEvent.KEYCODE_DPAD_RIGHT -> {
        if (channels.isNotEmpty()) playIndex((index + 1) % channels.size)
        return true
      }
      // Unlike the arrow keys, this case falls through to the default key handling after hiding
      // the bars.
      KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
        enterImmersive()
      }
    }
    return super.onKeyDown(keyCode, event)
  }

  companion object {
    /**
     * The list must be stored as an ArrayList of ParcelableChannel under this key.
     */
    const val EXTRA_LIST = "channels"
    const val EXTRA_INDEX = "index"
  }
}
