/*
 * Begins a stroke only for the drawing tools. When a drag starts, it checks the current annotation
 * tool and calls onDrawStart only for freehand or highlight. Any other tool ignores the drag
 * start.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset

import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.viewmodel.AnnotationState
import com.lorbezo.app.viewmodel.AnnotationViewModel

/** Handler for draw start. */
internal class DrawStartHandler(
    private val annotationViewModel: AnnotationViewModel,
    private val annotationState: State<AnnotationState>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // The state is read each time the handler runs, not when it is built, so a later tool
        // change still takes effect.
        if (currentAnnotationState(annotationState).currentTool == AnnotationType.FREEHAND ||
            currentAnnotationState(annotationState).currentTool == AnnotationType.HIGHLIGHT
        ) {
            annotationViewModel.onDrawStart(offset)
        }
    }
}
