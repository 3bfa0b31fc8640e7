/*
 * Draws the screen shown before any document is open: an icon, a title, one line of help and a
 * button, stacked in a column centred both ways. The button does no work of its own. It only calls
 * the onOpenPdf lambda it was given, so the caller decides what opening a document means.
 */
package com.lorbezo.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Shown by [MainScreen] while no document is open; its one action opens the document picker. */
@Composable
fun WelcomeScreen(onOpenPdf: () -> Unit) {
    // fillMaxSize comes before padding, so the column spans the whole screen and
    // Arrangement.Center can centre the group vertically. The 32 dp inset then keeps the centred
    // text off the edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The null contentDescription marks the icon as decorative, so screen readers skip it and
        // read the title below.
        Icon(
            Icons.Default.PictureAsPdf,
            contentDescription = null,
            modifier = Modifier.size(96.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.height(24.dp))
        Text("Welcome to LorbeZo", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        Text(
            "Open a PDF to read, search, annotate and sign it.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(24.dp))
        // Tests find this button by its label text, so renaming the label breaks them.
        Button(onClick = onOpenPdf) {
            Text("Open PDF")
        }
    }
}
