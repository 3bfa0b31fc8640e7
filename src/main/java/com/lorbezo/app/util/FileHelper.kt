/*
 * Groups the work on a document reached through a Uri. Name and size come from the content
 * resolver, with fallbacks. Page edits load the whole document with PdfBox, change it and save a
 * copy in app storage. Sharing and export copy the raw bytes into a folder first. Every read goes
 * through openStream, so an unreadable Uri throws FileNotFoundException. editDocument turns that
 * into a failed Result, while sharePdf and exportPdf let it propagate.
 */
package com.lorbezo.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.core.content.FileProvider
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Locale

/** File work for the open document: its name and size, page edits, sharing and export. */
object FileHelper {

    /**
     * The provider's display name wins. If it is absent, the last path segment is used, keeping
     * only what follows its last slash (a segment a/b.pdf gives b.pdf). Only a Uri with no path at
     * all gives document.pdf.
     */
    fun getFileNameFromUri(context: Context, uri: Uri): String =
        queryColumn(context, uri, OpenableColumns.DISPLAY_NAME) { getString(it) }
            ?: uri.lastPathSegment?.substringAfterLast('/')
            ?: "document.pdf"

    /** Size in bytes, or 0 when the provider does not tell it. */
    fun getFileSizeFromUri(context: Context, uri: Uri): Long =
        queryColumn(context, uri, OpenableColumns.SIZE) { getLong(it) }
            ?: runCatching { context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull()
            ?: 0L

    /**
     * Asks for one column and reads the first row. A missing column, an empty cursor or a null
     * cell gives null, and so does any exception from the provider, which runCatching swallows.
     * use closes the cursor on every path.
     */
    private fun <T> queryColumn(context: Context, uri: Uri, column: String, read: android.database.Cursor.(Int) -> T): T? =
        runCatching {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(column)
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) cursor.read(index) else null
            }
        }.getOrNull()

    /**
     * Uses binary units with one decimal, and Locale.US so the decimal separator is always a dot.
     * For example, 1023 gives 1023 B, 1536 gives 1.5 KB and 5242880 gives 5.0 MB.
     */
    fun formatFileSize(size: Long): String = when {
        size < 1024 -> "$size B"
        size < 1024 * 1024 -> String.format(Locale.US, "%.1f KB", size / 1024.0)
        else -> String.format(Locale.US, "%.1f MB", size / (1024.0 * 1024.0))
    }

    /** Turns a page by [degrees] (a multiple of 90) and writes the document; gives its Uri. */
    suspend fun rotatePage(context: Context, uri: Uri, pageIndex: Int, degrees: Float): Result<Uri> =
        editDocument(context, uri) { document ->
            val page = document.getPage(pageIndex)
            // floorMod keeps the result in 0..359 even for a negative turn: a page at 0 turned by
            // -90f becomes 270. toInt truncates, so any fraction in degrees is dropped.
            page.rotation = Math.floorMod(page.rotation + degrees.toInt(), 360)
        }

    /** Removes a page and writes the document; gives its Uri. */
    suspend fun deletePage(context: Context, uri: Uri, pageIndex: Int): Result<Uri> =
        editDocument(context, uri) { document -> document.removePage(pageIndex) }

    /**
     * The original is left untouched: the edited document goes to the app's own files under the
     * same name (PdfBox reads the whole source first, so an edited copy may be edited again), and
     * the app reads it back through a file Uri.
     */
    private suspend fun editDocument(context: Context, uri: Uri, edit: (PDDocument) -> Unit): Result<Uri> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The file is keyed only by display name, so each edit replaces the earlier edited
                // copy stored under that name.
                val target = File(File(context.filesDir, "edited").apply { mkdirs() }, getFileNameFromUri(context, uri))
                // use closes the document after the save, and also when edit or save throws. The
                // exception then becomes the failed Result.
                loadDocument(context, uri).use {
                    edit(it)
                    it.save(target)
                }
                Uri.fromFile(target)
            }
        }

    /** Offers a copy of the document to other apps through the app's FileProvider. */
    fun sharePdf(context: Context, uri: Uri) {
        // providerUri takes a File, so the source bytes are first copied into cacheDir/shared
        // under the document's name.
        val copy = copyTo(context, uri, File(context.cacheDir, "shared"))
        val send = Intent(Intent.ACTION_SEND)
            .setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, providerUri(context, copy))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start even when context is not an Activity.
        context.startActivity(
            Intent.createChooser(send, "Share PDF").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Saves a copy of the document in the public Downloads folder. */
    fun exportPdf(context: Context, uri: Uri) {
        @Suppress("DEPRECATION")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val copy = copyTo(context, uri, downloads)
        Toast.makeText(context, "Exported to ${copy.absolutePath}", Toast.LENGTH_LONG).show()
    }

    private fun copyTo(context: Context, uri: Uri, dir: File): File {
        val target = File(dir.apply { mkdirs() }, getFileNameFromUri(context, uri))
        openStream(context, uri).use { source -> target.outputStream().use { source.copyTo(it) } }
        return target
    }

    /** The whole document behind [uri], read into memory by PdfBox. */
    fun loadDocument(context: Context, uri: Uri): PDDocument {
        // Called on every load, so no caller has to initialise PdfBox first.
        PDFBoxResourceLoader.init(context)
        // The stream closes once load returns. The caller owns the returned document and must
        // close it.
        return openStream(context, uri).use { PDDocument.load(it) }
    }

    private fun openStream(context: Context, uri: Uri): InputStream =
        context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException("Cannot read $uri")

    private fun providerUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
