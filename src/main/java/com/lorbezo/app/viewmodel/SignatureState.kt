/*
 * Holds the signature feature's state as one immutable value: saved signatures, dialog and
 * placement flags, the chosen signature, strokes with their colour and width, and canvas size.
 */
package com.lorbezo.app.viewmodel

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import com.lorbezo.app.model.SignatureData

/**
 * currentPaths holds several point lists, while currentPath holds just one.
 */
data class SignatureState(
    val savedSignatures: List<SignatureData> = emptyList(),
    val showSignatureDialog: Boolean = false,
    val isPlacingSignature: Boolean = false,
    val selectedSignature: SignatureData? = null,
    val currentPaths: List<List<Offset>> = emptyList(),
    val currentPath: List<Offset> = emptyList(),
    val isDrawing: Boolean = false,
    val strokeColor: Color = Color.Black,
    val strokeWidth: Float = 3f,
    // Canvas dimensions
    val canvasWidth: Float = 0f,
    val canvasHeight: Float = 0f
)
