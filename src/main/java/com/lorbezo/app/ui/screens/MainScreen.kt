package com.lorbezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.lorbezo.app.ui.components.AnnotationToolbar
import com.lorbezo.app.ui.components.BookmarkList
import com.lorbezo.app.ui.components.PDFViewerComposable
import com.lorbezo.app.ui.components.SignatureDialog
import com.lorbezo.app.ui.components.ThumbnailPanel
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.BookmarkViewModel
import com.lorbezo.app.viewmodel.PDFViewModel
import com.lorbezo.app.viewmodel.SignatureViewModel

import kotlinx.coroutines.launch

/**
 * Main screen of the app.
 * Shows the welcome screen until a PDF is loaded; afterwards renders a top app bar,
 * the PDF viewer, a bottom bar or the annotation toolbar, and overlays for search,
 * thumbnails, bookmarks, OCR results, notes, go-to-page and signature placement.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    pdfViewModel: PDFViewModel,
    annotationViewModel: AnnotationViewModel,
    bookmarkViewModel: BookmarkViewModel,
    signatureViewModel: SignatureViewModel,
    isDarkTheme: Boolean,
    onToggleDarkTheme: () -> Unit,
    onOpenPdf: () -> Unit,
    onNavigateToPageManagement: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Each collectAsState turns a view model state into Compose state, so a change in any of them
    // recomposes this whole screen.
    val pdfState by pdfViewModel.state.collectAsState()
    val annotationState by annotationViewModel.state.collectAsState()
    val bookmarkState by bookmarkViewModel.state.collectAsState()
    val signatureState by signatureViewModel.state.collectAsState()

    // Both are remembered so the same snackbar host and coroutine scope survive recomposition. The
    // scope is cancelled when MainScreen leaves composition.
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // ---- Overlay visibility state ----
    var showSearch by remember { mutableStateOf(false) }
    var showThumbnails by remember { mutableStateOf(false) }
    var showBookmarks by remember { mutableStateOf(false) }
    var showAnnotationToolbar by remember { mutableStateOf(false) }
    var showGoToPageDialog by remember { mutableStateOf(false) }
    var showOcrResult by remember { mutableStateOf(false) }
    var showOverflowMenu by remember { mutableStateOf(false) }
    var showNoteInputDialog by remember { mutableStateOf(false) }
    // The note draft lives in this composable, not in the view model, and is reset when the dialog
    // opens. None of these flags use rememberSaveable, so they reset on configuration change.
    var noteText by remember { mutableStateOf("") }

    val currentPdfUri = pdfState.pdfUri?.toString() ?: ""
    val currentPage = pdfState.currentPage
    // Both lookups run on every recomposition. They reflect the view models as of the latest
    // recomposition, which any of the four collected states can trigger.
    val isBookmarked =
        bookmarkViewModel.isPageBookmarked(currentPdfUri, currentPage)
    val pageAnnotations = annotationViewModel.getAnnotationsForPage(currentPdfUri, currentPage)

    // ---- Show error snackbar ----
    LaunchedEffect(pdfState.error) {
        pdfState.error?.let { error ->
            snackbarHostState.showSnackbar(error)
            // Clear the error only after showSnackbar returns. Clearing it first would change this
            // effect's key, and Compose would cancel this coroutine while the snackbar is still
            // showing. Once the error is cleared to null the effect runs again and does nothing,
            // so the same message can still be shown when it arrives again.
            pdfViewModel.clearError()
        }
    }

    // ---- Show OCR result dialog ----
    LaunchedEffect(pdfState.ocrText) {
        if (pdfState.ocrText != null && !pdfState.isOcrProcessing) {
            // The effect is keyed only on ocrText, so isOcrProcessing is checked only when the
            // text changes. If processing is still flagged at that moment, the dialog does not
            // open until ocrText changes again.
            showOcrResult = true
        }
    }

    // ---- Show note input dialog ----
    LaunchedEffect(annotationState.showNoteDialog) {
        if (annotationState.showNoteDialog) {
            noteText = ""
            // The note text is cleared each time the view model raises its flag, so a new note
            // never starts with the previous draft. The effect fires only when showNoteDialog
            // changes, not while it stays true.
            showNoteInputDialog = true
        }
    }

    // ---- Signature dialog ----
    if (signatureState.showSignatureDialog) {
        // The dialog is shown purely from the view model flag, so dismissing it must go through
        // dismissSignatureDialog rather than local state.
        SignatureDialog(
            savedSignatures = signatureState.savedSignatures,
            currentDrawingPoints = signatureState.currentPaths,
            currentPath = signatureState.currentPath,
            strokeColor = signatureState.strokeColor,
            strokeWidth = signatureState.strokeWidth,
            onDrawStart = { signatureViewModel.onDrawStart(it) },
            onDrawMove = { signatureViewModel.onDrawMove(it) },
            onDrawEnd = { signatureViewModel.onDrawEnd() },
            onClear = { signatureViewModel.clearCanvas() },
            onUndo = { signatureViewModel.undoLastStroke() },
            onCanvasSizeChanged = { w, h -> signatureViewModel.setCanvasSize(w, h) },
            onSave = { name ->
                signatureViewModel.saveCurrentSignature(name)
                // Select the newly saved signature for placement
                val newSig = signatureViewModel.state.value.savedSignatures.lastOrNull()
                if (newSig != null) {
                    // This reads state.value instead of the collected signatureState. The
                    // collector behind collectAsState runs on the main thread, so it cannot update
                    // until this handler returns, and signatureState would not yet hold the new
                    // entry. The last entry is taken as the new one. On an empty list nothing is
                    // selected.
                    signatureViewModel.selectSignatureForPlacement(newSig)
                }
            },
            onSelectExisting = { sig ->
                signatureViewModel.selectSignatureForPlacement(sig)
            },
            onDeleteExisting = { sig -> signatureViewModel.deleteSignature(sig) },
            onDismiss = { signatureViewModel.dismissSignatureDialog() }
        )
    }

    // ---- Bookmark sheet ----
    if (showBookmarks) {
        // The sheet state is created inside the if, so every open gets a fresh, fully expanded
        // sheet with no half-height stop.
        val bookmarkSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showBookmarks = false },
            sheetState = bookmarkSheetState
        ) {
            com.lorbezo.app.ui.components.BookmarkList(
                bookmarks = bookmarkViewModel.getBookmarksForPdf(currentPdfUri),
                currentPage = currentPage,
                pdfUri = currentPdfUri,
                showAddDialog = bookmarkState.showAddDialog,
                onBookmarkClick = { bookmark ->
                    pdfViewModel.goToPage(bookmark.page)
                    showBookmarks = false
                },
                onBookmarkNameChange = { bookmarkViewModel.updateDialogBookmarkName(it) },
                onBookmarkAdd = {
                    bookmarkViewModel.showAddBookmarkDialog(
                        currentPdfUri,
                        currentPage,
                        "Page ${currentPage + 1}"
                    )
                },
                onAddDialogConfirm = { bookmarkViewModel.confirmAddBookmark() },
                onAddDialogDismiss = { bookmarkViewModel.dismissAddBookmarkDialog() },
                onDismiss = { showBookmarks = false },
                modifier = Modifier.height(500.dp)
            )
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            if (pdfState.isLoaded) {
                // currentPage is 0-based, so page index 0 of a 12-page document shows "Page 1 of
                // 12".
                TopAppBar(
                    title = {
                        Text(text = "Page ${currentPage + 1} of ${pdfState.pageCount}")
                    },
                    navigationIcon = {
                        IconButton(onClick = onOpenPdf) {
                            Icon(Icons.Default.Add, contentDescription = "Open PDF")
                        }
                    },
                    actions = {
                        IconButton(onClick = { showSearch = !showSearch }) {
                            Icon(Icons.Default.Search, contentDescription = "Search")
                        }
                        IconButton(onClick = {
                            bookmarkViewModel.toggleBookmark(currentPdfUri, currentPage)
                        }) {
                            Icon(
                                if (isBookmarked) Icons.Filled.Star else Icons.Outlined.Star,
                                contentDescription = if (isBookmarked) "Remove bookmark" else "Add bookmark"
                            )
                        }
                        Box {
                            IconButton(onClick = { showOverflowMenu = true }) {
                                Icon(Icons.Default.MoreVert, contentDescription = "More options")
                            }
                            DropdownMenu(
                                expanded = showOverflowMenu,
                                onDismissRequest = { showOverflowMenu = false }
                            ) {
                                // Every menu item sets showOverflowMenu to false itself, because
                                // clicking an item does not call onDismissRequest and the menu
                                // would otherwise stay open. This also covers the item that
                                // navigates away.
                                DropdownMenuItem(
                                    text = { Text("Bookmarks") },
                                    onClick = {
                                        showOverflowMenu = false
                                        showBookmarks = true
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("Go to page") },
                                    onClick = {
                                        showOverflowMenu = false
                                        showGoToPageDialog = true
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("Manage pages") },
                                    onClick = {
                                        showOverflowMenu = false
                                        onNavigateToPageManagement()
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("Run OCR") },
                                    onClick = {
                                        showOverflowMenu = false
                                        pdfViewModel.performOcr()
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text(if (isDarkTheme) "Light theme" else "Dark theme") },
                                    onClick = {
                                        showOverflowMenu = false
                                        onToggleDarkTheme()
                                    }
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surface
                    )
                )
            }
        },
        bottomBar = {
            if (pdfState.isLoaded) {
                // The annotation toolbar replaces the bottom bar. Choosing a null tool hides the
                // toolbar again and brings back page navigation.
                if (showAnnotationToolbar) {
                    AnnotationToolbar(
                        currentTool = annotationState.currentTool,
                        currentColor = annotationState.currentColor,
                        currentStrokeWidth = annotationState.currentStrokeWidth,
                        onToolSelected = { tool ->
                            annotationViewModel.selectTool(tool)
                            showAnnotationToolbar = tool != null
                        },
                        onColorSelected = { color -> annotationViewModel.setColor(color) },
                        onStrokeWidthChanged = { width -> annotationViewModel.setStrokeWidth(width) },
                        onUndo = { annotationViewModel.undo() }
                    )
                } else {
                    BottomAppBar(
                        containerColor = MaterialTheme.colorScheme.surface
                    ) {
                        IconButton(onClick = { showThumbnails = !showThumbnails }) {
                            Icon(Icons.Default.List, contentDescription = "Thumbnails")
                        }
                        // Pages are 0-based, so previous is disabled on page 0.
                        IconButton(
                            onClick = { pdfViewModel.previousPage() },
                            enabled = currentPage > 0
                        ) {
                            Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous page")
                        }
                        TextButton(onClick = { showGoToPageDialog = true }) {
                            Text("${currentPage + 1} / ${pdfState.pageCount}")
                        }
                        // Next is disabled on the last index, pageCount - 1. With pageCount 0 the
                        // check 0 < -1 is false, so next stays disabled.
                        IconButton(
                            onClick = { pdfViewModel.nextPage() },
                            enabled = currentPage < pdfState.pageCount - 1
                        ) {
                            Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next page")
                        }
                        Spacer(modifier = Modifier.weight(1f))
                        IconButton(onClick = { showAnnotationToolbar = true }) {
                            Icon(Icons.Default.Edit, contentDescription = "Annotate")
                        }
                        IconButton(onClick = { signatureViewModel.showSignatureDialog() }) {
                            Icon(Icons.Default.Create, contentDescription = "Sign")
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The viewer, bars and overlays appear only once a PDF is loaded. Otherwise only the
            // welcome screen is shown.
            if (pdfState.isLoaded) {
                // ===== PDF VIEWER =====
                Row(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Thumbnail sidebar
                    AnimatedVisibility(
                        visible = showThumbnails
                    ) {
                        // Tapping a thumbnail changes the page but leaves the panel open. Only the
                        // list button hides it.
                        ThumbnailPanel(
                            totalPages = pdfState.pageCount,
                            currentPage = currentPage,
                            renderer = pdfViewModel.thumbnailRenderer,
                            onThumbnailClick = { page ->
                                pdfViewModel.goToPage(page)
                            },
                            modifier = Modifier
                                .width(100.dp)
                                .fillMaxHeight()
                        )
                    }

                    // Main PDF area
                    Box(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        PDFViewerComposable(
                            pageBitmap = pdfState.currentPageBitmap,
                            isPageLoading = pdfState.isLoading,
                            zoom = pdfState.zoom,
                            offsetX = pdfState.offsetX,
                            offsetY = pdfState.offsetY,
                            annotations = pageAnnotations,
                            currentDrawingPoints = annotationState.currentDrawingPoints,
                            isDrawing = annotationState.isDrawing,
                            currentColor = annotationState.currentColor,
                            currentStrokeWidth = annotationState.currentStrokeWidth,
                            currentTool = annotationState.currentTool,
                            onTransform = { zoom, offsetX, offsetY ->
                                pdfViewModel.updateTransform(zoom, offsetX, offsetY)
                            },
                            onPageTap = { offset ->
                                val px = offset.x
                                val py = offset.y
                                if (signatureState.isPlacingSignature) {
                                    // Place selected signature at tap location
                                    val selectedSig = signatureState.selectedSignature
                                    // A tap in placement mode with no selected signature adds
                                    // nothing and shows a snackbar instead.
                                    if (selectedSig != null) {
                                        // The box is centred on the tap point: x and y move back
                                        // by half the width (0.1) and half the height (0.025). For
                                        // example, a tap at (0.5, 0.3) gives a box starting at
                                        // (0.4, 0.275), 0.2 wide and 0.05 high, in the same units
                                        // as the tap offset.
                                        annotationViewModel.addSignatureAnnotation(
                                            pdfUri = currentPdfUri,
                                            page = currentPage,
                                            x = px - 0.1f,
                                            y = py - 0.025f,
                                            width = 0.2f,
                                            height = 0.05f,
                                            signaturePaths = selectedSig.paths
                                        )
                                        // Leave placement mode straight after adding, so the next
                                        // tap draws or stamps normally instead of placing the same
                                        // signature again. The dialog is then dismissed as well.
                                        signatureViewModel.cancelSignaturePlacement()
                                        signatureViewModel.dismissSignatureDialog()
                                    } else {
                                        // showSnackbar suspends and the tap callback is not a
                                        // coroutine, so it runs in the composition-scoped scope.
                                        // If the screen leaves composition, that scope is
                                        // cancelled and so is the snackbar.
                                        scope.launch {
                                            snackbarHostState.showSnackbar("No signature selected")
                                        }
                                    }
                                } else if (annotationState.isPlacingStamp) {
                                    // Place stamp at tap location
                                    val stampText = annotationState.selectedStampText
                                    // This runs only when no signature is being placed, because
                                    // signature placement is checked first. Each tap in stamp mode
                                    // adds exactly one stamp with the selected text and colour.
                                    annotationViewModel.addStampAnnotation(
                                        pdfUri = currentPdfUri,
                                        page = currentPage,
                                        x = px,
                                        y = py,
                                        stampText = stampText,
                                        color = annotationState.stampColor
                                    )
                                    // Stamp mode ends after one placement, so placing a second
                                    // stamp needs a new selection.
                                    annotationViewModel.cancelStampPlacement()
                                } else {
                                    // A plain tap outside any placement mode ends the current
                                    // stroke on the current page, just like onDrawingEnd.
                                    annotationViewModel.onDrawingEnd(currentPdfUri, currentPage)
                                }
                            },
                            onDrawingStart = { point ->
                                annotationViewModel.onDrawingStart(point, annotationState.currentTool)
                            },
                            onDrawingChange = { point ->
                                annotationViewModel.onDrawingChange(point)
                            },
                            onDrawingEnd = {
                                annotationViewModel.onDrawingEnd(currentPdfUri, currentPage)
                            }
                        )

                        // Signature placement hint
                        if (signatureState.isPlacingSignature) {
                            // The hint shows for as long as placement mode is on and is removed
                            // when placement is cancelled after a tap.
                            Text(
                                text = "Tap where you want to place the signature",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .padding(top = 8.dp)
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                            )
                        }

                        // Search overlay
                        AnimatedVisibility(
                            visible = showSearch,
                            enter = slideInVertically(),
                            exit = slideOutVertically()
                        ) {
                            val focusRequester = FocusRequester()
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(8.dp),
                                colors = CardDefaults.cardColors(
                                    containerColor = MaterialTheme.colorScheme.surface
                                )
                            ) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    OutlinedTextField(
                                        value = pdfState.searchQuery,
                                        onValueChange = { pdfViewModel.updateSearchQuery(it) },
                                        modifier = Modifier
                                            .weight(1f)
                                            .focusRequester(focusRequester),
                                        placeholder = { Text("Search in document...") },
                                        singleLine = true,
                                        leadingIcon = {
                                            Icon(
                                                Icons.Default.Search,
                                                contentDescription = null
                                            )
                                        },
                                        trailingIcon = {
                                            Row {
                                                // Previous and next reuse the current query.
                                                // backward = true steps towards the previous match.
                                                // Both buttons are enabled only when a result with
                                                // at least one match exists.
                                                IconButton(
                                                    onClick = {
                                                        pdfViewModel.search(
                                                            pdfState.pdfUri!!,
                                                            pdfState.searchQuery,
                                                            backward = true
                                                        )
                                                    },
                                                    enabled = pdfState.searchResult != null && pdfState.searchResult!!.totalMatches > 0
                                                ) {
                                                    Icon(Icons.Default.KeyboardArrowUp, "Previous")
                                                }
                                                IconButton(
                                                    onClick = {
                                                        pdfViewModel.search(
                                                            pdfState.pdfUri!!,
                                                            pdfState.searchQuery,
                                                            backward = false
                                                        )
                                                    },
                                                    enabled = pdfState.searchResult != null && pdfState.searchResult!!.totalMatches > 0
                                                ) {
                                                    Icon(Icons.Default.KeyboardArrowDown, "Next")
                                                }
                                                // Closing clears the query as well as hiding the
                                                // overlay, so reopening starts with an empty field.
                                                IconButton(onClick = {
                                                    pdfViewModel.updateSearchQuery("")
                                                    showSearch = false
                                                }) {
                                                    Icon(Icons.Default.Close, "Close search")
                                                }
                                            }
                                        }
                                    )
                                }
                                // Search results info
                                if (pdfState.searchResult != null) {
                                    val result = pdfState.searchResult!!
                                    // currentMatchIndex is 0-based. For example, index 2 with 7
                                    // matches shows "3 of 7". A result with zero matches shows a
                                    // message instead of "1 of 0".
                                    Text(
                                        text = if (result.totalMatches > 0)
                                            "${result.currentMatchIndex + 1} of ${result.totalMatches}"
                                        else "No matches found",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        modifier = Modifier.padding(horizontal = 16.dp)
                                    )
                                }

                                // The keyed Unit effect runs once each time the search card enters
                                // composition. Because AnimatedVisibility removes its content once
                                // hidden, every reopen focuses the field again.
                                LaunchedEffect(Unit) {
                                    focusRequester.requestFocus()
                                }
                            }
                        }

                        // OCR processing overlay
                        if (pdfState.isOcrProcessing) {
                            // This full-size box is drawn after the viewer in the same Box, so the
                            // spinner sits on top of the page while OCR runs.
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    CircularProgressIndicator()
                                    Spacer(modifier = Modifier.height(8.dp))
                                    Text(
                                        text = "Processing OCR...",
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                        }
                    }
                }
            } else {
                // No PDF loaded: show welcome screen
                WelcomeScreen(
                    onOpenPdf = onOpenPdf
                )
            }
        }
    }

    // ---- Go to page dialog ----
    if (showGoToPageDialog) {
        // This is remembered inside the if, so the entry and error state are dropped when the
        // dialog closes, and each open starts with an empty field.
        var pageInput by remember { mutableStateOf("") }
        var inputError by remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = { showGoToPageDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val page = pageInput.toIntOrNull()
                    if (page != null && page in 1..pdfState.pageCount) {
                        // The entry is 1-based and goToPage is 0-based. For example, "5" in a
                        // 12-page document passes the 1..12 check and calls goToPage(4).
                        // Non-numeric text and "0" fail the check. With pageCount 0 the range is
                        // empty, so every entry is rejected.
                        pdfViewModel.goToPage(page - 1)
                        inputError = false
                        showGoToPageDialog = false
                    } else {
                        // The dialog stays open and shows the error until the user edits the field
                        // or cancels.
                        inputError = true
                    }
                }) {
                    Text("Go")
                }
            },
            dismissButton = {
                TextButton(onClick = { showGoToPageDialog = false }) {
                    Text("Cancel")
                }
            },
            title = { Text("Go to Page") },
            text = {
                Column {
                    Text(
                        text = "Enter page number (1 - ${pdfState.pageCount})",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // Editing the field clears the error flag at once, so the error shows only for
                    // the value that was actually submitted.
                    OutlinedTextField(
                        value = pageInput,
                        onValueChange = {
                            pageInput = it
                            inputError = false
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Page number") },
                        isError = inputError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // The message appears only after a rejected Go press and disappears on the
                    // next edit.
                    if (inputError) {
                        Text(
                            text = "Invalid page number",
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                }
            }
        )
    }

    // ---- Note input dialog ----
    if (showNoteInputDialog) {
        // Both the outside-tap dismiss and Cancel call dismissNoteDialog, which resets the view
        // model's flag that opens this dialog. Save closes only the local dialog after handing
        // noteText to addNoteAnnotation.
        AlertDialog(
            onDismissRequest = {
                showNoteInputDialog = false
                annotationViewModel.dismissNoteDialog()
            },
            confirmButton = {
                TextButton(onClick = {
                    annotationViewModel.addNoteAnnotation(currentPdfUri, currentPage, noteText)
                    showNoteInputDialog = false
                }) {
                    Text("Save")
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showNoteInputDialog = false
                    noteText = ""
                    annotationViewModel.dismissNoteDialog()
                }) {
                    Text("Cancel")
                }
            },
            title = { Text("Add Note") },
            text = {
                OutlinedTextField(
                    value = noteText,
                    onValueChange = { noteText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    label = { Text("Note") },
                    maxLines = 5
                )
            }
        )
    }

    // ---- OCR result dialog ----
    if (showOcrResult && pdfState.ocrText != null) {
        // This also requires ocrText to be non-null, so once the text is cleared the dialog
        // disappears even if showOcrResult is still true. Both closing routes clear the flag and
        // the text together.
        AlertDialog(
            onDismissRequest = {
                showOcrResult = false
                pdfViewModel.clearOcrText()
            },
            confirmButton = {
                TextButton(onClick = {
                    showOcrResult = false
                    pdfViewModel.clearOcrText()
                }) {
                    Text("Close")
                }
            },
            title = { Text("OCR Result - Page ${currentPage + 1}") },
            text = {
                Column {
                    Text(
                        text = pdfState.ocrText ?: "",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(300.dp)
                            .padding(8.dp)
                    )
                }
            }
        )
    }
}
