/*
 * Checks the round trip from the editor to the More tab. A screen saved in the editor appears in
 * the More list and opens to its header and content. Back then steps from the page to the list,
 * and then out to the overview.
 */
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Before
import org.junit.Rule
import org.junit.Test

class MoreListScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private lateinit var app: TestApp

    @Before
    fun showApp() {
        app = TestApp(rule)
    }

    @Test
    fun savedScreenShowsOnMoreAndBackLeavesPageThenList() {
        app.openEditorWithOneScreen()
        rule.onNode(hasSetTextAction() and hasText("Title")).performTextInput("Info")
        rule.onNode(hasSetTextAction() and hasText("Header")).performTextInput("Gates")
        rule.onNode(hasSetTextAction() and hasText("Content")).performTextInput("Open at 10")
        // Save writes to the same backend object that TestApp gives the content source, which is
        // how the More tab sees the new screen.
        rule.onNodeWithContentDescription("Save").performClick()

        rule.onNodeWithText("More").performClick()
        rule.onNodeWithText("Info").performClick()
        rule.onNodeWithText("Gates").assertExists()
        rule.onNodeWithText("Open at 10").assertExists()
        // The first Back returns from the page to the list, which still shows Info; the second
        // leaves More for the overview.
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Info").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        rule.onNodeWithText("Import Schedule").assertExists()
    }
}
