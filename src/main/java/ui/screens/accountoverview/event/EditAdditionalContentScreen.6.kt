package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Menu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import data.account.model.AdditionalContentType
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_remove_new_screen
import myapplication.shared.generated.resources.additional_content_remove_new_screen_empty_name
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.theme.defaultMargin

/**
 * Edits a list of screens, one pager page per entry. The list is never changed here: every edit
 * builds a new entry and passes it to onContentChanged with its page index, so the caller owns the
 * state.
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
    // With no entries the pager would have zero pages and value[pagerState.currentPage] would
    // throw, so a placeholder with only an add action is shown instead.
    if (value.isEmpty()) {
        EmptyAdditionalContent(isMultiPane, onAddScreen)
    } else {
        // The page count lambda reads value.size on each call, so adding or removing screens
        // changes the number of pages.
        val pagerState = rememberPagerState { value.size }
        val openReorderDialog = remember { mutableStateOf(false) }
        // Read once and shared by every text field on all pages.
        val textFieldColors = TextFieldDefaults.textFieldColors()

        Column(modifier = Modifier.fillMaxWidth()) {
            Row(modifier = Modifier.fillMaxWidth().padding(defaultMargin)) {
                // Removes whichever page is currently shown, by its pager index.
                Button(onClick = { onRemoveScreen(pagerState.currentPage) }) {
                    Text(
                        stringResource(
                            Res.string.additional_content_remove_new_screen,
                            // screens without a title are named by a placeholder
                            value[pagerState.currentPage].screenTitle.ifEmpty {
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
                    TextField(
                        value = value[page].screenTitle,
                        onValueChange = {
                            val currentPage = value[page]
                            when (currentPage) {
                                is AdditionalContentType.AdditionalContentWeb -> {
                                    // copy is called on the concrete type so the entry keeps its
                                    // subtype and its other fields; only the title changes.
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

                    DropDownMenu(
                        items = listOf(AdditionalContentScreenType.Text, AdditionalContentScreenType.Web),
                        current = screenType.value,
                        onValueChanged = {
                            println(it)
                            screenType.value = it
                            when (it) {
                                // Switching to Text replaces the entry with an empty one that
                                // keeps only the title, so any URL is dropped.
                                AdditionalContentScreenType.Text -> {
                                    onContentChanged(
                                        page,
                                        AdditionalContentType.AdditionalContent.createEmptyEntry().copy(screenTitle = value[page].screenTitle)
                                    )
                                }

                                // Switching to Web keeps only the title; the image and all header
                                // and information items are dropped and the URL starts at its
                                // default.
                                AdditionalContentScreenType.Web -> {
                                    onContentChanged(
                                        page,
                                        AdditionalContentType.AdditionalContentWeb(screenTitle = value[page].screenTitle)
                                    )
                                }
                            }
                        },
                        shape = MaterialTheme.shapes.medium
                    )

                    // The fields below follow the entry's actual type in value, not screenType, so
                    // they switch only once the caller applies the new entry.
                    val currentPage = value[page]
                    when (currentPage) {
                        is AdditionalContentType.AdditionalContentWeb -> {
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
                            // Image errors are passed to onShowCropError as string resources, and
                            // a chosen image replaces the entry's image.
                            Image(
                                selectedImageData = currentPage.image,
                                onLoading = {},
                                setError = { onShowCropError(it) },
                                onAddImage = {
                                    onContentChanged(page, currentPage.copy(image = it))
                                },
                            )

                            // weight(1f) lets the list take the height left under the title,
                            // dropdown and image, so it scrolls inside the page.
                            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                                // Each edit copies the item list, replaces the entry at index and
                                // sends the new list. The current list is never changed in place.
                                itemsIndexed(currentPage.additionalContent) { index, item ->
                                    Column(modifier = Modifier.fillMaxWidth()) {
                                        Row(verticalAlignment = Alignment.CenterVertically) {
                                            // index is zero-based, so the first item is shown as
                                            // "Item: 1".
                                            Text("Item: ${index + 1}")
                                            Spacer(modifier = Modifier.weight(1f))
                                            // One flag, held outside the pager, is shared by all
                                            // pages and items; any item's button sets the same
                                            // value.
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
                                            value = item.information,
                                            onValueChange = {
                                                onContentChanged(
                                                    page,
                                                    currentPage.copy(additionalContent = currentPage.additionalContent.toMutableList().apply {
                                                        set(index, item.copy(information = it))
                                                    })
                                                )
                                            },
                                            label = { Text(text = "Information") },
                                            modifier = Modifier.fillMaxWidth(),
                                            colors = textFieldColors
                                        )
                                    }
                                }
                                // A trailing row after the items, so the add button sits at the
                                // end of the scrolled list.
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
                                                            // Appends a default item at the end. With three
                                                            // items the new one is shown as "Item: 4".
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
