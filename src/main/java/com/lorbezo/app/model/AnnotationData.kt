/*
 * Describes one annotation and converts lists of them to and from JSON with the Gson instance and
 * list reader shared in JsonList.kt. Each new annotation gets a random UUID string as its id
 * unless one is given.
 */
package com.lorbezo.app.model

import androidx.compose.ui.graphics.Color
import java.util.UUID

/**
 * One annotation on one page of one document. Coordinates are in the viewer's pixels; points are
 * used by FREEHAND and SIGNATURE strokes, x/y/width/height by highlights, notes and signatures.
 */
data class AnnotationData(
    val id: String = UUID.randomUUID().toString(),
    val pdfUri: String,
    val pageIndex: Int,
    val type: AnnotationType,
    // Stored by Gson as the packed Color.value, a long
    val color: Color,
    val strokeWidth: Float = 4f,
    val points: List<SerializableOffset> = emptyList(),
    val text: String = "",
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f
) {
    /** The packed Color.value; Color(colorArgb.toULong()) gives the colour back. */
    val colorArgb: Long get() = color.value.toLong()

    companion object {
        fun toJson(list: List<AnnotationData>): String = gson.toJson(list)

        // Blank, null or malformed text all come back as an empty list, so check unreadableJson
        // before saving that list over what is stored.
        fun fromJson(json: String): List<AnnotationData> = listFromJson(json)
    }
}
