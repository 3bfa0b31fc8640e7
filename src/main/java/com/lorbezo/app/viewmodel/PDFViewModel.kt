/*
 * Holds the PDF screen's state in one StateFlow and updates it in response to UI calls for
 * opening, paging, zooming, OCR, text search, page rotation and deletion, sharing and export.
 * Opening goes through PDFRendererHelper, which returns the page count, and the current page's
 * bitmap is then rendered in a separate coroutine. Recognized text per page is kept in a map that
 * OCR and search both fill and search reads, and that map is emptied whenever a document opens.
 * Rotation and deletion get a new Uri from FileHelper and reopen it, which resets most of the
 * state.
 */
package com.lorbezo.app.viewmodel

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lorbezo.app.util.FileHelper
import com.lorbezo.app.util.OCRService
import com.lorbezo.app.util.PDFRendererHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PDFViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Every update copies the current value, so fields a method does not name carry over
     * unchanged.
     */
    private val _state = MutableStateFlow(PDFState())
    val state: StateFlow<PDFState> = _state.asStateFlow()

    /**
     * Closed in onCleared, so any holder of this reference must not use it after the view model is
     * cleared.
     */
    val rendererHelper = PDFRendererHelper(application.applicationContext)

    private val ocrService = OCRService()

    // Recognized text per page, reused by search
    private val pageTextCache = mutableMapOf<Int, String>()

    /**
     * The returned Job ends after the state is set, but the first page renders in its own
     * coroutine, so joining does not wait for the bitmap. On failure only isLoading and error
     * change, and the previous document's fields stay as they were.
     */
    fun openPdf(uri: Uri): Job {
        return viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)

            val context = getApplication<Application>().applicationContext
            val fileName = FileHelper.getFileNameFromUri(context, uri)
            val fileSize = FileHelper.getFileSizeFromUri(context, uri)

            val result = rendererHelper.openPdf(uri)
            result.onSuccess { pageCount ->
                _state.value = _state.value.copy(
                    isLoaded = true,
                    isLoading = false,
                    pageCount = pageCount,
                    currentPage = 0,
                    fileName = fileName,
                    fileSize = FileHelper.formatFileSize(fileSize),
                    pdfUri = uri,
                    error = null,
                    ocrText = null,
                    searchQuery = "",
                    searchResults = emptyList(),
                    currentSearchResultIndex = -1,
                    pageRotations = emptyMap(),
                    zoom = 1f,
                    offsetX = 0f,
                    offsetY = 0f
                )

                // Clear page text cache for new document
                pageTextCache.clear()

                // Load first page
                loadCurrentPage()
            }.onFailure { error ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = error.message ?: "Failed to open PDF"
                )
            }
        }
    }

    fun goToPage(pageIndex: Int) {
        val currentState = _state.value
        if (!currentState.isLoaded) return
        // Out-of-range indexes are ignored, so paging past either end does nothing: with pageCount
        // 3 and currentPage 2, nextPage calls goToPage(3), which returns.
        if (pageIndex < 0 || pageIndex >= currentState.pageCount) return

        // Cached page text survives here, so a later search still reuses this page's OCR result.
        _state.value = _state.value.copy(
            currentPage = pageIndex,
            ocrText = null,
            zoom = 1f,
            offsetX = 0f,
            offsetY = 0f
        )
        loadCurrentPage()
    }

    fun nextPage() {
        goToPage(_state.value.currentPage + 1)
    }

    fun previousPage() {
        goToPage(_state.value.currentPage - 1)
    }

    fun updateZoom(zoom: Float, offsetX: Float, offsetY: Float) {
        // Only zoom is clamped: 7 becomes 5 and 0.2 becomes 0.5, while offsets pass through
        // unchanged.
        _state.value = _state.value.copy(
            zoom = zoom.coerceIn(0.5f, 5f),
            offsetX = offsetX,
            offsetY = offsetY
        )
    }

    fun resetZoom() {
        _state.value = _state.value.copy(
            zoom = 1f,
            offsetX = 0f,
            offsetY = 0f
        )
    }

    private fun loadCurrentPage() {
        viewModelScope.launch {
            // The page index is read when the coroutine runs, not when loadCurrentPage is called.
            val pageIndex = _state.value.currentPage
            val bitmap = rendererHelper.renderPage(pageIndex)
            _state.value = _state.value.copy(
                currentPageBitmap = bitmap
            )
        }
    }

    fun performOcr() {
        viewModelScope.launch {
            val currentState = _state.value
            if (!currentState.isLoaded) return@launch

            // Progress and every outcome are reported through ocrText, not the error field.
            _state.value = currentState.copy(isOcrProcessing = true, ocrText = null)

            val bitmap = rendererHelper.getPageBitmapForOcr(currentState.currentPage)
            if (bitmap == null) {
                _state.value = _state.value.copy(
                    isOcrProcessing = false,
                    ocrText = "Failed to render page for OCR"
                )
                return@launch
            }

            val result = ocrService.recognizeText(bitmap)
            // The raw text is cached even when blank, so search will not OCR that page again. The
            // key is the page captured before recognition began.
            result.onSuccess { text ->
                _state.value = _state.value.copy(
                    isOcrProcessing = false,
                    ocrText = if (text.isBlank()) "No text found on this page" else text
                )
                // Cache text for search
                pageTextCache[currentState.currentPage] = text
            }.onFailure { error ->
                _state.value = _state.value.copy(
                    isOcrProcessing = false,
                    ocrText = "OCR failed: ${error.message}"
                )
            }
        }
    }

    fun searchText(query: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(
                searchQuery = query,
                searchResults = emptyList(),
                currentSearchResultIndex = -1
            )

            // A blank query only clears the previous results.
            if (query.isBlank()) return@launch

            val results = mutableListOf<Int>()
            val currentState = _state.value

            // Search through all pages using OCR or cached text
            for (pageIndex in 0 until currentState.pageCount) {
                // Uncached pages are rendered and recognized one at a time, so the first search
                // costs one OCR per page and later searches use the cache. A page whose render or
                // OCR fails stays uncached, does not match, and is retried on the next search.
                var pageText = pageTextCache[pageIndex]
                if (pageText == null) {
                    // Not cached yet: recognize the page text via OCR
                    val bitmap = rendererHelper.getPageBitmapForOcr(pageIndex)
                    if (bitmap != null) {
                        val ocrResult = ocrService.recognizeText(bitmap)
                        ocrResult.onSuccess { text ->
                            pageText = text
                            pageTextCache[pageIndex] = text
                        }
                    }
                }

                // Case-insensitive substring match, so "total" matches "TOTAL DUE".
                if (pageText != null && pageText.contains(query, ignoreCase = true)) {
                    results.add(pageIndex)
                }
            }

            // Results are page indexes in ascending order, because pages are scanned from 0.
            _state.value = _state.value.copy(
                searchResults = results,
                currentSearchResultIndex = if (results.isNotEmpty()) 0 else -1
            )

            // Navigate to first result
            if (results.isNotEmpty()) {
                goToPage(results[0])
            }
        }
    }

    fun nextSearchResult() {
        val currentState = _state.value
        if (currentState.searchResults.isEmpty()) return

        // Wraps forward: with 3 results at index 2, (2 + 1) % 3 gives 0.
        val nextIndex = (currentState.currentSearchResultIndex + 1) % currentState.searchResults.size
        _state.value = currentState.copy(currentSearchResultIndex = nextIndex)
        goToPage(currentState.searchResults[nextIndex])
    }

    fun previousSearchResult() {
        val currentState = _state.value
        if (currentState.searchResults.isEmpty()) return

        // An index of -1 or 0 wraps to the last result.
        val prevIndex = if (currentState.currentSearchResultIndex <= 0) {
            currentState.searchResults.size - 1
        } else {
            currentState.currentSearchResultIndex - 1
        }
        _state.value = currentState.copy(currentSearchResultIndex = prevIndex)
        goToPage(currentState.searchResults[prevIndex])
    }

    /**
     * On success the new Uri is reopened, which returns to page 0 and clears search results,
     * rotations, zoom and the text cache.
     */
    fun rotatePage(pageIndex: Int, degrees: Float) {
        viewModelScope.launch {
            val context = getApplication<Application>().applicationContext
            val uri = _state.value.pdfUri ?: return@launch

            val result = FileHelper.rotatePage(context, uri, pageIndex, degrees)
            result.onSuccess { newUri ->
                openPdf(newUri)
            }.onFailure { error ->
                _state.value = _state.value.copy(error = "Failed to rotate page: ${error.message}")
            }
        }
    }

    fun deletePage(pageIndex: Int) {
        viewModelScope.launch {
            val context = getApplication<Application>().applicationContext
            val uri = _state.value.pdfUri ?: return@launch

            val result = FileHelper.deletePage(context, uri, pageIndex)
            result.onSuccess { newUri ->
                val newPageCount = _state.value.pageCount - 1
                // Keeps the same index so the following page slides into view, except when the
                // last page was deleted. With 5 pages, deleting page 4 gives newPageCount 4 and
                // selects page 3, while deleting page 1 stays on 1.
                val newCurrentPage = if (pageIndex >= newPageCount) {
                    (pageIndex - 1).coerceAtLeast(0)
                } else {
                    pageIndex
                }
                // The document must be open before its page can be chosen
                openPdf(newUri).join()
                // After the join the reopened document's page count is in state, so goToPage's
                // range check applies to the new document.
                goToPage(newCurrentPage)
            }.onFailure { error ->
                _state.value = _state.value.copy(error = "Failed to delete page: ${error.message}")
            }
        }
    }

    /**
     * Does nothing when no document is open, as does exportPdf.
     */
    fun sharePdf() {
        val context = getApplication<Application>().applicationContext
        val uri = _state.value.pdfUri ?: return
        FileHelper.sharePdf(context, uri)
    }

    fun exportPdf() {
        val context = getApplication<Application>().applicationContext
        val uri = _state.value.pdfUri ?: return
        FileHelper.exportPdf(context, uri)
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    fun clearOcrText() {
        _state.value = _state.value.copy(ocrText = null)
    }

    /**
     * viewModelScope's coroutines are cancelled when the view model is cleared, and the renderer
     * and OCR service are then released here.
     */
    override fun onCleared() {
        super.onCleared()
        rendererHelper.close()
        ocrService.close()
    }
}
