/*
 * Shows a labeled row of five round color swatches for annotation tools, using the highlight
 * palette when the tool is HIGHLIGHT and the drawing palette for any other tool. A swatch counts
 * as selected when its color equals currentColor, and that swatch gets a thicker primary border.
 * Tapping a swatch only reports its color through onColorSelected. The caller must feed the new
 * color back as currentColor for the selection ring to move.
 */
package com.lorbezo.app.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.ui.theme.freehandBlack
import com.lorbezo.app.ui.theme.freehandBlue
import com.lorbezo.app.ui.theme.freehandGreen
import com.lorbezo.app.ui.theme.freehandPurple
import com.lorbezo.app.ui.theme.freehandRed
import com.lorbezo.app.ui.theme.highlightBlue
import com.lorbezo.app.ui.theme.highlightGreen
import com.lorbezo.app.ui.theme.highlightOrange
import com.lorbezo.app.ui.theme.highlightPink
import com.lorbezo.app.ui.theme.highlightYellow

/**
 * As an extension on AnimatedVisibilityScope, this can only be called inside an AnimatedVisibility
 * content block.
 */
@Composable
internal fun AnimatedVisibilityScope.AnnotationColorPicker(
    currentTool: AnnotationType,
    currentColor: Color,
    onColorSelected: (Color) -> Unit
) {
    Column(
        modifier = Modifier.padding(top = 8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Uses the same HIGHLIGHT test as the palette choice below, so the title and the swatches
        // always match.
        val title = if (currentTool == AnnotationType.HIGHLIGHT) "Highlight Color" else "Drawing Color"
        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(start = 8.dp, bottom = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // If currentColor belongs to the other palette, for example right after a tool switch,
            // no swatch matches and none shows as selected.
            val colors = if (currentTool == AnnotationType.HIGHLIGHT) {
                listOf(highlightYellow, highlightGreen, highlightBlue, highlightPink, highlightOrange)
            } else {
                listOf(freehandBlack, freehandRed, freehandBlue, freehandGreen, freehandPurple)
            }

            colors.forEach { colorOption ->
                val isSelected = colorOption == currentColor
                // The selected swatch gets a 3.dp primary border, and every other swatch gets a
                // 1.dp outline border.
                val borderWidth = if (isSelected) 3.dp else 1.dp
                val borderColor = if (isSelected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline

                // Clip comes before background so the fill is round, and before clickable so the
                // touch ripple stays inside the circle.
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape)
                        .background(colorOption)
                        .border(borderWidth, borderColor, CircleShape)
                        .clickable { onColorSelected(colorOption) }
                )
            }
        }
    }
}
