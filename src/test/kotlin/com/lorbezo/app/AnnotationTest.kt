/*
 * Checks the annotation tools under Robolectric with native graphics. The first test draws a
 * freehand stroke and a highlight through the toolbar, samples their pixels from a window capture,
 * adds and undoes a text note, and finds the rest again in a new activity. The other tests drive
 * AnnotationViewModel directly. They show that stored text it cannot parse survives a new
 * annotation, and they pin the highlight box geometry and the dropping of single-point strokes.
 */
package com.lorbezo.app

import android.content.Context
import android.graphics.Color as AndroidColor
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.test.swipe
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.model.AnnotationType
import com.lorbezo.app.ui.theme.freehandRed
import com.lorbezo.app.viewmodel.AnnotationViewModel
import com.lorbezo.app.viewmodel.PDFViewModel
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
class AnnotationTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    // The colour swatches are the only clickable nodes with neither text nor a description
    private val swatch = SemanticsMatcher("colour swatch") {
        // Only semantics keys are tested. Any new clickable node with neither text nor a
        // description would also match and shift the index used below.
        SemanticsActions.OnClick in it.config && SemanticsProperties.ContentDescription !in it.config &&
            SemanticsProperties.Text !in it.config
    }

    @Test
    fun drawHighlightNoteUndoAndKeepAcrossRestart() {
        val pdf = makePdf(context, File(context.cacheDir, "notes.pdf"), "FIRST", "SECOND", "THIRD")
        var scenario = compose.openInMainActivity(pdf)
        // Lookups use the Uri string that the PDF view model holds, which is the same key the app
        // stores annotations under.
        val uri = viewModel<PDFViewModel>(scenario).state.value.pdfUri.toString()
        var annotations = viewModel<AnnotationViewModel>(scenario)

        // Freehand (chosen by Annotate) in red, 10 wide, dragged across the page
        compose.onNodeWithContentDescription("Annotate").performClick()
        compose.onNodeWithContentDescription("Color").performClick()
        // Index 1 must be freehandRed, as the colorArgb assertion expects, so reordering the
        // picker's colours breaks this test.
        compose.onAllNodes(swatch)[1].performClick()
        compose.onNodeWithContentDescription("Stroke width").performClick()
        // The slider is set through its SetProgress action to exactly 10, which a drag could not
        // give reliably.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(10f) }
        // The midpoint of this swipe, (160, 175), is the pixel sampled from the capture below.
        compose.onRoot().performTouchInput { swipe(Offset(100f, 150f), Offset(220f, 200f), 300) }
        compose.waitForIdle()
        val stroke = annotations.getAnnotationsForPage(uri, 0).single()
        assertEquals(AnnotationType.FREEHAND, stroke.type)
        // colorArgb is compared with Compose's packed Color.value turned into a Long, so the
        // expected value is built the same way.
        assertEquals(freehandRed.value.toLong(), stroke.colorArgb)
        assertEquals(10f, stroke.strokeWidth, 0.01f)

        // Highlight: a nearly flat drag leaves a translucent band at least 30 tall
        compose.onNodeWithContentDescription("Highlight").performClick()
        // The drag is only 2 units tall, so the 30-unit minimum applies. The band spans y 250 to
        // 280, which contains the pixel at y 265 checked below.
        compose.onRoot().performTouchInput { swipe(Offset(80f, 250f), Offset(240f, 252f), 300) }
        compose.waitForIdle()
        val band = annotations.getAnnotationsForPage(uri, 0).last()
        assertEquals(AnnotationType.HIGHLIGHT, band.type)
        assertEquals(30f, band.height, 0.01f)

        var window = File("")
        scenario.onActivity { window = captureWindow(it, "annotations") }
        val png = android.graphics.BitmapFactory.decodeFile(window.path)
        val onStroke = png.getPixel(160, 175)
        assertTrue("stroke pixel ${Integer.toHexString(onStroke)}", AndroidColor.red(onStroke) > 180 && AndroidColor.green(onStroke) < 100)
        val onBand = png.getPixel(160, 265)
        // Ranges are used rather than exact values, so small blending and antialiasing differences
        // still pass.
        assertTrue("band pixel ${Integer.toHexString(onBand)}", AndroidColor.red(onBand) > 200 && AndroidColor.green(onBand) in 100..220)

        // Text note: a tap asks for the text; a blank note saves nothing and keeps the dialog
        compose.onNodeWithContentDescription("Text note").performClick()
        compose.onRoot().performTouchInput { click(Offset(160f, 320f)) }
        compose.onNodeWithText("Add Note").assertExists()
        // Saving with the field empty must keep the dialog open and add nothing: the count stays
        // at the stroke and the band.
        compose.onNodeWithText("Save").performClick()
        compose.onNodeWithText("Add Note").assertExists()
        assertEquals(2, annotations.getAnnotationsForPage(uri, 0).size)
        compose.onNodeWithText("Note").performTextInput("Check this")
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Add Note").fetchSemanticsNodes().size)
        assertEquals("Check this", annotations.getAnnotationsForPage(uri, 0).last().text)

        // Undo takes the note away again
        compose.onNodeWithContentDescription("Undo").performClick()
        assertEquals(listOf(AnnotationType.FREEHAND, AnnotationType.HIGHLIGHT), annotations.getAnnotationsForPage(uri, 0).map { it.type })

        // A new activity and view models find them on page 1 of this document only
        compose.letSavesFinish()
        scenario.close()
        scenario = compose.openInMainActivity(pdf)
        annotations = viewModel<AnnotationViewModel>(scenario)
        // Loading is asynchronous, so the test waits until both annotations are back instead of
        // asserting at once.
        compose.waitUntilIdleAnd { annotations.getAnnotationsForPage(uri, 0).size == 2 }
        assertEquals(0, annotations.getAnnotationsForPage(uri, 1).size)
        assertEquals(0, annotations.getAnnotationsForPage("file:///other.pdf", 0).size)
    }

    @Test
    fun storedAnnotationsThatCannotBeReadAreNotOverwritten() {
        // pageIndex is a string where a number is expected, so the text is valid JSON that still
        // cannot be read as annotations.
        val unreadable = "[{\"pageIndex\": \"x\"}]"
        val stored = storeBeforeLoad("AnnotationViewModelKt", "annotationDataStore", "annotations_data", unreadable)
        val annotations = AnnotationViewModel(ApplicationProvider.getApplicationContext())
        compose.letSavesFinish()
        annotations.selectTool(AnnotationType.FREEHAND)
        annotations.onDrawStart(Offset(1f, 1f))
        annotations.onDrawMove(Offset(9f, 9f))
        // The stroke has two points, enough to be added. The assertion shows the unreadable stored
        // text is still intact after it.
        annotations.onDrawEnd("doc", 0)
        compose.letSavesFinish()
        assertEquals(unreadable, stored())
    }

    @Test
    fun highlightBoxHasMinimumHeightAndShortStrokesAreDropped() {
        val annotations = AnnotationViewModel(ApplicationProvider.getApplicationContext())
        annotations.selectTool(AnnotationType.HIGHLIGHT)
        listOf(Offset(10f, 50f), Offset(40f, 52f), Offset(90f, 55f)).forEachIndexed { i, point ->
            if (i == 0) annotations.onDrawStart(point) else annotations.onDrawMove(point)
        }
        annotations.onDrawEnd("doc", 0)
        val flat = annotations.getAnnotationsForPage("doc", 0).single()
        // The box runs from the smallest to the largest x and y: x 10, y 50, width 90 − 10 = 80,
        // and height 55 − 50 = 5, raised to the minimum of 30.
        assertEquals(listOf(10f, 50f, 80f, 30f), listOf(flat.x, flat.y, flat.width, flat.height))

        // A tall drag keeps its own height
        annotations.onDrawStart(Offset(0f, 0f))
        annotations.onDrawMove(Offset(20f, 100f))
        annotations.onDrawEnd("doc", 0)
        assertEquals(100f, annotations.getAnnotationsForPage("doc", 0).last().height, 0f)

        // A tap gives one point: nothing is added, with either stroke tool
        for (tool in listOf(AnnotationType.HIGHLIGHT, AnnotationType.FREEHAND)) {
            annotations.selectTool(tool)
            annotations.onDrawStart(Offset(5f, 5f))
            // A start and an end with no move leave one point. The count stays at 2, and isDrawing
            // must reset so the tool is not left mid-draw.
            annotations.onDrawEnd("doc", 0)
            assertEquals(2, annotations.getAnnotationsForPage("doc", 0).size)
            assertEquals(false, annotations.state.value.isDrawing)
        }
    }
}
