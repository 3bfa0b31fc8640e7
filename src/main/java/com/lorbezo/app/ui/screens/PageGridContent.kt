/*
 * Fills a lazy grid with one card per page index from 0 to pageCount - 1, keyed by that index so
 * Compose keeps each item's state tied to its page. Each card's callbacks are remembered per page
 * index and rebuilt only when that index or a captured callback or state changes. Delete only
 * stages the page in the shared pageToDelete and showDeleteDialog states, which CancelDeleteAction
 * and DeletePageAction later clear or act on; select reports the page and then calls onBack.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorbezo.app.util.PDFRendererHelper

internal class PageGridContent(
    private val pageCount: Int,
    private val currentPage: Int,
    private val rendererHelper: PDFRendererHelper,
    private val onRotatePage: (pageIndex: Int, angle: Float) -> Unit,
    private val pageToDelete: MutableState<Int>,
    private val showDeleteDialog: MutableState<Boolean>,
    private val onPageSelected: (Int) -> Unit,
    private val onBack: () -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(scope: LazyGridScope) {
        // A pageCount of 0 or less gives an empty list and no items.
        val pageIndices = (0 until pageCount).toList()

        scope.items(
            count = pageIndices.size,
            key = { index -> pageIndices[index] },
            contentType = { null }
        ) { index ->
            val pageIndex = pageIndices[index]
            PageManagementCard(
                pageIndex = pageIndex,
                isCurrentPage = pageIndex == currentPage,
                rendererHelper = rendererHelper,
                onRotateLeft = remember(onRotatePage, pageIndex) { { onRotatePage(pageIndex, -90f) } },
                onRotateRight = remember(onRotatePage, pageIndex) { { onRotatePage(pageIndex, 90f) } },
                onDelete = remember(pageToDelete, pageIndex, showDeleteDialog) {
                    {
                        // Remember which page to delete and ask for confirmation
                        pageToDelete.value = pageIndex
                        showDeleteDialog.value = true
                    }
                },
                onSelect = remember(onPageSelected, pageIndex, onBack) {
                    {
                        onPageSelected(pageIndex)
                        onBack()
                    }
                },
                canDelete = pageCount > 1
            )
        }
    }
}
