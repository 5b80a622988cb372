package ui.screens.accountoverview.event

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.attafitamim.krop.core.crop.AspectRatio
import data.account.model.AdditionalContentType
import di.CroppableImage
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_empty_screen_name
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_message
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_okay_button_text
import myapplication.shared.generated.resources.additional_content_delete_screen_dialog_title
import myapplication.shared.generated.resources.additional_content_image_header_message
import myapplication.shared.generated.resources.additional_content_screen_type_web
import myapplication.shared.generated.resources.additional_content_user_screen_title_header
import myapplication.shared.generated.resources.editing_pick_image_empty
import myapplication.shared.generated.resources.editing_pick_image_not_empty
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.elements.OkCancelDialog
import ui.elements.OutlinedDropDown
import ui.elements.SpacerHeight
import ui.screens.draftSchedule.editing.EditableImage
import ui.screens.draftSchedule.editing.ImageSize
import ui.screens.draftSchedule.editing.LinkTextField
import ui.theme.defaultMargin

/**
 * Renders the editor for one pager page, showing value[page]; page must be a valid index into
 * value, or every value[page] lookup here throws.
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
    // Seeded once from the entry's subtype and not re-derived on recomposition because remember
    // has no key, so it changes only through onScreenTypeChanged, which receives this state.
    val currentScreenType = remember { mutableStateOf(
        when(value[page]) {
            is AdditionalContentType.AdditionalContent -> AdditionalContentScreenType.Text
            is AdditionalContentType.AdditionalContentWeb -> AdditionalContentScreenType.Web
        }
    )}


    // imePadding sits inside verticalScroll, so the keyboard inset becomes extra scrollable space
    // and lower fields can be scrolled above the keyboard. In multi-pane the horizontal margin is
    // dropped.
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
            OutlinedDropDown(
                hintVisible = true,
                modifier = Modifier.padding(bottom = 16.dp),
                hint = "Content Type",
                value = stringResource(currentScreenType.value.display),
                textFieldColors = textFieldColors,
                onSelect = {
                    onScreenTypeChanged(currentScreenType, onContentChanged, page, value, it)
                },
                values = { screenTypeList },
            )
        }

        if (deleteScreenDialog.value) {
            // A blank title is replaced by a placeholder so the confirmation message never shows
            // an empty name.
            val screenNameText = value[page].screenTitle.let {
                if (it.isBlank()) {
                    stringResource(Res.string.additional_content_delete_screen_dialog_empty_screen_name)
                } else {
                    it
                }
            }

            // Every dismissal path clears the shared flag. Okay removes the index the pager is
            // currently showing (pagerState.currentPage), not this composable's page parameter.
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

        when(val currentPage = value[page]) {
            is AdditionalContentType.AdditionalContent -> {
                // The reorder button is only offered when there is more than one entry
                if (currentPage.additionalContent.size > 1) {
                    SpacerHeight(defaultMargin)
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // A weighted spacer takes the remaining row width, pushing the button to
                        // the trailing edge.
                        Spacer(modifier = Modifier.weight(1f))
                        TextButton(
                            onClick = {
                                openReorderDialog.value = true
                            },
                            colors = ButtonDefaults.buttonColors(
                                backgroundColor = MaterialTheme.customColorsPalette.toolbarBackground
                            ),
                            content = {
                            }
                        )
                    }
                }
                // Cropping offers 4:3 and 1:1. Only jpg, jpeg, png and webp files are accepted.
                // Image changes are written back for this page's index.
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
                // A LazyColumn cannot be measured with unbounded height inside the verticalScroll
                // column, so this finite maximum gives it a bounded constraint while staying tall
                // enough not to clip the list.
                LazyColumn(
                    modifier = Modifier
                        .heightIn(
                            max = 20_000.dp
                        )
                ) {
                    // Receives both the enclosing Column scope and this LazyListScope, so the
                    // builder can use either scope's modifiers and emit lazy items.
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
                // The link field is rendered disabled, yet its URL and text callbacks still write
                // back through onContentChanged for this page.
                LinkTextField(
                    enableAutoHePa = false,
                    textFieldColors = textFieldColors,
                    enabled = false,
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

        SpacerHeight(defaultMargin)
    }
}
