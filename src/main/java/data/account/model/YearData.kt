/*
 * Holds the loaded account's id and name and one event's data; every list defaults to empty for a
 * new event.
 */
package data.account.model

import data.importexport.ArtistCSVExport

data class LoadedAccount(val accountId: String, val name: String)

/** The data of one event: its extra screens and its schedule rows. */
data class YearData(
    val eventId: String,
    val additionalContentTypeList: List<AdditionalContentType> = emptyList(),
    val scheduleRows: List<ArtistCSVExport> = emptyList(),
)
