/*
 * Builds a two-destination Compose navigation graph that opens on the main screen and hands the
 * same caller-owned view models to both destinations. The main screen gets the theme and
 * file-opening callbacks plus a lambda that pushes the page-management route. The page-management
 * screen reads its page data from the PDF view model and sends rotate, delete and go-to-page
 * actions back to that same view model, so the main screen sees those changes when the user
 * returns.
 */
package com.lorbezo.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.lorbezo.app.ui.screens.MainScreen
import com.lorbezo.app.ui.screens.PageManagementScreen
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.BookmarkViewModel
import com.lorbezo.app.viewmodel.PDFViewModel
import com.lorbezo.app.viewmodel.SignatureViewModel

@Composable
fun AppNavigation(
    navController: NavHostController,
    pdfViewModel: PDFViewModel,
    annotationViewModel: AnnotationViewModel,
    bookmarkViewModel: BookmarkViewModel,
    signatureViewModel: SignatureViewModel,
    isDarkTheme: Boolean,
    onToggleDarkTheme: () -> Unit,
    onOpenPdf: () -> Unit,
    modifier: Modifier = Modifier
) {
    NavHost(
        navController = navController,
        startDestination = Routes.MAIN,
        modifier = modifier
    ) {
        composable(Routes.MAIN) {
            MainScreen(
                pdfViewModel = pdfViewModel,
                annotationViewModel = annotationViewModel,
                bookmarkViewModel = bookmarkViewModel,
                signatureViewModel = signatureViewModel,
                isDarkTheme = isDarkTheme,
                onToggleDarkTheme = onToggleDarkTheme,
                onOpenPdf = onOpenPdf,
                onNavigateToPageManagement = {
                    navController.navigate(Routes.PAGE_MANAGEMENT)
                }
            )
        }

        composable(Routes.PAGE_MANAGEMENT) {
            // Collecting the state flow here recomposes the page list whenever the PDF state
            // emits, for example after a rotate or delete.
            val pdfState by pdfViewModel.state.collectAsState()
            PageManagementScreen(
                pageCount = pdfState.pageCount,
                currentPage = pdfState.currentPage,
                rendererHelper = pdfViewModel.rendererHelper,
                onRotatePage = { idx, deg -> pdfViewModel.rotatePage(idx, deg) },
                onDeletePage = { idx -> pdfViewModel.deletePage(idx) },
                onGoToPage = { page -> pdfViewModel.goToPage(page) },
                onBack = { navController.popBackStack() }
            )
        }
    }
}
