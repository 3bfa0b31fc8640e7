/*
 * Provides small pieces used by MainScreen's bottom bar: readers of the current view-model state,
 * click handlers written as classes that implement () -> Unit, and the bar's page label and icons.
 * Each handler holds the view model or MutableState it acts on and changes it when invoked, so a
 * single instance can be passed straight as an onClick.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lorbezo.app.viewmodel.AnnotationState
import com.lorbezo.app.viewmodel.PDFState
import com.lorbezo.app.viewmodel.PDFViewModel
import com.lorbezo.app.viewmodel.SignatureState

// The parts of MainScreen's bottom bar that BottomBarContent and the handlers beside it use.

internal fun currentPdfState(pdfState: State<PDFState>): PDFState = pdfState.value

/**
 * These readers take .value at call time, so a composable that calls them during composition
 * subscribes to that state.
 */
internal fun currentAnnotationState(annotationState: State<AnnotationState>): AnnotationState = annotationState.value

internal fun currentSignatureState(signatureState: State<SignatureState>): SignatureState = signatureState.value

/**
 * The action holds no page number; each call asks the view model to move from whatever page it
 * currently holds.
 */
internal class PreviousPageAction(private val pdfViewModel: PDFViewModel) : () -> Unit {
    override fun invoke() { pdfViewModel.previousPage() }
}

internal class NextPageAction(private val pdfViewModel: PDFViewModel) : () -> Unit {
    override fun invoke() { pdfViewModel.nextPage() }
}

internal class GoToPageDialogOpener(private val showGoToPageDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showGoToPageDialog.value = true }
}

/**
 * Each invoke flips the flag, so one instance both opens and closes the thumbnails.
 */
internal class ThumbnailsToggle(private val showThumbnails: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showThumbnails.value = !showThumbnails.value }
}

internal fun thumbnailsShown(showThumbnails: MutableState<Boolean>): Boolean = showThumbnails.value

internal fun setAnnotationToolbarShown(showAnnotationToolbar: MutableState<Boolean>, shown: Boolean) {
    showAnnotationToolbar.value = shown
}

/** "3 / 12" for the zero-based page 2 of 12; tapping it opens the go-to-page dialog. */
@Composable
internal fun GoToPageLabel(currentPage: Int, pdfState: State<PDFState>) {
    // The zero-based currentPage is shown plus one. The total is read from pdfState during
    // composition, so the label updates when the count changes.
    Text("${currentPage + 1} / ${currentPdfState(pdfState).pageCount}")
}

@Composable
internal fun PreviousPageIcon() {
    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous page")
}

@Composable
internal fun NextPageIcon() {
    Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next page")
}

@Composable
internal fun AnnotateIcon() {
    Icon(Icons.Default.Edit, contentDescription = "Annotate")
}

@Composable
internal fun SignIcon() {
    Icon(Icons.Default.Create, contentDescription = "Sign")
}
