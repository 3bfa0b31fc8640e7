package com.lorbezo.app.ui.screens

import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Moves to the next search result via [PDFViewModel.nextSearchResult].
 *
 * @property pdfViewModel The active [PDFViewModel].
 */
internal class NextSearchResultAction(
    private val pdfViewModel: PDFViewModel
) : () -> Unit {
    /**
     * Takes no index; the current result index lives in PDFState.
     */
    override fun invoke() { pdfViewModel.nextSearchResult() }
}
