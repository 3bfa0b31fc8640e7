/*
 * Callable that flips the shared stroke slider visibility flag, so each call alternates between
 * shown and hidden.
 */
package com.lorbezo.app.ui.components

import androidx.compose.runtime.MutableState

internal class ToggleStrokeSliderAction(
    private val showStrokeSlider: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStrokeSlider.value = !showStrokeSlider.value
    }
}
