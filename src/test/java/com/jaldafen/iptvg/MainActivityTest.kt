/*
 * Covers the channel list screen: showing the rows, focus, logo loading, the empty state on
 * failure and handing off to the player. launch serves the given answer for the list URL, starts
 * MainActivity, and waits until the progress bar is hidden, which marks the end of the fetch. Each
 * test then inspects the RecyclerView through the rows extension.
 */
package com.jaldafen.iptvg

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The entries have no ids and use relative logo paths, so the logos must be requested as BASE
     * plus the file name.
     */
    private val list = """[{"name":"One","logo":"a.png","url":"$BASE/1.m3u8"},{"name":"Two","logo":"b.png","url":"$BASE/2.m3u8"}]"""
    /**
     * Holds the URLs that the server saw, set by launch and read after logo loading.
     */
    private lateinit var requested: List<String>

    private fun launch(answer: MockResponse): MainActivity {
        requested = serve("$BASE/channels.json" to answer)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { activity.findViewById<View>(R.id.progress)!!.visibility == View.GONE }
        return activity
    }

    private val MainActivity.rows get() = findViewById<RecyclerView>(R.id.recycler)!!

    @Test fun showsChannelsWithLogosAndFocusesTheFirst() {
        val rows = launch(json(list)).rows
        assertEquals(listOf("One", "Two"), rows.children.map { it.findViewById<TextView>(R.id.name)!!.text.toString() }.toList())
        // The first row must hold focus so the D-pad can move through the list without a touch.
        assertEquals(rows.getChildAt(0), rows.findFocus())
        // Logo requests finish after the list appears, so this polls until exactly the list and
        // both logos have been requested.
        waitFor { requested.toSet() == setOf("$BASE/channels.json", "$BASE/a.png", "$BASE/b.png") }
    }

    @Test fun failedFetchShowsEmptyList() {
        // A 500 answer must still hide the progress bar and leave the list shown with no rows.
        val rows = launch(MockResponse().setResponseCode(500)).rows
        assertEquals(View.VISIBLE, rows.visibility)
        assertEquals(0, rows.childCount)
    }

    @Test fun clickOpensPlayerWithListAndIndex() {
        val activity = launch(json(list))
        // Clicking the second row must start the player with index 1 and the whole list, not just
        // that channel.
        activity.rows.getChildAt(1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component!!.className)
        assertEquals(1, intent.getIntExtra("index", -1))
        val sent = intent.getParcelableArrayListExtra<ParcelableChannel>("channels")!!
        assertEquals(listOf("One" to "$BASE/1.m3u8", "Two" to "$BASE/2.m3u8"), sent.map { it.name to it.url })
    }
}
