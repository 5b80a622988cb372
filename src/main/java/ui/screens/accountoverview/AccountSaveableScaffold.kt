/*
 * Wraps an account editing screen in a Scaffold whose progress bar and save button follow the
 * caller's ProcessingState and DataValidityCheck. The caller owns those values and all callbacks.
 * Setting Processing before a store and NotProcessing after a failure is what greys out and
 * re-enables save. The scaffold state is passed straight through, so the caller keeps control of
 * it.
 */
package ui.screens.accountoverview

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.ScaffoldState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.cancel_desc
import myapplication.shared.generated.resources.save_desc
import org.jetbrains.compose.resources.stringResource

/**
 * An account screen with a toolbar: back, the title and save. Save is offered while the data is
 * valid and nothing is being processed; a progress bar shows while processing.
 */
@Composable
fun AccountSaveableScaffold(
    isMultiPane: Boolean,
    title: String,
    processingState: ProcessingState,
    scaffoldState: ScaffoldState,
    dataValidityCheck: DataValidityCheck,
    onSave: () -> Unit,
    onGoBack: () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    // Only Processing counts as busy; NotProcessing hides the bar and leaves save to the validity
    // check.
    val isProcessing = processingState == ProcessingState.Processing
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = { Text(text = title, color = MaterialTheme.customColorsPalette.toolbarContentColor) },
                navigationIcon = {
                    if (!isMultiPane) {
                        // The back arrow is drawn only in single-pane layouts; multi-pane has no
                        // navigation icon.
                        IconButton(
                            onClick = onGoBack
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                                tint = MaterialTheme.customColorsPalette.toolbarContentColor,
                                contentDescription = stringResource(Res.string.cancel_desc)
                            )
                        }
                    }
                },
                actions = {
                    val isSaveEnabled = !isProcessing && dataValidityCheck.isSaveValid()
                    IconButton(onClick = onSave, enabled = isSaveEnabled) {
                        // isSaveValid is read each time the actions recompose, so the button
                        // follows it only through state that Compose observes. The icon dims to
                        // 40% opacity when save is off, besides the button refusing clicks.
                        Icon(
                            imageVector = Icons.Default.Check,
                            contentDescription = stringResource(Res.string.save_desc),
                            tint = MaterialTheme.customColorsPalette.toolbarContentColor
                                .copy(alpha = if (isSaveEnabled) 1F else 0.4F)
                        )
                    }
                },
                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground
            )
        }
    ) { paddingValues ->
        Column {
            if (isProcessing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
            // content gets the scaffold's padding untouched and sits below the progress bar, so
            // while processing it moves down by the bar's height.
            content(paddingValues)
        }
    }
}
