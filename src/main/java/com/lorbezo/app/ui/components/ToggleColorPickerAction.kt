/*
 * Callable that flips the shared color picker visibility flag, so each call alternates between
 * shown and hidden.
 */
package com.lorbezo.app.ui.components

import androidx.compose.runtime.MutableState

internal class ToggleColorPickerAction(
    private val showColorPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showColorPicker.value = !showColorPicker.value
    }
}
