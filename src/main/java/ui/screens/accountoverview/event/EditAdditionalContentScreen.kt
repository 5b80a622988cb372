/*
 * Builds the Compose screens for editing an account's list of additional content screens, each
 * either a web link or a text screen with an image and header-and-content items. The
 * uiState-driven entry wraps everything in a save/back scaffold and creates the pager state and
 * screen-reorder flag that the body shares with its callbacks. The body shows a first-time screen,
 * an empty-state prompt or the pager editor, which has a tab bar, add/reorder/delete controls and
 * one editor per page. Every edit builds a new list from uiState.updatedAdditionalContent and
 * hands it to accountViewModel.updateAdditionalContent, which is how changes reach the pager and,
 * on save, saveAdditionalContent. A second public overload edits a plain list through
 * caller-supplied callbacks and keeps its own pager state.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.attafitamim.krop.core.crop.AspectRatio
import data.account.model.AdditionalContentType
import di.CroppableImage
import di.createLogger
import extensions.replaceAt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import models.customColorsPalette
import myapplication.shared.generated.resources.*
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkCancelDialog
import ui.elements.OutlinedDropDown
import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.screens.accountoverview.AccountSaveableScaffold
import ui.screens.accountoverview.AccountUiState
import ui.screens.accountoverview.AccountViewModel
import ui.screens.accountoverview.DataValidityCheck
import ui.screens.accountoverview.account.SingleOrMultiPanLayout
import ui.screens.accountoverview.account.headerFontSize
import ui.screens.accountoverview.saveAdditionalContent
import ui.screens.accountoverview.singleClick
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.LinkTextField
import ui.screens.settings.ReOrderableDialog
import ui.screens.signin.NonBrandedTextFieldColors
import ui.screens.stages.tabs.ColoredPagingTabBar
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin
import ui.theme.halfDefaultMargin

/**
 * Entry point that ties this screen to AccountViewModel. The pager starts on uiState.pagerPage,
 * the page the view model last recorded through updateAdditionalPage. The coroutine scope, pager
 * state and reorder flag are created here once and passed down, so the body's add, remove and
 * page-change callbacks all act on the same pager.
 */
@Composable
fun EditAdditionalContentScreen(
    isMultiPane: Boolean, uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
) {

    // The handler is enabled only in single-pane mode, where the back gesture returns to the
    // overview; in multi-pane mode it is disabled and the scaffold's onGoBack is the way back.
    BackHandler(enabled = !isMultiPane) {
        //Send to Overview
        accountViewModel.returnToOverview(uiState)
    }
    val scope = rememberCoroutineScope()
    val scaffoldState = rememberScaffoldState()
    // Owned here rather than in the body so it survives the body switching between its first-time,
    // empty and editor branches; reorderTabs sets it and the body shows the screen-reorder dialog
    // while it is true.
    val openReorderDialog = remember { mutableStateOf(false) }

    // The page count is a lambda over updatedAdditionalContent, so adding or removing a screen
    // changes the number of pages without building a new pager state.
    val pagerState = rememberPagerState(
        initialPage = uiState.pagerPage,
        pageCount = { uiState.updatedAdditionalContent.size },
    )

    val title = stringResource(Res.string.additional_content_screen_title)

    // The scaffold receives the save rule, the save and back actions and the execution state; its
    // content lambda hands the scaffold padding to the body together with the shared scope, pager
    // state and reorder flag.
    return AccountSaveableScaffold(
        isMultiPane = isMultiPane,
        title = title,
        processingState = uiState.executionState,
        scaffoldState = scaffoldState,
        dataValidityCheck = object : DataValidityCheck {
            // Saving is refused while the first-time screen is showing, so nothing can be saved
            // before the user has passed it.
            override fun isSaveValid(): Boolean {
                return !uiState.isShowFirstTimeDialog
            }
        },
        onSave = {
            scope.launch {
                // Saves the edited list held in uiState, not the list the account started with;
                // running it in the composition scope lets the click handler return at once.
                accountViewModel.saveAdditionalContent(
                    uiState,
                    uiState.updatedAdditionalContent
                )
            }
        },
        onGoBack = {
            accountViewModel.returnToOverview(uiState)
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

/**
 * Appends one empty text screen and then moves the pager to it. additionalContent is the list
 * before the append, so its lastIndex + 1 is the index of the new entry: with three screens,
 * lastIndex is 2 and the pager scrolls to page 3. On an empty list lastIndex is -1 and the target
 * is page 0.
 */
private fun addNewScreen(
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    additionalContent: List<AdditionalContentType>,
) {
    scope.launch {
        // A fresh list is built so the existing list in uiState is never mutated; old entries keep
        // their order and the new empty entry goes last.
        val updated = buildList {
            addAll(uiState.updatedAdditionalContent)
            add(AdditionalContentType.AdditionalContent.createEmptyEntry())
        }
        accountViewModel.updateAdditionalContent(uiState, updated)
        // The pager reads its page count from uiState, so the new last page only exists once the
        // updated list has reached it; the short pause comes between publishing the list and
        // scrolling to that page.
        delay(50)
        try {
            // If the scroll throws, the exception is logged rather than rethrown, and the new
            // screen stays in the list whichever page is showing.
            pagerState.scrollToPage(additionalContent.lastIndex + 1)
        } catch (e: Exception) {
            // The logger is created only on this failure path.
            val logger = createLogger()
            logger.e("Error Scrolling To Last Index", e)
        }
    }
}

// First-time screen: a centred column with an explainer text and a button
// that runs the click handler.
@Composable
private fun FirstTimeScreen(
    isMultiPane: Boolean,
    onClick: () -> Unit
) {

    // Multi-pane uses the artist background with no side padding; single-pane uses the pager
    // background with defaultMargin on both sides. The other composables here use the same choice.
    Column(modifier = Modifier
        .background(if (isMultiPane) MaterialTheme.customColorsPalette.artistBackgroundColor else MaterialTheme.customColorsPalette.pagerBackgroundColor)
        .padding(horizontal = if (isMultiPane) 0.dp else defaultMargin),
        verticalArrangement = Arrangement.Center) {

        SpacerHeight(doubleDefaultMargin)

        Text(
            text = stringResource(Res.string.additional_content_explainer_text),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
            fontWeight = FontWeight.Normal,
            fontSize = 20.sp,
            color = MaterialTheme.customColorsPalette.primaryTextColor
        )

        SpacerHeight(defaultMargin)

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The button's own label is fixed, but what it does is up to the caller; the body
            // passes firstTimeAdditionalContentDialogSeen.
            Button(onClick = { singleClick { onClick() } }, colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne)
            ) {
                Text(stringResource(Res.string.go_pro))
            }
        }
    }

}

// Shown when there is no additional content: a clickable surface with centred informational text.
@Composable
private fun EmptyAdditionalContent(
    isMultiPane: Boolean,
    onClick: () -> Unit,
) {
    // Same pane-dependent background as the first-time screen, so switching between the two states
    // keeps the surface colour.
    val backgroundColor = if (isMultiPane) {
        MaterialTheme.customColorsPalette.artistBackgroundColor
    } else {
        MaterialTheme.customColorsPalette.pagerBackgroundColor
    }
    Column(
        modifier = Modifier
            .background(color = backgroundColor)
            .clickable(interactionSource = null, indication = null) {
                onClick()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        SpacerHeight(doubleDefaultMargin)

        Text(
            modifier = Modifier.fillMaxWidth(),
            text = "No Additional Content\n\nTap Here To Add Content\n\nTo Delete All Previously Created Screens, Tap Save Above",
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = headerFontSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        SpacerHeight(defaultMargin)
    }
}

/**
 * Pager editor used by the body: a tab bar with reorder and add buttons, a delete button for the
 * current page, and a HorizontalPager whose pages are EditAdditionalContentPage. It holds no list
 * of its own; every change goes out through the callbacks and comes back as a new value.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun EditAdditionalContentScreen(
    isMultiPane: Boolean,
    pagerState: PagerState,
    value: List<AdditionalContentType>,
    onPageChanged: (Int) -> Unit,
    onContentChanged: (page: Int, value: AdditionalContentType) -> Unit,
    addNewScreen: () -> Unit,
    removeScreen: (page: Int) -> Unit,
    reorderTabs: () -> Unit,
    onShowCropError: (StringResource) -> Unit,
) {
    // One set of text field colours is built here and passed to every page, so all pages share the
    // same field styling.
    val textFieldColors = NonBrandedTextFieldColors()
    // This flag is separate from the body's screen-reorder flag: it is passed to each page and
    // into buildContentList for reordering the items inside a text screen.
    val openReorderDialog = remember { mutableStateOf(false) }
    // One delete flag shared by all pages: the delete button above the pager sets it, and the
    // page's dialog clears it on okay, cancel or dismiss.
    val deleteScreenDialog = remember { mutableStateOf(false) }

    // Pairs each type's localized label with the type; only the types are passed to the pages (see
    // the map below), and the dropdown shows each one's display resource.
    val screenTypeList = listOf(
        Pair(
            stringResource(AdditionalContentScreenType.Web.display),
            AdditionalContentScreenType.Web
        ),
        Pair(
            stringResource(AdditionalContentScreenType.Text.display),
            AdditionalContentScreenType.Text
        ),
    )

    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        if (isMultiPane) {
            SpacerHeight(halfDefaultMargin)
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Box(
                modifier = Modifier.weight(1F),
                contentAlignment = Alignment.TopStart
            ) {
                // The selected tab follows the pager's current page. Blank titles appear as a
                // placeholder, every tab gets the same toolbar colour, and titleChars is 4 in
                // multi-pane and 2 in single-pane.
                ColoredPagingTabBar(selectedTabIndex = pagerState.currentPage,
                    true,
                    titles = value.map { it.screenTitle.ifBlank { "Screen Title" } },
                    colors = value.map { MaterialTheme.customColorsPalette.toolbarIconColors },
                    titleChars = if (isMultiPane) 4 else 2,
                    onTabClick = onPageChanged
                )
            }

            // Reordering needs at least two screens, so the shuffle button appears only then; it
            // opens the body's screen-reorder dialog.
            if (value.count() > 1) {
                IconButton(onClick = reorderTabs,
                    modifier = Modifier
                        .height(56.dp)
                        .width(48.dp)
                        .background(MaterialTheme.customColorsPalette.toolbarBackground),
                    content = {
                        Icon(
                            imageVector = Icons.Default.Shuffle,
                            contentDescription = stringResource(Res.string.reorder_tabs),
                            tint = MaterialTheme.customColorsPalette.toolbarContentColor
                        )
                    })
            }

            // The add button is always shown and calls the body's addNewScreen, which appends an
            // empty text screen and scrolls to it.
            IconButton(onClick = addNewScreen,
                modifier = Modifier
                    .height(56.dp)
                    .width(48.dp)
                    .background(MaterialTheme.customColorsPalette.toolbarBackground),
                content = {
                    Icon(
                        imageVector = Icons.Default.PlaylistAdd,
                        contentDescription = stringResource(Res.string.add_new_tab),
                        tint = MaterialTheme.customColorsPalette.toolbarContentColor
                    )
                }
            )
        }

        // Report page changes made by swiping the pager
        LaunchedEffect(Unit) {
            // Started once and kept for as long as this editor stays composed. snapshotFlow
            // re-reads currentPage whenever it changes and distinctUntilChanged drops repeats, so
            // a swipe from page 0 to 1 reports 1 once. In the body, onPageChanged both animates to
            // that index and records it in the view model.
            snapshotFlow { pagerState.currentPage }
                .distinctUntilChanged()
                .collect { onPageChanged(it) }
        }

        SpacerHeight(defaultMargin)

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The delete button only raises the shared flag; the removal itself happens in the
            // confirmation dialog.
            Button(
                onClick = { singleClick { deleteScreenDialog.value = true } },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne
                ),
            ) {
                // The label reads the entry at the pager's current page. It uses ifEmpty, so a
                // title of only spaces is shown as is, unlike the tab bar, which uses ifBlank.
                Text(
                    text = "${stringResource(Res.string.delete)} ${
                        value[pagerState.currentPage].screenTitle.ifEmpty {
                            "Screen Title"
                        }
                    }"
                )
            }
            // The trailing gap after the delete button is added only in single-pane mode.
            if (!isMultiPane) {
                SpacerWidth(defaultMargin)
            }
        }

        // Fills the remaining width and height; each page index is drawn by
        // EditAdditionalContentPage with the same shared flags and callbacks.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(if (isMultiPane) MaterialTheme.customColorsPalette.artistBackgroundColor else MaterialTheme.customColorsPalette.pagerBackgroundColor),
            verticalAlignment = Alignment.Top,
            pageSpacing = halfDefaultMargin
        ) { page: Int ->
            EditAdditionalContentPage(
                isMultiPane = isMultiPane,
                value = value,
                textFieldColors = textFieldColors,
                onContentChanged = onContentChanged,
                deleteScreenDialog = deleteScreenDialog,
                removeScreen = removeScreen,
                pagerState = pagerState,
                onShowCropError = onShowCropError,
                screenTypeList = screenTypeList.map { it.second },
                openReorderDialog = openReorderDialog,
                page = page
            )
        }
    }
}

/**
 * The older inline editor of one pager page, kept beside EditAdditionalContentPage, which the pager
 * shows: the title, a button that opens the screen-type picker, and the URL field of a Web screen
 * or the items of a Text screen.
 */
@Composable
private fun EditAdditionalContentInlinePage(
    isMultiPane: Boolean,
    value: List<AdditionalContentType>,
    textFieldColors: TextFieldColors,
    onContentChanged: (page: Int, value: AdditionalContentType) -> Unit,
    deleteScreenDialog: MutableState<Boolean>,
    removeScreen: (page: Int) -> Unit,
    pagerState: PagerState,
    page: Int,
) {
    // Keyed on the page's entry, so the type is worked out again whenever that entry changes: an
    // AdditionalContentWeb entry gives Web and any other entry gives Text.
    val screenType = remember(value[page]) {
        mutableStateOf<AdditionalContentScreenType>(
            if (value[page] is AdditionalContentType.AdditionalContentWeb) AdditionalContentScreenType.Web
            else AdditionalContentScreenType.Text
        )
    }
    // Drives the screen-type picker shown at the end of this composable; the type button sets it
    // and a pick clears it.
    val openScreenTypeDialog = remember { mutableStateOf(false) }
    // Handed to buildContentList for the Text branch; the button in that branch's header row sets
    // it.
    val openItemsReorderDialog = remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = if (isMultiPane) 0.dp else defaultMargin,
                top = defaultMargin,
                end = if (isMultiPane) 0.dp else defaultMargin,
                bottom = defaultMargin
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = if (isMultiPane) Alignment.CenterHorizontally else Alignment.Start
    ) {
        // In multi-pane mode the title field takes 90% of the width and the column centres it; in
        // single-pane mode it takes the full width.
        Box(
            modifier = Modifier.fillMaxWidth(if (isMultiPane) .9F else 1F),
            contentAlignment = Alignment.CenterStart
        ) {
            InputTextField(
                inputText = value[page].screenTitle,
                hint = stringResource(Res.string.text_screen_title),
                textFieldColors = textFieldColors,
                onTextChanged = { newTitle ->
                    onScreenTitleChanged(value, page, onContentChanged, newTitle)
                },
                clearButtonVisible = false
            )
        }

        SpacerHeight(halfDefaultMargin)

        // Shows the current screen type. Tapping it opens the screen-type picker further
        // down, which is driven by openScreenTypeDialog.
        Button(
            enabled = true,
            onClick = { openScreenTypeDialog.value = true },
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne
            )
        ) {
            // Shows the current type's label; tapping it opens the picker rather than changing the
            // type directly.
            Text(text = stringResource(screenType.value.display))
        }

        SpacerHeight(defaultMargin)

        Box(
            modifier = Modifier.fillMaxWidth(if (isMultiPane) .9F else 1F),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .background(MaterialTheme.customColorsPalette.infoColor)
                    .padding(halfDefaultMargin),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The editor below depends on the page's screen type: a URL field for Web,
                // the items for Text.
                when (screenType.value) {
                    is AdditionalContentScreenType.Web -> {
                        // screenType was derived from this same entry, so in the Web branch the
                        // entry is an AdditionalContentWeb and the cast holds.
                        val currentPage = value[page] as AdditionalContentType.AdditionalContentWeb
                        Text(text = stringResource(Res.string.text_screen_web_url))

                        // The field shows the entry's URL. Each edit builds a new
                        // entry that carries over this page's title and type with the new
                        // URL.
                        InputTextField(
                            inputText = currentPage.url,
                            hint = stringResource(Res.string.text_screen_web_url),
                            textFieldColors = textFieldColors,
                            onTextChanged = { newWebUrl ->
                                onUrlChanged(onContentChanged, page, currentPage, newWebUrl)
                            },
                            clearButtonVisible = true
                        )
                    }

                    AdditionalContentScreenType.Text -> {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                modifier = Modifier.weight(1F),
                                text = stringResource(Res.string.text_screen_body)
                            )

                            Box(
                                modifier = Modifier.weight(1F),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                Button(
                                    enabled = true,
                                    onClick = { openItemsReorderDialog.value = true }
                                ) {
                                    Text(
                                        text = stringResource(Res.string.drag_down),
                                        color = MaterialTheme.customColorsPalette.toolbarContentColor
                                    )
                                }
                            }
                        }

                        // The item list sits inside other layouts, so its height is capped at a
                        // finite 20,000 dp rather than left unbounded.
                        LazyColumn(modifier = Modifier.heightIn(max = 20_000.dp)) {
                            // Receives the text screen's entry, the items-reorder flag, the change
                            // callback, the page index, the colours and both the enclosing column
                            // scope and this lazy list scope, so it can add items to the list and
                            // lay them out in the column.
                            buildContentList(
                                value[page] as AdditionalContentType.AdditionalContent,
                                openItemsReorderDialog,
                                onContentChanged,
                                page,
                                textFieldColors,
                                this@Column,
                                this
                            )
                        }
                    }
                }
            }
        }
    }

    // On okay the flag is cleared first and then the pager's current page is removed, which can
    // differ from this page's index.
    if (deleteScreenDialog.value) {
        OkCancelDialog(
            title = stringResource(Res.string.delete_additional_content_screen_title),
            message = stringResource(Res.string.removeEntry),
            okayButtonTitle = Res.string.delete,
            onOkay = {
                deleteScreenDialog.value = false
                removeScreen(pagerState.currentPage)
            },
            onCancel = {
                deleteScreenDialog.value = false
            },
            onDismissRequest = {
                deleteScreenDialog.value = false
            }
        )
    }

    // The picker opens with the current screen's type preselected; picking a type keeps the
    // title and starts the rest empty.
    if (openScreenTypeDialog.value) {
        // The picker starts showing the current type's label. A pick passes this page's type
        // state, the callback, the page and the list to onScreenTypeChanged and then closes the
        // picker.
        OutlinedDropDown(
            hintVisible = true,
            hint = stringResource(Res.string.event_screen_pick_a_screen_type),
            value = stringResource(screenType.value.display),
            textFieldColors = textFieldColors,
            onSelect = { newScreenType ->
                onScreenTypeChanged(screenType, onContentChanged, page, value, newScreenType)
                openScreenTypeDialog.value = false
            },
            values = { listOf(AdditionalContentScreenType.Web, AdditionalContentScreenType.Text) },
        )
    }
}

/**
 * Chooses what the editor area shows and wires every pager-editor action to the view model. All
 * list changes are built from uiState.updatedAdditionalContent as captured in this composition and
 * published through updateAdditionalContent.
 */
@Composable
fun EditAdditionalContentScreenBody(
    isMultiPane: Boolean,
    openReorderDialog: MutableState<Boolean>,
    uiState: AccountUiState.EditAdditionalContent,
    accountViewModel: AccountViewModel,
    scope: CoroutineScope,
    pagerState: PagerState,
    paddingValues: PaddingValues,
) {
    // The scaffold padding is not applied to the pane layout.
    SingleOrMultiPanLayout(isMultiPane, true, !isMultiPane) {
        if (openReorderDialog.value) {
            // The dialog works on a snapshot-state copy of the list, so reordering inside it does
            // not touch uiState until it reports newList, which then replaces the whole list.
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
            // Checked first, so the first-time screen wins even when the list is empty; once it is
            // passed, an empty list shows the empty-state prompt.
            uiState.isShowFirstTimeDialog -> {
                FirstTimeScreen(
                    isMultiPane = isMultiPane,
                    onClick = { accountViewModel.firstTimeAdditionalContentDialogSeen(uiState) }
                )
            }

            // With no screens there is no page for the pager to show, so a tap-to-add surface is
            // shown instead.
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
                // Reached only with at least one screen, so the editor's reads of value at the
                // current page have an entry to read.
                EditAdditionalContentScreen(
                    isMultiPane = isMultiPane,
                    pagerState = pagerState,
                    value = uiState.updatedAdditionalContent,
                    onPageChanged = { index ->
                        scope.launch {
                            pagerState.animateScrollToPage(index)
                        }
                        accountViewModel.updateAdditionalPage(index)
                    },
                    onContentChanged = { index, content ->
                        val newList = uiState.updatedAdditionalContent.toMutableList().also {
                            it.replaceAt(index, content)
                        }
                        accountViewModel.updateAdditionalContent(uiState, newList)
                    },
                    addNewScreen = {
                        addNewScreen(
                            uiState = uiState,
                            accountViewModel = accountViewModel,
                            scope = scope,
                            pagerState = pagerState,
                            additionalContent = uiState.updatedAdditionalContent
                        )
                    },
                    removeScreen = { index ->
                        // Step back one page, but never below the first one
                        val prevIndex = if (index - 1 < 0) 0 else index - 1
                        scope.launch {
                            // The scroll runs before the removal, so the pager is already on the
                            // earlier page when the list shrinks. filterIndexed drops only the
                            // entry at index and keeps the order of the rest.
                            pagerState.animateScrollToPage(prevIndex)
                            // Drop the screen at the given index
                            accountViewModel.updateAdditionalContent(
                                uiState,
                                uiState.updatedAdditionalContent.filterIndexed { i, _ -> i != index }
                            )
                        }
                    },
                    reorderTabs = {
                        openReorderDialog.value = true
                    },
                    onShowCropError = accountViewModel::showError
                )
            }
        }
    }
}

/**
 * Standalone editor driven only by callbacks, with no view model or scaffold. It keeps its own
 * pager state, starting at page 0, and shows the empty-state prompt when the list is empty.
 */
@Composable
fun EditAdditionalContentScreen(
    value: List<AdditionalContentType>,
    isMultiPane: Boolean,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    onAddScreen: () -> Unit,
    onRemoveScreen: (Int) -> Unit,
    onShowCropError: (StringResource) -> Unit,
) {
    // An empty list shows the same tap-to-add surface as the body, with onAddScreen as its action.
    if (value.isEmpty()) {
        EmptyAdditionalContent(isMultiPane, onAddScreen)
    } else {
        // The page count is read from value each time, so a list grown or shrunk by the caller
        // changes the number of pages.
        val pagerState = rememberPagerState { value.size }
        val openReorderDialog = remember { mutableStateOf(false) }
        // Uses the default Material text field colours, not the non-branded ones the pager editor
        // uses.
        val textFieldColors = TextFieldDefaults.textFieldColors()

        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth().padding(defaultMargin)) {
                // Removes the pager's current page through the caller; this overload asks for no
                // confirmation and does not scroll.
                Button(onClick = { onRemoveScreen(pagerState.currentPage) }) {
                    Text(
                        stringResource(
                            Res.string.additional_content_remove_new_screen,
                            // screens without a title are named by a placeholder
                            value[pagerState.currentPage].screenTitle.ifEmpty {
                                // Empty titles are replaced by a localized placeholder inside the
                                // remove label.
                                stringResource(Res.string.additional_content_remove_new_screen_empty_name)
                            }
                        ),
                        color = MaterialTheme.customColorsPalette.primaryTextColor
                    )
                }
            }

            HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
                val screenType = remember(page) {
                    mutableStateOf<AdditionalContentScreenType>(
                        if (value[page] is AdditionalContentType.AdditionalContentWeb) AdditionalContentScreenType.Web
                        else AdditionalContentScreenType.Text
                    )
                }
                Column(modifier = Modifier.fillMaxSize()) {
                    // Each edit copies the current entry with the new title, whichever of the two
                    // entry types it is, and hands it to onContentChanged for this page.
                    TextField(
                        value = value[page].screenTitle,
                        onValueChange = {
                            val currentPage = value[page]
                            when (currentPage) {
                                is AdditionalContentType.AdditionalContentWeb -> {
                                    onContentChanged(page, currentPage.copy(screenTitle = it))
                                }

                                is AdditionalContentType.AdditionalContent -> {
                                    onContentChanged(page, currentPage.copy(screenTitle = it))
                                }
                            }
                        },
                        label = { Text(text = "Type here the Name of the Information Screen") },
                        colors = textFieldColors
                    )

                    // Choosing a type replaces the whole entry: Text becomes an empty entry and
                    // Web a link entry with only the title set. In both cases the old title is
                    // kept and everything else in the old entry is dropped.
                    OutlinedDropDown(
                        hintVisible = false,
                        hint = "Content Type",
                        values = { listOf(AdditionalContentScreenType.Text, AdditionalContentScreenType.Web) },
                        value = stringResource(screenType.value.display),
                        textFieldColors = textFieldColors,
                        onSelect = {
                            println(it)
                            screenType.value = it
                            when (it) {
                                AdditionalContentScreenType.Text -> {
                                    onContentChanged(
                                        page,
                                        AdditionalContentType.AdditionalContent.createEmptyEntry().copy(screenTitle = value[page].screenTitle)
                                    )
                                }

                                AdditionalContentScreenType.Web -> {
                                    onContentChanged(
                                        page,
                                        AdditionalContentType.AdditionalContentWeb(screenTitle = value[page].screenTitle)
                                    )
                                }
                            }
                        },
                    )

                    // The editor below follows the entry's actual class, not the remembered
                    // screenType.
                    val currentPage = value[page]
                    when (currentPage) {
                        is AdditionalContentType.AdditionalContentWeb -> {
                            // A single-line URL field; each edit and the clear icon copy the entry
                            // with the new url, the clear icon setting it to an empty string.
                            TextField(
                                value = currentPage.url,
                                onValueChange = {
                                    onContentChanged(page, currentPage.copy(url = it))
                                },
                                label = { Text("Type the internet address here") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                trailingIcon = {
                                    IconButton(
                                        onClick = {
                                            onContentChanged(page, currentPage.copy(url = ""))
                                        }
                                    ) {
                                        Icon(
                                            imageVector = Icons.Default.Clear,
                                            contentDescription = "Clear Input",
                                        )
                                    }
                                },
                                colors = textFieldColors
                            )
                        }

                        is AdditionalContentType.AdditionalContent -> {
                            // The image picker here offers only a 4:3 crop; a picked image is
                            // stored by copying the entry with the new imageType.
                            EditableImage(
                                enabled = true,
                                imageHeader = Res.string.additional_content_image_header_message,
                                currentType = currentPage.imageType,
                                size = ImageSize.Small,
                                backgroundColor = Color.Gray,
                                emptyText = Res.string.editing_pick_image_empty,
                                notEmptyText = Res.string.editing_pick_image_not_empty,
                                croppable = CroppableImage.Croppable(aspectRatios = listOf(AspectRatio(4, 3))),
                                acceptedExtensions = listOf("jpg", "jpeg", "png", "webp"),
                                onLoadingChanged = {},
                                onShowCropError = { onShowCropError(it) },
                                onImageTypeChanged = {
                                    onContentChanged(page, currentPage.copy(imageType = it))
                                },
                            )

                            // Takes the space left in the page column through weight, so the items
                            // list scrolls on its own below the image.
                            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                                // Items are numbered from 1 for display, while index stays
                                // zero-based for the edits. Each field edit copies the item list,
                                // replaces the item at index and copies the entry with that list.
                                itemsIndexed(currentPage.additionalContent) { index, item ->
                                    Column(modifier = Modifier.fillMaxWidth()) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            Text("Item: ${index + 1}")
                                            Spacer(modifier = Modifier.weight(1f))
                                            IconButton(onClick = { openReorderDialog.value = true }) {
                                                Icon(
                                                    imageVector = Icons.Default.Menu,
                                                    contentDescription = "reorder items"
                                                )
                                            }
                                        }
                                        TextField(
                                            value = item.header,
                                            onValueChange = {
                                                onContentChanged(
                                                    page,
                                                    currentPage.copy(additionalContent = currentPage.additionalContent.toMutableList().apply {
                                                        set(index, item.copy(header = it))
                                                    })
                                                )
                                            },
                                            label = { Text(text = "Header") },
                                            modifier = Modifier.fillMaxWidth(),
                                            colors = textFieldColors
                                        )
                                        TextField(
                                            value = item.content,
                                            onValueChange = {
                                                onContentChanged(
                                                    page,
                                                    currentPage.copy(additionalContent = currentPage.additionalContent.toMutableList().apply {
                                                        set(index, item.copy(content = it))
                                                    })
                                                )
                                            },
                                            label = { Text(text = "Information") },
                                            modifier = Modifier.fillMaxWidth(),
                                            colors = textFieldColors
                                        )
                                    }
                                }
                                // The last row of the list appends an empty HeaderAndContent to a
                                // copy of the items, so the new item shows as the next numbered
                                // entry.
                                item {
                                    SpacerHeight(defaultMargin)
                                    Box(
                                        modifier = Modifier.fillMaxWidth(),
                                        contentAlignment = Alignment.CenterEnd
                                    ) {
                                        Button(
                                            onClick = {
                                                onContentChanged(
                                                    page,
                                                    currentPage.copy(
                                                        additionalContent = currentPage.additionalContent.toMutableList().apply {
                                                            add(AdditionalContentType.HeaderAndContent())
                                                        }
                                                    )
                                                )
                                            },
                                            modifier = Modifier.width(200.dp),
                                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne)
                                        ) {
                                            Text("add item")
                                        }
                                    }
                                    Spacer(modifier = Modifier.weight(1f))
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Editor for one pager page. The remembered type has no key, so it is set from the entry on the
 * page's first composition; later changes come through onScreenTypeChanged, which receives this
 * state. Title edits go to onScreenTitleChanged, text-screen edits to buildContentList, and link
 * edits to onUrlChanged and onLinkTextChanged, all with this page's index.
 */
@Composable
private fun PagerScope.EditAdditionalContentPage(
    isMultiPane: Boolean,
    value: List<AdditionalContentType>,
    textFieldColors: TextFieldColors,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    deleteScreenDialog: MutableState<Boolean>,
    removeScreen: (Int) -> Unit,
    pagerState: PagerState,
    onShowCropError: (StringResource) -> Unit,
    screenTypeList: List<AdditionalContentScreenType>,
    openReorderDialog: MutableState<Boolean>,
    page: Int
) {
    val currentScreenType = remember { mutableStateOf(
        when(value[page]) {
            is AdditionalContentType.AdditionalContent -> AdditionalContentScreenType.Text
            is AdditionalContentType.AdditionalContentWeb -> AdditionalContentScreenType.Web
        }
    )}


    // The page scrolls vertically and is padded for the on-screen keyboard, so fields lower down
    // can still be reached while typing.
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = if (isMultiPane) 0.dp else defaultMargin, vertical = 0.dp)
            .imePadding(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        SpacerHeight(defaultMargin)

        // The title field shows a clear button and passes each new title, with the list and page,
        // to onScreenTitleChanged.
        InputTextField(
            inputText = value[page].screenTitle,
            hint = stringResource(Res.string.additional_content_user_screen_title_header),
            textFieldColors = textFieldColors,
            onTextChanged = {
                onScreenTitleChanged(value, page, onContentChanged, it)
            },
            clearButtonVisible = true
        )
        SpacerHeight(defaultMargin)

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The dropdown offers the types passed in by the pager editor and shows the current
            // type's label; a pick goes to onScreenTypeChanged with this page's state.
            OutlinedDropDown(
                hintVisible = true,
                modifier = Modifier.padding(bottom = defaultMargin),
                hint = "Content Type",
                value = stringResource(currentScreenType.value.display),
                textFieldColors = textFieldColors,
                onSelect = {
                    onScreenTypeChanged(currentScreenType, onContentChanged, page, value, it)
                },
                values = { screenTypeList },
            )
        }

        // A blank title is replaced by a localized placeholder in the message. On okay the flag is
        // cleared first and then the pager's current page is removed.
        if (deleteScreenDialog.value) {
            val screenNameText = value[page].screenTitle.let {
                if (it.isBlank()) {
                    stringResource(Res.string.additional_content_delete_screen_dialog_empty_screen_name)
                } else {
                    it
                }
            }

            OkCancelDialog(
                title = stringResource(Res.string.additional_content_delete_screen_dialog_title),
                message = stringResource(
                    Res.string.additional_content_delete_screen_dialog_message,
                    screenNameText
                ),
                okayButtonTitle = Res.string.additional_content_delete_screen_dialog_okay_button_text,
                onOkay = {
                    deleteScreenDialog.value = false
                    removeScreen(pagerState.currentPage)
                },
                onCancel = {
                    deleteScreenDialog.value = false
                },
                onDismissRequest = {
                    deleteScreenDialog.value = false
                }
            )
        }

        // The editor follows the entry's actual class, so a text screen gets items and an image
        // and a web screen gets a link field.
        when(val currentPage = value[page]) {
            is AdditionalContentType.AdditionalContent -> {
                // The reorder button is only offered when there is more than one entry
                if (currentPage.additionalContent.size > 1) {
                    SpacerHeight(defaultMargin)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        Spacer(modifier = Modifier.weight(1f))
                        TextButton(
                            onClick = {
                                openReorderDialog.value = true
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground
                            ),
                            content = {
                                Text(
                                    text = stringResource(Res.string.reorder_items),
                                    color = MaterialTheme.customColorsPalette.toolbarContentColor
                                )
                            }
                        )
                    }
                }
                // Unlike the standalone overload, this picker offers both 4:3 and 1:1 crops;
                // loading, crop errors and the new image type each go through their own helper
                // along with this page and entry.
                EditableImage(
                    enabled = true,
                    imageHeader = Res.string.additional_content_image_header_message,
                    currentType = currentPage.imageType,
                    size = ImageSize.Small,
                    backgroundColor = Color.Gray,
                    emptyText = Res.string.editing_pick_image_empty,
                    notEmptyText = Res.string.editing_pick_image_not_empty,
                    croppable = CroppableImage.Croppable(aspectRatios = listOf(
                        AspectRatio(4,3),
                        AspectRatio(1,1)
                    )),
                    acceptedExtensions = listOf("jpg", "jpeg", "png", "webp"),
                    onLoadingChanged = {
                        onImageLoadingChanged(it)
                    },
                    onShowCropError = {
                        onCropErrorChanged(onShowCropError, it)
                    },
                    onImageTypeChanged = {
                        onImageTypeChanged(onContentChanged, page, currentPage, it)
                    }
                )
                // The page column scrolls vertically, and a lazy list inside it cannot be measured
                // with unbounded height, so its height is capped at a finite 20,000 dp.
                LazyColumn(
                    modifier = Modifier
                        .heightIn(
                            max = 20_000.dp
                        )
                ) {
                    // Same arguments as in the inline page: the entry, the items-reorder flag, the
                    // callback, the page index, the colours and both scopes.
                    buildContentList(
                        currentPage,
                        openReorderDialog,
                        onContentChanged,
                        page,
                        textFieldColors,
                        this@Column,
                        this
                    )
                }
            }
            is AdditionalContentType.AdditionalContentWeb -> {
                // The link field is the screen's only URL input; its URL and text callbacks write
                // back through onContentChanged for this page.
                LinkTextField(
                    enableAutoHePa = false,
                    textFieldColors = textFieldColors,
                    enabled = true,
                    title = Res.string.additional_content_screen_type_web,
                    hint = Res.string.additional_content_screen_type_web,
                    inputLink = currentPage.url,
                    onLinkChanged = {
                        onUrlChanged(onContentChanged, page, currentPage, it)
                    },
                    onTextChanged = {
                        onLinkTextChanged(onContentChanged, page, currentPage, it)
                    }
                )
            }
        }

        // Bottom gap so the last field does not touch the edge of the scrolled page.
        SpacerHeight(defaultMargin)
    }
}
