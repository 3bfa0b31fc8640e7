package com.lorbezo.app.ui.screens

import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Moves to the previous search result via [PDFViewModel.previousSearchResult].
 *
 * @property pdfViewModel The active [PDFViewModel].
 */
internal class PreviousSearchResultAction(
    private val pdfViewModel: PDFViewModel
) : () -> Unit {
    /**
     * Same as the next action; no index is held or passed here.
     */
    override fun invoke() { pdfViewModel.previousSearchResult() }
}
