/*
 * Starts the desktop app: it builds the backend-based objects once, opens one window, and shows
 * the account flow inside a Material theme with a snackbar host. AccountScreen draws the overview
 * or the content editor from the view model's state flow. It pushes MoreScreen onto the Voyager
 * navigator. The view model's message flow feeds the snackbar at the bottom of the window.
 */
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import common.analytics.AnalyticsLogger
import data.account.EventBackend
import data.account.ImageUploader
import data.account.SignIn
import di.ContentSource
import io.github.vinceglb.filekit.FileKit
import org.jetbrains.compose.resources.getString
import ui.screens.accountoverview.AccountOverview
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.event.EditAdditionalContentScreen
import ui.screens.draftSchedule.importexport.ScheduleImportExporter
import ui.screens.morescreen.MoreListScreen
import java.io.File

fun main() {
    // Everything is built before application starts, so recompositions reuse one backend, view
    // model and content source. AccountViewModel and ContentSource share that backend and event
    // id, so both read the same event.
    val backend = EventBackend()
    // Uploaded images go to a festival-images folder under the JVM's temporary directory.
    val imageFolder = File(System.getProperty("java.io.tmpdir"), "festival-images")
    val accountViewModel = AccountViewModel(backend, ImageUploader(imageFolder), SignIn.account, SignIn.EVENT_ID)
    val contentSource = ContentSource(backend, SignIn.EVENT_ID, AnalyticsLogger())
    val scheduleImportExporter = ScheduleImportExporter(FileKit)
    application {
        Window(onCloseRequest = ::exitApplication, title = "Festival Organizer") {
            App(accountViewModel, contentSource, scheduleImportExporter)
        }
    }
}

@Composable
fun App(
    accountViewModel: AccountViewModel,
    contentSource: ContentSource,
    scheduleImportExporter: ScheduleImportExporter,
) = MaterialTheme {
    val snackbarHostState = remember { SnackbarHostState() }
    val message by accountViewModel._errorMessageStateFlow.collectAsState()
    // The effect is keyed on the message object, so each new SnackbarMessage restarts it and
    // cancels any snackbar still waiting on an older one.
    LaunchedEffect(message) {
        message?.let {
            snackbarHostState.showSnackbar(getString(it.message, it.argument))
            // compareAndSet clears the flow only if it still holds this message, leaving in place
            // any newer one set while the snackbar was showing.
            accountViewModel._errorMessageStateFlow.compareAndSet(it, null)
        }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        // The snackbar host comes after the navigator in the same Box, so it is drawn above every
        // screen.
        Navigator(AccountScreen(accountViewModel, contentSource, scheduleImportExporter))
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter))
    }
}

/** The organizer's account: the overview, or the additional-content editor opened from it. */
class AccountScreen(
    private val accountViewModel: AccountViewModel,
    private val contentSource: ContentSource,
    private val scheduleImportExporter: ScheduleImportExporter,
) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val uiState by accountViewModel._accountUiStateFlow.collectAsState()
        // uiState is copied to a local val because a delegated property cannot be smart-cast in
        // the when branches.
        when (val state = uiState) {
            is AccountUiState.Overview -> AccountOverview(state, accountViewModel, scheduleImportExporter) {
                navigator.push(MoreScreen(contentSource))
            }
            is AccountUiState.EditAdditionalContent -> EditAdditionalContentScreen(false, state, accountViewModel)
        }
    }
}

/**
 * Shows the attendee's More list from the content source and keeps no state of its own.
 */
class MoreScreen(private val contentSource: ContentSource) : Screen {
    @Composable
    override fun Content() = MoreListScreen(contentSource)
}
