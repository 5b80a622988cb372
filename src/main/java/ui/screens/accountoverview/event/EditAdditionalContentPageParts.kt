/*
 * Holds the editing logic for one screen of the additional-content pager. Every handler takes the
 * list, a page index and onContentChanged, builds a replacement for value[page] with copy, and
 * passes it back instead of changing anything in place. The caller owns the list and applies each
 * replacement, so the only state here is the type picker's MutableState. buildContentList adds a
 * text screen's items to an existing LazyList: a slot for the reorder dialog, one keyed block per
 * header/content pair, then the add button.
 */
package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import data.account.model.AdditionalContentType
import di.createLogger
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.add_item
import myapplication.shared.generated.resources.additional_content_screen_type_text
import myapplication.shared.generated.resources.additional_content_screen_type_web
import myapplication.shared.generated.resources.content
import myapplication.shared.generated.resources.event_dialog_ok
import myapplication.shared.generated.resources.header
import myapplication.shared.generated.resources.remove
import myapplication.shared.generated.resources.reorder_items
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.settings.ReOrderableDialog
import ui.theme.halfDefaultMargin

/**
 * The two kinds the type picker offers; display is the string resource OutlinedDropDown shows for
 * each.
 */
sealed class AdditionalContentScreenType(val display: StringResource) {
    data object Text : AdditionalContentScreenType(Res.string.additional_content_screen_type_text)
    data object Web : AdditionalContentScreenType(Res.string.additional_content_screen_type_web)
}

/** Changes the title of value[page], keeping the rest of the screen. */
fun onScreenTitleChanged(
    value: List<AdditionalContentType>,
    page: Int,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    newTitle: String,
) {
    // Both branches copy separately because the sealed parent has no copy; the when picks the data
    // class whose copy keeps its other fields. A page index out of range throws.
    when (val currentPage = value[page]) {
        is AdditionalContentType.AdditionalContent -> onContentChanged(
            page,
            currentPage.copy(
                screenTitle = newTitle,
            )
        )
        is AdditionalContentType.AdditionalContentWeb -> onContentChanged(
            page,
            currentPage.copy(
                screenTitle = newTitle,
            )
        )
    }
}

/** Switches value[page] to the new type: the title stays, the rest starts empty unless the type stays. */
fun onScreenTypeChanged(
    currentScreenType: MutableState<AdditionalContentScreenType>,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    value: List<AdditionalContentType>,
    newScreenType: AdditionalContentScreenType,
) {
    // The picker state is set first, so the drop-down shows the new type even before the caller
    // applies the new page.
    currentScreenType.value = newScreenType
    val currentPage = value[page]
    onContentChanged(
        page,
        when (newScreenType) {
            AdditionalContentScreenType.Text -> {
                // Choosing the type the page already has returns it unchanged. Switching from Web
                // gives one blank item, no image and the old title.
                currentPage as? AdditionalContentType.AdditionalContent
                    ?: AdditionalContentType.AdditionalContent.createEmptyEntry().copy(
                        screenTitle = value[page].screenTitle,
                    )
            }
            is AdditionalContentScreenType.Web -> {
                // Switching from Text to Web keeps only the title; the URL starts empty and the
                // text items are dropped.
                currentPage as? AdditionalContentType.AdditionalContentWeb
                    ?: AdditionalContentType.AdditionalContentWeb(
                        screenTitle = value[page].screenTitle,
                    )
            }
        }
    )
}

/**
 * Only logs the flag at info level; no state changes.
 */
fun onImageLoadingChanged(isLoading: Boolean) {
    createLogger().i("Image loading: $isLoading")
}

fun onCropErrorChanged(onShowCropError: (StringResource) -> Unit, error: StringResource) = onShowCropError(error)

/**
 * Replaces only imageType; the title and the header/content list carry over.
 */
fun onImageTypeChanged(
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    currentPage: AdditionalContentType.AdditionalContent,
    imageType: ImageType,
) = onContentChanged(
    page,
    currentPage.copy(imageType = imageType)
)

fun onUrlChanged(
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    currentPage: AdditionalContentType.AdditionalContentWeb,
    url: String,
) = onContentChanged(
    page,
    currentPage.copy(url = url)
)

/**
 * Routes the text through onUrlChanged, so it is stored as the page's url.
 */
fun onLinkTextChanged(
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    currentPage: AdditionalContentType.AdditionalContentWeb,
    text: String,
) = onUrlChanged(onContentChanged, page, currentPage, text)

/**
 * Lists a Text screen's header/content items, each with its remove button, then the add button;
 * the items' reorder dialog opens from openReorderDialog.
 */
@Suppress("UNUSED_PARAMETER")
fun buildContentList(
    currentPage: AdditionalContentType.AdditionalContent,
    openReorderDialog: MutableState<Boolean>,
    onContentChanged: (Int, AdditionalContentType) -> Unit,
    page: Int,
    textFieldColors: TextFieldColors,
    columnScope: ColumnScope,
    lazyListScope: LazyListScope,
) {
    // items is read once from currentPage, so every slot below, and the add button's new list,
    // refer to this recomposition's page.
    val items = currentPage.additionalContent
    // The handlers are called through lambdas: a lambda that captures the current page is
    // replaced on each recomposition, while a handler instance handed to a skippable composable
    // was kept from the first one and wrote back an outdated page.
    val itemKey = IndexedItemKeyFunction({ index, _ -> index }, items)
    // The dialog slot is always added, empty while the flag is false, so the item slots after it
    // keep their positions when it opens.
    lazyListScope.item {
        if (openReorderDialog.value) {
            // The dialog gets a new state list copied from items, and the open flag itself rather
            // than its value.
            ReOrderableDialog(
                stringResource(Res.string.reorder_items),
                stringResource(Res.string.event_dialog_ok),
                items.toMutableStateList(),
                openReorderDialog,
                ContentListChangeHandler(onContentChanged, page, currentPage)
            )
        }
    }
    // When itemKey yields null for an index, the index itself serves as the key.
    lazyListScope.items(
        count = items.size,
        key = { itemKey(it) ?: it },
        contentType = IndexedItemPlaceholder(items)
    ) { index ->
        val item = items[index]
        Column(modifier = Modifier.fillMaxWidth()) {
            SpacerHeight(halfDefaultMargin)
            // Each edit builds a handler for this index and item and calls it with the new text.
            InputTextField(
                inputText = item.header,
                hint = stringResource(Res.string.header),
                textFieldColors = textFieldColors,
                onTextChanged = { HeaderTextChangeHandler(currentPage, index, item, onContentChanged, page)(it) },
                clearButtonVisible = false
            )
            InputTextField(
                inputText = item.content,
                hint = stringResource(Res.string.content),
                textFieldColors = textFieldColors,
                onTextChanged = { ContentTextChangeHandler(currentPage, index, item, onContentChanged, page)(it) },
                clearButtonVisible = false
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // The remove button works the same way, for the item at index.
                Button(
                    onClick = { RemoveContentItemClick(currentPage, onContentChanged, page, index)() },
                    colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne)
                ) {
                    // The label adds one to the index, so the first item's button ends in 1.
                    Text("${stringResource(Res.string.remove)} ${index + 1}")
                }
            }
        }
    }
    // Appends one blank header/content pair to this recomposition's items and sends the new page
    // back, so three items become four.
    lazyListScope.item {
        SpacerHeight(halfDefaultMargin)
        Button(
            onClick = {
                onContentChanged(
                    page,
                    currentPage.copy(additionalContent = items + AdditionalContentType.HeaderAndContent())
                )
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.customColorsPalette.buttonColorOne)
        ) {
            Text(stringResource(Res.string.add_item))
        }
    }
}

/**
 * A full-width outlined field labelled with the hint. The clear icon appears only when
 * clearButtonVisible is set and the text is not empty. Clearing sends an empty string through
 * onTextChanged.
 */
@Composable
fun InputTextField(
    inputText: String,
    hint: String,
    textFieldColors: TextFieldColors,
    onTextChanged: (String) -> Unit,
    clearButtonVisible: Boolean,
) {
    OutlinedTextField(
        value = inputText,
        onValueChange = onTextChanged,
        label = { Text(hint) },
        modifier = Modifier.fillMaxWidth(),
        colors = textFieldColors,
        trailingIcon = if (clearButtonVisible && inputText.isNotEmpty()) ({
            IconButton(onClick = { onTextChanged("") }) {
                Icon(imageVector = Icons.Default.Clear, contentDescription = "Clear $hint")
            }
        }) else null
    )
}
