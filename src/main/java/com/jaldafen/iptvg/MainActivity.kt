/*
 * Shows the channel list fetched at startup and opens the player on a tapped row. onCreate wires
 * up the RecyclerView, then load fetches on a worker thread. It hands the result to the UI thread,
 * which stores it in adapterItems and the adapter together. A tap sends the whole list plus the
 * tapped index to PlayerActivity.
 */
package com.jaldafen.iptvg

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.jaldafen.iptvg.databinding.ActivityMainBinding
import kotlin.concurrent.thread

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private val repo = ChannelRepository(
        channelsJsonUrl = "http://203.0.113.1/channels.json",
        logoBaseUrl = "http://203.0.113.1"
    )

    /**
     * Same list the adapter holds, kept here so a tapped position can be mapped back to its
     * channel.
     */
    private var adapterItems: List<Channel> = emptyList()

    private val adapter = ChannelAdapter(emptyList()) { index ->
        if (index in adapterItems.indices) {
            val i = Intent(this, PlayerActivity::class.java)
            i.putExtra(PlayerActivity.EXTRA_INDEX, index)
            i.putParcelableArrayListExtra(
                PlayerActivity.EXTRA_LIST,
                ArrayList(adapterItems.map { it.toParcelable() })
            )
            startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recycler.layoutManager = LinearLayoutManager(this)
        binding.recycler.adapter = adapter

        load()
    }

    private fun load() {
        binding.progress.visibility = View.VISIBLE
        binding.recycler.visibility = View.GONE
        // The network call must not run on the main thread; views are touched only inside
        // runOnUiThread.
        thread {
            try {
                val list = repo.fetchChannels()
                runOnUiThread {
                    adapterItems = list
                    adapter.submit(list)
                    binding.progress.visibility = View.GONE
                    binding.recycler.visibility = View.VISIBLE
                    // focus mani aitem
                    binding.recycler.post {
                        val vh = binding.recycler.findViewHolderForAdapterPosition(0)
                        vh?.itemView?.requestFocus()
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    binding.progress.visibility = View.GONE
                    binding.recycler.visibility = View.VISIBLE
                    // faila - parādam tukšu sarakstu
                }
            }
        }
    }
}
