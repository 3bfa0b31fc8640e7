/*
 * Shows one rendered page bitmap, fitted and centred in the available space, with pinch-zoom and
 * pan, and paints saved annotations and the stroke being drawn on top of it. Zoom and offset
 * belong to the caller: they arrive as parameters, are copied into local state on each
 * composition, and gesture changes are reported back through onZoomChange. Touch positions are
 * made page-relative by subtracting the fitted page's top-left corner, and drawing adds that
 * corner back. Input and drawing both call fitBitmap, so stored coordinates match what is painted
 * only while both use the same canvas size.
 */
package com.lorbezo.app.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.lorbezo.app.model.AnnotationData
import com.lorbezo.app.model.AnnotationType

/**
 * Stateless apart from the transient gesture values below. The caller owns zoom, offsets,
 * annotations and the in-progress points and must feed changes back in through the parameters.
 * currentTool == null means view mode, where pinch and pan are active. Any non-null tool turns
 * them off and routes touches to the press and drag callbacks.
 */
@Composable
fun PDFViewerComposable(
    bitmap: Bitmap?,
    isLoading: Boolean,
    zoom: Float,
    offsetX: Float,
    offsetY: Float,
    annotations: List<AnnotationData>,
    currentDrawingPoints: List<Offset>,
    isDrawing: Boolean,
    currentToolColor: Color,
    currentStrokeWidth: Float,
    currentTool: AnnotationType?,
    onZoomChange: (Float, Float, Float) -> Unit,
    onTap: (Offset) -> Unit,
    onDragStart: (Offset) -> Unit,
    onDrag: (Offset) -> Unit,
    onDragEnd: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Seeded once from the parameters. The remember has no keys, so later parameter changes reach
    // these values only through the assignments that follow.
    var localZoom by remember { mutableFloatStateOf(zoom) }
    var localOffsetX by remember { mutableFloatStateOf(offsetX) }
    var localOffsetY by remember { mutableFloatStateOf(offsetY) }
    
    // Sync with parent state
    localZoom = zoom
    // Assigned on every composition, so the parent's values always win. A gesture's local result
    // survives only until the parent recomposes this function with its own zoom and offsets.
    localOffsetX = offsetX
    localOffsetY = offsetY

    // Rotation is ignored. Zoom is multiplied and clamped to 0.5..5, so a zoom of 4 pinched by 1.5
    // becomes 5, not 6. Offsets accumulate without bounds. The tool check repeats the modifier's
    // condition, so a tool selected mid-gesture stops further updates.
    val transformableState = rememberTransformableState { zoomChange, offsetChange, _ ->
        if (currentTool == null) {
            localZoom = (localZoom * zoomChange).coerceIn(0.5f, 5f)
            localOffsetX += offsetChange.x
            localOffsetY += offsetChange.y
            onZoomChange(localZoom, localOffsetX, localOffsetY)
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center
    ) {
        // The spinner takes precedence, so a stale bitmap is hidden while loading.
        if (isLoading) {
            CircularProgressIndicator()
        } else if (bitmap != null) {
            // transformable is attached only in view mode. graphicsLayer then scales this whole
            // box, page and annotations together, around its default centre origin and translates
            // it by the offsets. The canvas below therefore works in unscaled coordinates.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .then(
                        if (currentTool == null) {
                            Modifier.transformable(transformableState)
                        } else Modifier
                    )
                    .graphicsLayer(
                        scaleX = localZoom,
                        scaleY = localZoom,
                        translationX = localOffsetX,
                        translationY = localOffsetY
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                // Both pointerInput blocks are keyed on currentTool and bitmap. A change to either
                // cancels and restarts them, so the handlers never use a stale tool or page size.
                Canvas(
                    modifier = Modifier
                        .fillMaxSize()
                        .pointerInput(currentTool, bitmap) {
                            // Positions are reported relative to the page's top-left corner, like
                            // the saved annotations. Taps are reported with or without a tool, so
                            // that a signature can be placed while no tool is selected. With a
                            // tool, onDragStart fires on every press. onDragEnd fires only when the
                            // press ends in a normal release; a cancelled gesture never reports an
                            // end.
                            fun pageOrigin() = fitBitmap(bitmap, size.width.toFloat(), size.height.toFloat()).topLeft
                            detectTapGestures(
                                onPress = { offset ->
                                    if (currentTool != null) {
                                        onDragStart(offset - pageOrigin())
                                        // Suspends until the finger lifts. The press handler
                                        // therefore brackets a whole gesture: onDragStart first,
                                        // then onDragEnd after any onDrag calls from the second
                                        // block.
                                        if (tryAwaitRelease()) {
                                            onDragEnd()
                                        }
                                    }
                                },
                                onTap = { offset -> onTap(offset - pageOrigin()) }
                            )
                        }
                        .pointerInput(currentTool, bitmap) {
                            fun pageOrigin() = fitBitmap(bitmap, size.width.toFloat(), size.height.toFloat()).topLeft
                            // Only FREEHAND and HIGHLIGHT get a move stream. Every other tool, and
                            // view mode, leaves this block at once. For those, only the press and
                            // tap callbacks above apply. The endless loop ends only when the block
                            // is cancelled by a key change or when it leaves composition.
                            if (currentTool == AnnotationType.FREEHAND || currentTool == AnnotationType.HIGHLIGHT) {
                                awaitPointerEventScope {
                                    while (true) {
                                        val event = awaitPointerEvent()
                                        // An event with an empty change list is skipped rather
                                        // than failing.
                                        val position = event.changes.firstOrNull()?.position
                                        if (position != null) {
                                            // Only the first pointer's position is reported.
                                            // Press, move and release events all reach onDrag.
                                            // Nothing is consumed: the tap detector above must
                                            // still see the press and its release.
                                            onDrag(position - pageOrigin())
                                        }
                                    }
                                }
                            }
                        }
                ) {
                    // Wraps the Android bitmap for drawing on every draw pass.
                    val imageBitmap = bitmap.asImageBitmap()
                    val canvasWidth = size.width
                    val canvasHeight = size.height

                    // Same fitting as the input handlers use. Example: a 1000x2000 page in a
                    // 1080x1920 canvas gives ratios 0.5 and 0.5625, so the else branch draws it
                    // 960x1920 at (60, 0).
                    val fitted = fitBitmap(bitmap, canvasWidth, canvasHeight)
                    val drawX = fitted.left
                    val drawY = fitted.top
                    val drawWidth = fitted.width
                    val drawHeight = fitted.height

                    // toInt truncates, so the image may sit up to one pixel left of or above the
                    // float origin that annotations are offset by.
                    drawImage(
                        image = imageBitmap,
                        dstOffset = IntOffset(drawX.toInt(), drawY.toInt()),
                        dstSize = IntSize(drawWidth.toInt(), drawHeight.toInt())
                    )

                    // Draw saved annotations
                    annotations.forEach { annotation ->
                        when (annotation.type) {
                            // x, y, width and height are page-relative canvas pixels. Only the
                            // top-left corner is shifted, and the rectangle is translucent.
                            AnnotationType.HIGHLIGHT -> {
                                drawRect(
                                    color = Color(annotation.colorArgb.toULong()),
                                    topLeft = Offset(annotation.x + drawX, annotation.y + drawY),
                                    size = Size(annotation.width, annotation.height),
                                    alpha = 0.4f
                                )
                            }
                            // Points are page-relative. An annotation with fewer than two points
                            // is not drawn at all.
                            AnnotationType.FREEHAND -> {
                                if (annotation.points.size >= 2) {
                                    val path = Path()
                                    path.moveTo(
                                        annotation.points.first().toOffset().x + drawX,
                                        annotation.points.first().toOffset().y + drawY
                                    )
                                    // Starts at 1 because the first point was consumed by moveTo.
                                    for (i in 1 until annotation.points.size) {
                                        path.lineTo(
                                            annotation.points[i].toOffset().x + drawX,
                                            annotation.points[i].toOffset().y + drawY
                                        )
                                    }
                                    drawPath(
                                        path = path,
                                        color = Color(annotation.colorArgb.toULong()),
                                        style = Stroke(width = annotation.strokeWidth)
                                    )
                                }
                            }
                            // Signature points are relative to the annotation's own x and y, so
                            // three origins are summed. Example: x=50, y=80, point (10,5) and
                            // drawX=60 place the first vertex at (120, 85).
                            AnnotationType.SIGNATURE -> {
                                if (annotation.points.size >= 2) {
                                    val path = Path()
                                    path.moveTo(
                                        annotation.x + annotation.points.first().toOffset().x + drawX,
                                        annotation.y + annotation.points.first().toOffset().y + drawY
                                    )
                                    for (i in 1 until annotation.points.size) {
                                        path.lineTo(
                                            annotation.x + annotation.points[i].toOffset().x + drawX,
                                            annotation.y + annotation.points[i].toOffset().y + drawY
                                        )
                                    }
                                    drawPath(
                                        path = path,
                                        color = Color(annotation.colorArgb.toULong()),
                                        style = Stroke(width = annotation.strokeWidth)
                                    )
                                }
                            }
                            // Draws a coloured disc, a white ring and a coloured centre dot at the
                            // note's position. Dp.value is the bare number, so the radii are 12, 8
                            // and 4 canvas pixels and are not scaled by screen density.
                            AnnotationType.TEXT_NOTE -> {
                                drawCircle(
                                    color = Color(annotation.colorArgb.toULong()),
                                    radius = 12f.dp.value,
                                    center = Offset(annotation.x + drawX, annotation.y + drawY)
                                )
                                drawCircle(
                                    color = Color.White,
                                    radius = 8f.dp.value,
                                    center = Offset(annotation.x + drawX, annotation.y + drawY)
                                )
                                drawCircle(
                                    color = Color(annotation.colorArgb.toULong()),
                                    radius = 4f.dp.value,
                                    center = Offset(annotation.x + drawX, annotation.y + drawY)
                                )
                            }
                            else -> {}
                        }
                    }

                    // Draw current active drawing stroke if any
                    if (isDrawing && currentDrawingPoints.size >= 2) {
                        // The in-progress points are page-relative too, so drawX/drawY are
                        // added as for the saved annotations.
                        if (currentTool == AnnotationType.FREEHAND) {
                            // Uses the current tool's colour and width, not any saved
                            // annotation's, because the stroke is not saved yet.
                            val path = Path()
                            path.moveTo(currentDrawingPoints[0].x + drawX, currentDrawingPoints[0].y + drawY)
                            for (i in 1 until currentDrawingPoints.size) {
                                path.lineTo(currentDrawingPoints[i].x + drawX, currentDrawingPoints[i].y + drawY)
                            }
                            drawPath(
                                path = path,
                                color = currentToolColor,
                                style = Stroke(width = currentStrokeWidth)
                            )
                        } else if (currentTool == AnnotationType.HIGHLIGHT) {
                            // Highlight draws a flat rectangle based on dragging bounding box
                            val minX = currentDrawingPoints.minOf { it.x }
                            // The rectangle spans the bounding box of every point so far, not just
                            // the first and last point.
                            val maxX = currentDrawingPoints.maxOf { it.x }
                            val minY = currentDrawingPoints.minOf { it.y }
                            val maxY = currentDrawingPoints.maxOf { it.y }
                            // Height is at least 30 so that a nearly horizontal drag still shows a
                            // band. Example: points (10,100) and (200,105) give a 190x30 rectangle
                            // at (10,100) on the page.
                            drawRect(
                                color = currentToolColor,
                                topLeft = Offset(minX + drawX, minY + drawY),
                                size = Size(maxX - minX, (maxY - minY).coerceAtLeast(30f)),
                                alpha = 0.4f
                            )
                        }
                    }
                }
            }
        } else {
            // Reached when not loading and no bitmap is given.
            Text("No page to display", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
        }
    }
}

/** Where [bitmap] is drawn in a canvas of the given size. */
private fun fitBitmap(bitmap: Bitmap, canvasWidth: Float, canvasHeight: Float): Rect {
    // Fit bitmap to canvas
    val bitmapRatio = bitmap.width.toFloat() / bitmap.height.toFloat()
    // A wider-than-canvas page has bitmapRatio above canvasRatio.
    val canvasRatio = canvasWidth / canvasHeight

    val drawWidth: Float
    val drawHeight: Float
    val drawX: Float
    val drawY: Float

    // A relatively wider page fills the width and is centred vertically. Otherwise it fills the
    // height and is centred horizontally. Example: 2000x1000 in 1000x1000 gives ratio 2 > 1, so it
    // is drawn 1000x500 at (0, 250). Equal ratios take the else branch, which fills the whole
    // canvas at (0, 0).
    if (bitmapRatio > canvasRatio) {
        drawWidth = canvasWidth
        drawHeight = canvasWidth / bitmapRatio
        drawX = 0f
        drawY = (canvasHeight - drawHeight) / 2f
    } else {
        drawHeight = canvasHeight
        drawWidth = canvasHeight * bitmapRatio
        drawX = (canvasWidth - drawWidth) / 2f
        drawY = 0f
    }
    // Rect takes left, top, right, bottom, so the right and bottom edges are the origin plus the
    // size.
    return Rect(drawX, drawY, drawX + drawWidth, drawY + drawHeight)
}
