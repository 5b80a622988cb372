/*
 * UI tests that drive the additional-content editor through the whole app built by TestApp. They
 * find nodes by visible English text and content descriptions, and they check results against the
 * view model's editor state as well as the screen. Each test starts a fresh app in showApp and
 * enters the editor with one empty screen through openEditorWithOneScreen. Clicks that follow
 * another click closely are preceded by pauseForSingleClick so the double-click guard lets them
 * through.
 */
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import data.account.model.AdditionalContentType.AdditionalContent
import data.account.model.AdditionalContentType.AdditionalContentWeb
import data.account.model.AdditionalContentType.HeaderAndContent
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import ui.screens.accountoverview.AccountUiState

class EditAdditionalContentScreenTest {
    @get:Rule
    val rule = createComposeRule()
    private lateinit var app: TestApp

    @Before
    fun showApp() {
        app = TestApp(rule)
    }

    /**
     * Reads the view model's state at each use and casts it. Once the app has left the editor the
     * cast throws, so use it only while editing. screens is re-read the same way, so asserts see
     * the latest list.
     */
    private val editor get() = app.accountViewModel._accountUiStateFlow.value as AccountUiState.EditAdditionalContent
    private val screens get() = editor.updatedAdditionalContent

    /**
     * The node must both take text input and show "Title", which singles out the title field among
     * the nodes showing that word.
     */
    private fun typeTitle(title: String) =
        rule.onNode(hasSetTextAction() and hasText("Title")).performTextInput(title)

    @Test
    fun emptyStateAndTabBarAddScreens() {
        app.openEditorWithOneScreen()
        assertEquals(1, screens.size)
        // Adding a screen also moves the pager to it: the new screen is page 1, and both screens
        // show "Screen Title".
        rule.onNodeWithContentDescription("Add a new screen").performClick()
        rule.waitForIdle()
        assertEquals(2, screens.size)
        assertEquals(1, editor.pagerPage)
        rule.onAllNodesWithText("Screen Title").assertCountEquals(2)
    }

    @Test
    fun titleShowsInItsTab() {
        app.openEditorWithOneScreen()
        typeTitle("Lineup")
        // isSelectable matches the tab, so this checks that the typed title reached the tab bar
        // and not just the field.
        rule.onNode(hasText("Lineup") and isSelectable()).assertExists()
    }

    @Test
    fun webScreenTakesUrl() {
        app.openEditorWithOneScreen()
        rule.onNodeWithContentDescription("Content Type").performClick()
        rule.onNodeWithText("Web").performClick()
        // After Web is chosen, the dropdown itself shows "Web" under the label "Content Type", so
        // that node is excluded to reach the URL field.
        rule.onNode(hasSetTextAction() and hasText("Web") and !hasText("Content Type"))
            .performTextInput("https://festival.example/info")
        // A web screen starts with an empty title and holds only what was typed as its URL.
        assertEquals(listOf(AdditionalContentWeb("", "https://festival.example/info")), screens)
    }

    @Test
    fun itemsAreEditedAddedReorderedAndRemoved() {
        app.openEditorWithOneScreen()
        rule.onNode(hasSetTextAction() and hasText("Header")).performTextInput("Gates")
        rule.onNode(hasSetTextAction() and hasText("Content")).performTextInput("Open at 10")
        rule.onNodeWithText("Add Item").performSemanticsAction(SemanticsActions.OnClick)
        // Index 1 is the Header field of the item just added.
        rule.onAllNodesWithText("Header")[1].performTextInput("Food")
        rule.onNodeWithText("Reorder").performSemanticsAction(SemanticsActions.OnClick)
        // Moving item 0 down puts the new Food item ahead of Gates.
        rule.onNodeWithContentDescription("Move down: 0").performClick()
        rule.onNodeWithText("OK").performClick()
        val items = { (screens[0] as AdditionalContent).additionalContent }
        assertEquals(listOf(HeaderAndContent("Food", ""), HeaderAndContent("Gates", "Open at 10")), items())
        // The Remove click follows OK closely enough to fall within the double-click guard without
        // this pause.
        pauseForSingleClick()
        // Remove labels count from 1: "Remove 1" drops Food, which sits at index 0 after the
        // reorder, leaving Gates.
        rule.onNodeWithText("Remove 1").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        assertEquals(listOf(HeaderAndContent("Gates", "Open at 10")), items())
    }

    @Test
    fun screenIsDeletedAfterConfirming() {
        app.openEditorWithOneScreen()
        pauseForSingleClick()
        // Deleting asks for confirmation. The second click confirms, and the empty list brings
        // back the empty state.
        rule.onNodeWithText("Delete Screen Title").performClick()
        rule.onNodeWithText("Delete").performClick()
        rule.waitForIdle()
        assertEquals(emptyList<Any>(), screens)
        rule.onNodeWithText("No Additional Content", substring = true).assertExists()
    }

    @Test
    fun screensAreReordered() {
        app.openEditorWithOneScreen()
        typeTitle("A")
        rule.onNodeWithContentDescription("Add a new screen").performClick()
        rule.waitForIdle()
        typeTitle("B")
        rule.onNodeWithContentDescription("Reorder screens").performClick()
        // Moving screen 0 down turns the order A, B into B, A.
        rule.onNodeWithContentDescription("Move down: 0").performClick()
        rule.onNodeWithText("OK").performClick()
        assertEquals(listOf("B", "A"), screens.map { it.screenTitle })
    }

    @Test
    fun backReturnsToOverview() {
        app.openEditorWithOneScreen()
        // Cancel leaves the editor for the account overview, recognised by its Import Schedule
        // entry.
        rule.onNodeWithContentDescription("Cancel").performClick()
        rule.onNodeWithText("Import Schedule").assertExists()
    }
}
