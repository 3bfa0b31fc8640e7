/*
 * Shows the page thumbnail sidebar inside an animated-visibility block. It gives the sidebar the
 * page count from pdfState, the current page and the view model's renderer helper.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.lorbezo.app.ui.components.ThumbnailSidebar
import com.lorbezo.app.viewmodel.PDFState
import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * ThumbnailSidebar content shown by [MainScreen].
 */
internal class ThumbnailSidebarContent(
    private val currentPage: Int,
    private val pdfViewModel: PDFViewModel,
    private val pdfState: State<PDFState>,
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope: AnimatedVisibilityScope) {
                // goToPage is passed as a bound method reference, so picking a thumbnail calls the
                // view model directly.
                ThumbnailSidebar(
                    pageCount = currentPdfState(pdfState).pageCount,
                    currentPage = currentPage,
                    rendererHelper = pdfViewModel.rendererHelper,
                    onNavigateToPage = pdfViewModel::goToPage,
                )
    }
}
