/*
 * Picks a Material 3 colour scheme from two flags and the platform version, then wraps the given
 * content in MaterialTheme with it.
 */
package com.lorbezo.app.ui.theme

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

/**
 * The app's Material 3 theme. dynamicColor takes the wallpaper colours where the platform has
 * them (Android 12 and later); otherwise darkTheme picks the dark or the light scheme.
 */
@Composable
fun LorbeZoTheme(
    darkTheme: Boolean,
    dynamicColor: Boolean,
    content: @Composable () -> Unit
) {
    val colorScheme = when {
        // The version test sits inside this first branch. On an older device, dynamicColor = true
        // therefore falls through, and darkTheme alone picks the static dark or light scheme.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> darkColorScheme()
        else -> lightColorScheme()
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
