package com.lorbezo.app.ui.screens

import com.lorbezo.app.viewmodel.AnnotationViewModel

/**
 * Called when a drawing stroke ends; forwards to [AnnotationViewModel.onDrawEnd].
 *
 * @property annotationViewModel Receives the draw-end event.
 * @property pdfUri URI string of the currently open document.
 * @property currentPage Page index on which the stroke was drawn.
 */
internal class DrawEndAction(
    private val annotationViewModel: AnnotationViewModel,
    private val pdfUri: String,
    private val currentPage: Int
) : () -> Unit {
    /**
     * pdfUri and currentPage are fixed when this object is built, not read when the stroke ends.
     */
    override fun invoke() { annotationViewModel.onDrawEnd(pdfUri, currentPage) }
}
