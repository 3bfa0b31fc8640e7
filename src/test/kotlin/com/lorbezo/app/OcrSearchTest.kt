/*
 * Drives OCR and search end to end through MainActivity under Robolectric with native graphics, on
 * a three-page document whose first and third pages carry text and whose second is blank. Each
 * test opens the file through openInMainActivity, then acts only through the menu, toolbar and
 * search field. It checks both what is on screen and PDFViewModel's state flow. Page indices in
 * state are zero-based, while on-screen labels count from 1.
 */
package com.lorbezo.app

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.viewmodel.PDFViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrSearchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so each read writes the PDF anew into the cache folder; the empty second string
     * gives the blank page 2 on which OCR must report no text.
     */
    private val document get() = makePdf(context, File(context.cacheDir, "words.pdf"), "HELLO PAGE ONE", "", "THIRD HELLO")

    /**
     * OCR runs on the page in view, so callers move to the page first; the menu item only exists
     * once More options has opened the menu.
     */
    private fun runOcr() {
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Run OCR").performClick()
    }

    @Test
    fun ocrShowsThePageWordsOrThatThereAreNone() {
        compose.openInMainActivity(document)
        runOcr()
        compose.waitForText("OCR Result - Page 1")
        compose.onNodeWithText("HELLO PAGE ONE", substring = true).assertExists()
        compose.onNodeWithText("Close").performClick()
        // The substring match would also catch "OCR Result - Page 2", so its absence shows the
        // result dialog closed entirely.
        compose.onNodeWithText("OCR Result", substring = true).assertDoesNotExist()

        compose.onNodeWithContentDescription("Next page").performClick()
        runOcr()
        compose.waitForText("OCR Result - Page 2")
        compose.onNodeWithText("No text found on this page").assertExists()
    }

    @Test
    fun searchStepsThroughMatchingPagesAndWraps() {
        val scenario = compose.openInMainActivity(document)
        val state = viewModel<PDFViewModel>(scenario).state
        compose.onNodeWithContentDescription("Next page").performClick()
        compose.onNodeWithContentDescription("Search").performClick()
        fun search(query: String) {
            // The search field is found as the only node that accepts text; replacing rather than
            // typing drops the previous query, and the IME action submits it.
            compose.onNode(hasSetTextAction()).performTextReplacement(query)
            compose.onNode(hasSetTextAction()).performImeAction()
        }
        search("hello")
        // The search starts from page 2, yet the first of the two hits is index 0: lowercase
        // "hello" matches "HELLO" on pages 1 and 3, and the view jumps to the first hit in page
        // order.
        compose.waitForText("1 of 2")
        assertEquals(0, state.value.currentPage)
        compose.onNodeWithContentDescription("Next").performClick()
        compose.onNodeWithText("2 of 2").assertExists()
        assertEquals(2, state.value.currentPage)
        // Next from the last hit, index 2, wraps to index 0, and Previous from there wraps back to
        // 2.
        compose.onNodeWithContentDescription("Next").performClick()
        assertEquals(0, state.value.currentPage)
        compose.onNodeWithContentDescription("Previous").performClick()
        assertEquals(2, state.value.currentPage)

        search("zebra")
        // No page holds the word, so the longer wait covers OCR of all three pages.
        compose.waitUntil(30_000) { compose.hasNode(hasText("No matches found")) }
        // A blank query clears the results rather than searching for a space, which also removes
        // the no-match message.
        search(" ")
        compose.waitUntil(10_000) { !compose.hasNode(hasText("No matches found")) }
        assertEquals(emptyList<Int>(), state.value.searchResults)

        search("third")
        compose.waitForText("1 of 1")
        compose.onNodeWithContentDescription("Close search").performClick()
        compose.waitForIdle()
        assertEquals("", state.value.searchQuery)
        assertEquals(emptyList<Int>(), state.value.searchResults)
        compose.onNode(hasSetTextAction()).assertDoesNotExist()
    }
}
