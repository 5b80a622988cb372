/*
 * Shows a list of extra content pages taken from the festival's year data and opens the entry the
 * user picks. One remembered `moreType` value decides whether the list or a single page is on
 * screen. The system back handler and the toolbar arrow share one rule: a page returns to the
 * list, and the list pops the screen. Entries of the web type are sent to `browseUrl` and leave
 * the state on the list. `MoreContent` draws an optional URL image, with a text fallback if
 * loading fails, followed by header and body sections.
 */
package ui.screens.morescreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.backhandler.BackHandler
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import coil3.compose.AsyncImage
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import coil3.request.crossfade
import common.analytics.AnalyticsLogger
import common.getUiColor
import data.account.model.AdditionalContentType
import di.ContentSource
import di.browseUrl
import models.customColorsPalette
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.back
import myapplication.shared.generated.resources.more_error_loading_image
import myapplication.shared.generated.resources.more_screen_title
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.FestivalDay
import ui.screens.ThemedScreen
import ui.screens.draftSchedule.editing.ImageType
import ui.screens.settings.getStatusNavigationColorsModifier
import ui.theme.defaultMargin
import ui.theme.halfDefaultMargin

/**
 * `ThemedScreen` supplies the `festivalDay` and `analyticsLogger` that the content needs, so
 * callers only pass the `ContentSource`.
 */
@Composable
fun MoreListScreen(contentSource: ContentSource) = ThemedScreen(contentSource) { festivalDay, analyticsLogger ->
    MoreListScreenContent(festivalDay, analyticsLogger)
}

@Composable
fun MoreListScreenContent(festivalDay: FestivalDay, analyticsLogger: AnalyticsLogger) {
    // `currentOrThrow` throws if no Voyager navigator is provided above this composable.
    val navigator = LocalNavigator.currentOrThrow

    // This is held with `remember`, not `rememberSaveable`, so an open page is forgotten and the
    // list shows again whenever this composable leaves composition.
    var moreType: MoreType by remember { mutableStateOf(MoreType.List) }

    // Back leaves an opened page for the list, and leaves the screen from the list
    BackHandler(enabled = true) {
        when (moreType) {
            is MoreType.Content -> moreType = MoreType.List
            MoreType.List -> navigator.pop()
        }
    }

    // The same festival-day-derived modifier is given to the `Scaffold`, so the status and
    // navigation bar colours follow the day's theme.
    val statusNavigationColorsModifier = getStatusNavigationColorsModifier(festivalDay)

    // The toolbar title tracks `moreType`: an open page shows its own `screenTitle`, and the list
    // shows the localized screen title. The arrow repeats the `BackHandler` branches so both back
    // paths behave the same.
    Scaffold(
        modifier = statusNavigationColorsModifier,
        topBar = {
            val adaptedToolbarBackgroundColor =
                getUiColor(festivalDay, MaterialTheme.customColorsPalette.toolbarBackground)
            TopAppBar(
                title = {
                    val title = when (val v = moreType) {
                        is MoreType.Content -> v.content.screenTitle
                        is MoreType.List -> stringResource(Res.string.more_screen_title)
                    }
                    Text(
                        text = title,
                        color = MaterialTheme.customColorsPalette.toolbarIconColors
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        when (moreType) {
                            is MoreType.Content -> moreType = MoreType.List
                            is MoreType.List -> navigator.pop()
                        }
                    }) {
                        // The tint and the localized `contentDescription` match the title text
                        // colour and give the arrow an accessible label.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(Res.string.back),
                            tint = MaterialTheme.customColorsPalette.toolbarIconColors
                        )
                    }
                },
                backgroundColor = adaptedToolbarBackgroundColor
            )
        },
        backgroundColor = MaterialTheme.customColorsPalette.pagerBackgroundColor
    ) {
        // The `Scaffold` body is a plain switch on the same state, so changing `moreType` swaps
        // the toolbar title and the body together.
        when (val m = moreType) {
            is MoreType.Content -> MoreContent(m.content)
            MoreType.List -> {
                MoreList(festivalDay.yearData.additionalContentTypeList, festivalDay.isDarkMode) {
                    // Logging happens before the type check, so both in-app and web entries are
                    // recorded under their `screenTitle`.
                    analyticsLogger.logMorePageOpened(it.screenTitle)
                    // Only `AdditionalContent` changes `moreType`. A web entry opens its URL and
                    // keeps the list showing.
                    when (it) {
                        is AdditionalContentType.AdditionalContent -> moreType = MoreType.Content(it)
                        is AdditionalContentType.AdditionalContentWeb -> browseUrl(it.url)
                    }
                }
            }
        }
    }
}

/**
 * Renders one `MoreRow` per entry, in list order, and forwards the tapped entry to `onClick`. An
 * empty list draws nothing.
 */
@Composable
fun MoreList(
    additionalContent: List<AdditionalContentType>,
    isDarkMode: Boolean,
    onClick: (AdditionalContentType) -> Unit
) {
    LazyColumn {
        // No key is passed, so rows are identified by position and the index argument is not used.
        itemsIndexed(additionalContent) { _, item ->
            MoreRow(item, isDarkMode) { onClick(item) }
        }
    }
}

/**
 * One full-width tappable row: the title between equal vertical gaps, then a divider.
 */
@Composable
fun MoreRow(
    additionalContent: AdditionalContentType,
    isDarkMode: Boolean,
    onClick: () -> Unit
) {
    // The same interaction source feeds `clickable`, whose own indication is turned off with
    // `null`, and a separate `indication`. This lets the ripple colour depend on the theme: white
    // in dark mode, dark gray otherwise.
    val interactionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .indication(
                interactionSource,
                ripple(color = if (isDarkMode) Color.White else Color.DarkGray)
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start,
    ) {
        // The gap above the title, `defaultMargin + halfDefaultMargin`, matches the one below it,
        // so the title sits centred in the row.
        SpacerHeight(defaultMargin + halfDefaultMargin)
        Text(
            text = additionalContent.screenTitle,
            modifier = Modifier
                .padding(horizontal = defaultMargin),
            color = MaterialTheme.customColorsPalette.primaryTextColor,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
        SpacerHeight(defaultMargin + halfDefaultMargin)
        // The divider is forced to 1 dp tall and painted with the settings divider colour through
        // `background`.
        Divider(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(MaterialTheme.customColorsPalette.settingsDividerColor)
        )
    }
}

/**
 * Shows one in-app page. The optional image comes first, then each section as a bold header over
 * its body text.
 */
@Composable
fun MoreContent(
    additionalContent: AdditionalContentType.AdditionalContent
) {
    val context = LocalPlatformContext.current
    // Only the `ImageType.URL` case adds an image item. Any other image type starts the list
    // directly with the sections.
    val imageType = additionalContent.imageType
    // Coil's `onError` sets this to true. Nothing shown sets it back to false, so after a failure
    // the message replaces the image and the load is not retried while this state lives.
    var isErrorLoadingImage: Boolean by remember { mutableStateOf(false) }
    // Wrapping the whole list lets the user select and copy the header and body text.
    SelectionContainer {
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (imageType is ImageType.URL) {
                item {
                    // The error box and the image use the same ratio, so the layout keeps its
                    // height when the fallback appears. For example, width 1600 and height 900
                    // give 1600f / 900 ≈ 1.78, so a full-width item is about 1.78 times as wide as
                    // it is tall. `aspectRatio` needs a positive ratio, so both dimensions must be
                    // positive.
                    if (isErrorLoadingImage) {
                        Box(
                            modifier = Modifier.aspectRatio(imageType.width.toFloat() / imageType.height),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = stringResource(Res.string.more_error_loading_image),
                                color = MaterialTheme.customColorsPalette.primaryTextColor,
                                fontSize = 18.sp
                            )
                        }
                    } else {
                        // The request crossfades from empty to the loaded image.
                        // `ContentScale.Fit` keeps the whole picture visible inside the reserved
                        // ratio box. No content description is set, so accessibility services skip
                        // the image.
                        AsyncImage(
                            model = ImageRequest
                                .Builder(context)
                                .data(imageType.url)
                                .crossfade(true)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier.aspectRatio(imageType.width.toFloat() / imageType.height),
                            alignment = Alignment.Center,
                            contentScale = ContentScale.Fit,
                            onError = {
                                isErrorLoadingImage = true
                            }
                        )
                    }
                }
            }
            item { }
            val contentItems = additionalContent.additionalContent
            // Each section is indented by `defaultMargin` on both sides. The header is 20 sp bold,
            // followed by a half-margin gap, a 16 sp body, and a full-margin gap that separates it
            // from the next section.
            itemsIndexed(contentItems) { _, contentItem ->
                Column(modifier = Modifier.padding(horizontal = defaultMargin)) {
                    Text(
                        text = contentItem.header,
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold
                    )
                    SpacerHeight(halfDefaultMargin)
                    Text(
                        text = contentItem.content,
                        color = MaterialTheme.customColorsPalette.primaryTextColor,
                        fontSize = 16.sp
                    )
                    SpacerHeight(defaultMargin)
                }
            }
            item { }
        }
    }
}
