/*
 * Draws the organizer's home screen. A toolbar names the account and event, buttons lead to the
 * content editor, the More screen and schedule import and export, and a list shows the stored
 * schedule's performance ids. Editing and storing go through AccountViewModel, which replaces the
 * Overview state; AccountScreen then recomposes this screen with the new one. Import and export
 * run through ScheduleImportExporter on this composable's scope, and every outcome, finished
 * export included, reaches the user as a snackbar through showError.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.edit_additional_content_text
import myapplication.shared.generated.resources.export_schedule
import myapplication.shared.generated.resources.export_schedule_done
import myapplication.shared.generated.resources.export_schedule_error
import myapplication.shared.generated.resources.import_schedule
import myapplication.shared.generated.resources.import_schedule_error
import myapplication.shared.generated.resources.more_screen_title
import myapplication.shared.generated.resources.schedule_rows
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.draftSchedule.importexport.ScheduleImportExporter
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/** The organizer's overview of the signed-in account's event, leading to each of its screens. */
@Composable
fun AccountOverview(
    uiState: AccountUiState.Overview,
    accountViewModel: AccountViewModel,
    scheduleImportExporter: ScheduleImportExporter,
    onOpenMore: () -> Unit,
) {
    // Coroutines launched on this scope are cancelled when the overview leaves composition, as it
    // does when the editor state replaces it.
    val scope = rememberCoroutineScope()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("${uiState.loadedAccount.name}: ${uiState.yearData.eventId}") },
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground,
                contentColor = MaterialTheme.customColorsPalette.toolbarContentColor
            )
        },
        backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor
    ) {
        Column(
            modifier = Modifier.padding(defaultMargin),
            verticalArrangement = Arrangement.spacedBy(halfDefaultMargin)
        ) {
            // Passes this Overview as EventLoadedData, so the editor starts from the event data
            // this screen shows.
            OverviewButton(Res.string.edit_additional_content_text) { accountViewModel.openAdditionalContent(uiState) }
            OverviewButton(Res.string.more_screen_title, onOpenMore)
            OverviewButton(Res.string.import_schedule) {
                // updateSchedule suspends on the backend store, so the success callback launches
                // it on the screen's scope. It copies the yearData captured in this uiState,
                // replacing only scheduleRows. An error with no message sends an empty argument.
                scheduleImportExporter.import(
                    scope = scope,
                    onSuccess = { scope.launch { accountViewModel.updateSchedule(uiState, it) } },
                    onError = { accountViewModel.showError(Res.string.import_schedule_error, it.message.orEmpty()) }
                )
            }
            // Exports the rows of the state on screen, not a fresh read from the backend.
            OverviewButton(Res.string.export_schedule) {
                scheduleImportExporter.export(
                    scope = scope,
                    exportData = uiState.yearData.scheduleRows,
                    onSuccess = { accountViewModel.showError(Res.string.export_schedule_done) },
                    onError = { accountViewModel.showError(Res.string.export_schedule_error, it.message.orEmpty()) }
                )
            }
            Text(
                text = stringResource(Res.string.schedule_rows),
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.customColorsPalette.primaryTextColor
            )
            // Each row shows only the performance id, and the lazy list composes only the rows in
            // view.
            LazyColumn {
                items(uiState.yearData.scheduleRows) {
                    Text(text = it.performanceId, color = MaterialTheme.customColorsPalette.primaryTextColor)
                }
            }
        }
    }
}

/**
 * Every overview button fills the width and uses the palette's first button colour, so the four
 * actions form one even stack.
 */
@Composable
private fun OverviewButton(text: StringResource, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne)
    ) {
        Text(stringResource(text))
    }
}
