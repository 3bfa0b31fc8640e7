/*
 * Draws a fixed-width column of page thumbnails, plus a thumbnail composable that the
 * page-management grid also uses. Each visible row asks PDFRendererHelper for its page bitmap in a
 * coroutine and shows a blank box until the bitmap arrives. A tap reports the zero-based page to
 * the caller, which decides what to do with it.
 */
package com.lorbezo.app.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import com.lorbezo.app.util.PDFRendererHelper

/** A column of page thumbnails beside the viewer; the current page is outlined. */
@Composable
fun ThumbnailSidebar(
    pageCount: Int,
    currentPage: Int,
    rendererHelper: PDFRendererHelper,
    onNavigateToPage: (Int) -> Unit
) {
    Surface(
        modifier = Modifier
            .width(100.dp)
            .fillMaxHeight(),
        color = MaterialTheme.colorScheme.surfaceVariant
    ) {
        // Only items on screen are composed, so pages render as they scroll into view rather than
        // all at once.
        LazyColumn(
            state = rememberLazyListState(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.padding(8.dp)
        ) {
            items(pageCount) { pageIndex ->
                val outline = if (pageIndex == currentPage) MaterialTheme.colorScheme.primary else Color.Transparent
                // Modifier order matters here: the border is drawn at the outer edge, the click
                // area includes the border, and the padding keeps the thumbnail inside the
                // outline.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier
                        .border(2.dp, outline)
                        .clickable { onNavigateToPage(pageIndex) }
                        .padding(4.dp)
                ) {
                    PageThumbnail(rendererHelper, pageIndex)
                    Text("${pageIndex + 1}", style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}

/**
 * The page rendered by [rendererHelper], drawn anew whenever it opens a document, so that edited
 * pages show as they are now. A blank box stands in while the page renders.
 */
@Composable
internal fun PageThumbnail(rendererHelper: PDFRendererHelper, pageIndex: Int, modifier: Modifier = Modifier) {
    // produceState relaunches when the helper, the page or documentVersion changes, but its value
    // is not reset, so the previous bitmap stays on screen until the new render finishes.
    val bitmap by produceState<Bitmap?>(null, rendererHelper, pageIndex, rendererHelper.documentVersion) {
        value = rendererHelper.renderPage(pageIndex)
    }
    val page = bitmap
    if (page == null) {
        // A 0.75 width-to-height ratio reserves a portrait box. In this sidebar that is 76 dp wide
        // by about 101 dp tall.
        Box(modifier.fillMaxWidth().aspectRatio(0.75f))
    } else {
        // The image takes the bitmap's own shape: 600 by 800 px gives 0.75, and a landscape page
        // of 800 by 600 px gives about 1.33.
        Image(
            bitmap = page.asImageBitmap(),
            contentDescription = "Page ${pageIndex + 1}",
            modifier = modifier
                .fillMaxWidth()
                .aspectRatio(page.width.toFloat() / page.height)
        )
    }
}
