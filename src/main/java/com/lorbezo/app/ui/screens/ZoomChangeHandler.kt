/*
 * Passes the zoom factor and the x and y offsets unchanged to the PDF view model's updateZoom.
 */
package com.lorbezo.app.ui.screens

import com.lorbezo.app.viewmodel.PDFViewModel

/** Handler for zoom changes. */
internal class ZoomChangeHandler(
    private val pdfViewModel: PDFViewModel,
) : (Float, Float, Float) -> Unit {
    override fun invoke(zoom: Float, offX: Float, offY: Float) { pdfViewModel.updateZoom(zoom, offX, offY) }
}
