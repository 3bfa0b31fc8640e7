package com.lorbezo.app.ui.screens

/**
 * Callback passed to [SearchBar] that ignores the string it receives.
 */
internal object NoOpStringCallback : (String) -> Unit {
    /** Intentional no-op. */
    override fun invoke(query: String) {}
}
