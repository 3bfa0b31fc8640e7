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

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private val Context.bookmarkDataStore: DataStore<Preferences> by preferencesDataStore(name = "bookmarks")

class BookmarkViewModel(application: Application) : AndroidViewModel(application) {

    private val dataStore = application.applicationContext.bookmarkDataStore
    private val bookmarksKey = stringPreferencesKey("bookmarks_data")

    private val _state = MutableStateFlow(BookmarkState())
    val state: StateFlow<BookmarkState> = _state.asStateFlow()

    init {
        loadBookmarks()
    }

    private fun loadBookmarks() {
        viewModelScope.launch {
            try {
                // first() reads a single snapshot and stops collecting, so later external edits to
                // the store are not picked up.
                val prefs = dataStore.data.first()
                val json = prefs[bookmarksKey] ?: ""
                val bookmarks = Bookmark.fromJson(json)
                // copy keeps the current showAddDialog value.
                _state.value = _state.value.copy(bookmarks = bookmarks)
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    private fun saveBookmarks() {
        viewModelScope.launch {
            try {
                // Writes the whole list as it stands when the edit runs, not when save was
                // requested.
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
        // Adding also closes the add dialog.
        _state.value = _state.value.copy(
            bookmarks = _state.value.bookmarks + newBookmark,
            showAddDialog = false
        )
        saveBookmarks()
    }

    // Drops every bookmark with this id. An unknown id leaves the list unchanged but still
    // triggers a save.
    fun removeBookmark(bookmarkId: String) {
        _state.value = _state.value.copy(
            bookmarks = _state.value.bookmarks.filter { it.id != bookmarkId }
        )
        saveBookmarks()
    }

    // Reads the current snapshot. Callers do not get later changes.
    fun getBookmarksForPdf(pdfUri: String): List<Bookmark> {
        return _state.value.bookmarks.filter { it.pdfUri == pdfUri }
    }

    fun isPageBookmarked(pdfUri: String, pageIndex: Int): Boolean {
        return _state.value.bookmarks.any { it.pdfUri == pdfUri && it.pageIndex == pageIndex }
    }

    // Matches on uri and page only. If duplicates exist, only the first match is removed.
    fun toggleBookmark(pdfUri: String, pageIndex: Int, name: String) {
        val existing = _state.value.bookmarks.find {
            it.pdfUri == pdfUri && it.pageIndex == pageIndex
        }
        if (existing != null) {
            removeBookmark(existing.id)
        } else {
            addBookmark(pdfUri, pageIndex, name)
        }
    }

    fun showAddBookmarkDialog() {
        _state.value = _state.value.copy(showAddDialog = true)
    }

    fun dismissAddBookmarkDialog() {
        _state.value = _state.value.copy(showAddDialog = false)
    }
}
