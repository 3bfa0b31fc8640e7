/*
 * Lays out the page-management screen: a top bar with a back button, a grid of page cards built by
 * PageGridContent, and a dialog that confirms deletion. The screen owns only the delete flow's
 * state, meaning which page is marked and whether the dialog shows. Rotation, deletion and
 * navigation go to the caller through callbacks, and each card draws its thumbnail with the shared
 * PageThumbnail.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.automirrored.filled.RotateLeft
import androidx.compose.material.icons.automirrored.filled.RotateRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorbezo.app.ui.components.PageThumbnail
import com.lorbezo.app.util.PDFRendererHelper

/**
 * A grid of the document's pages with rotate and delete on each; deleting asks first, and
 * tapping a page goes back to the viewer on it. Page indices are zero-based.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PageManagementScreen(
    pageCount: Int,
    currentPage: Int,
    rendererHelper: PDFRendererHelper,
    onRotatePage: (pageIndex: Int, angle: Float) -> Unit,
    onDeletePage: (Int) -> Unit,
    onGoToPage: (Int) -> Unit,
    onBack: () -> Unit
) {
    // This pair is handed to PageGridContent and to the delete and cancel actions below.
    // pageToDelete starts at -1, before any page is chosen.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val pageToDelete = remember { mutableStateOf(-1) }

    // GridCells.Adaptive fits as many columns of at least 120 dp as the width allows. For example,
    // on a 360 dp screen, 344 dp remain after the 8 dp content padding, and (344 + 8) / (120 + 8)
    // gives 2 columns.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Manage pages") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { innerPadding ->
        LazyVerticalGrid(
            columns = GridCells.Adaptive(120.dp),
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentPadding = PaddingValues(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = PageGridContent(
                pageCount, currentPage, rendererHelper, onRotatePage,
                pageToDelete, showDeleteDialog, onGoToPage, onBack
            )
        )
    }

    // The title reads pageToDelete when the dialog is composed, so zero-based page 4 is titled
    // "Delete page 5?".
    if (showDeleteDialog.value) {
        // Tapping outside and Cancel use the same action. Only DeletePageAction receives
        // onDeletePage, so neither of those paths can remove the page.
        AlertDialog(
            onDismissRequest = CancelDeleteAction(showDeleteDialog, pageToDelete),
            title = { Text("Delete page ${pageToDelete.value + 1}?") },
            text = { Text("The page is removed from the document.") },
            confirmButton = {
                TextButton(onClick = DeletePageAction(onDeletePage, pageToDelete, showDeleteDialog)) { Text("Delete") }
            },
            dismissButton = {
                TextButton(onClick = CancelDeleteAction(showDeleteDialog, pageToDelete)) { Text("Cancel") }
            }
        )
    }
}

/** One page of the grid: its thumbnail and number, with rotate left / right and delete. */
@Composable
internal fun PageManagementCard(
    pageIndex: Int,
    isCurrentPage: Boolean,
    rendererHelper: PDFRendererHelper,
    onRotateLeft: () -> Unit,
    onRotateRight: () -> Unit,
    onDelete: () -> Unit,
    onSelect: () -> Unit,
    canDelete: Boolean
) {
    // The whole card is clickable through onSelect, and only the current page gets the 3 dp
    // primary border.
    Card(
        onClick = onSelect,
        border = if (isCurrentPage) BorderStroke(3.dp, MaterialTheme.colorScheme.primary) else null
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(8.dp)) {
            PageThumbnail(rendererHelper, pageIndex)
            Text(
                if (isCurrentPage) "Page ${pageIndex + 1} (current)" else "Page ${pageIndex + 1}",
                style = MaterialTheme.typography.labelLarge
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // The card only reports which way to rotate; the angle sent to onRotatePage is
                // chosen where these lambdas are built.
                IconButton(onClick = onRotateLeft) { Icon(Icons.AutoMirrored.Filled.RotateLeft, contentDescription = "Rotate left") }
                IconButton(onClick = onRotateRight) { Icon(Icons.AutoMirrored.Filled.RotateRight, contentDescription = "Rotate right") }
                // With canDelete false the delete button is left out rather than disabled, so the
                // row shows two evenly spaced buttons.
                if (canDelete) {
                    IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Delete page") }
                }
            }
        }
    }
}
