/*
 * Keeps a signature pad's drawing state and the user's saved signatures for a Compose UI,
 * published as a read-only StateFlow. Gestures build currentPath point by point, and onDrawEnd
 * moves it into currentPaths as a finished stroke. saveCurrentSignature turns those strokes into a
 * SignatureData, appends it to the saved list and writes the whole list as JSON to the preferences
 * DataStore. The stored list is read once at construction, and every change replaces the state
 * with a modified copy.
 */
package com.lorbezo.app.viewmodel

import android.app.Application
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.lorbezo.app.model.SerializableOffset
import com.lorbezo.app.model.SignatureData
import com.lorbezo.app.model.unreadableJson
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first

class SignatureViewModel(application: Application) : AndroidViewModel(application) {

    private val dataStore = application.applicationContext.signatureDataStore
    private val signaturesKey = stringPreferencesKey("signatures_data")

    private val _state = MutableStateFlow(SignatureState())
    val state: StateFlow<SignatureState> = _state.asStateFlow()

    // Set once the stored list is read: a save before then, or after a failed read, would replace
    // it with an incomplete list
    private var isLoaded = false

    init {
        loadSignatures()
    }

    // ── Persistence ───────────────────────────────────────────────────────────

    private fun loadSignatures() {
        viewModelScope.launch {
            try {
                val preferences = dataStore.data.first()
                // A missing key is passed on as an empty string, so the same parse and check path
                // handles first launch.
                val json = preferences[signaturesKey] ?: ""
                val signatures = SignatureData.fromJson(json)
                // On any read or parse failure the state keeps its signature list and saves stay
                // off.
                if (unreadableJson(json, signatures)) return@launch
                // Signatures saved while the load ran are kept
                _state.value = _state.value.copy(savedSignatures = signatures + _state.value.savedSignatures)
                // From here on saveSignatures writes to disk; the merged list just set includes
                // any signatures added during the load, so the next save persists them too.
                isLoaded = true
            } catch (_: Exception) { }
        }
    }

    private fun saveSignatures() {
        // Before the load succeeds, the change stays only in memory; it is not lost, because the
        // load prepends the stored list to it.
        if (!isLoaded) return
        viewModelScope.launch {
            try {
                // The list is read from _state inside the edit block, so each write stores the
                // newest list rather than the one current when the save was requested.
                dataStore.edit { preferences ->
                    preferences[signaturesKey] = SignatureData.toJson(_state.value.savedSignatures)
                }
            } catch (_: Exception) { }
        }
    }

    // ── Dialog ────────────────────────────────────────────────────────────────

    fun showSignatureDialog() {
        _state.value = _state.value.copy(
            showSignatureDialog = true,
            currentPaths = emptyList(),
            currentPath = emptyList()
        )
    }

    fun dismissSignatureDialog() {
        _state.value = _state.value.copy(
            showSignatureDialog = false,
            currentPaths = emptyList(),
            currentPath = emptyList()
        )
    }

    // ── Drawing ───────────────────────────────────────────────────────────────

    fun onDrawStart(position: Offset) {
        _state.value = _state.value.copy(
            currentPath = listOf(position),
            isDrawing = true
        )
    }

    fun onDrawMove(position: Offset) {
        // Moves are ignored until onDrawStart has set isDrawing.
        if (!_state.value.isDrawing) return
        _state.value = _state.value.copy(
            currentPath = _state.value.currentPath + position
        )
    }

    fun onDrawEnd() {
        val currentState = _state.value
        // Strokes with fewer than two points are dropped. A tap gives a one-point path and leaves
        // no stroke.
        if (currentState.currentPath.size >= 2) {
            _state.value = currentState.copy(
                currentPaths = currentState.currentPaths + listOf(currentState.currentPath),
                currentPath = emptyList(),
                isDrawing = false
            )
        } else {
            _state.value = currentState.copy(
                currentPath = emptyList(),
                isDrawing = false
            )
        }
    }

    fun clearCanvas() {
        _state.value = _state.value.copy(
            currentPaths = emptyList(),
            currentPath = emptyList()
        )
    }

    /**
     * Only finished strokes are removed; a stroke still being drawn stays in currentPath.
     */
    fun undoLastStroke() {
        val currentState = _state.value
        if (currentState.currentPaths.isNotEmpty()) {
            _state.value = currentState.copy(
                currentPaths = currentState.currentPaths.dropLast(1)
            )
        }
    }

    /**
     * The size recorded here is stored in each signature saved later, so it should be set before
     * saving.
     */
    fun setCanvasSize(width: Float, height: Float) {
        _state.value = _state.value.copy(
            canvasWidth = width,
            canvasHeight = height
        )
    }

    fun setStrokeColor(color: Color) {
        _state.value = _state.value.copy(strokeColor = color)
    }

    fun setStrokeWidth(width: Float) {
        _state.value = _state.value.copy(strokeWidth = width)
    }

    // ── Save / Delete ─────────────────────────────────────────────────────────

    fun saveCurrentSignature(name: String = "Signature") {
        val currentState = _state.value
        // With no finished strokes nothing is saved, and the dialog stays open.
        if (currentState.currentPaths.isEmpty()) return

        val serializablePaths = currentState.currentPaths.map { path ->
            path.map { SerializableOffset.fromOffset(it) }
        }

        // toArgb returns a signed Int, so toUInt().toLong() keeps the stored value non-negative.
        // Opaque black is -16777216 as an Int and 4278190080 here.
        val newSignature = SignatureData(
            name = name,
            paths = serializablePaths,
            strokeWidth = currentState.strokeWidth,
            colorArgb = currentState.strokeColor.toArgb().toUInt().toLong(),
            width = currentState.canvasWidth,
            height = currentState.canvasHeight
        )

        val updatedSignatures = currentState.savedSignatures + newSignature
        _state.value = currentState.copy(
            savedSignatures = updatedSignatures,
            showSignatureDialog = false,
            currentPaths = emptyList(),
            currentPath = emptyList()
        )
        saveSignatures()
    }

    /**
     * The dialog closes, but the canvas strokes are left as they are.
     */
    fun selectSignatureForPlacement(signature: SignatureData) {
        _state.value = _state.value.copy(
            selectedSignature = signature,
            isPlacingSignature = true,
            showSignatureDialog = false
        )
    }

    fun cancelPlacement() {
        _state.value = _state.value.copy(
            isPlacingSignature = false,
            selectedSignature = null
        )
    }

    /**
     * Every entry with a matching id is removed. An unknown id leaves the list unchanged, but the
     * list is still saved again.
     */
    fun deleteSignature(signatureId: String) {
        val currentState = _state.value
        val updatedSignatures = currentState.savedSignatures.filter { it.id != signatureId }
        _state.value = currentState.copy(savedSignatures = updatedSignatures)
        saveSignatures()
    }
}
