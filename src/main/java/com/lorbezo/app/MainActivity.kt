/*
 * Hosts the whole Compose UI and feeds it PDF URIs from two sources: VIEW intents and the system
 * document picker. A VIEW intent is stored in Compose state and opened by the composition, which
 * then clears it. A picked document goes through a callback that the composition installs. Both
 * paths end in PDFViewModel.openPdf. The activity also keeps a saveable dark-theme override on top
 * of the system setting.
 */
package com.lorbezo.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.rememberNavController
import com.lorbezo.app.ui.navigation.AppNavigation
import com.lorbezo.app.ui.theme.LorbeZoTheme
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.BookmarkViewModel
import com.lorbezo.app.viewmodel.PDFViewModel
import com.lorbezo.app.viewmodel.SignatureViewModel

class MainActivity : ComponentActivity() {

    /**
     * Filled by handleIntent and consumed once by the composition. It is Compose state, so a VIEW
     * intent that reaches the running activity recomposes and opens its document.
     */
    private var pendingPdfUri by mutableStateOf<Uri?>(null)
    /**
     * Assigned anew on each composition, so it stays null until setContent has composed once.
     */
    private var onPdfSelected: ((Uri) -> Unit)? = null

    /**
     * Registered in a property initializer because a result launcher must be registered before the
     * activity reaches STARTED.
     */
    private val pdfPickerLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            try {
                contentResolver.takePersistableUriPermission(
                    it,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (_: SecurityException) { }
            onPdfSelected?.invoke(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A recreated activity gets its launch intent again; its document is already open in the
        // retained view model, or was replaced there by one the user opened since.
        if (savedInstanceState == null) handleIntent(intent)

        setContent {
            // Null means follow the system theme, and rememberSaveable keeps the choice across
            // activity recreation.
            var isDarkThemeOverride by rememberSaveable { mutableStateOf<Boolean?>(null) }
            val systemDarkTheme = isSystemInDarkTheme()
            // With the system in dark mode and no override, the theme is dark. The first toggle
            // stores false, and from then on the stored value wins over any system change.
            val effectiveDarkTheme = isDarkThemeOverride ?: systemDarkTheme

            LorbeZoTheme(
                darkTheme = effectiveDarkTheme,
                dynamicColor = false
            ) {
                val navController = rememberNavController()
                // These view models are scoped to the activity, so they survive configuration
                // changes.
                val pdfViewModel: PDFViewModel = viewModel()
                val annotationViewModel: AnnotationViewModel = viewModel()
                val bookmarkViewModel: BookmarkViewModel = viewModel()
                val signatureViewModel: SignatureViewModel = viewModel()

                // Handle pending intent
                pendingPdfUri?.let { uri ->
                    pdfViewModel.openPdf(uri)
                    // Clearing the URI stops later recompositions from opening the same document
                    // again.
                    pendingPdfUri = null
                }

                // Set up callback for file picker
                onPdfSelected = { uri ->
                    pdfViewModel.openPdf(uri)
                }

                AppNavigation(
                    navController = navController,
                    pdfViewModel = pdfViewModel,
                    annotationViewModel = annotationViewModel,
                    bookmarkViewModel = bookmarkViewModel,
                    signatureViewModel = signatureViewModel,
                    isDarkTheme = effectiveDarkTheme,
                    onToggleDarkTheme = { isDarkThemeOverride = !effectiveDarkTheme },
                    onOpenPdf = {
                        pdfPickerLauncher.launch(arrayOf("application/pdf"))
                    },
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs on a VIEW intent delivered to the running activity; the state write in handleIntent
        // triggers the recomposition that opens it.
        intent?.let { handleIntent(it) }
    }

    private fun handleIntent(intent: Intent) {
        // Other actions, and a VIEW intent without data, leave the pending URI unchanged.
        when (intent.action) {
            Intent.ACTION_VIEW -> {
                intent.data?.let { uri ->
                    pendingPdfUri = uri
                }
            }
        }
    }
}
