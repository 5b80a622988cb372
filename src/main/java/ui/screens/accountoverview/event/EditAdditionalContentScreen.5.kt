package ui.screens.accountoverview.event

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Sort
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.toMutableStateList
import extensions.replaceAt
import kotlinx.coroutines.launch
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_reorder_screens_text
import myapplication.shared.generated.resources.alarm_sort
import myapplication.shared.generated.resources.cancel_desc
import myapplication.shared.generated.resources.edit_additional_content_text
import myapplication.shared.generated.resources.event_dialog_ok
import myapplication.shared.generated.resources.save_desc
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.settings.ReOrderableDialog

/**
 * Edits the extra screens of the current account, showing a first-time intro, an empty state, or a
 * pager over the screens.
 */
@OptIn(ExperimentalFoundationApi::class, ExperimentalMaterial3Api::class)
@Composable
fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
) {
    val scope = rememberCoroutineScope()
    // The pager has one page more than there are screens, so 3 screens give 4 pages and the last
    // page index equals the list size.
    val pagerState = rememberPagerState { uiState.updatedAdditionalContent.size + 1 }
    // The close icon and the sort action are mutually exclusive: close shows only while the list
    // is empty or the first-time screen is up, and sort shows otherwise.
    val shouldShowNavIcon: Boolean = uiState.updatedAdditionalContent.isEmpty() || uiState.isShowFirstTimeDialog
    val openReorderDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(Res.string.edit_additional_content_text)) },
                navigationIcon = {
                    if (shouldShowNavIcon) {
                        IconButton(
                            onClick = {
                                resetHoloAccount(uiState.currentAccount)
                                accountViewModel.hideThunderForm()
                            }
                        ) {
                            Icon(
                                imageVector = Icons.Outlined.Close,
                                contentDescription = stringResource(Res.string.cancel_desc)
                            )
                        }
                    }
                },
                actions = {
                    ActionIcon(
                        icon = Icons.Outlined.Check,
                        desc = Res.string.save_desc,
                        enabled = true,
                        onClick = {
                            resetHoloAccount(uiState.currentAccount)
                            accountViewModel.hideThunderForm()
                        }
                    )

                    if (!shouldShowNavIcon) {
                        ActionIcon(
                            icon = Icons.Outlined.Sort,
                            desc = Res.string.alarm_sort,
                            onClick = { openReorderDialog.value = true },
                            showFullText = showFullText()
                        )
                    }
                }
            )
        }
    ) {
        // The scaffold padding is not applied to the pane layout.
        SingleOrMultiPanLayout(isMultiPane, true, !isMultiPane) {
            if (openReorderDialog.value) {
                // The dialog gets a state-list copy of the current screens; its result only
                // reaches the view model through the callback.
                ReOrderableDialog(
                    stringResource(Res.string.additional_content_reorder_screens_text),
                    stringResource(Res.string.event_dialog_ok),
                    uiState.updatedAdditionalContent.toMutableStateList(),
                    openReorderDialog
                ) { newList ->
                    accountViewModel.updateAdditionalContent(uiState, newList)
                }
            }

            when {
                // Branch order matters: the first-time screen wins even over an empty list, and
                // the empty state is checked before the pager so it never shows zero screens.
                uiState.isShowFirstTimeDialog -> {
                    FirstTimeScreen(
                        isMultiPane = isMultiPane,
                        onClick = { accountViewModel.firstTimeAdditionalContentDialogSeen(uiState) }
                    )
                }

                uiState.updatedAdditionalContent.isEmpty() -> {
                    EmptyAdditionalContent(
                        isMultiPane = isMultiPane,
                        onClick = {
                            addNewScreen(
                                uiState = uiState,
                                accountViewModel = accountViewModel,
                                scope = scope,
                                pagerState = pagerState,
                                additionalContent = uiState.updatedAdditionalContent
                            )
                        }
                    )
                }

                else -> {
                    // This call has different parameters, so it resolves to another overload
                    // rather than calling this function again.
                    EditAdditionalContentScreen(
                        isMultiPane = isMultiPane,
                        pagerState = pagerState,
                        additionalContent = uiState.updatedAdditionalContent,
                        onPageChange = { index ->
                            scope.launch {
                                // The view model learns the new page at once, without waiting for
                                // the scroll animation that was just launched.
                                pagerState.animateScrollToPage(index)
                            }
                            accountViewModel.updateAdditionalPage(index)
                        },
                        onReplaceContent = { index, content ->
                            val newList = uiState.updatedAdditionalContent.toMutableList().also {
                                // The list is copied first, so the list held by the current state
                                // is not changed in place; only the new list goes to the view
                                // model.
                                it.replaceAt(index, content)
                            }
                            accountViewModel.updateAdditionalContent(uiState, newList)
                        },
                        onAddNewScreen = {
                            addNewScreen(
                                uiState = uiState,
                                accountViewModel = accountViewModel,
                                scope = scope,
                                pagerState = pagerState,
                                additionalContent = uiState.updatedAdditionalContent
                            )
                        },
                        onPageNavigate = { index ->
                            // Step back one page, but never below the first one
                            val prevIndex = if (index - 1 < 0) 0 else index - 1
                            scope.launch {
                                // Scrolling runs before the removal inside the same coroutine, so
                                // the list only shrinks after the animation ends. For example,
                                // deleting index 3 scrolls to 2 and then keeps the other screens
                                // in order. An index outside the list removes nothing.
                                pagerState.animateScrollToPage(prevIndex)
                                // Drop the screen at the given index
                                accountViewModel.updateAdditionalContent(
                                    uiState,
                                    uiState.updatedAdditionalContent.filterIndexed { i, _ -> i != index }
                                )
                            }
                        },
                        onOpenReorderDialog = {
                            openReorderDialog.value = true
                        },
                        onShowError = accountViewModel::showError
                    )
                }
            }
        }
    }
}
