package com.lorbezo.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Mirrors every change of the note text field into [noteText].
 *
 * @property noteText Compose state backing the note text field.
 */
internal class NoteTextChangeCallback(
    private val noteText: MutableState<String>
) : (String) -> Unit {
    /** Stores [it] into [noteText]. */
    override fun invoke(it: String) { noteText.value = it }
}
