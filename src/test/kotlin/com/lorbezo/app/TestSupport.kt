package com.lorbezo.app

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File

/** Writes a letter-size PDF with one page a string, each in large type; "" gives a blank page. */
fun makePdf(context: Context, file: File, vararg pages: String): File {
    PDFBoxResourceLoader.init(context)
    PDDocument().use { document ->
        for (words in pages) {
            val page = PDPage()
            document.addPage(page)
            PDPageContentStream(document, page).use { content ->
                content.beginText()
                content.setFont(PDType1Font.HELVETICA_BOLD, 40f)
                content.newLineAtOffset(60f, 600f)
                content.showText(words)
                content.endText()
            }
        }
        file.parentFile?.mkdirs()
        document.save(file)
    }
    return file
}

/** Draws the activity's window (needs NATIVE graphics) into target/screenshots/NAME.png. */
fun captureWindow(activity: Activity, name: String): File {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
    root.draw(Canvas(bitmap))
    val dir = File(System.getProperty("lorbezo.screenshotDir") ?: "target/screenshots").apply { mkdirs() }
    val out = File(dir, "$name.png")
    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return out
}
