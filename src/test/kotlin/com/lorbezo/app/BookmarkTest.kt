/*
 * Tests bookmarks through the UI and through BookmarkViewModel and Bookmark's JSON helpers. The
 * main test sets a bookmark with the page star and jumps to it from the sheet. It then adds and
 * removes a named one, and shows that bookmarks are kept per document and survive a new activity.
 * The other two tests check that unreadable stored text is left alone, and that fromJson gives an
 * empty list for blank or malformed input while a round trip keeps a bookmark equal.
 */
package com.lorbezo.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.model.Bookmark
import com.lorbezo.app.viewmodel.BookmarkViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BookmarkTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    private fun openBookmarks() {
        compose.onNodeWithContentDescription("More options").performClick()
        compose.onNodeWithText("Bookmarks").performClick()
        // Waiting for the add row makes sure the sheet is showing before callers look for its
        // rows.
        compose.waitForText("Add page")
    }

    private fun closeBookmarks() {
        compose.onNodeWithContentDescription("Close bookmarks").performClick()
        compose.waitForIdle()
    }

    @Test
    fun starListGoToNameRemoveAndKeep() {
        val book = makePdf(context, File(context.cacheDir, "book.pdf"), "ONE", "TWO", "THREE")
        val other = makePdf(context, File(context.cacheDir, "other.pdf"), "OTHER")
        var scenario = compose.openInMainActivity(book)

        // The star on page 2 fills and the sheet lists the page
        compose.onNodeWithContentDescription("Next page").performClick()
        compose.onNodeWithContentDescription("Add bookmark").performClick()
        compose.onNodeWithContentDescription("Remove bookmark").assertExists()
        // The star's description reflects only the current page: set on page 2, and clear again
        // back on page 1.
        compose.onNodeWithContentDescription("Previous page").performClick()
        compose.onNodeWithContentDescription("Add bookmark").assertExists()
        openBookmarks()
        // Tapping a row navigates to that page, which the pager label confirms.
        compose.onNodeWithText("Page 2").performClick()
        compose.onNodeWithText("Page 2 of 3").assertExists()

        // Added from the sheet with a typed name, then removed with its button
        compose.onNodeWithContentDescription("Previous page").performClick()
        openBookmarks()
        // The add row names the current page, here 1 after going back.
        compose.onNodeWithText("Add page 1").performClick()
        compose.onNodeWithText("Bookmark name").performTextReplacement("Title page")
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Title page").assertExists()
        compose.onNodeWithContentDescription("Remove Title page").performClick()
        compose.onNodeWithText("Title page").assertDoesNotExist()
        closeBookmarks()

        // Another document lists none of them
        compose.letSavesFinish()
        scenario.close()
        scenario = compose.openInMainActivity(other)
        openBookmarks()
        compose.onNodeWithText("No bookmarks in this document").assertExists()
        closeBookmarks()

        // A new activity with new view models still has page 2's bookmark; the star's second tap removes it
        scenario.close()
        compose.openInMainActivity(book)
        compose.onNodeWithContentDescription("Next page").performClick()
        // Bookmarks load after the activity starts, so the star may first show Add bookmark. The
        // wait of up to 10 s covers that.
        compose.waitUntil(10_000) { compose.hasNode(androidx.compose.ui.test.hasContentDescription("Remove bookmark")) }
        compose.onNodeWithContentDescription("Remove bookmark").performClick()
        openBookmarks()
        compose.onNodeWithText("No bookmarks in this document").assertExists()
    }

    @Test
    fun storedBookmarksThatCannotBeReadAreNotOverwritten() {
        val unreadable = "{not json"
        // The store is seeded before the view model is built, so its first load meets text it
        // cannot parse.
        val stored = storeBeforeLoad("BookmarkViewModelKt", "bookmarkDataStore", "bookmarks_data", unreadable)
        val bookmarks = BookmarkViewModel(ApplicationProvider.getApplicationContext())
        compose.letSavesFinish()
        bookmarks.addBookmark("doc", 0, "Start")
        compose.letSavesFinish()
        assertEquals(unreadable, stored())
    }

    @Test
    fun bookmarkJsonThatIsEmptyOrMalformedGivesNoBookmarks() {
        for (json in listOf("", "   ", "null", "{not json", "[{\"pageIndex\": \"x\"}]")) {
            // Each input doubles as the assertion message, so a failure names the input that
            // broke.
            assertEquals(json, emptyList<Bookmark>(), Bookmark.fromJson(json))
        }
        val saved = listOf(Bookmark(pdfUri = "content://a", pageIndex = 4, name = "Map"))
        assertEquals(saved, Bookmark.fromJson(Bookmark.toJson(saved)))
    }
}
