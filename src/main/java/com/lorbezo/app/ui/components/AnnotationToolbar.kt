/*
 * Draws the annotation toolbar from state the caller owns. The current tool, colour and stroke
 * width come in as parameters, and every change goes back out through a callback, so nothing here
 * changes them itself. Only whether the colour picker and the stroke slider are open is kept
 * locally. Both panels sit above the button row and slide in with AnimatedVisibility.
 */
package com.lorbezo.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Draw
import androidx.compose.material.icons.filled.Highlight
import androidx.compose.material.icons.filled.LineWeight
import androidx.compose.material.icons.automirrored.filled.StickyNote2
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.lorbezo.app.model.AnnotationType
import kotlin.math.roundToInt

/**
 * Replaces the bottom bar while annotating: tool toggles, the colour and stroke-width pickers,
 * undo, and a close button that clears the tool. A tool toggled off is reported as null.
 */
@Composable
fun AnnotationToolbar(
    currentTool: AnnotationType?,
    currentColor: Color,
    currentStrokeWidth: Float,
    onToolSelected: (AnnotationType?) -> Unit,
    onColorSelected: (Color) -> Unit,
    onStrokeWidthChanged: (Float) -> Unit,
    onUndo: () -> Unit
) {
    // These flags are remembered but not saved, so both panels start closed whenever the toolbar
    // is composed anew, including after a configuration change.
    val showColorPicker = remember { mutableStateOf(false) }
    val showStrokeSlider = remember { mutableStateOf(false) }
    Surface(color = MaterialTheme.colorScheme.surface, tonalElevation = 3.dp) {
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(8.dp)) {
            // With no tool selected, the picker is still given FREEHAND as its type, so it always
            // receives a non-null tool.
            AnimatedVisibility(visible = showColorPicker.value) {
                // Choosing a colour also closes the picker
                AnnotationColorPicker(currentTool ?: AnnotationType.FREEHAND, currentColor) { color ->
                    SelectColorAction(onColorSelected, color)()
                    // This is set after the colour callback has run, so the picker slides away
                    // only once the choice has been passed on.
                    showColorPicker.value = false
                }
            }
            // The label rounds the width for display: a width of 4.6 reads "Stroke width 5".
            AnimatedVisibility(visible = showStrokeSlider.value) {
                Column {
                    Text(
                        "Stroke width ${currentStrokeWidth.roundToInt()}",
                        style = MaterialTheme.typography.labelMedium,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                    // The slider shows currentStrokeWidth and only reports drags. It therefore
                    // moves only when the caller stores the new value and passes it back, and
                    // values stay within 1 to 20.
                    Slider(value = currentStrokeWidth, onValueChange = onStrokeWidthChanged, valueRange = 1f..20f)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each toggle is lit by comparing currentTool with its own type. Its action
                // receives currentTool as well as onToolSelected.
                ToolToggle(Icons.Default.Draw, "Freehand", currentTool == AnnotationType.FREEHAND,
                    ToggleFreehandAction(onToolSelected, currentTool))
                ToolToggle(Icons.Default.Highlight, "Highlight", currentTool == AnnotationType.HIGHLIGHT,
                    ToggleHighlightAction(onToolSelected, currentTool))
                ToolToggle(Icons.AutoMirrored.Filled.StickyNote2, "Text note", currentTool == AnnotationType.TEXT_NOTE,
                    ToggleTextNoteAction(onToolSelected, currentTool))
                // The semantics modifier gives this button its spoken label, because its content
                // comes from CurrentColorIndicator rather than from an Icon with a
                // contentDescription.
                IconButton(
                    onClick = ToggleColorPickerAction(showColorPicker),
                    modifier = Modifier.semantics { contentDescription = "Color" }
                ) { CurrentColorIndicator(currentColor)() }
                // The action gets only showStrokeSlider, so the colour picker stays as it is and
                // both panels can be open at once.
                IconButton(onClick = ToggleStrokeSliderAction(showStrokeSlider)) {
                    Icon(Icons.Default.LineWeight, contentDescription = "Stroke width")
                }
                // Undo goes straight to the caller's callback, whichever tool is selected.
                IconButton(onClick = onUndo) {
                    Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = "Undo")
                }
                IconButton(onClick = ClearToolAction(onToolSelected)) {
                    Icon(Icons.Default.Close, contentDescription = "Close annotation tools")
                }
            }
        }
    }
}

/** A tool button drawn in the primary colour while its tool is selected. */
@Composable
private fun ToolToggle(icon: ImageVector, description: String, selected: Boolean, toggle: () -> Unit) {
    // onCheckedChange ignores the new checked value and lets toggle decide what to report, so the
    // selection always follows the caller's currentTool.
    IconToggleButton(checked = selected, onCheckedChange = { toggle() }) {
        Icon(icon, contentDescription = description)
    }
}
