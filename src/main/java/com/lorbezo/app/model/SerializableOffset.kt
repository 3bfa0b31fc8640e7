/*
 * Stores a Compose point as two plain floats that Gson can write, with conversions in both
 * directions.
 */
package com.lorbezo.app.model

import androidx.compose.ui.geometry.Offset

/**
 * A point that Gson can store: Compose's Offset is a packed value class with no fields of its own.
 */
data class SerializableOffset(val x: Float, val y: Float) {
    fun toOffset(): Offset = Offset(x, y)

    companion object {
        fun fromOffset(offset: Offset): SerializableOffset = SerializableOffset(offset.x, offset.y)
    }
}
