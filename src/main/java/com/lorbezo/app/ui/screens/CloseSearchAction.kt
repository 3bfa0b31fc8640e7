package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Closes the [SearchBar] and clears the search by searching for an empty string.
 *
 * @property pdfViewModel Whose [PDFViewModel.searchText] is called with `""`.
 * @property showSearch Compose state for the search bar's visibility.
 */
internal class CloseSearchAction(
    private val pdfViewModel: PDFViewModel,
    private val showSearch: MutableState<Boolean>
) : () -> Unit {
    /** Hides the search bar, then clears the search query. */
    override fun invoke() {
        showSearch.value = false
        // An empty query clears the results, and it runs after the bar is hidden.
        pdfViewModel.searchText("")
    }
}
