/*
 * Passes each drag position unchanged to the annotation view model's onDrawMove, as an (Offset) ->
 * Unit callback.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.ui.geometry.Offset

import com.lorbezo.app.viewmodel.AnnotationViewModel

/** Handler for draw move. */
internal class DrawMoveHandler(
    private val annotationViewModel: AnnotationViewModel,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) { annotationViewModel.onDrawMove(offset) }
}
