/*
 * Starts MainActivity once under Robolectric, optionally with a PDF named by a system property,
 * and saves a picture of its window. It waits for the first page or an error, asserts nothing, and
 * prints where the image went and any error the view model reports.
 */
package com.lorbezo.app

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.lorbezo.app.viewmodel.PDFViewModel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app under Robolectric and writes a PNG of its window:
 *   mvn test -Dtest=LaunchApp [-Dpdf=FILE]
 * With -Dpdf the file is opened through MainActivity's VIEW intent, as another app would open it.
 * (The name does not end in Test, so a plain `mvn test` skips it.)
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
class LaunchApp {
    @Test
    fun launch() {
        // A blank -Dpdf counts as absent. A relative path is made absolute before it becomes a
        // file Uri.
        val pdf = System.getProperty("pdf")?.takeIf { it.isNotBlank() }?.let { File(it).absoluteFile }
        val intent = Intent(Intent.ACTION_MAIN)
        // Without a file the intent stays ACTION_MAIN, like a start from the launcher.
        if (pdf != null) intent.setAction(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val state = ViewModelProvider(activity)[PDFViewModel::class.java].state
        // Rendering runs off the main thread: wait for the page (or the error) for up to a minute
        for (i in 0 until 600) {
            ShadowLooper.idleMainLooper()
            val s = state.value
            // The loop stops when there is nothing to wait for, when a page bitmap is ready, or
            // when an error is set. 600 rounds of 100 ms make up the minute.
            if (pdf == null || (s.isLoaded && s.currentPageBitmap != null) || s.error != null) break
            Thread.sleep(100)
        }
        ShadowLooper.idleMainLooper()
        val out = captureWindow(activity, "app")
        println("LorbeZo started" + (pdf?.let { " with $it" } ?: "") + "; window written to ${out.absolutePath}")
        state.value.error?.let { println("Error shown: $it") }
    }
}
