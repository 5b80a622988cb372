import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import common.analytics.AnalyticsLogger
import data.account.EventBackend
import data.account.ImageUploader
import data.account.SignIn
import di.ContentSource
import io.github.vinceglb.filekit.FileKit
import ui.screens.accountoverview.AccountViewModel
import ui.screens.draftSchedule.importexport.ScheduleImportExporter
import java.nio.file.Files

/** The program joined as main joins it, shown by the test's compose rule. */
class TestApp(private val rule: ComposeContentTestRule) {
    val backend = EventBackend()
    val accountViewModel = AccountViewModel(
        backend, ImageUploader(Files.createTempDirectory("images").toFile()), SignIn.account, SignIn.EVENT_ID
    )

    init {
        // A compose rule accepts content only once per test, so each test needs its own TestApp.
        rule.setContent {
            App(accountViewModel, ContentSource(backend, SignIn.EVENT_ID, AnalyticsLogger()), ScheduleImportExporter(FileKit))
        }
    }

    /** From the overview through the first-time screen and the empty state to one new screen. */
    fun openEditorWithOneScreen() {
        rule.onNodeWithText("Edit Additional Content").performClick()
        // Get Started follows the previous click within the double-click guard's interval, hence
        // the pause.
        pauseForSingleClick()
        rule.onNodeWithText("Get Started").performClick()
        // Clicking the empty-state text adds the first screen. waitForIdle lets that state settle
        // before the test reads it.
        rule.onNodeWithText("No Additional Content", substring = true).performClick()
        rule.waitForIdle()
    }
}

/** Lets the double-click guard of singleClick pass the next click. */
fun pauseForSingleClick() = Thread.sleep(600)
