/*
 * Checks how ChannelRepository turns a JSON array into channels and how it reports a failed
 * answer. Each test points the proxy at a local server through serve, so requests to BASE never
 * leave the machine.
 */
package com.jaldafen.iptvg

import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChannelRepositoryTest {
    /**
     * The first argument is the list URL and the second is the base that relative logo paths
     * resolve against.
     */
    private val repo = ChannelRepository("$BASE/channels.json", "$BASE/")

    @Test fun parsesIdsNamesAndLogos() {
        // Three entries cover each fallback: a missing id becomes the 1-based position (2, 3) and
        // a missing name becomes "Channel N". Logos with and without a leading slash both resolve
        // against BASE, while an absolute URL is kept.
        serve("$BASE/channels.json" to json("""[{"id":7,"name":"A","logo":"logos/a.png"},{"logo":"/logos/b.png"},{"logo":"http://x/c.png"}]"""))
        val channels = repo.fetchChannels()
        assertEquals(listOf(7, 2, 3), channels.map { it.id })
        assertEquals(listOf("A", "Channel 2", "Channel 3"), channels.map { it.name })
        assertEquals(listOf("$BASE/logos/a.png", "$BASE/logos/b.png", "http://x/c.png"), channels.map { it.logo })
    }

    @Test fun nonSuccessAnswerThrows() {
        serve("$BASE/channels.json" to MockResponse().setResponseCode(500))
        // A non-2xx status must surface as a RuntimeException whose message is "HTTP " plus the
        // code.
        assertEquals("HTTP 500", assertThrows(RuntimeException::class.java) { repo.fetchChannels() }.message)
    }
}
