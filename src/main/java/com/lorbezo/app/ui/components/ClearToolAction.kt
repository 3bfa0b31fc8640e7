/*
 * Callable that clears the active tool by passing null to the selection callback.
 */
package com.lorbezo.app.ui.components

import com.lorbezo.app.model.AnnotationType

internal class ClearToolAction(
    private val onToolSelected: (AnnotationType?) -> Unit
) : () -> Unit {
    override fun invoke() {
        onToolSelected(null)
    }
}
