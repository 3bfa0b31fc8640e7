/*
 * Callable that selects the text note tool, or passes null when the tool captured at construction
 * is already text note.
 */
package com.lorbezo.app.ui.components

import com.lorbezo.app.model.AnnotationType

internal class ToggleTextNoteAction(
    private val onToolSelected: (AnnotationType?) -> Unit,
    private val currentTool: AnnotationType?
) : () -> Unit {
    override fun invoke() {
        onToolSelected(if (currentTool == AnnotationType.TEXT_NOTE) null else AnnotationType.TEXT_NOTE)
    }
}
