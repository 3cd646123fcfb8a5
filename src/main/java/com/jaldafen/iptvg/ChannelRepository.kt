/*
 * Downloads a JSON array of channel objects over HTTP and turns each one into a Channel, resolving
 * relative logo paths against a base URL. The call blocks its caller, so it must run off the main
 * thread.
 */
package com.jaldafen.iptvg

import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

class ChannelRepository(
    private val channelsJsonUrl: String,
    private val logoBaseUrl: String
) {
    private val client = OkHttpClient()

    fun fetchChannels(): List<Channel> {
        val req = Request.Builder().url(channelsJsonUrl).build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw RuntimeException("HTTP ${resp.code}")
            val body = resp.body?.string() ?: "[]"
            val arr = JSONArray(body)
            val out = ArrayList<Channel>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val logoRaw = o.optString("logo", "")
                val logoFinal = if (logoRaw.startsWith("http")) logoRaw
                else logoBaseUrl.trimEnd('/') + "/" + logoRaw.trimStart('/')
                out.add(
                    Channel(
                        id = o.optInt("id", i + 1),
                        name = o.optString("name", "Channel ${i + 1}"),
                        category = o.optString("category", null),
                        logo = logoFinal,
                        url = o.optString("url", "")
                    )
                )
            }
            return out
        }
    }
}
