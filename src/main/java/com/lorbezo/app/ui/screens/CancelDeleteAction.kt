/*
 * Dismisses the delete confirmation without deleting anything.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

internal class CancelDeleteAction(
    private val showDeleteDialog: MutableState<Boolean>,
    private val pageToDelete: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = false
        // -1 means no page is pending, so DeletePageAction skips deletion for it.
        pageToDelete.value = -1
    }
}
