/*
 * Keeps the bookmark list and add-dialog flag in one StateFlow and persists the list as one
 * serialized string under a single Preferences DataStore key. Construction launches a one-time
 * load that puts the stored list ahead of anything already in memory. Each mutator replaces the
 * state with a copy, then asks for a save that writes the whole current list, but only after a
 * successful load. Queries read the current snapshot synchronously.
 */
package com.lorbezo.app.viewmodel

import android.app.Application
import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.lorbezo.app.model.Bookmark
import com.lorbezo.app.model.unreadableJson

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Top-level delegate, so the app gets one DataStore for this file name rather than one per
 * ViewModel.
 */
private val Context.bookmarkDataStore: DataStore<Preferences> by preferencesDataStore(name = "bookmarks")

class BookmarkViewModel(application: Application) : AndroidViewModel(application) {

    private val dataStore = application.applicationContext.bookmarkDataStore
    private val bookmarksKey = stringPreferencesKey("bookmarks_data")

    private val _state = MutableStateFlow(BookmarkState())
    val state: StateFlow<BookmarkState> = _state.asStateFlow()

    // Set once the stored list is read: a save before then, or after a failed read, would replace
    // it with an incomplete list
    private var isLoaded = false

    init {
        loadBookmarks()
    }

    private fun loadBookmarks() {
        viewModelScope.launch {
            try {
                // Takes a single snapshot and does not keep observing later changes.
                val prefs = dataStore.data.first()
                val json = prefs[bookmarksKey] ?: ""
                val bookmarks = Bookmark.fromJson(json)
                // On unreadable stored text the load stops with isLoaded still false, so no save
                // can overwrite that text.
                if (unreadableJson(json, bookmarks)) return@launch
                // copy keeps the current showAddDialog value and the bookmarks added while the
                // load ran.
                _state.value = _state.value.copy(bookmarks = bookmarks + _state.value.bookmarks)
                // Only reached after a successful read, which unlocks saving.
                isLoaded = true
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    private fun saveBookmarks() {
        // Example: stored [A, B], user adds C before the load ends; C's save is skipped, the load
        // yields [A, B, C], and the next change writes all three.
        if (!isLoaded) return
        viewModelScope.launch {
            try {
                // The list is read when the edit block runs, so it can include changes made after
                // this save was requested.
                dataStore.edit { prefs ->
                    prefs[bookmarksKey] = Bookmark.toJson(_state.value.bookmarks)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    fun addBookmark(pdfUri: String, pageIndex: Int, name: String) {
        val newBookmark = Bookmark(
            pdfUri = pdfUri,
            pageIndex = pageIndex,
            name = name
        )
        // Appends and closes the dialog in one state update.
        _state.value = _state.value.copy(
            bookmarks = _state.value.bookmarks + newBookmark,
            showAddDialog = false
        )
        saveBookmarks()
    }

    fun removeBookmark(bookmarkId: String) {
        // Drops every entry with this id; an unknown id leaves the list unchanged but still saves.
        _state.value = _state.value.copy(
            bookmarks = _state.value.bookmarks.filter { it.id != bookmarkId }
        )
        saveBookmarks()
    }

    fun getBookmarksForPdf(pdfUri: String): List<Bookmark> {
        return _state.value.bookmarks.filter { it.pdfUri == pdfUri }
    }

    fun isPageBookmarked(pdfUri: String, pageIndex: Int): Boolean {
        return _state.value.bookmarks.any { it.pdfUri == pdfUri && it.pageIndex == pageIndex }
    }

    fun toggleBookmark(pdfUri: String, pageIndex: Int, name: String) {
        // Only the first match is removed, then the page counts as unbookmarked if it had one
        // entry.
        val existing = _state.value.bookmarks.find {
            it.pdfUri == pdfUri && it.pageIndex == pageIndex
        }
        if (existing != null) {
            removeBookmark(existing.id)
        } else {
            addBookmark(pdfUri, pageIndex, name)
        }
    }

    // Dialog flag only, so nothing is saved.
    fun showAddBookmarkDialog() {
        _state.value = _state.value.copy(showAddDialog = true)
    }

    fun dismissAddBookmarkDialog() {
        _state.value = _state.value.copy(showAddDialog = false)
    }
}
