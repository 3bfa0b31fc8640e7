/*
 * Lays out the reader's bottom bar as a composable lambda over a RowScope: previous and next
 * buttons around a page label, a weighted spacer, then thumbnail, annotate and sign buttons. Page
 * limits come from the currentPage value and the pageCount in pdfState. The dialog, thumbnail and
 * toolbar flags are MutableState objects held by the caller, and the click handlers are given
 * those objects, so the caller sees the changes the handlers make.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ViewSidebar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier

import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.PDFState
import com.lorbezo.app.viewmodel.PDFViewModel
import com.lorbezo.app.viewmodel.SignatureViewModel

/**
 * Bottom app bar content of [MainScreen].
 */
internal class BottomBarContent(
    private val currentPage: Int,
    private val showGoToPageDialog: MutableState<Boolean>,
    private val showThumbnails: MutableState<Boolean>,
    private val pdfViewModel: PDFViewModel,
    private val pdfState: State<PDFState>,
    private val annotationViewModel: AnnotationViewModel,
    private val showAnnotationToolbar: MutableState<Boolean>,
    private val signatureViewModel: SignatureViewModel,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
                // Disabled on the first page, because pages count from zero here: a currentPage of
                // 0 gives enabled = false.
                IconButton(
                    onClick = PreviousPageAction(pdfViewModel),
                    enabled = currentPage > 0
                ) { PreviousPageIcon() }

                TextButton(onClick = GoToPageDialogOpener(showGoToPageDialog)) { GoToPageLabel(currentPage, pdfState) }

                // Enabled only while currentPage is below the last index, pageCount - 1. With 10
                // pages, page 9 disables it. A pageCount of 0 gives -1, so an empty document keeps
                // the button disabled.
                IconButton(
                    onClick = NextPageAction(pdfViewModel),
                    enabled = currentPage < currentPdfState(pdfState).pageCount - 1
                ) { NextPageIcon() }

                // weight is only available with the RowScope receiver. The spacer takes all
                // leftover width and pushes the buttons after it to the far end of the row.
                Spacer(modifier = with(rowScope) { Modifier.weight(1f) })

                IconButton(onClick = ThumbnailsToggle(showThumbnails)) {
                    // The tint follows the thumbnails flag: primary while the sidebar is shown,
                    // onSurface otherwise.
                    Icon(
                        imageVector = Icons.Default.ViewSidebar,
                        contentDescription = "Thumbnails",
                        tint = if (thumbnailsShown(showThumbnails)) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.onSurface
                    )
                }

                // One click opens the annotation toolbar and preselects the freehand tool, so
                // drawing can begin without picking a tool first.
                IconButton(onClick = {
                    setAnnotationToolbarShown(showAnnotationToolbar, true)
                    annotationViewModel.selectTool(AnnotationType.FREEHAND)
                }) { AnnotateIcon() }

                IconButton(onClick = { signatureViewModel.showSignatureDialog() }) { SignIcon() }
    }
}
