/*
 * Holds the one open PdfBox document and renders its pages as bitmaps at two fixed scales. openPdf
 * loads the new document fully before closing the old one, so a failed load leaves the previous
 * document open and usable. Both render entry points share one private path that returns null
 * instead of throwing.
 */
package com.lorbezo.app.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.PDFRenderer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Opens one document at a time with PdfBox-Android and renders its pages to bitmaps. PdfBox is not
 * thread-safe, so every access to the open document goes through one lock, off the main thread.
 */
class PDFRendererHelper(private val context: Context) {

    private val lock = Mutex()
    private var document: PDDocument? = null

    /** Counts the documents opened; Compose state, so that page thumbnails render again. */
    var documentVersion by mutableIntStateOf(0)
        private set

    /** Opens the document behind [uri], replacing the open one; gives its page count. */
    suspend fun openPdf(uri: Uri): Result<Int> = withContext(Dispatchers.IO) {
        lock.withLock {
            runCatching {
                val opened = FileHelper.loadDocument(context, uri)
                document?.close()
                document = opened
                // The counter is bumped only after a successful open, so readers of
                // documentVersion recompose once per new document.
                documentVersion++
                opened.numberOfPages
            }
        }
    }

    /** The zero-based page for the screen, or null when no document is open or it fails. */
    suspend fun renderPage(index: Int): Bitmap? = render(index, SCREEN_SCALE)

    /** The same page at a resolution that suits text recognition. */
    suspend fun getPageBitmapForOcr(index: Int): Bitmap? = render(index, OCR_SCALE)

    private suspend fun render(index: Int, scale: Float): Bitmap? = withContext(Dispatchers.IO) {
        lock.withLock {
            val doc = document ?: return@withLock null
            // A new PDFRenderer is made on each call. An out-of-range index or a render error
            // gives null, just as when no document is open.
            runCatching { PDFRenderer(doc).renderImage(index, scale) }.getOrNull()
        }
    }

    fun close() {
        document?.close()
        document = null
    }

    private companion object {
        // PDF units are 1/72 inch: 1.5 renders at 108 dpi, 200/72 at 200 dpi
        const val SCREEN_SCALE = 1.5f
        /**
         * Example: a 612 × 792 point page renders at 612 × 200 / 72 = 1700 by 792 × 200 / 72 =
         * 2200 pixels.
         */
        const val OCR_SCALE = 200f / 72f
    }
}
