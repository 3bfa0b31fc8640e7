/*
 * Fixed colours for the annotation tools. Every value starts with FF, so all are fully opaque, and
 * any translucency has to be applied where they are drawn.
 */
package com.lorbezo.app.ui.theme

import androidx.compose.ui.graphics.Color

// Drawing colours offered by the annotation colour picker for freehand strokes
val freehandBlack = Color(0xFF000000)
val freehandRed = Color(0xFFE53935)
val freehandBlue = Color(0xFF1E88E5)
val freehandGreen = Color(0xFF43A047)
val freehandPurple = Color(0xFF8E24AA)

// Highlight colours; the viewer draws highlights at 40% alpha over the page
val highlightYellow = Color(0xFFFFEB3B)
val highlightGreen = Color(0xFF76FF03)
val highlightBlue = Color(0xFF40C4FF)
val highlightPink = Color(0xFFFF4081)
val highlightOrange = Color(0xFFFFAB40)
