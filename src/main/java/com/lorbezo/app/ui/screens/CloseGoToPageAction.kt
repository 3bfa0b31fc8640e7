package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Dismisses the go-to-page dialog without navigating.
 *
 * @property showGoToPageDialog Set to `false` to close the dialog.
 */
internal class CloseGoToPageAction(
    private val showGoToPageDialog: MutableState<Boolean>
) : () -> Unit {
    /**
     * pageInput and inputError are left as they are, unlike the note dialog's dismissal.
     */
    override fun invoke() { showGoToPageDialog.value = false }
}
