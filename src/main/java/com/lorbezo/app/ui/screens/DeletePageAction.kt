/*
 * Confirms a pending deletion, then always closes the dialog and clears the pending page.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DeletePageAction(
    private val onDeletePage: (Int) -> Unit,
    private val pageToDelete: MutableState<Int>,
    private val showDeleteDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Skips the callback for the -1 "none" marker.
        if (pageToDelete.value >= 0) {
            onDeletePage(pageToDelete.value)
        }
        showDeleteDialog.value = false
        pageToDelete.value = -1
    }
}
