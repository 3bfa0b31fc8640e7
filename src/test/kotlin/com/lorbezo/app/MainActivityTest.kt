/*
 * Checks MainActivity's start state and the two ways a PDF reaches it: the document picker opened
 * from the welcome screen, and a VIEW intent delivered to the running activity. A third test
 * samples a pixel from window captures to show that the menu's theme items darken and lighten the
 * viewer. Each test builds a two-page PDF and takes the Page 1 of 2 label as proof that it loaded.
 */
package com.lorbezo.app

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.graphics.BitmapFactory
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /** Open PDF on the welcome screen, answered by the document picker with [file]. */
    private fun openThroughPicker(file: File) {
        compose.onNodeWithText("Open PDF").performClick()
        val shadow = shadowOf(compose.activity)
        // Robolectric records the picker request instead of showing a picker. receiveResult then
        // plays back the file as if the user had picked it.
        val request = shadow.nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // single() fails unless exactly one MIME type is requested.
        assertEquals("application/pdf", request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single())
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        compose.waitForText("Page 1 of 2")
    }

    @Test
    fun startsOnWelcomeScreenAndOpensThePickedPdf() {
        compose.onNodeWithText("Welcome to LorbeZo").assertExists()
        // R.java's numbers name the resources that aapt compiled
        assertEquals("LorbeZo", compose.activity.getString(R.string.app_name))
        // Compares the application theme in the manifest with the app's style resource, so
        // renaming either makes this fail.
        assertEquals(R.style.Theme_LorbeZo, compose.activity.packageManager.getApplicationInfo(compose.activity.packageName, 0).theme)
        openThroughPicker(makePdf(compose.activity, File(compose.activity.cacheDir, "picked.pdf"), "ONE", "TWO"))
    }

    @Test
    fun viewIntentThatReachesTheRunningActivityOpensItsPdf() {
        val file = makePdf(compose.activity, File(compose.activity.cacheDir, "sent.pdf"), "ONE", "TWO")
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/pdf")
        // onNewIntent runs on the UI thread, the path taken when the activity is already running.
        compose.runOnUiThread { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(compose.activity, view) }
        compose.waitForText("Page 1 of 2", 10_000)
    }

    @Test
    fun themeItemSwitchesBetweenDarkAndLight() {
        openThroughPicker(makePdf(compose.activity, File(compose.activity.cacheDir, "theme.pdf"), "ONE", "TWO"))
        // The grey beside the page is the viewer's background colour; the clock runs on past the
        // menu's closing animation first
        fun pageBackgroundLuminance(): Float {
            compose.mainClock.advanceTimeBy(2000)
            var shot = File("")
            compose.runOnUiThread { shot = captureWindow(compose.activity, "theme") }
            return Color.luminance(BitmapFactory.decodeFile(shot.path).getPixel(10, 200))
        }
        // Light means a luminance above 0.5 and dark means below 0.2, so the test does not depend
        // on the exact background colour.
        assertTrue(pageBackgroundLuminance() > 0.5f)
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Dark theme").performClick()
        assertTrue(pageBackgroundLuminance() < 0.2f)
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Light theme").performClick()
        assertTrue(pageBackgroundLuminance() > 0.5f)
    }
}
