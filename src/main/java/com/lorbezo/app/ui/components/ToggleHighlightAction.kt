/*
 * Callable that selects highlight, or passes null to turn it off when the tool captured at
 * construction is already highlight.
 */
package com.lorbezo.app.ui.components

import com.lorbezo.app.model.AnnotationType

internal class ToggleHighlightAction(
    private val onToolSelected: (AnnotationType?) -> Unit,
    private val currentTool: AnnotationType?
) : () -> Unit {
    override fun invoke() {
        onToolSelected(if (currentTool == AnnotationType.HIGHLIGHT) null else AnnotationType.HIGHLIGHT)
    }
}
