/*
 * Validates and saves edited additional content for an account's year data. Header/content pairs
 * that are fully blank are dropped first. Entries with empty content or a blank title then stop
 * the save with a snackbar error. Otherwise the UI state becomes processing, each file image is
 * uploaded and swapped for a URL image, and the rebuilt list is written into the year data and
 * handed to updateYearData with the save callbacks.
 */
package ui.screens.accountoverview

import data.account.ResultOf
import data.account.model.AdditionalContentType

import ui.screens.draftSchedule.editing.ImageType

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_invalid_date_error
import myapplication.shared.generated.resources.additional_content_invalid_title_error
import myapplication.shared.generated.resources.error_uploading_image_message

/**
 * Written as an AccountViewModel extension so it can set the view model's UI state and error flows
 * directly.
 */
internal suspend fun AccountViewModel.saveAdditionalContent(
    uiState: AccountUiState.EditAdditionalContent,
    additionalContentList: List<AdditionalContentType>,
){


    val additionalContentCleaned = additionalContentList.map {
        if (it is AdditionalContentType.AdditionalContent) {
            it.copy(
                additionalContent = it.additionalContent.mapNotNull { headerContent ->
                    if (headerContent.content.isBlank() && headerContent.header.isBlank())
                        null
                    else
                        headerContent
                }
            )
        } else if (it is AdditionalContentType.AdditionalContentWeb) {
            // Web entries have no pairs to clean and pass through unchanged.
            it
        } else {
            // Any other subtype throws, so a new subtype needs a branch here and in the two loops
            // below.
            throw NoWhenBranchMatchedException()
        }
    }

    // Check if any additional content is empty:
    val isContentInvalid = additionalContentCleaned.map {
        if (it is AdditionalContentType.AdditionalContent) {
            it.isContentEmpty()
        }
        else if (it is AdditionalContentType.AdditionalContentWeb) {
            it.url.isBlank()
        }
        else {
            throw NoWhenBranchMatchedException()
        }
    }
    // Both checks return before the processing state is set, so a validation error leaves the
    // state as it was.
    if (isContentInvalid.contains(true)) {
        _errorMessageStateFlow.value = SnackbarMessage(Res.string.additional_content_invalid_date_error)
        return
    }

    //Check if any title is empty:
    val hasEmptyTitle = additionalContentCleaned.find { it.screenTitle.isBlank() }
    if (hasEmptyTitle != null) {
        _errorMessageStateFlow.value = SnackbarMessage(Res.string.additional_content_invalid_title_error)
        return
    }

    // Processing is shown only once validation has passed, for the duration of the uploads and the
    // save.
    _accountUiStateFlow.value = uiState.copy(executionState = ProcessingState.Processing)

    val uploadImagesResult = mutableListOf<AdditionalContentType>()
    additionalContentCleaned.forEach {
        if (it is AdditionalContentType.AdditionalContent) {
            val newImageType = when (val selectedImageToUpload = it.imageType) {
                is ImageType.None -> selectedImageToUpload
                is ImageType.URL -> selectedImageToUpload
                is ImageType.File -> {
                    // Uploads run one at a time in list order, and a later failure does not undo
                    // earlier uploads.
                    val uploadImage = imageUploader.uploadImage(image = selectedImageToUpload, loadedAccountId = uiState.loadedAccount.accountId, eventId = uiState.yearData.eventId)
                    when (uploadImage) {
                        is ResultOf.Success -> {
                            // The returned URL keeps the original file's width and height.
                            ImageType.URL(uploadImage.result, width = selectedImageToUpload.width, height = selectedImageToUpload.height)
                        }
                        is ResultOf.Failure -> {
                            _accountUiStateFlow.value = uiState.copy(executionState = ProcessingState.NotProcessing)
                            _errorMessageStateFlow.value = SnackbarMessage(Res.string.error_uploading_image_message)
                            // forEach is inline, so this return leaves saveAdditionalContent
                            // itself and nothing is saved.
                            return
                        }
                    }
                }
            }
            // The result list keeps the same order as the cleaned input.
            uploadImagesResult.add(
                it.copy(
                    imageType = newImageType
                )
            )
        } else if (it is AdditionalContentType.AdditionalContentWeb) {
            uploadImagesResult.add(it)
        } else {
            throw NoWhenBranchMatchedException()
        }
    }

    val updatedYearData = uiState.yearData.copy(
        additionalContentTypeList = uploadImagesResult
    )

    updateYearData(
        loadedAccount = uiState.loadedAccount,
        yearData = updatedYearData,
        onFirstAction = saveFirstAction(uiState = uiState),
        onErrorAction = saveErrorAction(),
        onDoneAction = saveDoneAction(uiState = uiState)
    )
}
