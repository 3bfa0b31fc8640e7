/*
 * Describes one bookmark and converts lists of bookmarks to and from JSON with the shared Gson
 * helpers.
 */
package com.lorbezo.app.model

import java.util.UUID

/** A named bookmark on a zero-based page of one document. */
data class Bookmark(
    val id: String = UUID.randomUUID().toString(),
    val pdfUri: String,
    val pageIndex: Int,
    val name: String
) {
    companion object {
        fun toJson(list: List<Bookmark>): String = gson.toJson(list)

        /**
         * Blank, null or malformed text yields an empty list instead of an exception.
         */
        fun fromJson(json: String): List<Bookmark> = listFromJson(json)
    }
}
