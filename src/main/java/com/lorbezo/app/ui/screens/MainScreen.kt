/*
 * Builds the PDF reader's main screen from four view model states, and shows either a welcome view
 * or the document view depending on whether a PDF has loaded. Each state flow is collected into
 * Compose state, and screen-local flags decide which overlays, sheets and dialogs are composed.
 * Three effects turn view model fields (an error, OCR text, a note request) into a snackbar or a
 * local dialog flag. User actions go back out as direct view model calls, or through small handler
 * and action objects that receive state holders and read them when they fire. Dialogs and the
 * bookmark sheet sit outside the Scaffold and are composed only while their flag or view model
 * field is set.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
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
import androidx.compose.material.icons.outlined.StarBorder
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
    // The holders are handed to the screen's parts, which read them when they run.
    val pdfStateHolder = pdfViewModel.state.collectAsState()
    val pdfState by pdfStateHolder
    val annotationStateHolder = annotationViewModel.state.collectAsState()
    val annotationState by annotationStateHolder
    // Bookmark state is collected only as a value, because no part below takes a holder for it. It
    // is read here for the star icon and the add-dialog flag.
    val bookmarkState by bookmarkViewModel.state.collectAsState()
    val signatureStateHolder = signatureViewModel.state.collectAsState()
    val signatureState by signatureStateHolder

    // Remembered so the same host survives recompositions. The error effect and the tap handler
    // both show their messages through it.
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope is bound to this composition, so coroutines launched from it are cancelled when
    // MainScreen leaves the composition. It is handed to the tap handler.
    val scope = rememberCoroutineScope()

    // ---- Overlay visibility state ----
    val showSearchState = remember { mutableStateOf(false) }
    // Flags that are passed to the parts below are kept as State objects, so the parts and this
    // function share one value. The delegated var gives this function plain access to the same
    // state.
    var showSearch by showSearchState
    val showThumbnailsState = remember { mutableStateOf(false) }
    var showThumbnails by showThumbnailsState
    // This flag and the overflow-menu flag are used only inside this function, so no holder is
    // kept for them.
    var showBookmarks by remember { mutableStateOf(false) }
    val showAnnotationToolbarState = remember { mutableStateOf(false) }
    var showAnnotationToolbar by showAnnotationToolbarState
    val showGoToPageDialogState = remember { mutableStateOf(false) }
    var showGoToPageDialog by showGoToPageDialogState
    val showOcrResultState = remember { mutableStateOf(false) }
    var showOcrResult by showOcrResultState
    var showOverflowMenu by remember { mutableStateOf(false) }
    val showNoteInputDialogState = remember { mutableStateOf(false) }
    var showNoteInputDialog by showNoteInputDialogState
    // The note effect clears this each time the view model asks for the note dialog. The text
    // field writes to it through its change callback.
    val noteTextState = remember { mutableStateOf("") }
    var noteText by noteTextState
    // The name typed in the add-bookmark dialog
    var bookmarkName by remember { mutableStateOf("") }

    // A missing URI becomes an empty string, so every view model call below takes a non-null
    // String key.
    val currentPdfUri = pdfState.pdfUri?.toString() ?: ""
    // The page index is zero-based and every label adds one, so index 4 shows as "Page 5".
    val currentPage = pdfState.currentPage
    // Both lookups run on every recomposition. They reflect the view models as of the latest
    // recomposition, which any of the four collected states can trigger once it is read here:
    // bookmarkState is read for the star, annotationState by the viewer below.
    val isBookmarked = bookmarkState.bookmarks.isNotEmpty() &&
        bookmarkViewModel.isPageBookmarked(currentPdfUri, currentPage)
    val pageAnnotations = annotationViewModel.getAnnotationsForPage(currentPdfUri, currentPage)

    // ---- Show error snackbar ----
    LaunchedEffect(pdfState.error) {
        // The effect restarts whenever the error value changes. showSnackbar suspends until the
        // snackbar is dismissed or times out, so clearError runs only after that. The error then
        // becomes null, which restarts the effect, and the effect does nothing.
        pdfState.error?.let { error ->
            snackbarHostState.showSnackbar(error)
            pdfViewModel.clearError()
        }
    }

    // ---- Show OCR result dialog ----
    LaunchedEffect(pdfState.ocrText) {
        // Keyed only on ocrText, so this runs when the text changes. It opens the dialog only if
        // processing has already finished at that moment. The dialog below also checks that the
        // text is non-null before composing.
        if (pdfState.ocrText != null && !pdfState.isOcrProcessing) {
            showOcrResult = true
        }
    }

    // ---- Show note input dialog ----
    LaunchedEffect(annotationState.showNoteDialog) {
        // Runs each time the flag changes. On true, it clears any earlier note text before opening
        // the local dialog, so the field starts empty. A change to false does nothing here.
        if (annotationState.showNoteDialog) {
            noteText = ""
            showNoteInputDialog = true
        }
    }

    // ---- Signature dialog ----
    if (signatureState.showSignatureDialog) {
        // Composed while the view model's flag is set. Every drawing, undo, clear, save and delete
        // action goes to the signature view model, and so does dismissal.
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
                    // The state value is read right after the save call, and the last saved
                    // signature is taken as the new one. If the list is empty, nothing is selected
                    // for placement.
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
        // skipPartiallyExpanded makes the sheet open fully instead of stopping at a half-height
        // state. The sheet state is remembered inside the if, so it is discarded when the sheet
        // closes.
        val bookmarkSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showBookmarks = false },
            sheetState = bookmarkSheetState
        ) {
            // Gets only this document's bookmarks. Choosing one jumps to its page and closes the
            // sheet. Adding seeds the name, so currentPage 2 gives "Page 3". Confirming stores the
            // current page under whatever name was typed into bookmarkName.
            BookmarkList(
                bookmarks = bookmarkViewModel.getBookmarksForPdf(currentPdfUri),
                currentPage = currentPage,
                pdfUri = currentPdfUri,
                showAddDialog = bookmarkState.showAddDialog,
                onBookmarkClick = { bookmark ->
                    pdfViewModel.goToPage(bookmark.pageIndex)
                    showBookmarks = false
                },
                onBookmarkNameChange = { bookmarkName = it },
                onBookmarkAdd = {
                    // The dialog's field starts with this name
                    bookmarkName = "Page ${currentPage + 1}"
                    bookmarkViewModel.showAddBookmarkDialog()
                },
                onAddDialogConfirm = { bookmarkViewModel.addBookmark(currentPdfUri, currentPage, bookmarkName) },
                onAddDialogDismiss = { bookmarkViewModel.dismissAddBookmarkDialog() },
                onBookmarkRemove = { bookmarkViewModel.removeBookmark(it.id) },
                onDismiss = { showBookmarks = false },
                modifier = Modifier.height(500.dp)
            )
        }
    }

    // The top and bottom bars are composed only after a PDF has loaded. Before that, the content
    // area holds only the welcome screen.
    Scaffold(
        modifier = modifier,
        topBar = {
            if (pdfState.isLoaded) {
                // The title pairs the one-based page with pageCount, so index 4 in a 10-page PDF
                // reads "Page 5 of 10".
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
                            // The search button flips the flag, so a second tap hides the search
                            // bar again.
                            Icon(Icons.Default.Search, contentDescription = "Search")
                        }
                        IconButton(onClick = {
                            bookmarkViewModel.toggleBookmark(currentPdfUri, currentPage, "Page ${currentPage + 1}")
                        }) {
                            // The star toggles the current page's bookmark with the default name
                            // "Page N". Its icon and description follow isBookmarked, which is
                            // false whenever the bookmark list is empty.
                            Icon(
                                if (isBookmarked) Icons.Filled.Star else Icons.Outlined.StarBorder,
                                contentDescription = if (isBookmarked) "Remove bookmark" else "Add bookmark"
                            )
                        }
                        Box {
                            // The surrounding Box anchors the dropdown to this button. The menu
                            // opens on a tap and closes on an outside tap through
                            // onDismissRequest.
                            IconButton(onClick = { showOverflowMenu = true }) {
                                Icon(Icons.Default.MoreVert, contentDescription = "More options")
                            }
                            DropdownMenu(
                                expanded = showOverflowMenu,
                                onDismissRequest = { showOverflowMenu = false }
                            ) {
                                // Every item closes the menu before it acts, so the menu is gone
                                // when a sheet, dialog or other screen follows.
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
                                // OCR runs in the view model. Its progress and result come back
                                // through isOcrProcessing and ocrText, which drive the spinner
                                // overlay and the result dialog.
                                DropdownMenuItem(
                                    text = { Text("Run OCR") },
                                    onClick = {
                                        showOverflowMenu = false
                                        pdfViewModel.performOcr()
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("Share") },
                                    onClick = {
                                        showOverflowMenu = false
                                        pdfViewModel.sharePdf()
                                    }
                                )
                                DropdownMenuItem(
                                    text = { Text("Export") },
                                    onClick = {
                                        showOverflowMenu = false
                                        pdfViewModel.exportPdf()
                                    }
                                )
                                // The label names the theme that the tap switches to, not the
                                // theme in use now.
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
                // While the annotation toolbar is shown, it replaces the bottom app bar entirely.
                if (showAnnotationToolbar) {
                    // Choosing no tool (null) hides the toolbar and brings the bottom app bar
                    // back. Any other tool keeps the toolbar open.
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
                        onUndo = { annotationViewModel.undoLastAnnotation() }
                    )
                } else {
                    // The parts are called directly: the Compose compiler leaves a class whose
                    // supertype is a composable function type without the generic invoke that a
                    // call through the function type needs.
                    BottomAppBar(
                        containerColor = MaterialTheme.colorScheme.surface
                    ) {
                        // Receives the holders for the PDF state and for the go-to-page, thumbnail
                        // and toolbar flags, which are the same objects this screen reads. The
                        // current page is passed as a plain value.
                        BottomBarContent(
                            currentPage, showGoToPageDialogState, showThumbnailsState, pdfViewModel,
                            pdfStateHolder, annotationViewModel, showAnnotationToolbarState, signatureViewModel
                        )(this)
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
            // The viewer layout exists only after loading. Otherwise the welcome screen takes the
            // whole content area.
            if (pdfState.isLoaded) {
                // ===== PDF VIEWER =====
                Row(
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Thumbnail sidebar
                    // Tapping a thumbnail changes the page but leaves the panel open. Only the
                    // thumbnails button hides it.
                    AnimatedVisibility(
                        visible = showThumbnails
                    ) {
                        // Called directly in the Row's content, this AnimatedVisibility is the
                        // RowScope variant, whose default enter and exit expand and shrink
                        // horizontally. The sidebar takes its own width, and the page area gets
                        // the rest through weight.
                        ThumbnailSidebarContent(currentPage, pdfViewModel, pdfStateHolder)(this)
                    }

                    // Main PDF area
                    Box(
                        modifier = Modifier
                            .weight(1f)
                    ) {
                        // Page annotations come from the lookup at the top of the screen. The
                        // handler objects are rebuilt on each recomposition with the current URI
                        // and page. The tap handler also gets the signature holder, the scope and
                        // the snackbar host.
                        PDFViewerComposable(
                            bitmap = pdfState.currentPageBitmap,
                            isLoading = pdfState.isLoading,
                            zoom = pdfState.zoom,
                            offsetX = pdfState.offsetX,
                            offsetY = pdfState.offsetY,
                            annotations = pageAnnotations,
                            currentDrawingPoints = annotationState.currentDrawingPoints,
                            isDrawing = annotationState.isDrawing,
                            currentToolColor = annotationState.currentColor,
                            currentStrokeWidth = annotationState.currentStrokeWidth,
                            currentTool = annotationState.currentTool,
                            onZoomChange = ZoomChangeHandler(pdfViewModel),
                            onTap = PageTapHandler(
                                annotationViewModel, annotationStateHolder, signatureStateHolder, currentPdfUri,
                                currentPage, signatureViewModel, scope, snackbarHostState
                            ),
                            onDragStart = DrawStartHandler(annotationViewModel, annotationStateHolder),
                            onDrag = DrawMoveHandler(annotationViewModel),
                            onDragEnd = DrawEndAction(annotationViewModel, currentPdfUri, currentPage)
                        )

                        // Signature placement hint
                        if (signatureState.isPlacingSignature) {
                            // Drawn over the top centre of the page while the signature view model
                            // is in placement mode.
                            Text(
                                text = "Tap where you want to place the signature",
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onPrimary,
                                modifier = Modifier
                                    .align(Alignment.TopCenter)
                                    .padding(top = 8.dp)
                                    .background(MaterialTheme.colorScheme.primary, MaterialTheme.shapes.small)
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                            )
                        }

                        // Search overlay
                        androidx.compose.animation.AnimatedVisibility(
                            visible = showSearch,
                            enter = slideInVertically(),
                            exit = slideOutVertically()
                        ) {
                            // The qualified call picks the top-level AnimatedVisibility. Its slide
                            // animations move the search bar in and out vertically over the page.
                            SearchBarContent(pdfStateHolder, pdfViewModel, showSearchState)(this)
                        }

                        // OCR processing overlay
                        if (pdfState.isOcrProcessing) {
                            // Fills the page area while OCR runs. It is declared after the viewer
                            // inside the same Box, so it is drawn on top of the page.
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
        // Remembered inside the if, so the input and the error flag are discarded when the dialog
        // closes and start empty each time it reopens.
        val pageInputState = remember { mutableStateOf("") }
        val pageInput by pageInputState
        val inputErrorState = remember { mutableStateOf(false) }
        val inputError by inputErrorState
        // A tap outside and Cancel both use the close action with the dialog flag. Go hands its
        // action the input, the PDF state holder, the dialog flag and the error flag.
        AlertDialog(
            onDismissRequest = CloseGoToPageAction(showGoToPageDialogState),
            confirmButton = {
                TextButton(
                    onClick = GoToPageAction(pdfViewModel, pageInputState, pdfStateHolder, showGoToPageDialogState, inputErrorState)
                ) {
                    Text("Go")
                }
            },
            dismissButton = {
                TextButton(onClick = CloseGoToPageAction(showGoToPageDialogState)) {
                    Text("Cancel")
                }
            },
            title = { Text("Go to Page") },
            text = {
                Column {
                    // The hint shows the one-based range, so a 12-page PDF reads "Enter page
                    // number (1 - 12)".
                    Text(
                        text = "Enter page number (1 - ${pdfState.pageCount})",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The number keyboard type only sets the soft keyboard layout. The change
                    // callback also receives the error holder along with the input holder.
                    OutlinedTextField(
                        value = pageInput,
                        onValueChange = PageInputChangeCallback(pageInputState, inputErrorState),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Page number") },
                        isError = inputError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                    // The error line appears only while inputError is true and sits under the
                    // field.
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
        // noteText to addTextNote, and keeps it open while the note is blank.
        AlertDialog(
            onDismissRequest = DismissNoteDialogAction(annotationViewModel, showNoteInputDialogState, noteTextState),
            confirmButton = {
                TextButton(
                    onClick = AddTextNoteAction(annotationViewModel, currentPdfUri, currentPage, noteTextState, showNoteInputDialogState)
                ) {
                    Text("Save")
                }
            },
            dismissButton = {
                TextButton(onClick = DismissNoteDialogAction(annotationViewModel, showNoteInputDialogState, noteTextState)) {
                    Text("Cancel")
                }
            },
            title = { Text("Add Note") },
            text = {
                OutlinedTextField(
                    value = noteText,
                    onValueChange = NoteTextChangeCallback(noteTextState),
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
        // A tap outside and Close both run the same clear action with the dialog flag.
        AlertDialog(
            onDismissRequest = ClearOcrAction(pdfViewModel, showOcrResultState),
            confirmButton = {
                TextButton(onClick = ClearOcrAction(pdfViewModel, showOcrResultState)) {
                    Text("Close")
                }
            },
            title = { Text("OCR Result - Page ${currentPage + 1}") },
            text = {
                Column {
                    // The fallback is needed because pdfState is a delegated property, so Kotlin
                    // cannot smart-cast it after the null check above. The title shows the page on
                    // screen at the time the dialog is drawn.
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
