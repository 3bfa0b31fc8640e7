/*
 * Turns a bitmap into text by converting it to 8-bit greyscale and passing it to one lazily
 * created engine. The Mutex lets only one recognition use the engine at a time. Creation also
 * happens inside the lock, so concurrent first calls still make a single engine. After close, the
 * next recognizeText starts a new engine.
 */
package com.lorbezo.app.util

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.bytedeco.tesseract.TessBaseAPI

/**
 * English text recognition with Tesseract. The engine reads its trained data from the folder that
 * the TESSDATA_PREFIX environment variable names; it is started on first use and kept until close.
 */
class OCRService {

    private val lock = Mutex()
    private var api: TessBaseAPI? = null

    suspend fun recognizeText(bitmap: Bitmap): Result<String> = withContext(Dispatchers.Default) {
        lock.withLock {
            runCatching {
                val engine = api ?: TessBaseAPI().also {
                    // A non-zero result from Init means failure. The engine is then closed and
                    // never stored, so the next call tries again.
                    if (it.Init(null as String?, "eng") != 0) {
                        it.close()
                        throw IllegalStateException("Tesseract found no English data (TESSDATA_PREFIX)")
                    }
                    api = it
                }
                val width = bitmap.width
                val height = bitmap.height
                // One byte per pixel and a row stride equal to the width, matching the array that
                // toGrey builds.
                engine.SetImage(toGrey(bitmap), width, height, 1, width)
                val text = engine.GetUTF8Text()
                try {
                    text.string
                } finally {
                    // The text lives in native memory. This frees it even when copying it into a
                    // Kotlin string throws.
                    text.deallocate()
                }
            }
        }
    }

    /** One byte of luminance a pixel; transparent pixels count as white paper. */
    private fun toGrey(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return ByteArray(pixels.size) { i ->
            val c = pixels[i]
            val alpha = c ushr 24
            // The three weights sum to 1000, so the division keeps luminance in 0..255. The next
            // line blends toward 255 by alpha: opaque black gives 0, and alpha 128 over black
            // gives (0 + 255 × 127) / 255 = 127.
            val luminance = (((c shr 16) and 0xff) * 299 + ((c shr 8) and 0xff) * 587 + (c and 0xff) * 114) / 1000
            ((luminance * alpha + 255 * (255 - alpha)) / 255).toByte()
        }
    }

    fun close() {
        api?.let {
            it.End()
            it.close()
        }
        api = null
    }
}
