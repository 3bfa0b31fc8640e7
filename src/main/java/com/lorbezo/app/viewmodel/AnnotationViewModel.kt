/*
 * Holds the annotation editor's state for PDF pages in one StateFlow and stores the whole
 * annotation list as a single JSON string in a Preferences DataStore. Construction starts an
 * asynchronous load. Freehand and highlight strokes collect points through onDrawStart, onDrawMove
 * and onDrawEnd. Text notes go through a dialog flag and a pending position until addTextNote or
 * dismissNoteDialog runs. Every public method that changes the annotation list then calls
 * saveAnnotations, which rewrites the full list but does nothing until the load has succeeded.
 * Each update replaces the state with a copy built from the current value.
 */
package com.lorbezo.app.viewmodel

import android.app.Application
import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lorbezo.app.model.AnnotationData
import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.model.SerializableOffset
import com.lorbezo.app.model.SignatureData
import com.lorbezo.app.model.unreadableJson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private val Context.annotationDataStore: DataStore<Preferences> by preferencesDataStore(name = "annotations")

class AnnotationViewModel(application: Application) : AndroidViewModel(application) {

    private val dataStore = application.applicationContext.annotationDataStore
    // Annotations for every PDF and page share this one key, so each save serializes the entire
    // list.
    private val annotationsKey = stringPreferencesKey("annotations_data")

    private val _state = MutableStateFlow(AnnotationState())
    val state: StateFlow<AnnotationState> = _state.asStateFlow()

    // Set once the stored list is read: a save before then, or after a failed read, would replace
    // it with an incomplete list
    private var isLoaded = false

    init {
        loadAnnotations()
    }

    private fun loadAnnotations() {
        viewModelScope.launch {
            try {
                // first() reads one snapshot instead of collecting, so later writes by
                // saveAnnotations never feed back into the state.
                val preferences = dataStore.data.first()
                // A missing key passes an empty string to fromJson; any exception, and stored text
                // that fromJson cannot read, keep the current list and leave saves off.
                val jsonStr = preferences[annotationsKey] ?: ""
                val annotations = AnnotationData.fromJson(jsonStr)
                if (unreadableJson(jsonStr, annotations)) return@launch
                // Annotations added while the load ran are kept
                _state.value = _state.value.copy(annotations = annotations + _state.value.annotations)
                // The flag is set only after the merge, so the first allowed save writes the
                // stored items together with any made during the load.
                isLoaded = true
            } catch (_: Exception) {}
        }
    }

    private fun saveAnnotations() {
        // A save requested before loading is dropped, not queued; the next save after loading
        // still writes everything, because it serializes the whole current list.
        if (!isLoaded) return
        viewModelScope.launch {
            try {
                // The list is read when the coroutine runs, not when the call was made, so it
                // holds the latest state. A failed write is swallowed and leaves storage behind
                // the in-memory list until the next save succeeds.
                dataStore.edit { prefs ->
                    prefs[annotationsKey] = AnnotationData.toJson(_state.value.annotations)
                }
            } catch (_: Exception) {}
        }
    }

    // Switching tools, including to null, drops any stroke in progress, so a drag that spans a
    // tool change produces no annotation.
    fun selectTool(tool: AnnotationType?) {
        _state.value = _state.value.copy(
            currentTool = tool,
            isDrawing = false,
            currentDrawingPoints = emptyList()
        )
    }

    fun setColor(color: Color) {
        _state.value = _state.value.copy(currentColor = color)
    }

    fun setStrokeWidth(width: Float) {
        _state.value = _state.value.copy(currentStrokeWidth = width)
    }

    // A text note opens the dialog without setting isDrawing, so onDrawMove and onDrawEnd ignore
    // that gesture. Any other tool, or none, leaves the state as it is.
    fun onDrawStart(position: Offset) {
        when (_state.value.currentTool) {
            AnnotationType.FREEHAND -> {
                _state.value = _state.value.copy(
                    isDrawing = true,
                    currentDrawingPoints = listOf(position)
                )
            }
            AnnotationType.HIGHLIGHT -> {
                _state.value = _state.value.copy(
                    isDrawing = true,
                    currentDrawingPoints = listOf(position)
                )
            }
            AnnotationType.TEXT_NOTE -> {
                _state.value = _state.value.copy(
                    showNoteDialog = true,
                    pendingNotePosition = position
                )
            }
            else -> {}
        }
    }

    fun onDrawMove(position: Offset) {
        if (!_state.value.isDrawing) return
        _state.value = _state.value.copy(
            currentDrawingPoints = _state.value.currentDrawingPoints + position
        )
    }

    fun onDrawEnd(pdfUri: String, pageIndex: Int) {
        if (!_state.value.isDrawing) return
        val points = _state.value.currentDrawingPoints
        // A tap gives only the start point, so a stroke with fewer than two points is discarded
        // without an annotation or a save.
        if (points.size < 2) {
            _state.value = _state.value.copy(
                isDrawing = false,
                currentDrawingPoints = emptyList()
            )
            return
        }

        val annotation = when (_state.value.currentTool) {
            AnnotationType.FREEHAND -> AnnotationData(
                pdfUri = pdfUri,
                pageIndex = pageIndex,
                type = AnnotationType.FREEHAND,
                color = _state.value.currentColor,
                strokeWidth = _state.value.currentStrokeWidth,
                points = points.map { SerializableOffset.fromOffset(it) }
            )
            AnnotationType.HIGHLIGHT -> {
                // The highlight covers the bounding box of the stroke, at least 30 units tall
                val minX = points.minOf { it.x }
                val maxX = points.maxOf { it.x }
                val minY = points.minOf { it.y }
                val maxY = points.maxOf { it.y }
                AnnotationData(
                    pdfUri = pdfUri,
                    pageIndex = pageIndex,
                    type = AnnotationType.HIGHLIGHT,
                    color = _state.value.currentColor,
                    x = minX,
                    y = minY,
                    width = maxX - minX,
                    height = (maxY - minY).coerceAtLeast(30f)
                )
            }
            else -> null
        }

        // When the tool is neither freehand nor highlight, the stroke is cleared and nothing is
        // added or saved.
        if (annotation != null) {
            val updatedAnnotations = _state.value.annotations + annotation
            _state.value = _state.value.copy(
                annotations = updatedAnnotations,
                isDrawing = false,
                currentDrawingPoints = emptyList(),
                undoStack = _state.value.undoStack + annotation
            )
            saveAnnotations()
        } else {
            _state.value = _state.value.copy(
                isDrawing = false,
                currentDrawingPoints = emptyList()
            )
        }
    }

    fun addTextNote(pdfUri: String, pageIndex: Int, text: String) {
        // The note uses the position that onDrawStart recorded for the dialog; once it is added,
        // that position is reset to Offset.Zero.
        val annotation = AnnotationData(
            pdfUri = pdfUri,
            pageIndex = pageIndex,
            type = AnnotationType.TEXT_NOTE,
            color = _state.value.currentColor,
            text = text,
            x = _state.value.pendingNotePosition.x,
            y = _state.value.pendingNotePosition.y
        )
        val updatedAnnotations = _state.value.annotations + annotation
        _state.value = _state.value.copy(
            annotations = updatedAnnotations,
            showNoteDialog = false,
            pendingNotePosition = Offset.Zero,
            undoStack = _state.value.undoStack + annotation
        )
        saveAnnotations()
    }

    fun dismissNoteDialog() {
        _state.value = _state.value.copy(
            showNoteDialog = false,
            pendingNotePosition = Offset.Zero
        )
    }

    fun addSignatureAnnotation(
        pdfUri: String,
        pageIndex: Int,
        signatureData: SignatureData,
        x: Float,
        y: Float
    ) {
        // The color is rebuilt from colorArgb with toInt(). Flattening merges all signature paths
        // into one point list, so the breaks between separate paths are not kept in points.
        val annotation = AnnotationData(
            pdfUri = pdfUri,
            pageIndex = pageIndex,
            type = AnnotationType.SIGNATURE,
            color = Color(signatureData.colorArgb.toInt()),
            strokeWidth = signatureData.strokeWidth,
            points = signatureData.paths.flatten(),
            x = x,
            y = y,
            width = signatureData.width,
            height = signatureData.height
        )
        val updatedAnnotations = _state.value.annotations + annotation
        _state.value = _state.value.copy(
            annotations = updatedAnnotations,
            undoStack = _state.value.undoStack + annotation
        )
        saveAnnotations()
    }

    // Annotations loaded from storage never enter the undo stack, so only ones created in this
    // ViewModel can be undone.
    fun undoLastAnnotation() {
        if (_state.value.undoStack.isEmpty()) return
        val lastAnnotation = _state.value.undoStack.last()
        // If the annotation was already removed by deleteAnnotation or clearAnnotationsForPage,
        // nothing is filtered out, yet the stack entry is still used up.
        val updatedAnnotations = _state.value.annotations.filter { it.id != lastAnnotation.id }
        val updatedUndoStack = _state.value.undoStack.dropLast(1)
        _state.value = _state.value.copy(
            annotations = updatedAnnotations,
            undoStack = updatedUndoStack
        )
        saveAnnotations()
    }

    // The undo stack is left unchanged here, so a later undo can point at an id that is already
    // gone.
    fun deleteAnnotation(annotationId: String) {
        val updatedAnnotations = _state.value.annotations.filter { it.id != annotationId }
        _state.value = _state.value.copy(annotations = updatedAnnotations)
        saveAnnotations()
    }

    // This returns a snapshot of the current list; it does not update when the state changes.
    fun getAnnotationsForPage(pdfUri: String, pageIndex: Int): List<AnnotationData> {
        return _state.value.annotations.filter {
            it.pdfUri == pdfUri && it.pageIndex == pageIndex
        }
    }

    // Only entries matching both the URI and the page index are removed; other pages and documents
    // stay, and the undo stack is left as it is.
    fun clearAnnotationsForPage(pdfUri: String, pageIndex: Int) {
        val updated = _state.value.annotations.filter {
            !(it.pdfUri == pdfUri && it.pageIndex == pageIndex)
        }
        _state.value = _state.value.copy(annotations = updated)
        saveAnnotations()
    }
}
