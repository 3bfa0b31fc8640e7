/*
 * Immutable snapshot of annotation editing: stored annotations, the chosen tool, color and stroke
 * width, points of the stroke in progress, note-dialog position and an undo list.
 */
package com.lorbezo.app.viewmodel

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.lorbezo.app.model.AnnotationData
import com.lorbezo.app.model.AnnotationType

/**
 * Changes are made with copy(), giving a new instance; the defaults start with no tool, yellow at
 * width 4f, and all lists empty.
 */
data class AnnotationState(
    val annotations: List<AnnotationData> = emptyList(),
    val currentTool: AnnotationType? = null,
    val currentColor: Color = Color.Yellow,
    val currentStrokeWidth: Float = 4f,
    val isDrawing: Boolean = false,
    val currentDrawingPoints: List<Offset> = emptyList(),
    val showNoteDialog: Boolean = false,
    val pendingNotePosition: Offset = Offset.Zero,
    val undoStack: List<AnnotationData> = emptyList(),
)
