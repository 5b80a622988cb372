package ui.screens.accountoverview.event

import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.backhandler.BackHandler
import data.account.model.AdditionalContentType
import di.createLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_screen_title
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.EventLoadedData

@Composable
fun EditAdditionalContentScreen(
    isMultiPane: Boolean, uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
) {

    // Only intercepts system back in single-pane mode, returning to the overview the same way
    // onGoBack does.
    BackHandler(enabled = !isMultiPane) {
        //Send to Overview
        accountViewModel.returnToOverview(uiState as EventLoadedData)
    }
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    val openReorderDialog = remember { mutableStateOf(false) }

    // Starts on the page stored in uiState, with the page count following the updated content
    // list.
    val pagerState = rememberPagerState(
        initialPage = uiState.pagerPage,
        pageCount = { uiState.updatedAdditionalContent.size },
    )

    val title = stringResource(Res.string.additional_content_screen_title)

    return AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = title,
        processingState = uiState.processingState,
        scaffoldState = scaffoldState,
        dataValidityCheck = object : DataValidityCheck {
            // Saving stays blocked while the first-time dialog is showing.
            override fun isSaveValid(): Boolean {
                return !uiState.isShowFirstTimeDialog
            }
        },
        onSave = {
            accountViewModel.saveAdditionalContent(
                uiState,
                uiState.updatedAdditionalContent
            )
        },
        onGoBack = {
            accountViewModel.returnToOverview(uiState as EventLoadedData)
        },
    ) { paddingValues ->

        EditAdditionalContentScreenBody(
            isMultiPane = isMultiPane,
            openReorderDialog = openReorderDialog,
            uiState = uiState,
            accountViewModel = accountViewModel,
            scope = scope,
            pagerState = pagerState,
            paddingValues = paddingValues,
        )
    }
}

private fun addNewScreen(
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    additionalContent: List<AdditionalContentType>,
) {
    scope.launch {
        // Builds a new list with one empty entry appended at the end, leaving the current list
        // unchanged.
        val updated = buildList {
            addAll(uiState.updatedAdditionalContent)
            add(AdditionalContentType.AdditionalContent.createEmptyEntry())
        }
        accountViewModel.updateAdditionalContent(uiState, updated)
        // The scroll waits briefly after the list update instead of running immediately.
        delay(50)
        try {
            // additionalContent.lastIndex + 1 is the index of the newly appended entry (3 entries:
            // lastIndex 2, so page 3). A scroll failure is only logged, so the added entry is
            // kept.
            pagerState.scrollToPage(additionalContent.lastIndex + 1)
        } catch (e: Exception) {
            val logger = createLogger()
            logger.e("Error Scrolling To Last Index", e)
        }
    }
}
