package com.jaldafen.iptvg

import android.os.Looper
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Requests never reach this address directly, because the proxy receives them with the full URL in
 * the request line.
 */
const val BASE = "http://203.0.113.1"

/** Points the proxy at a local server that answers with [routes], else 404; returns the URLs requested. */
fun serve(vararg routes: Pair<String, MockResponse>): List<String> {
    val answers = routes.toMap()
    // The dispatcher runs on server threads while the test reads the list, hence the copy-on-write
    // list.
    val requested = CopyOnWriteArrayList<String>()
    val server = MockWebServer()
    server.dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val url = request.requestLine.split(" ")[1]
            requested += url
            return answers[url] ?: MockResponse().setResponseCode(404)
        }
    }
    server.start()
    // These are JVM-wide settings, so each call sends all later requests to the newest server.
    System.setProperty("http.proxyHost", "127.0.0.1")
    System.setProperty("http.proxyPort", "${server.port}")
    return requested
}

fun json(body: String) = MockResponse().setBody(body)

/** Runs the main looper until [done] holds; fails after five seconds. */
fun waitFor(done: () -> Boolean) {
    // Each of the 100 rounds advances the looper clock by 50 ms and then sleeps 50 ms of real
    // time, so network threads can post results; that gives about five seconds in all.
    for (i in 0 until 100) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(50)
    }
    assertTrue("timed out", done())
}
