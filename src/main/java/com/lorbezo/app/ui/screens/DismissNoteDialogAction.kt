package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

import com.lorbezo.app.viewmodel.AnnotationViewModel

/**
 * Dismisses the note input dialog without saving, notifying [AnnotationViewModel]
 * and clearing the note text.
 *
 * @property annotationViewModel Whose [AnnotationViewModel.dismissNoteDialog] is called.
 * @property showNoteInputDialog Set to `false` to hide the dialog.
 * @property noteText Reset to `""` so the next note starts empty.
 */
internal class DismissNoteDialogAction(
    private val annotationViewModel: AnnotationViewModel,
    private val showNoteInputDialog: MutableState<Boolean>,
    private val noteText: MutableState<String>
) : () -> Unit {
    /**
     * Hides the dialog, notifies [annotationViewModel] of the dismissal, and clears [noteText].
     */
    override fun invoke() {
        // Runs even when the text is blank, unlike AddTextNoteAction.
        showNoteInputDialog.value = false
        annotationViewModel.dismissNoteDialog()
        // Runs on every dismissal, so typed but unsaved text is discarded.
        noteText.value = ""
    }
}
