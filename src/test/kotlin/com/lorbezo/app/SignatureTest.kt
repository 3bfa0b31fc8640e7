/*
 * Checks saved signatures from drawing through placement to deletion, and checks that stored
 * signature data the app cannot read survives a later save. The first test drives
 * SignatureViewModel directly on a DataStore seeded by storeBeforeLoad. The second goes through
 * MainActivity's Sign dialog and checks placement against AnnotationViewModel's page annotations
 * and against pixels of a captured window. It then reopens the activity to see the signature
 * persisted. letSavesFinish must run before a scenario closes, since closing cancels the view
 * models' saves.
 */
package com.lorbezo.app

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.click
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.SignatureViewModel
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.toArgb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignatureTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The hint must be showing, so the view model is awaiting a placement tap; the tap is in
     * window coordinates on the main root, and the wait ends when the confirmation text appears.
     */
    private fun placeAt(point: Offset) {
        compose.onNodeWithText("Tap where you want to place the signature").assertExists()
        compose.onRoot().performTouchInput { click(point) }
        compose.waitForText("Signature placed")
    }

    @Test
    fun storedSignaturesThatCannotBeReadAreNotOverwritten() {
        // Seeded under signatures_data before the view model first reads the store; the test
        // requires this exact text to remain afterwards.
        val unreadable = "[{\"paths\": 1}]"
        val stored = storeBeforeLoad("SignatureDataStoreKt", "signatureDataStore", "signatures_data", unreadable)
        val signatures = SignatureViewModel(ApplicationProvider.getApplicationContext())
        // Lets the view model's first load of the seeded store finish before drawing starts.
        compose.letSavesFinish()
        signatures.onDrawStart(Offset(1f, 1f))
        signatures.onDrawMove(Offset(9f, 9f))
        signatures.onDrawEnd()
        // Saving a finished stroke has a new signature to store; the assertion below shows the
        // seeded text was kept under its key regardless.
        signatures.saveCurrentSignature()
        compose.letSavesFinish()
        // stored() queues an empty edit first, so it reads only after the save's write, if any,
        // has run.
        assertEquals(unreadable, stored())
    }

    @Test
    fun drawSaveChoosePlaceDeleteAndKeep() {
        val pdf = makePdf(context, File(context.cacheDir, "contract.pdf"), "CONTRACT")
        var scenario = compose.openInMainActivity(pdf)
        val annotations = viewModel<AnnotationViewModel>(scenario)
        val uri = viewModel<com.lorbezo.app.viewmodel.PDFViewModel>(scenario).state.value.pdfUri.toString()

        // Nothing saved yet: the drawing pad shows, and saving waits for a finished stroke
        compose.onNodeWithContentDescription("Sign").performClick()
        compose.onNodeWithText("Save & Use").assertIsNotEnabled()
        // The Sign dialog is its own window with its own root, so index 1 is the drawing pad's
        // root and index 0 the main content.
        val pad = compose.onAllNodes(isRoot())[1]
        pad.performTouchInput { down(Offset(40f, 110f)); moveTo(Offset(120f, 115f)); moveTo(Offset(200f, 120f)) }
        // The finger is still down, so the stroke is not finished and saving stays disabled until
        // it lifts.
        compose.onNodeWithText("Save & Use").assertIsNotEnabled()
        pad.performTouchInput { up() }
        compose.onNodeWithText("Save & Use").assertIsEnabled()
        // A second stroke, so the saved signature holds more than one path.
        pad.performTouchInput { swipe(Offset(40f, 150f), Offset(200f, 140f), 200) }
        compose.onNodeWithText("Signature Name").performTextReplacement("Me")
        compose.onNodeWithText("Save & Use").performClick()
        // Its colour is kept as an ARGB number, as SignatureData's default black is
        assertEquals(0xFF000000, viewModel<SignatureViewModel>(scenario).state.value.savedSignatures.single().colorArgb)

        // The placement hint stands on the theme's primary colour, so it reads over the white page
        val hint = compose.onNodeWithText("Tap where you want to place the signature").fetchSemanticsNode().boundsInWindow
        var hintShot = File("")
        scenario.onActivity { hintShot = captureWindow(it, "hint") }
        val hintWindow = BitmapFactory.decodeFile(hintShot.path)
        val primary = lightColorScheme().primary.toArgb()
        var onPrimary = 0
        // Counts pixels inside the hint's window bounds that exactly equal the light scheme's
        // primary colour; for a hint of 300 by 40 pixels, more than 6000 must match.
        for (x in hint.left.toInt() until hint.right.toInt()) for (y in hint.top.toInt() until hint.bottom.toInt()) {
            if (hintWindow.getPixel(x, y) == primary) onPrimary++
        }
        assertTrue("hint pixels in the primary colour: $onPrimary", onPrimary > hint.width * hint.height / 2)

        // Placement: a tap draws it there
        placeAt(Offset(100f, 200f))
        // Placed on page 0, the only page, under the opened file's Uri string.
        val placed = annotations.getAnnotationsForPage(uri, 0).single()
        assertEquals(AnnotationType.SIGNATURE, placed.type)
        // The strokes end up in the annotation's points, so more than four shows the drawing came
        // along rather than a bare marker.
        assertTrue(placed.points.size > 4)
        var shot = File("")
        scenario.onActivity { shot = captureWindow(it, "signature") }
        val window = BitmapFactory.decodeFile(shot.path)
        var ink = 0
        // Scans the 200 by 100 pixel box whose top-left corner is the tap, counting dark pixels;
        // the white page there would give none.
        for (x in 100 until 300) for (y in 200 until 300) if (Color.luminance(window.getPixel(x, y)) < 0.3f) ink++
        assertTrue("no signature ink below and right of the tap: $ink", ink > 50)

        // The next Sign lists it; choosing it places it again
        compose.onNodeWithContentDescription("Sign").performClick()
        compose.onNodeWithText("Saved Signatures").assertExists()
        compose.onNodeWithText("Me").performClick()
        placeAt(Offset(100f, 300f))
        // Two SIGNATURE annotations now sit on page 0, one per placement; filtering by type
        // ignores any other kinds.
        assertEquals(2, annotations.getAnnotationsForPage(uri, 0).count { it.type == AnnotationType.SIGNATURE })

        // A new activity and view models still have it; deleting it leaves the pad
        compose.letSavesFinish()
        scenario.close()
        // A new activity gets a new view model store, so the signature can only come back from
        // DataStore.
        scenario = compose.openInMainActivity(pdf)
        compose.onNodeWithContentDescription("Sign").performClick()
        compose.waitForText("Saved Signatures")
        compose.onNodeWithContentDescription("Delete Me").performClick()
        // With no saved signatures left the list heading goes and the drawing pad returns.
        compose.onNodeWithText("Saved Signatures").assertDoesNotExist()
        compose.onNodeWithText("Save & Use").assertExists()
    }
}
