package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Hides the OCR result dialog and clears the OCR text via [PDFViewModel.clearOcrText].
 *
 * @property pdfViewModel The active [PDFViewModel].
 * @property showOcrResult Compose state for the OCR result dialog's visibility.
 */
internal class ClearOcrAction(
    private val pdfViewModel: PDFViewModel,
    private val showOcrResult: MutableState<Boolean>
) : () -> Unit {
    /** Hides the dialog, then clears the stored OCR text. */
    override fun invoke() { showOcrResult.value = false; pdfViewModel.clearOcrText() }
}
