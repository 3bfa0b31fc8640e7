/*
 * Shared helpers for the Robolectric UI tests: they build PDFs with PDFBox, capture the window to
 * PNG, open a file in MainActivity, reach its view models and wait on the Compose tree and the
 * main looper. Robolectric gives each test a new Application, while some statics keep the first
 * test's objects. forgetEarlierApplications therefore resets lifecycle's view model factory and
 * the app's DataStore delegates. openInMainActivity and storeBeforeLoad call it first; a test that
 * launches the activity another way must call it itself before launching.
 */
package com.lorbezo.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.lorbezo.app.viewmodel.PDFViewModel
import android.graphics.Bitmap
import android.graphics.Canvas
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.io.File
import kotlin.properties.ReadOnlyProperty

/** Writes a letter-size PDF with one page a string, each in large type; "" gives a blank page. */
fun makePdf(context: Context, file: File, vararg pages: String): File {
    // PDFBox on Android must load its resources, such as the standard fonts, before a font is set.
    PDFBoxResourceLoader.init(context)
    PDDocument().use { document ->
        for (words in pages) {
            // PDPage() defaults to letter size, 612 by 792 points.
            val page = PDPage()
            document.addPage(page)
            PDPageContentStream(document, page).use { content ->
                content.beginText()
                content.setFont(PDType1Font.HELVETICA_BOLD, 40f)
                // Text starts 60 points from the left and 600 points up from the bottom edge, in
                // the upper part of the page.
                content.newLineAtOffset(60f, 600f)
                // An empty string draws nothing, leaving the page blank for OCR and search.
                content.showText(words)
                content.endText()
            }
        }
        file.parentFile?.mkdirs()
        // Overwrites any earlier file at that path, so repeated calls with the same arguments give
        // the same content.
        document.save(file)
    }
    return file
}

/** Draws the activity's window (needs NATIVE graphics) into target/screenshots/NAME.png. */
fun captureWindow(activity: Activity, name: String): File {
    val root = activity.window.decorView
    // Sized to the laid-out decor view; createBitmap throws on a zero width or height, so the
    // activity must have been laid out.
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    // A system property can redirect the folder; mkdirs creates it when absent.
    val dir = File(System.getProperty("lorbezo.screenshotDir") ?: "target/screenshots").apply { mkdirs() }
    val out = File(dir, "$name.png")
    // PNG is lossless, so the quality of 100 does not change the output.
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return out
}

/**
 * The Application whose statics were last reset; comparing by identity makes repeated calls within
 * one test do nothing.
 */
private var currentApplication: Context? = null

/**
 * Each Robolectric test has an Application and data folder of its own, but lifecycle's
 * AndroidViewModelFactory and the app's DataStore delegates keep the first ones of the test run in
 * static fields: forget them, as a new process would.
 */
fun forgetEarlierApplications() {
    val application = ApplicationProvider.getApplicationContext<Context>()
    if (application === currentApplication) return
    currentApplication = application
    // Clearing the factory's cached instance makes the next AndroidViewModel creation bind to this
    // test's Application.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }
        .set(null, null)
    for ((file, property) in listOf(
        "AnnotationViewModelKt" to "annotationDataStore", "BookmarkViewModelKt" to "bookmarkDataStore",
        "SignatureDataStoreKt" to "signatureDataStore"
    )) {
        val delegate = dataStoreDelegate(file, property)
        // The delegate caches its DataStore in INSTANCE; clearing it makes the next access build
        // one for this test's Application and data folder.
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }
}

/** The DataStore delegate that a view model file ([file]) keeps in its [property]. */
@Suppress("UNCHECKED_CAST")
private fun dataStoreDelegate(file: String, property: String) =
    Class.forName("com.lorbezo.app.viewmodel.$file").getDeclaredField("$property\$delegate")
        .apply { isAccessible = true }
        .get(null) as ReadOnlyProperty<Context, DataStore<Preferences>>

/**
 * Stores [text] under [key] in the view models' own DataStore (see [dataStoreDelegate]) before
 * any view model reads it, and gives what is stored there once the writes asked for so far are
 * done (DataStore runs edits one after another).
 */
fun storeBeforeLoad(file: String, property: String, key: String, text: String): () -> String? {
    forgetEarlierApplications()
    // The delegate names the file itself and reads no property
    val store = dataStoreDelegate(file, property)
        .getValue(ApplicationProvider.getApplicationContext(), ::currentApplication)
    val preferencesKey = stringPreferencesKey(key)
    // runBlocking waits for the edit to complete, so the text is stored before any view model
    // reads.
    runBlocking { store.edit { it[preferencesKey] = text } }
    // The empty edit is queued after every earlier write, so data.first() then sees what those
    // writes left; the result is null if the key was removed.
    return { runBlocking { store.edit { }; store.data.first()[preferencesKey] } }
}

/** Opens [file] in MainActivity through a VIEW intent, as a file manager would, and waits for page 1. */
fun ComposeTestRule.openInMainActivity(file: File): ActivityScenario<MainActivity> {
    forgetEarlierApplications()
    val context = ApplicationProvider.getApplicationContext<Context>()
    val intent = Intent(Intent.ACTION_VIEW)
        .setClass(context, MainActivity::class.java)
        .setDataAndType(Uri.fromFile(file), "application/pdf")
    val scenario = ActivityScenario.launch<MainActivity>(intent)
    // A set page bitmap shows the document opened and page 1 rendered; a file that fails to open
    // makes this wait the full 60 seconds.
    waitUntilIdleAnd { viewModel<PDFViewModel>(scenario).state.value.currentPageBitmap != null }
    return scenario
}

/** The activity's instance of a view model, the one its screens use. */
inline fun <reified T : ViewModel> viewModel(scenario: ActivityScenario<MainActivity>): T {
    var model: T? = null
    // onActivity runs the block on the main thread and waits for it; ViewModelProvider on the
    // activity returns the instance already in its store, or creates it there.
    scenario.onActivity { model = ViewModelProvider(it)[T::class.java] }
    return model!!
}

/** Waits for [condition], letting the main looper run the view models' coroutines in between. */
fun ComposeTestRule.waitUntilIdleAnd(condition: () -> Boolean) = waitUntil(60_000) {
    // Robolectric runs the main looper only when asked, so idling on each poll lets queued
    // coroutine work progress between checks.
    waitForIdle()
    condition()
}

/**
 * The view models save to DataStore in their own scope, which closing the activity cancels: give
 * the writes a moment before a test closes it.
 */
fun ComposeTestRule.letSavesFinish() {
    // Sleeps in real time, since idling only advances the main looper; the pause gives work on
    // other threads a chance to finish.
    Thread.sleep(500)
    waitForIdle()
}

/**
 * Returns false instead of throwing when nothing matches, so it can serve as a waitUntil
 * condition.
 */
fun ComposeTestRule.hasNode(matcher: SemanticsMatcher): Boolean =
    onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

/**
 * Matches any node whose text contains the given text.
 */
fun ComposeTestRule.waitForText(text: String, timeout: Long = 60_000) =
    waitUntil(timeout) { hasNode(hasText(text, substring = true)) }
