/*
 * Callable that hands its stored color to the selection callback each time it is invoked.
 */
package com.lorbezo.app.ui.components

import androidx.compose.ui.graphics.Color

internal class SelectColorAction(
    private val onColorSelected: (Color) -> Unit,
    private val color: Color
) : () -> Unit {
    override fun invoke() {
        onColorSelected(color)
    }
}
