/*
 * Wraps three inflated layouts so activities and list rows reach their views through typed
 * properties. Each class looks up its views once, in its constructor, from the root it is given,
 * and its companion inflate builds that root first. The `!!` on every lookup makes construction
 * fail at once if a layout lacks one of the ids.
 */
package com.jaldafen.iptvg.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.jaldafen.iptvg.R

// Written by hand in place of the classes that view binding would generate from the layouts.

class ActivityMainBinding(val root: View) {
    val recycler: RecyclerView = root.findViewById(R.id.recycler)!!
    val progress: ProgressBar = root.findViewById(R.id.progress)!!

    companion object {
        /**
         * Passing no parent returns the inflated root unattached, ready to be set as the
         * activity's content.
         */
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null))
    }
}

class RowChannelBinding(val root: View) {
    val name: TextView = root.findViewById(R.id.name)!!
    val logo: ImageView = root.findViewById(R.id.logo)!!

    companion object {
        /**
         * The parent gives the row root its layout params, and attach decides whether the row is
         * also added to that parent.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup, attach: Boolean) =
            RowChannelBinding(inflater.inflate(R.layout.row_channel, parent, attach))
    }
}

class ActivityPlayerBinding(val root: View) {
    val playerView: PlayerView = root.findViewById(R.id.playerView)!!
    val loadingText: TextView = root.findViewById(R.id.loadingText)!!

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityPlayerBinding(inflater.inflate(R.layout.activity_player, null))
    }
}
