// Stand-ins for the organizer's online services, which can't be had here: the sign-in (one fixed
// account and its event), the backend that keeps each event's data (kept in memory while the
// program runs), and the image storage (writes each uploaded image to a local folder and returns
// its file URL).
package data.account

import data.account.model.LoadedAccount
import data.account.model.YearData
import ui.screens.draftSchedule.editing.ImageType
import java.io.File
import java.util.UUID

object SignIn {
    val account = LoadedAccount(accountId = "stand-in-account", name = "Stand-in Organizer")
    const val EVENT_ID = "stand-in-event"
}

class EventBackend {
    private val events = mutableMapOf<String, YearData>()

    fun yearData(eventId: String): YearData = events[eventId] ?: YearData(eventId = eventId)

    fun storeYearData(accountId: String, yearData: YearData): ResultOf<YearData> {
        events[yearData.eventId] = yearData
        return ResultOf.Success(yearData)
    }
}

class ImageUploader(private val folder: File) {
    suspend fun uploadImage(image: ImageType.File, loadedAccountId: String, eventId: String): ResultOf<String> = try {
        val file = File(folder, "$loadedAccountId/$eventId/${UUID.randomUUID()}.png")
        file.parentFile.mkdirs()
        file.writeBytes(image.data)
        ResultOf.Success(file.toURI().toString())
    } catch (e: Exception) {
        ResultOf.Failure(e)
    }
}
