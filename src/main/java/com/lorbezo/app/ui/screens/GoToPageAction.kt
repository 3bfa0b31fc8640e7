package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lorbezo.app.viewmodel.PDFState
import com.lorbezo.app.viewmodel.PDFViewModel

/**
 * Navigates to the user-entered page number and closes the go-to-page dialog.
 * Validates that the input falls within the inclusive range `1..pageCount`; flags
 * an input error if it does not.
 *
 * @property pdfViewModel Whose [PDFViewModel.goToPage] is called with the 0-based index `input - 1`.
 * @property pageInput Text entered by the user.
 * @property pdfState Read to obtain [PDFState.pageCount] for the range validation.
 * @property showGoToPageDialog Set to `false` after a successful navigation.
 * @property inputError Set to `true` when the input fails validation.
 */
internal class GoToPageAction(
    private val pdfViewModel: PDFViewModel,
    private val pageInput: MutableState<String>,
    private val pdfState: State<PDFState>,
    private val showGoToPageDialog: MutableState<Boolean>,
    private val inputError: MutableState<Boolean>
) : () -> Unit {
    /**
     * Parses and validates [pageInput]; on success navigates to the target page and dismisses the dialog.
     * On failure (non-numeric or out-of-range), sets [inputError] to `true`.
     *
     * The user enters 1-based page numbers, while [PDFViewModel.goToPage] takes a zero-based index.
     */
    override fun invoke() {
        // Empty, non-numeric or out-of-Int-range text yields null rather than throwing.
        val page = pageInput.value.toIntOrNull()
        // Inclusive 1-based range; with pageCount 0 it is empty and every entry is rejected.
        if (page != null && page in 1..pdfState.value.pageCount) {
            // Converts the 1-based entry to a 0-based index: typing 5 goes to index 4.
            pdfViewModel.goToPage(page - 1)
            showGoToPageDialog.value = false
        } else {
            // The dialog stays open with the text kept; PageInputChangeCallback clears this flag
            // on the next edit.
            inputError.value = true
        }
    }
}
