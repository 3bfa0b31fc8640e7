/*
 * Callable that selects freehand, or passes null to turn it off when the tool captured at
 * construction is already freehand.
 */
package com.lorbezo.app.ui.components

import com.lorbezo.app.model.AnnotationType

internal class ToggleFreehandAction(
    private val onToolSelected: (AnnotationType?) -> Unit,
    private val currentTool: AnnotationType?
) : () -> Unit {
    override fun invoke() {
        onToolSelected(if (currentTool == AnnotationType.FREEHAND) null else AnnotationType.FREEHAND)
    }
}
