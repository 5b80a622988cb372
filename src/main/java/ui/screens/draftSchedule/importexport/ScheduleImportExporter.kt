/*
 * Moves a schedule's artist list between CSV files and memory. Import shows a file picker, reads
 * and decodes the file, checks performance ids, then reports the list. Export encodes the list,
 * shows a save dialog and writes the text. Both run on the IO dispatcher inside the caller's
 * scope, so the callbacks are invoked from that dispatcher.
 */
package ui.screens.draftSchedule.importexport

import data.importexport.ArtistCSVExport
import dev.sargunv.kotlindsv.Csv
import extensions.asSource
import extensions.doesNotStartWith
import io.github.vinceglb.filekit.FileKit
import io.github.vinceglb.filekit.readBytes
import io.github.vinceglb.filekit.writeString
import io.github.vinceglb.filekit.dialogs.FileKitDialogSettings
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.openFilePicker
import io.github.vinceglb.filekit.dialogs.openFileSaver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.import_error_invalid_performance_id
import org.jetbrains.compose.resources.getString

class ScheduleImportExporter(
    val fileKit: FileKit
) {

    private val extension = "csv"
    private val defaultFileName = "dancing-decibels"

    fun import(
        scope: CoroutineScope,
        onSuccess: (List<ArtistCSVExport>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            // A dismissed picker ends the coroutine before the try block, so neither callback is
            // called.
            val file = fileKit.openFilePicker(type = FileKitType.File(extension)) ?: return@launch

            try {
                val fileBytes = file.readBytes()
                val decodedList = Csv.decodeFromSource(
                    fileBytes.asSource(),
                    ArtistCSVExport.serializer()
                ).toList()

                // Validate artistPerformance Ids
                val invalidIdIndex = decodedList.indexOfFirst { artist ->
                    artist.performanceId.isNotEmpty() && (artist.performanceId.doesNotStartWith("PID") || artist.performanceId.length != 40)
                }
                // A row fails when its id is non-empty and either lacks the "PID" prefix or is not
                // exactly 40 characters long, so an empty id passes. indexOfFirst gives the
                // zero-based position of the first failing row, or -1 when every row passes.
                if (invalidIdIndex != -1) {
                    val errorMessage = getString(Res.string.import_error_invalid_performance_id, invalidIdIndex)
                    onError(IllegalStateException(errorMessage))
                    return@launch
                }

                onSuccess(decodedList)
            } catch (ex: Exception) {
                // Read and decode failures land here, and so does anything thrown by onSuccess,
                // since that call is inside the try.
                onError(ex)
            }
        }
    }

    fun export(
        scope: CoroutineScope,
        exportData: List<ArtistCSVExport>,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        scope.launch(Dispatchers.IO) {
            try {
                // Encoding happens before the dialog opens, so an encoding failure reaches onError
                // without a dialog being shown.
                val csvData = Csv.encodeToString(
                    ArtistCSVExport.serializer(),
                    exportData
                )

                val file = fileKit.openFileSaver(
                    suggestedName = defaultFileName,
                    extension = extension,
                    dialogSettings = FileKitDialogSettings.createDefault()
                )

                // If the save dialog is dismissed, file is null, so nothing is written and the
                // coroutine ends without calling either callback.
                file?.writeString(csvData)
                    ?: return@launch

                onSuccess()
            } catch (e: Exception) {
                onError(e)
            }
        }
    }
}
