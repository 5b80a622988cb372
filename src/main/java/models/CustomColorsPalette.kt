/*
 * Gives every screen one fixed set of colours through MaterialTheme.customColorsPalette. The
 * palette is built once and returned on every read, whatever theme or dark mode is active, so
 * changing a default here changes it everywhere.
 */
package models

import androidx.compose.material.MaterialTheme
import androidx.compose.ui.graphics.Color

data class CustomColorsPalette(
    val artistBackgroundColor: Color = Color(0xFFECEFF1),
    val pagerBackgroundColor: Color = Color(0xFFFAFAFA),
    val primaryTextColor: Color = Color(0xFF212121),
    val buttonColorOne: Color = Color(0xFFB3E5FC),
    val toolbarIconColors: Color = Color.White,
    val toolbarBackground: Color = Color(0xFF37474F),
    val toolbarContentColor: Color = Color.White,
    val infoColor: Color = Color(0xFFE3F2FD),
    val settingsDividerColor: Color = Color(0xFFBDBDBD),
)

private val palette = CustomColorsPalette()

val MaterialTheme.customColorsPalette: CustomColorsPalette
    get() = palette
