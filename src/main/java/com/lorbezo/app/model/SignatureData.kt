/*
 * Describes a saved signature as stroke paths with drawing settings, and turns lists of them into
 * JSON and back.
 */
package com.lorbezo.app.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.UUID

data class SignatureData(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "Signature",
    val paths: List<List<SerializableOffset>> = emptyList(),
    val strokeWidth: Float = 3f,
    val colorArgb: Long = 0xFF000000,
    val width: Float = 0f,
    val height: Float = 0f,
    val timestamp: Long = System.currentTimeMillis()
) {
    companion object {
        private val gson = Gson()

        fun toJson(signatures: List<SignatureData>): String =
            gson.toJson(signatures)

        fun fromJson(json: String): List<SignatureData> {
            if (json.isBlank()) return emptyList()
            // The TypeToken keeps the generic element type, so Gson builds SignatureData items
            // rather than untyped maps.
            val type = object : TypeToken<List<SignatureData>>() {}.type
            // Malformed JSON gives an empty list instead of throwing, and a JSON null does too.
            return try {
                gson.fromJson<List<SignatureData>>(json, type) ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
    }
}
