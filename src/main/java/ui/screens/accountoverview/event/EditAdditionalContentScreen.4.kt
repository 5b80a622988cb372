package ui.screens.accountoverview.event

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import composeapp.generated.resources.*
import data.account.model.AdditionalContentType
import models.customColorsPalette
import ui.elements.SpacerHeight
import ui.elements.SpacerWidth
import ui.screens.accountoverview.singleClick
import ui.screens.signin.NonBrandedTextFieldColors
import ui.screens.stages.tabs.ColoredPagingTabBar
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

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
    // Created once per composition and shared by every text field on every page.
    val textFieldColors = NonBrandedTextFieldColors()
    val openReorderDialog = remember { mutableStateOf(false) }
    val deleteScreenDialog = remember { mutableStateOf(false) }

    // Labels are resolved here because stringResource can only run during composition, not inside
    // the dialog's onConfirm callback. Each pair holds a display string and the type it stands
    // for, in dialog order.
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

        // The extra top gap appears only in multi-pane layout.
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
                // Blank titles are shown as a placeholder so no tab is empty. One colour is mapped
                // per entry, so colors always has the same size as titles.
                ColoredPagingTabBar(selectedTabIndex = pagerState.currentPage,
                    true,
                    titles = value.map { it.screenTitle.ifBlank { "Screen Title" } },
                    colors = value.map { MaterialTheme.customColorsPalette.toolbarIconColors },
                    titleChars = if (isMultiPane) 4 else 2,
                    onTabClick = onPageChanged
                )
            }

            // Reordering is only offered with two or more screens. With one there is nothing to
            // reorder.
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
            // Keyed on Unit, so one collector runs for the whole time this screen stays composed
            // and keeps reading the pagerState passed on first composition. distinctUntilChanged
            // makes onPageChanged fire once per new page, including the starting page when
            // collection begins, and not again while the page stays the same.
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
            Button(
                onClick = { singleClick { deleteScreenDialog.value = true } },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne
                ),
            ) {
                // Indexes value by the pager's current page, so value must never be empty and
                // currentPage must stay below value.size. Removing the last screen without moving
                // the pager first would throw here.
                Text(
                    text = "${stringResource(Res.string.delete)} ${
                        value[pagerState.currentPage].screenTitle.ifEmpty {
                            "Screen Title"
                        }
                    }"
                )
            }
            // The trailing gap appears only in single-pane layout, matching the page padding
            // below, which is zero at the sides in multi-pane.
            if (!isMultiPane) {
                SpacerWidth(defaultMargin)
            }
        }

        // Multi-pane uses a different background, no side padding and centred content at 90%
        // width. Single-pane pages fill the width and are inset by defaultMargin on both sides.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(if (isMultiPane) MaterialTheme.customColorsPalette.artistBackgroundColor else MaterialTheme.customColorsPalette.pagerBackgroundColor),
            verticalAlignment = Alignment.Top,
            pageSpacing = halfDefaultMargin
        ) { page: Int ->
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
                Box(
                    modifier = Modifier.fillMaxWidth(if (isMultiPane) .9F else 1F),
                    contentAlignment = Alignment.CenterStart
                ) {
                    CustomTextField(
                        colors = textFieldColors,
                        value = value[page].screenTitle,
                        label = stringResource(Res.string.text_screen_title),
                        onValueChange = { newTitle ->
                            when (value[page].screenData) {
                                is AdditionalContentScreenType.Web -> {
                                    onContentChanged(
                                        page,
                                        AdditionalContentType(
                                            screenTitle = newTitle,
                                            screenData = value[page].screenData,
                                            webUrl = null
                                        )
                                    )
                                }

                                AdditionalContentScreenType.Text -> {
                                    onContentChanged(
                                        page,
                                        AdditionalContentType(
                                            screenTitle = newTitle,
                                            screenData = value[page].screenData,
                                            text = null
                                        )
                                    )
                                }
                            }
                        }
                    )
                }

                SpacerHeight(halfDefaultMargin)

                // Shows the current screen type. Tapping it opens the screen-type picker further
                // down, which is driven by openReorderDialog.
                androidx.compose.material.Button(
                    enabled = true,
                    onClick = { openReorderDialog.value = true },
                    colors = androidx.compose.material.ButtonDefaults.buttonColors(
                        backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne
                    )
                ) {
                    Text(text = value[page].screenData.display.getString())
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
                        // a body field for Text.
                        when (value[page].screenData) {
                            is AdditionalContentScreenType.Web -> {
                                Text(text = stringResource(Res.string.text_screen_web_url))

                                // A null webUrl is shown as an empty field. Each edit builds a new
                                // entry that carries over this page's title and type with the new
                                // URL.
                                CustomTextField(
                                    colors = textFieldColors,
                                    value = value[page].webUrl ?: "",
                                    label = stringResource(Res.string.text_screen_web_url),
                                    onValueChange = { newWebUrl ->
                                        onContentChanged(
                                            page,
                                            AdditionalContentType(
                                                screenTitle = value[page].screenTitle,
                                                screenData = value[page].screenData,
                                                webUrl = newWebUrl
                                            )
                                        )
                                    }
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
                                            onClick = {}
                                        ) {
                                            Text(
                                                modifier = Modifier.draggableHandle(),
                                                text = stringResource(Res.string.drag_down),
                                                color = MaterialTheme.customColorsPalette.toolbarContentColor
                                            )
                                        }
                                    }
                                }

                                // A null text is shown as an empty field. Each edit builds a new
                                // entry that carries over this page's title and type with the new
                                // body.
                                CustomTextField(
                                    colors = textFieldColors,
                                    value = value[page].text ?: "",
                                    label = stringResource(Res.string.text_screen_body),
                                    maxLines = 25,
                                    onValueChange = { newBody: String ->
                                        onContentChanged(
                                            page,
                                            AdditionalContentType(
                                                screenTitle = value[page].screenTitle,
                                                screenData = value[page].screenData,
                                                text = newBody
                                            )
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }

            if (deleteScreenDialog.value) {
                // The flag is cleared before removeScreen runs, so the dialog is gone on the next
                // composition whatever happens to the list.
                DeleteDialog(
                    title = stringResource(Res.string.delete_additional_content_screen_title),
                    body = stringResource(Res.string.removeEntry),
                    onConfirm = {
                        deleteScreenDialog.value = false
                        removeScreen(pagerState.currentPage)
                    },
                    onDismiss = {
                        deleteScreenDialog.value = false
                    }
                )
            }

            // The picker opens with the current screen's type preselected. On confirm, title,
            // webUrl and text are all copied, so switching between Web and Text keeps both fields
            // and switching back shows the earlier content again.
            if (openReorderDialog.value) {
                ChooseRadioWithButtonsDialog(
                    options = screenTypeList,
                    titleText = stringResource(Res.string.event_screen_pick_a_screen_type),
                    defaultSelected =
                        Pair(
                            value[pagerState.currentPage].screenData.display.getString(),
                            value[pagerState.currentPage].screenData
                        ),
                    onConfirm = { newScreenType ->
                        onContentChanged(
                            page,
                            AdditionalContentType(
                                screenTitle = value[page].screenTitle,
                                screenData = newScreenType,
                                webUrl = value[page].webUrl,
                                text = value[page].text
                            )
                        )
                        openReorderDialog.value = false
                    },
                    onDismiss = {
                        openReorderDialog.value = false
                    }
                )
            }
        }
    }
}
