/*
 * Checks the page management screen, reached from the More options menu, on a three-page document.
 * Rotating a page writes an edited copy, deleting asks for confirmation, tapping a card returns to
 * the viewer, and the last page cannot be deleted. The test alternates UI clicks with reads of
 * PDFViewModel's state, waiting with waitUntilIdleAnd for edits that load a new file. Indices in
 * state and in renderPage are zero-based.
 */
package com.lorbezo.app

import android.content.Context
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.viewmodel.PDFViewModel
import kotlinx.coroutines.runBlocking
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
class PageManagementTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    private fun managePages() {
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Manage pages").performClick()
    }

    @Test
    fun rotateDeleteWithConfirmationAndGoToPage() {
        val scenario = compose.openInMainActivity(makePdf(context, File(context.cacheDir, "pages.pdf"), "ONE", "TWO", "THREE"))
        val pdf = viewModel<PDFViewModel>(scenario)
        managePages()
        // Cards render asynchronously; waiting for the third card's description puts all three in
        // the tree before the Rotate right buttons, one per card, are counted.
        compose.waitUntilIdleAnd { compose.hasNode(hasContentDescription("Page 3")) }
        compose.onNodeWithText("Page 1 (current)").assertExists()
        assertEquals(3, compose.onAllNodesWithContentDescription("Rotate right").fetchSemanticsNodes().size)

        // Rotating page 2 right writes a document whose page 2 is landscape
        compose.onAllNodesWithContentDescription("Rotate right")[1].performClick()
        // The edit is done once the view model points at a file under an edited folder and has
        // loaded it; isLoaded alone could still be true for the old document.
        compose.waitUntilIdleAnd { pdf.state.value.pdfUri.toString().contains("/edited/") && pdf.state.value.isLoaded }
        val turned = runBlocking { pdf.rendererHelper.renderPage(1)!! }
        // Index 1 is page 2. A default PDFBox page is portrait letter, 612 by 792 points, so a
        // render wider than tall shows the quarter turn took effect.
        assertTrue("${turned.width}x${turned.height}", turned.width > turned.height)

        // Cancelling deletes nothing; confirming leaves two pages, on the page deletePage chooses
        compose.onAllNodesWithContentDescription("Delete page")[1].performClick()
        compose.onNodeWithText("Delete page 2?").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(3, pdf.state.value.pageCount)
        compose.onAllNodesWithContentDescription("Delete page")[1].performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntilIdleAnd { pdf.state.value.pageCount == 2 && pdf.state.value.currentPageBitmap != null }
        compose.waitForIdle()
        // Page 1 was current and page 2 was deleted, yet currentPage is 1, the second of the two
        // remaining pages.
        assertEquals(1, pdf.state.value.currentPage)

        // A tap on a card goes back to the viewer on that page
        compose.onNodeWithText("Page 1").performClick()
        compose.onNodeWithText("Page 1 of 2").assertExists()

        // With one page left there is nothing to delete
        managePages()
        compose.onAllNodesWithContentDescription("Delete page")[1].performClick()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntilIdleAnd { pdf.state.value.pageCount == 1 }
        // With one card left no Delete page node exists at all, rather than a disabled one.
        compose.onNodeWithContentDescription("Delete page").assertDoesNotExist()
    }
}
