/*
 * Runs the app on the JVM with native graphics so that drawing the window produces real pixels. It
 * finds the launcher activity from the manifest, drives it to resumed, and polls until rows and
 * their images are in place. Only then does it read the row names and render the decor view into a
 * bitmap.
 */
package com.jaldafen.iptvg

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** The start, not a test: Robolectric stands in for the TV. Launches the launcher activity, waits for the list
 *  and its logos, prints the rows and saves the screen to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest, so this follows whichever activity is
        // declared as the launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        val rows = activity.findViewById<RecyclerView>(R.id.recycler)!!.children
        // rows is a live sequence that is re-read on every poll, so this waits until at least one
        // row exists and every logo has a drawable.
        waitFor { rows.any() && rows.all { it.findViewById<ImageView>(R.id.logo)!!.drawable != null } }
        rows.forEach { println(it.findViewById<TextView>(R.id.name)!!.text) }
        val screen = activity.window.decorView
        // The bitmap takes the decor view's size after layout, so it matches the whole screen.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, and the quality value has no
        // effect on lossless PNG.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
