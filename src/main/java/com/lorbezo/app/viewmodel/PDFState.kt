/*
 * Holds the PDF viewer's state as one immutable value: document details, the rendered page bitmap,
 * loading, error and OCR status, search hits, per-page rotations and zoom.
 */
package com.lorbezo.app.viewmodel

import android.graphics.Bitmap
import android.net.Uri

/**
 * Defaults describe an unloaded viewer, with search index -1 beside empty results.
 */
data class PDFState(
    val isLoaded: Boolean = false,
    val currentPage: Int = 0,
    val pageCount: Int = 0,
    val fileName: String = "",
    val fileSize: String = "",
    val pdfUri: Uri? = null,
    val currentPageBitmap: Bitmap? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val ocrText: String? = null,
    val isOcrProcessing: Boolean = false,
    val searchQuery: String = "",
    val searchResults: List<Int> = emptyList(),
    val currentSearchResultIndex: Int = -1,
    val pageRotations: Map<Int, Float> = emptyMap(),
    // Zoom state
    val zoom: Float = 1f,
    val offsetX: Float = 0f,
    val offsetY: Float = 0f
)
