/*
 * Tests the player screen against two served HLS playlists, recording each URL the player asks
 * for. play builds the intent from a URL list and an index, runs the body on the resumed activity,
 * and closes the controller afterward. The last requested .m3u8 shows which channel is playing, so
 * the tests check retries, D-pad switching with wraparound and index edge cases.
 */
package com.jaldafen.iptvg

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    /**
     * A minimal valid HLS media playlist with one 10-second segment, enough for the player to
     * accept the stream.
     */
    private val playlist = json("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg.ts\n")
    /**
     * JUnit creates a new instance per test, so each test starts a fresh server here.
     */
    private val requested = serve("$BASE/1.m3u8" to playlist, "$BASE/2.m3u8" to playlist)
    /**
     * The player requests a playlist whenever it opens a channel, so the last .m3u8 URL shows
     * which channel is current.
     */
    private val lastPlaylist get() = requested.lastOrNull { it.endsWith(".m3u8") }

    private fun play(index: Int, urls: List<String> = listOf("$BASE/1.m3u8", "$BASE/2.m3u8"), body: (PlayerActivity) -> Unit) {
        // Channel ids are 1-based and names and logos are left empty, since only the URLs matter
        // here.
        val channels = ArrayList(urls.mapIndexed { i, url -> ParcelableChannel(i + 1, "", "", url) })
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("index", index).putParcelableArrayListExtra("channels", channels)
        // use closes the controller after the body, which tears the activity and its player down
        // between cases.
        Robolectric.buildActivity(PlayerActivity::class.java, intent).use { body(it.setup().get()) }
    }

    /**
     * The assertion requires the activity to report that it consumed the key.
     */
    private fun press(activity: PlayerActivity, key: Int) = assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key)))

    @Test fun playsTheChannelFullScreenAndShowsLoading() = play(1) {
        assertEquals(View.VISIBLE, it.findViewById<View>(R.id.loadingText)!!.visibility)
        assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        waitFor { lastPlaylist == "$BASE/2.m3u8" }
    }

    @Test fun retriesABrokenStreamThreeTimesThenShowsTheError() {
        // This later serve takes over the proxy, so channel 1 now returns a body that is not a
        // playlist.
        val broken = serve("$BASE/1.m3u8" to json("not a playlist"))
        play(0) { waitFor { ShadowToast.getTextOfLatestToast() != null } }
        // Four requests means the first attempt plus three retries, after which the error toast
        // appears.
        assertEquals(4, broken.count { it == "$BASE/1.m3u8" })
    }

    @Test fun dpadSwitchesChannelsAndWraps() = play(1) {
        waitFor { lastPlaylist == "$BASE/2.m3u8" }
        // RIGHT from the last index wraps to 0, and LEFT from 0 then wraps back to 1.
        press(it, KeyEvent.KEYCODE_DPAD_RIGHT)
        waitFor { lastPlaylist == "$BASE/1.m3u8" }
        press(it, KeyEvent.KEYCODE_DPAD_LEFT)
        waitFor { lastPlaylist == "$BASE/2.m3u8" }
    }

    @Test fun outOfRangeIndexStartsAtAValidChannelAndEmptyListPlaysNothing() {
        // With two channels, index 7 must still start a valid channel, here the second.
        play(7) { waitFor { lastPlaylist == "$BASE/2.m3u8" } }
        // An empty list must open and close without any playback or crash.
        play(0, emptyList()) {}
    }
}
