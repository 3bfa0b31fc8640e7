package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.lorbezo.app.viewmodel.AnnotationViewModel

/**
 * Saves the typed note for the current page via [AnnotationViewModel.addTextNote],
 * then closes the note input dialog and clears the note text.
 *
 * @property annotationViewModel Receives the new note.
 * @property pdfUri URI string of the currently open document.
 * @property currentPage Page the note belongs to.
 * @property noteText Reset to `""` after saving.
 * @property showNoteInputDialog Set to `false` to dismiss the dialog on save.
 */
internal class AddTextNoteAction(
    private val annotationViewModel: AnnotationViewModel,
    private val pdfUri: String,
    private val currentPage: Int,
    private val noteText: MutableState<String>,
    private val showNoteInputDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * Commits the note and clears the input field; does nothing if [noteText] is blank.
     */
    override fun invoke() {
        // Blank means empty or whitespace-only; then nothing is saved and the dialog stays open.
        if (!noteText.value.isBlank()) {
            annotationViewModel.addTextNote(pdfUri, currentPage, noteText.value)
            showNoteInputDialog.value = false
            // Cleared only after noteText.value has been passed to addTextNote.
            noteText.value = ""
        }
    }
}
