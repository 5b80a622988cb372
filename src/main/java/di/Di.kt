/*
 * Supplies shared helpers: an app-tagged logger, the attendee-side data source, and opening a URL
 * in the desktop browser. ContentSource asks the backend afresh on every yearData call. browseUrl
 * logs any exception, a malformed URL included, instead of throwing.
 */
package di

import co.touchlab.kermit.Logger
import com.attafitamim.krop.core.crop.AspectRatio
import common.analytics.AnalyticsLogger
import data.account.EventBackend
import data.account.model.YearData
import java.awt.Desktop
import java.net.URI

fun createLogger() = Logger.withTag("Festival")

sealed class CroppableImage {
    data class Croppable(val aspectRatios: List<AspectRatio>) : CroppableImage()
}

/** Serves the attendee's screens the event's data as the organizer last saved it. */
class ContentSource(
    private val backend: EventBackend,
    private val eventId: String,
    val analyticsLogger: AnalyticsLogger,
) {
    fun yearData(): YearData = backend.yearData(eventId)
}

fun browseUrl(url: String) {
    try {
        Desktop.getDesktop().browse(URI(url))
    } catch (e: Exception) {
        createLogger().e("Error opening $url", e)
    }
}
