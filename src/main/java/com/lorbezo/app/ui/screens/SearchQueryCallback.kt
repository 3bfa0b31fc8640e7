package com.lorbezo.app.ui.screens

import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Forwards search queries from [SearchBar] to [PDFViewModel.searchText].
 */
internal class SearchQueryCallback(
    private val pdfViewModel: PDFViewModel
) : (String) -> Unit {
    /** Passes [query] to [PDFViewModel.searchText]. */
    override fun invoke(query: String) { pdfViewModel.searchText(query) }
}
