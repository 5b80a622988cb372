package common

import androidx.compose.ui.graphics.Color
import ui.screens.FestivalDay

/** The colour as shown on the festival day's screens: one palette serves every day. */
@Suppress("UNUSED_PARAMETER")
fun getUiColor(festivalDay: FestivalDay, color: Color): Color = color
