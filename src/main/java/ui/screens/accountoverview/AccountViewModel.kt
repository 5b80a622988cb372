/*
 * Holds the account screens as one state flow that moves between the overview and the content
 * editor, plus a flow of snackbar messages. updateYearData calls the first action, stores through
 * the backend, then calls the done or error action; the save*Action factories build these for the
 * editor. The done path returns to a fresh Overview with the data the backend returned. The error
 * path logs, shows a message and clears the editor's busy state if the editor is still open.
 */
package ui.screens.accountoverview

import data.account.EventBackend
import data.account.ImageUploader
import data.account.ResultOf
import data.account.model.AdditionalContentType
import data.account.model.LoadedAccount
import data.account.model.YearData
import data.importexport.ArtistCSVExport
import di.createLogger
import kotlinx.coroutines.flow.MutableStateFlow
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.error_saving_message
import org.jetbrains.compose.resources.StringResource

/** What the organizer's account screens show. */
sealed class AccountUiState {
    data class Overview(
        override val loadedAccount: LoadedAccount,
        override val yearData: YearData,
    ) : AccountUiState(), EventLoadedData

    data class EditAdditionalContent(
        override val loadedAccount: LoadedAccount,
        override val yearData: YearData,
        val updatedAdditionalContent: List<AdditionalContentType>,
        val pagerPage: Int,
        val isShowFirstTimeDialog: Boolean,
        val executionState: ProcessingState,
    ) : AccountUiState(), EventLoadedData
}

interface EventLoadedData {
    val loadedAccount: LoadedAccount
    val yearData: YearData
}

sealed class ProcessingState {
    data object Processing : ProcessingState()
    data object NotProcessing : ProcessingState()
}

/** A message for the snackbar; each one shows, even when it repeats the one before. */
class SnackbarMessage(val message: StringResource, val argument: String = "")

interface DataValidityCheck {
    fun isSaveValid(): Boolean
}

/**
 * Shared by every singleClick call, so a click on one button also blocks one on another within the
 * window.
 */
private var lastClickTime = 0L

/** Runs the click unless another one ran less than half a second ago (a double click). */
fun singleClick(onClick: () -> Unit) {
    val now = System.currentTimeMillis()
    // Example: a click at 1000 ms runs; one at 1300 ms is dropped and leaves the time at 1000; one
    // at 1600 ms runs.
    if (now - lastClickTime >= 500) {
        lastClickTime = now
        onClick()
    }
}

class AccountViewModel(
    private val backend: EventBackend,
    val imageUploader: ImageUploader,
    loadedAccount: LoadedAccount,
    eventId: String,
) {
    /**
     * The initial state reads the event's data from the backend synchronously during construction.
     */
    internal val _accountUiStateFlow =
        MutableStateFlow<AccountUiState>(AccountUiState.Overview(loadedAccount, backend.yearData(eventId)))
    internal val _errorMessageStateFlow = MutableStateFlow<SnackbarMessage?>(null)
    /**
     * Kept outside the state, so once the dialog is marked seen every later opening of the editor
     * starts with it hidden.
     */
    private var isFirstTimeDialogSeen = false

    /** Stores the event's data; onDoneAction gets the stored data, onErrorAction the failure. */
    suspend fun updateYearData(
        loadedAccount: LoadedAccount,
        yearData: YearData,
        onFirstAction: () -> Unit,
        onErrorAction: (Throwable) -> Unit,
        onDoneAction: (YearData) -> Unit,
    ) {
        // onFirstAction runs before the store call, so a busy state it sets lasts for the whole
        // store.
        onFirstAction()
        when (val result = backend.storeYearData(loadedAccount.accountId, yearData)) {
            is ResultOf.Success -> onDoneAction(result.result)
            is ResultOf.Failure -> onErrorAction(result.error)
        }
    }

    /**
     * Returns a lambda that snapshots uiState now; running it later copies that snapshot with
     * Processing.
     */
    fun saveFirstAction(uiState: AccountUiState.EditAdditionalContent) = {
        _accountUiStateFlow.value = uiState.copy(executionState = ProcessingState.Processing)
    }

    /**
     * Reads the live state rather than a snapshot, so it clears Processing on whatever editor
     * state is current and does nothing on the overview.
     */
    fun saveErrorAction(): (Throwable) -> Unit = { error ->
        createLogger().e("Error saving the event", error)
        showError(Res.string.error_saving_message)
        (_accountUiStateFlow.value as? AccountUiState.EditAdditionalContent)?.let {
            _accountUiStateFlow.value = it.copy(executionState = ProcessingState.NotProcessing)
        }
    }

    fun saveDoneAction(uiState: AccountUiState.EditAdditionalContent) = { yearData: YearData ->
        returnToOverview(AccountUiState.Overview(uiState.loadedAccount, yearData))
    }

    /**
     * Keeps only the account and year data; the editor's unsaved list, page and flags are dropped.
     */
    fun returnToOverview(data: EventLoadedData) {
        _accountUiStateFlow.value = AccountUiState.Overview(data.loadedAccount, data.yearData)
    }

    fun openAdditionalContent(data: EventLoadedData) {
        // The edit list starts as the stored list, and pagerPage 0 is the first screen.
        _accountUiStateFlow.value = AccountUiState.EditAdditionalContent(
            loadedAccount = data.loadedAccount,
            yearData = data.yearData,
            updatedAdditionalContent = data.yearData.additionalContentTypeList,
            pagerPage = 0,
            isShowFirstTimeDialog = !isFirstTimeDialogSeen,
            executionState = ProcessingState.NotProcessing,
        )
    }

    fun updateAdditionalContent(uiState: AccountUiState.EditAdditionalContent, list: List<AdditionalContentType>) {
        _accountUiStateFlow.value = uiState.copy(updatedAdditionalContent = list)
    }

    /**
     * Works on the live state; on the overview the page change is ignored.
     */
    fun updateAdditionalPage(page: Int) {
        (_accountUiStateFlow.value as? AccountUiState.EditAdditionalContent)?.let {
            _accountUiStateFlow.value = it.copy(pagerPage = page)
        }
    }

    fun firstTimeAdditionalContentDialogSeen(uiState: AccountUiState.EditAdditionalContent) {
        isFirstTimeDialogSeen = true
        _accountUiStateFlow.value = uiState.copy(isShowFirstTimeDialog = false)
    }

    /** Replaces the event's schedule rows with the imported ones and stores them. */
    suspend fun updateSchedule(data: EventLoadedData, rows: List<ArtistCSVExport>) = updateYearData(
        loadedAccount = data.loadedAccount,
        yearData = data.yearData.copy(scheduleRows = rows),
        onFirstAction = {},
        onErrorAction = saveErrorAction(),
        onDoneAction = { returnToOverview(AccountUiState.Overview(data.loadedAccount, it)) }
    )

    /**
     * Also carries the finished-export notice; a message not yet shown is replaced.
     */
    fun showError(message: StringResource, argument: String = "") {
        _errorMessageStateFlow.value = SnackbarMessage(message, argument)
    }
}
