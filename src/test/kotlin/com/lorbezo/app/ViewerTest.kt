/*
 * Checks the viewer in MainActivity: rendering and paging through a three-page document,
 * thumbnails and pinch zoom. It also covers the error shown for a file that is not a PDF, keeping
 * a later-opened document across activity recreation, and the go-to-page dialog's number checks.
 * The tests read PDFViewModel's state for what the screen does not show, such as the page bitmap's
 * pixels and the zoom factor. On-screen labels count pages from 1.
 */
package com.lorbezo.app

import android.content.Context
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.viewmodel.PDFViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ViewerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each read writes the file again; its three pages differ only in their words.
     */
    private val threePages get() = makePdf(context, File(context.cacheDir, "three.pdf"), "ALPHA", "BRAVO", "CHARLIE")

    @Test
    fun openPageThumbnailsZoomAndBrokenFile() {
        val scenario = compose.openInMainActivity(threePages)
        val state = viewModel<PDFViewModel>(scenario).state
        compose.onNodeWithText("Page 1 of 3").assertExists()
        val page = state.value.currentPageBitmap!!
        // getPixels copies row by row with a stride equal to the width, one ARGB int per pixel.
        val pixels = IntArray(page.width * page.height).also { page.getPixels(it, 0, page.width, 0, 0, page.width, page.height) }
        // The page background is white, with red at 255, so pixels with red under 100 belong to
        // the black text; more than 500 shows the first page really rendered.
        assertTrue("page 1 has no ink", pixels.count { Color.red(it) < 100 } > 500)

        // On page 1 and on page 3 the button that would leave the range is disabled.
        compose.onNodeWithContentDescription("Previous page").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Next page").performClick()
        compose.onNodeWithText("Page 2 of 3").assertExists()
        compose.onNodeWithContentDescription("Next page").performClick()
        compose.onNodeWithText("Page 3 of 3").assertExists()
        compose.onNodeWithContentDescription("Next page").assertIsNotEnabled()
        compose.onNodeWithContentDescription("Previous page").assertIsEnabled().performClick()
        compose.onNodeWithText("Page 2 of 3").assertExists()

        // Thumbnails: a tap on the first page's picture goes there
        compose.onNodeWithContentDescription("Thumbnails").performClick()
        // Waits for the third thumbnail, so the strip has rendered before the first is tapped.
        compose.waitUntil(30_000) { compose.hasNode(hasContentDescription("Page 3")) }
        compose.onNodeWithContentDescription("Page 1").performClick()
        compose.onNodeWithText("Page 1 of 3").assertExists()
        compose.onNodeWithContentDescription("Thumbnails").performClick()

        // Pinch zoom changes the zoom; the next page starts unzoomed
        compose.onRoot().performTouchInput {
            // Finger one moves from (140,220) to (100,180) and finger two from (180,260) to
            // (220,300); their distance grows from about 57 to about 170 pixels, a threefold
            // spread, well past the 1.2 checked.
            pinch(Offset(140f, 220f), Offset(100f, 180f), Offset(180f, 260f), Offset(220f, 300f), 300)
        }
        assertTrue("zoom ${state.value.zoom}", state.value.zoom > 1.2f)
        compose.onNodeWithContentDescription("Next page").performClick()
        compose.waitForIdle()
        // Zero tolerance: turning the page must reset the zoom to exactly 1.
        assertEquals(1f, state.value.zoom, 0f)
        // Closed before the next launch so only one MainActivity runs at a time.
        scenario.close()

        // A file that is not a PDF: its error shows in the snackbar and the welcome screen stays
        val broken = File(context.cacheDir, "broken.pdf").apply { writeText("this is not a PDF") }
        // Launched directly because openInMainActivity waits for a rendered page, which this file
        // never gives.
        val brokenScenario = ActivityScenario.launch<MainActivity>(
            android.content.Intent(android.content.Intent.ACTION_VIEW)
                .setClass(context, MainActivity::class.java)
                .setDataAndType(android.net.Uri.fromFile(broken), "application/pdf")
        )
        val brokenState = viewModel<PDFViewModel>(brokenScenario).state
        // Allows up to 30 seconds for the open to fail and set the error message.
        compose.waitUntil(30_000) { brokenState.value.error != null }
        val error = brokenState.value.error!!
        // The snackbar shows the same message, matched as the whole text.
        compose.waitUntil(10_000) { compose.hasNode(hasText(error)) }
        // The Open PDF button belongs to the welcome screen, so finding it enabled shows no
        // document took over.
        compose.onNodeWithText("Open PDF").assertIsEnabled()
    }

    @Test
    fun recreatedActivityKeepsTheDocumentOpenedAfterItsViewIntent() {
        val scenario = compose.openInMainActivity(threePages)
        val pdf = viewModel<PDFViewModel>(scenario)
        val picked = android.net.Uri.fromFile(makePdf(context, File(context.cacheDir, "picked.pdf"), "ONE"))
        // Opening through the view model replaces the document given by the VIEW intent.
        pdf.openPdf(picked)
        compose.waitForText("Page 1 of 1")
        // The activity's view model store survives recreate, so pdf is still the activity's view
        // model; the checks show recreation does not open the intent's file again.
        scenario.recreate()
        compose.waitForIdle()
        assertEquals(picked, pdf.state.value.pdfUri)
        // A reload started by recreation would leave isLoading true here.
        assertEquals(false, pdf.state.value.isLoading)
        compose.onNodeWithText("Page 1 of 1").assertExists()
    }

    @Test
    fun goToPageTakesOneBasedNumbersInRange() {
        compose.openInMainActivity(threePages)
        // The page indicator label opens the go-to-page dialog.
        compose.onNodeWithText("1 / 3").performClick()
        compose.onNodeWithText("Page number").performTextInput("3")
        compose.onNodeWithText("Go").performClick()
        compose.onNodeWithText("Page 3 of 3").assertExists()

        compose.onNodeWithText("3 / 3").performClick()
        // 7 is above the last page, 0 below the first and "two" is not a number; each must be
        // rejected.
        for (entry in listOf("7", "0", "two")) {
            compose.onNodeWithText("Page number").performTextReplacement(entry)
            // Replacing the text clears the previous entry's error, so each round starts with no
            // message.
            compose.onNodeWithText("Invalid page number").assertDoesNotExist()
            compose.onNodeWithText("Go").performClick()
            compose.onNodeWithText("Invalid page number").assertExists()
            // A rejected number keeps the dialog open.
            compose.onNodeWithText("Go to Page").assertExists()
        }
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Go to Page").assertDoesNotExist()
        // Cancel leaves the viewer on the page it was on.
        compose.onNodeWithText("Page 3 of 3").assertExists()
    }
}
