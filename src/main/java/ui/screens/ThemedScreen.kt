/*
 * Builds the festival day once per dark-mode setting and hands it, with the analytics logger, to
 * the given screen. The remember key is only isDarkMode, so later saves reach an open screen only
 * when the system theme flips or the screen re-enters composition.
 */
package ui.screens

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import common.analytics.AnalyticsLogger
import data.account.model.YearData
import di.ContentSource

/** The event's data as one festival day shows it. */
data class FestivalDay(val yearData: YearData, val isDarkMode: Boolean)

/** Loads the event's data from the content source and shows the attendee's screen with it. */
@Composable
fun ThemedScreen(
    contentSource: ContentSource,
    content: @Composable (FestivalDay, AnalyticsLogger) -> Unit,
) {
    val isDarkMode = isSystemInDarkTheme()
    val festivalDay = remember(isDarkMode) { FestivalDay(contentSource.yearData(), isDarkMode) }
    content(festivalDay, contentSource.analyticsLogger)
}
