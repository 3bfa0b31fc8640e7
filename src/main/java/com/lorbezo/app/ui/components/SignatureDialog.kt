/*
 * Draws the signature dialog and its parts. The dialog hands the caller's strokes and callbacks to
 * SignatureDialogContent; the file's other pieces are the drawing pad and the cards for saved
 * signatures. The pad turns drag gestures into start, move and end calls and draws whatever
 * strokes it is given, so a stroke appears only once the caller records each point and passes the
 * lists back. Saved signatures are redrawn from their stored points, scaled from the pad size they
 * were drawn at.
 */
package com.lorbezo.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.lorbezo.app.model.SignatureData

/**
 * The signature dialog: draw a new signature and save it under a name, or choose or delete a saved
 * one. The drawing lives in the caller (SignatureViewModel); the dialog keeps only which view shows
 * and the name being typed.
 */
@Composable
fun SignatureDialog(
    savedSignatures: List<SignatureData>,
    currentDrawingPoints: List<List<Offset>>,
    currentPath: List<Offset>,
    strokeColor: Color,
    strokeWidth: Float,
    onDrawStart: (Offset) -> Unit,
    onDrawMove: (Offset) -> Unit,
    onDrawEnd: () -> Unit,
    onClear: () -> Unit,
    onUndo: () -> Unit,
    onCanvasSizeChanged: (Float, Float) -> Unit,
    onSave: (String) -> Unit,
    onSelectExisting: (SignatureData) -> Unit,
    onDeleteExisting: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // These are remembered here and passed down as MutableState so SignatureDialogContent can
    // switch views and edit the name. Both reset when the dialog leaves composition: the view to
    // false and the name to "Signature".
    val isCreatingNew = remember { mutableStateOf(false) }
    val signatureName = remember { mutableStateOf("Signature") }
    // Tapping outside the window and any dismiss inside the content both reach the same onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large, color = MaterialTheme.colorScheme.surface) {
            SignatureDialogContent(
                savedSignatures = savedSignatures,
                isCreatingNew = isCreatingNew,
                paths = currentDrawingPoints,
                currentPath = currentPath,
                strokeColor = strokeColor,
                strokeWidth = strokeWidth,
                onDrawStart = onDrawStart,
                onDrawMove = onDrawMove,
                onDrawEnd = onDrawEnd,
                onClear = onClear,
                onUndo = onUndo,
                onCanvasSizeChanged = onCanvasSizeChanged,
                signatureNameState = signatureName,
                onSelectSignature = onSelectExisting,
                onDeleteSignature = onDeleteExisting,
                onDismiss = onDismiss,
                onSaveSignature = onSave
            )
        }
    }
}

/** The drawing pad: finished strokes and the one in progress, with undo and clear. */
@Composable
internal fun SignatureCanvas(
    paths: List<List<Offset>>,
    currentPath: List<Offset>,
    strokeColor: Color,
    strokeWidth: Float,
    onDrawStart: (Offset) -> Unit,
    onDrawMove: (Offset) -> Unit,
    onDrawEnd: () -> Unit,
    onClear: () -> Unit,
    onUndo: () -> Unit,
    onCanvasSizeChanged: (Float, Float) -> Unit
) {
    Column {
        // The pad reports its pixel size whenever that changes, and the saved cards later scale
        // from that size. The stroke in progress is drawn after the finished ones, so it sits on
        // top, and all strokes use the pixel positions the gestures report.
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(160.dp)
                .background(Color.White)
                .border(1.dp, MaterialTheme.colorScheme.outline)
                .onSizeChanged { onCanvasSizeChanged(it.width.toFloat(), it.height.toFloat()) }
                .pointerInput(Unit) {
                    // Keyed on Unit, the gesture detector keeps the callbacks captured at first
                    // composition, so they must stay the same while the pad is shown. A cancelled
                    // drag also ends the stroke, and only each pointer position is reported, never
                    // the drag delta.
                    detectDragGestures(
                        onDragStart = onDrawStart,
                        onDragEnd = onDrawEnd,
                        onDragCancel = onDrawEnd,
                        onDrag = { change, _ -> onDrawMove(change.position) }
                    )
                }
        ) {
            (paths + listOf(currentPath)).forEach { drawStroke(it, strokeColor, strokeWidth) }
        }
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Undo needs at least one finished stroke; a stroke still being drawn does not count.
            // Clear is always enabled.
            TextButton(onClick = onUndo, enabled = paths.isNotEmpty()) { Text("Undo") }
            TextButton(onClick = onClear) { Text("Clear") }
        }
    }
}

/** One card a saved signature: a tap chooses it for placement, the bin deletes it. */
internal fun LazyListScope.savedSignatureItems(
    savedSignatures: List<SignatureData>,
    onSelectSignature: (SignatureData) -> Unit,
    onDeleteSignature: (String) -> Unit
) {
    // Cards are keyed by id, so deleting one leaves the others' state in place.
    items(savedSignatures, key = { it.id }) { signature ->
        Card(modifier = Modifier.clickable { onSelectSignature(signature) }) {
            Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(8.dp)) {
                val color = Color(signature.colorArgb.toInt())
                // The 120 by 60 dp preview has a white background like the pad, so strokes look
                // the same as when drawn.
                Canvas(modifier = Modifier.size(120.dp, 60.dp).background(Color.White)) {
                    // Scaled from the pad the signature was drawn on to the card
                    val scale = minOf(size.width / signature.width, size.height / signature.height)
                    // One factor, the smaller of the two ratios, keeps the signature's proportions
                    // and anchors it at the top-left, and the stroke width shrinks by the same
                    // factor. For example, a pad of 800 by 320 px drawn into a 240 by 120 px card
                    // gives min(0.3, 0.375) = 0.3, so a width of 4 draws at 1.2.
                    signature.paths.forEach { path ->
                        drawStroke(path.map { it.toOffset() * scale }, color, signature.strokeWidth * scale)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(signature.name, style = MaterialTheme.typography.bodySmall)
                    // Only the id is passed; the card disappears once the caller removes that
                    // signature from savedSignatures.
                    IconButton(onClick = { onDeleteSignature(signature.id) }) {
                        Icon(Icons.Default.Delete, contentDescription = "Delete ${signature.name}")
                    }
                }
            }
        }
    }
}

/** A polyline through [points]; fewer than two points draw nothing. */
private fun DrawScope.drawStroke(points: List<Offset>, color: Color, width: Float) {
    // A stroke that starts but never moves has a single point and draws nothing.
    if (points.size < 2) return
    val path = Path()
    path.moveTo(points[0].x, points[0].y)
    // Consecutive points are joined by straight segments with no smoothing, and Stroke uses its
    // default butt caps and miter joins.
    for (i in 1 until points.size) path.lineTo(points[i].x, points[i].y)
    drawPath(path = path, color = color, style = Stroke(width = width))
}
