/*
 * Route keys must match exactly between destination registration and navigate calls.
 */
package com.lorbezo.app.ui.navigation

object Routes {
    const val MAIN = "main"
    const val PAGE_MANAGEMENT = "page_management"
}
