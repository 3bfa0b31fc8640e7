/*
 * Handles a single tap on a page according to the current tool and signature state. With the
 * text-note tool, the tap starts an annotation at that point. Otherwise, while a signature is
 * being placed, the selected signature is added at the tap's x and y on this page. Placement is
 * then cancelled and a snackbar confirms it.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.viewmodel.AnnotationState
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.SignatureState
import com.lorbezo.app.viewmodel.SignatureViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Handler for page taps. */
internal class PageTapHandler(
    private val annotationViewModel: AnnotationViewModel,
    private val annotationState: State<AnnotationState>,
    private val signatureState: State<SignatureState>,
    private val pdfUri: String,
    private val currentPage: Int,
    private val signatureViewModel: SignatureViewModel,
    private val scope: CoroutineScope,
    private val snackbarHostState: SnackbarHostState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The branches are checked in order, so the text-note tool wins over signature placement.
        // A tap that matches neither branch does nothing.
        when {
            currentAnnotationState(annotationState).currentTool == AnnotationType.TEXT_NOTE -> {
                annotationViewModel.onDrawStart(offset)
            }
            currentSignatureState(signatureState).isPlacingSignature -> {
                val selectedSig = currentSignatureState(signatureState).selectedSignature
                // If no signature is selected, the tap is ignored and placement stays active.
                if (selectedSig != null) {
                    annotationViewModel.addSignatureAnnotation(pdfUri, currentPage, selectedSig, offset.x, offset.y)
                    signatureViewModel.cancelPlacement()
                    // showSnackbar suspends until the snackbar goes away, so it runs in a launched
                    // coroutine and does not hold up the tap callback.
                    scope.launch {
                        snackbarHostState.showSnackbar("Signature placed")
                    }
                }
            }
        }
    }
}
