package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores the go-to-page text field's value in [pageInput] and clears [inputError]
 * on every change.
 *
 * @property pageInput Compose state for the page number text.
 * @property inputError Reset to `false` on every change.
 */
internal class PageInputChangeCallback(
    private val pageInput: MutableState<String>,
    private val inputError: MutableState<Boolean>
) : (String) -> Unit {
    /** Stores the latest text field value and clears the error indicator. */
    override fun invoke(it: String) { pageInput.value = it; inputError.value = false }
}
