/*
 * Immutable snapshot of the bookmark list and add-dialog visibility.
 */
package com.lorbezo.app.viewmodel

import com.lorbezo.app.model.Bookmark

data class BookmarkState(
    val bookmarks: List<Bookmark> = emptyList(),
    val showAddDialog: Boolean = false
)
