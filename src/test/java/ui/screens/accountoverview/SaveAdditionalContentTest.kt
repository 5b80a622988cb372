/*
 * Tests saveAdditionalContent directly, without UI. Each save builds a view model over the test's
 * in-memory backend, opens the editor state and saves a given list synchronously. A successful
 * save must upload File images into URL entries of the same size, drop pairs whose header and
 * content are both blank, and return to the overview. A rejected save must store nothing, set an
 * error message and leave the editor not processing.
 */
package ui.screens.accountoverview

import data.account.EventBackend
import data.account.ImageUploader
import data.account.SignIn
import data.account.model.AdditionalContentType.AdditionalContent
import data.account.model.AdditionalContentType.AdditionalContentWeb
import data.account.model.AdditionalContentType.HeaderAndContent
import data.account.model.AdditionalContentType
import kotlinx.coroutines.runBlocking
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_invalid_date_error
import myapplication.shared.generated.resources.additional_content_invalid_title_error
import myapplication.shared.generated.resources.error_uploading_image_message
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.screens.draftSchedule.editing.ImageType
import java.io.File
import java.net.URI
import java.nio.file.Files

class SaveAdditionalContentTest {
    /**
     * JUnit 4 creates a new instance for each test method, so each test starts with an empty
     * backend that is shared by all saves within it.
     */
    private val backend = EventBackend()

    private fun save(
        list: List<AdditionalContentType>,
        imageFolder: File = Files.createTempDirectory("images").toFile(),
    ): AccountViewModel {
        val viewModel = AccountViewModel(backend, ImageUploader(imageFolder), SignIn.account, SignIn.EVENT_ID)
        // A new view model starts with the event loaded, and opening the editor from that state
        // gives the EditAdditionalContent state that saveAdditionalContent needs.
        viewModel.openAdditionalContent(viewModel._accountUiStateFlow.value as EventLoadedData)
        val uiState = viewModel._accountUiStateFlow.value as AccountUiState.EditAdditionalContent
        // runBlocking waits for the whole save, uploads included, so the asserts see its final
        // state.
        runBlocking { viewModel.saveAdditionalContent(uiState, list) }
        return viewModel
    }

    private fun stored() = backend.yearData(SignIn.EVENT_ID).additionalContentTypeList

    /**
     * A rejected save sets this message, stores nothing and drops back to NotProcessing, so the
     * editor stays usable.
     */
    private fun assertRejected(viewModel: AccountViewModel, message: Any) {
        assertEquals(message, viewModel._errorMessageStateFlow.value?.message)
        assertEquals(emptyList<AdditionalContentType>(), stored())
        val uiState = viewModel._accountUiStateFlow.value as AccountUiState.EditAdditionalContent
        assertEquals(ProcessingState.NotProcessing, uiState.executionState)
    }

    @Test
    fun storesScreensWithUploadedImageAndWithoutBlankPairs() {
        val image = ImageType.File(byteArrayOf(1, 2, 3), width = 4, height = 3)
        // Info holds one real pair and one whose header and content are blank; the blank pair must
        // be dropped on save.
        val viewModel = save(
            listOf(
                AdditionalContent("Info", listOf(HeaderAndContent("Gates", "Open at 10"), HeaderAndContent(" ", "")), image),
                AdditionalContentWeb("Site", "https://festival.example"),
            )
        )

        val text = stored()[0] as AdditionalContent
        assertEquals(listOf(HeaderAndContent("Gates", "Open at 10")), text.additionalContent)
        // The upload turns the 4 by 3 File into a URL entry of the same size, whose file URI
        // points at the written bytes.
        val url = text.imageType as ImageType.URL
        assertEquals(listOf(4, 3), listOf(url.width, url.height))
        assertArrayEquals(byteArrayOf(1, 2, 3), File(URI(url.url)).readBytes())
        assertEquals(AdditionalContentWeb("Site", "https://festival.example"), stored()[1])
        assertTrue(viewModel._accountUiStateFlow.value is AccountUiState.Overview)
    }

    @Test
    fun rejectsEmptyContentBeforeBlankTitles() {
        // An entry whose only pair is blank counts as having no content and gets the content
        // error, even though its title is blank as well. Content is therefore checked before
        // titles.
        val onlyBlankPair = AdditionalContent("", listOf(HeaderAndContent(" ", "")), ImageType.None)
        assertRejected(save(listOf(onlyBlankPair)), Res.string.additional_content_invalid_date_error)
        // A web screen given only a title has no content either.
        assertRejected(save(listOf(AdditionalContentWeb("Site"))), Res.string.additional_content_invalid_date_error)

        // A header alone counts as content, so here it is the blank title that is rejected.
        val headerOnly = AdditionalContent(" ", listOf(HeaderAndContent("Gates", "")), ImageType.None)
        assertRejected(save(listOf(headerOnly)), Res.string.additional_content_invalid_title_error)
    }

    @Test
    fun failedUploadStoresNothing() {
        // A plain file given as the image folder makes the upload fail. No folder can be created
        // under it, so the write throws and the uploader returns a failure.
        val notAFolder = File.createTempFile("images", "")
        val image = ImageType.File(byteArrayOf(1), width = 1, height = 1)
        val viewModel = save(
            listOf(AdditionalContent("Info", listOf(HeaderAndContent("Gates", "")), image)),
            imageFolder = notAFolder
        )
        assertRejected(viewModel, Res.string.error_uploading_image_message)
    }
}
