package com.lorbezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lorbezo.app.ui.components.SearchBar
import com.lorbezo.app.viewmodel.PDFState
import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Content shown inside the search bar's [AnimatedVisibility] block.
 */
internal class SearchBarContent(
    private val pdfState: State<PDFState>,
    private val pdfViewModel: PDFViewModel,
    private val showSearch: MutableState<Boolean>
) {
    /**
     * Renders [SearchBar] with the current search query, results and active result index
     * from [pdfState], wired to the [PDFViewModel] search actions.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Arguments are positional, and three callbacks share the type () -> Unit, so reordering
        // SearchBar's parameters would silently swap them. Fresh callback objects are built on
        // every recomposition.
        SearchBar(
            pdfState.value.searchQuery,
            pdfState.value.searchResults,
            pdfState.value.currentSearchResultIndex,
            NoOpStringCallback,
            SearchQueryCallback(pdfViewModel),
            NextSearchResultAction(pdfViewModel),
            PreviousSearchResultAction(pdfViewModel),
            CloseSearchAction(pdfViewModel, showSearch),
        )
    }
}
