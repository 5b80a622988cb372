package data.importexport

import kotlinx.serialization.Serializable

/** One row of the schedule's CSV file. */
@Serializable
data class ArtistCSVExport(val performanceId: String)
