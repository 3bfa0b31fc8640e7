/*
 * Shares one Gson instance and two helpers for the models' JSON lists: a lenient reader, and a
 * check that tells unreadable stored text from a list that is truly empty. For example, the text
 * "null" reads as an empty list, which writes back as "[]", so unreadableJson reports true; "[]"
 * itself reports false.
 */
package com.lorbezo.app.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

internal val gson = Gson()

/**
 * Reads a JSON array written by Gson. A blank string, malformed JSON and a literal null all yield
 * an empty list instead of throwing. The reified type keeps the element type, so Gson builds
 * objects of T rather than maps.
 */
internal inline fun <reified T> listFromJson(json: String): List<T> {
    if (json.isBlank()) return emptyList()
    return try {
        // The anonymous TypeToken subclass records List<T> with the inlined element type, and Gson
        // reads that type to choose the class it builds.
        gson.fromJson<List<T>>(json, object : TypeToken<List<T>>() {}.type) ?: emptyList()
    } catch (e: Exception) {
        // Any exception ends here, not only a syntax error, so an element of the wrong shape also
        // reads as empty.
        emptyList()
    }
}

/**
 * Whether [json] holds text that fromJson could not read and gave as the empty [list]: saving that
 * list would overwrite what is stored.
 */
internal fun unreadableJson(json: String, list: List<*>): Boolean =
    list.isEmpty() && json.isNotBlank() && json != gson.toJson(list)
