/*
 * Checks that Share hands the open document to a chooser and that Export copies it into the public
 * Downloads folder, both byte for byte. It also checks that after a page edit the edited file is
 * what gets shared. sharedBytes reads back the content Uri carried by the send intent through the
 * app's content resolver, as the receiving app would. With no document open, both actions must
 * start nothing and write nothing.
 */
package com.lorbezo.app

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.viewmodel.PDFViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareExportTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    private fun menu(item: String) {
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText(item).performClick()
    }

    /**
     * The non-null assertion makes an unopenable Uri fail the test at once.
     */
    private fun bytes(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }

    /** Share from the menu; gives the bytes that the chooser's receiver would read. */
    private fun sharedBytes(): ByteArray {
        menu("Share")
        // Robolectric's shadow queues activities started from the application; this takes the
        // oldest one, or gives null when none was started.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The two-argument getParcelableExtra exists only from API 33, so the Robolectric SDK in
        // use must be at least that.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("application/pdf", send.type)
        val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", stream.scheme)
        // Masking keeps only the read-grant bit, so other flags on the intent do not matter;
        // without the grant the receiver could not open the content Uri.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return bytes(stream)
    }

    @Test
    fun shareAndExportTheOpenDocument() {
        // With no document open both do nothing
        forgetEarlierApplications()
        val empty = ActivityScenario.launch(MainActivity::class.java)
        val idle = viewModel<PDFViewModel>(empty)
        idle.sharePdf()
        idle.exportPdf()
        assertNull(shadowOf(app).nextStartedActivity)
        // Checked before report.pdf is created anywhere, so a file here could only have come from
        // exportPdf.
        assertFalse(File(downloads, "report.pdf").exists())
        empty.close()

        val pdf = makePdf(app, File(app.cacheDir, "report.pdf"), "ONE", "TWO")
        val scenario = compose.openInMainActivity(pdf)
        val state = viewModel<PDFViewModel>(scenario).state
        assertArrayEquals(pdf.readBytes(), sharedBytes())
        menu("Export")
        // Export names its copy after the opened file, report.pdf.
        assertArrayEquals(pdf.readBytes(), File(downloads, "report.pdf").readBytes())

        // After page management has edited it, the edited document is what is shared
        menu("Manage pages")
        compose.onAllNodesWithContentDescription("Rotate right")[0].performClick()
        compose.waitUntilIdleAnd { state.value.pdfUri.toString().contains("/edited/") && state.value.isLoaded }
        compose.onNodeWithContentDescription("Back").performClick()
        // The edited Uri comes from the state, so these are the bytes the viewer loaded after the
        // rotation.
        val edited = bytes(state.value.pdfUri!!)
        assertFalse(edited.contentEquals(pdf.readBytes()))
        assertArrayEquals(edited, sharedBytes())
    }
}
