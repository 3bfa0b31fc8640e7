/*
 * Shows one document's bookmarks as a header row, a lazy list and an add dialog, all driven by the
 * caller. Clicks, removal and each step of the dialog go out through callbacks. The dialog appears
 * only while the caller sets showAddDialog and stays until the caller clears it. The only state
 * kept here is the name being typed.
 */
package com.lorbezo.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorbezo.app.model.Bookmark

/**
 * The bookmark sheet's content: the given bookmarks (the open document's), an action that asks
 * for a name and bookmarks the current page, and a remove button on each.
 */
@Composable
fun BookmarkList(
    bookmarks: List<Bookmark>,
    currentPage: Int,
    pdfUri: String,
    showAddDialog: Boolean,
    onBookmarkClick: (Bookmark) -> Unit,
    onBookmarkNameChange: (String) -> Unit,
    onBookmarkAdd: () -> Unit,
    onAddDialogConfirm: () -> Unit,
    onAddDialogDismiss: () -> Unit,
    onBookmarkRemove: (Bookmark) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Bookmarks", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.weight(1f))
            // Page numbers are shown one-based: with currentPage 0 the button reads "Add page 1".
            TextButton(onClick = onBookmarkAdd) { Text("Add page ${currentPage + 1}") }
            IconButton(onClick = onDismiss) { Icon(Icons.Default.Close, contentDescription = "Close bookmarks") }
        }
        // The message is drawn above the LazyColumn, which then has no items; both sit in the same
        // Column.
        if (bookmarks.isEmpty()) {
            Text(
                "No bookmarks in this document",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(vertical = 16.dp)
            )
        }
        LazyColumn {
            // Rows are keyed by id, so removing a bookmark keeps each remaining row's state with
            // its own bookmark, even when two bookmarks share a name or a page.
            items(bookmarks, key = { it.id }) { bookmark ->
                ListItem(
                    headlineContent = { Text(bookmark.name) },
                    supportingContent = { Text("Page ${bookmark.pageIndex + 1}") },
                    trailingContent = {
                        IconButton(onClick = { onBookmarkRemove(bookmark) }) {
                            // The description names the bookmark, so screen readers can tell the
                            // remove buttons apart.
                            Icon(Icons.Default.Delete, contentDescription = "Remove ${bookmark.name}")
                        }
                    },
                    modifier = Modifier.clickable { onBookmarkClick(bookmark) }
                )
            }
        }
    }

    // onBookmarkNameChange receives every edit, and onAddDialogConfirm takes no argument, so the
    // caller saves whatever name it last received.
    if (showAddDialog) {
        // Starts from the default name each time the dialog opens
        var name by remember { mutableStateOf("Page ${currentPage + 1}") }
        // Tapping outside the dialog and pressing Cancel both call onAddDialogDismiss, so the
        // caller handles them the same way.
        AlertDialog(
            onDismissRequest = onAddDialogDismiss,
            title = { Text("Add Bookmark") },
            text = {
                OutlinedTextField(
                    value = name,
                    onValueChange = {
                        name = it
                        onBookmarkNameChange(it)
                    },
                    label = { Text("Bookmark name") },
                    singleLine = true
                )
            },
            confirmButton = { TextButton(onClick = onAddDialogConfirm) { Text("Save") } },
            dismissButton = { TextButton(onClick = onAddDialogDismiss) { Text("Cancel") } }
        )
    }
}
