/*
 * Renders the body of a signature dialog that switches between a picker of saved signatures and a
 * drawing mode, based on the caller's isCreatingNew flag. The strokes, stroke style and name state
 * are passed in from the caller, and drawing gestures are forwarded through the callbacks to
 * SignatureCanvas. The name field writes into signatureNameState, and Save & Use reads that state
 * when clicked and passes it to onSaveSignature. With no saved signatures, the composable sets
 * isCreatingNew itself, so the picker is never shown empty.
 */
package com.lorbezo.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.lorbezo.app.model.SignatureData

/**
 * Each mode is chosen by reading isCreatingNew.value during composition, so any button that writes
 * the flag recomposes the dialog into the other mode.
 */
@Composable
internal fun SignatureDialogContent(
    savedSignatures: List<SignatureData>,
    isCreatingNew: MutableState<Boolean>,
    paths: List<List<Offset>>,
    currentPath: List<Offset>,
    strokeColor: Color,
    strokeWidth: Float,
    onDrawStart: (Offset) -> Unit,
    onDrawMove: (Offset) -> Unit,
    onDrawEnd: () -> Unit,
    onClear: () -> Unit,
    onUndo: () -> Unit,
    onCanvasSizeChanged: (Float, Float) -> Unit,
    signatureNameState: MutableState<String>,
    onSelectSignature: (SignatureData) -> Unit,
    onDeleteSignature: (String) -> Unit,
    onDismiss: () -> Unit,
    onSaveSignature: (String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            "Signature",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineSmall
        )
        Spacer(Modifier.height(16.dp))
        // Saved signatures list
        if (savedSignatures.isNotEmpty() && !isCreatingNew.value) {
            Text(
                "Saved Signatures",
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.height(8.dp))
            LazyRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(horizontal = 4.dp)
            ) {
                // The list, select and delete callbacks are passed through unchanged to
                // savedSignatureItems.
                savedSignatureItems(savedSignatures, onSelectSignature, onDeleteSignature)
            }
            Spacer(Modifier.height(16.dp))
            Divider()
            Spacer(Modifier.height(16.dp))

            // The remember is keyed on the MutableState object, so one lambda is reused across
            // recompositions while the caller keeps passing the same state, and clicking writes
            // through that state instead of a captured copy.
            val createNewAction = remember(isCreatingNew) {
                { isCreatingNew.value = true }
            }
            OutlinedButton(
                onClick = createNewAction,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Create New Signature")
            }
        }
        // Drawing mode needs no saved signatures; the back button below appears only when there is
        // a list to return to.
        if (isCreatingNew.value) {
            // Back to saved button (if there are saved signatures)
            if (savedSignatures.isNotEmpty()) {
                // Without saved signatures, going back would be undone at once, because the last
                // block sets the flag to true again.
                val backToSavedAction = remember(isCreatingNew) {
                    { isCreatingNew.value = false }
                }
                TextButton(onClick = backToSavedAction) { Text("← Save Signatures") }
                Spacer(Modifier.height(8.dp))
            }
            // Drawing canvas
            SignatureCanvas(
                paths,
                currentPath,
                strokeColor,
                strokeWidth,
                onDrawStart,
                onDrawMove,
                onDrawEnd,
                onClear,
                onUndo,
                onCanvasSizeChanged
            )
            Spacer(Modifier.height(12.dp))
            // Name input
            // The field mirrors the shared state, so a value set by the caller shows up here too.
            val onNameChange = remember(signatureNameState) {
                { name: String -> signatureNameState.value = name }
            }
            OutlinedTextField(
                value = signatureNameState.value,
                onValueChange = onNameChange,
                label = { Text("Signature Name") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(16.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onDismiss) {
                    Text("Cancel")
                }
                Spacer(Modifier.width(8.dp))
                // The name is read from signatureNameState when the button is clicked, not when
                // the lambda is remembered, so the latest typed text is saved without rebuilding
                // the lambda on each keystroke; an empty name is passed on unchecked.
                val onSaveAction = remember(onSaveSignature, signatureNameState) {
                    { onSaveSignature(signatureNameState.value) }
                }
                // Only finished strokes in paths enable saving, so a single stroke still held in
                // currentPath leaves the button disabled until onDrawEnd moves it into paths.
                Button(onClick = onSaveAction, enabled = paths.isNotEmpty()) {
                    Text("Save & Use")
                }
            }
        }
        // With nothing saved yet, go straight to drawing a new signature
        if (!isCreatingNew.value && savedSignatures.isEmpty()) {
            // This writes state during composition. For example, with an empty list and the flag
            // false, both blocks above are skipped, this line sets the flag, and the next
            // recomposition shows the canvas.
            isCreatingNew.value = true
        }
    }
}
