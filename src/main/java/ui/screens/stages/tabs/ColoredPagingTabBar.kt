/*
 * Draws a pager's tab row, either scrolling or with fixed equal tabs. Each title takes the colour
 * at its own position in colors, so colors needs at least as many entries as titles.
 */
package ui.screens.stages.tabs

import androidx.compose.material.MaterialTheme
import androidx.compose.material.ScrollableTabRow
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import models.customColorsPalette

/** A tab row, one tab per title in its own colour; a tab's title wraps to at most titleChars lines. */
@Composable
fun ColoredPagingTabBar(
    selectedTabIndex: Int,
    isScrollable: Boolean,
    titles: List<String>,
    colors: List<Color>,
    titleChars: Int,
    onTabClick: (Int) -> Unit,
) {
    // Clamps the selection into the titles: index 5 with three titles becomes 2, and -1 becomes 0.
    // titles must not be empty, since coerceIn(0, -1) throws.
    val selected = selectedTabIndex.coerceIn(0, titles.lastIndex)
    // One tab list is shared by both row kinds, so they differ only in layout.
    val tabs = @Composable {
        titles.forEachIndexed { index, title ->
            Tab(
                selected = index == selected,
                onClick = { onTabClick(index) },
                text = { Text(title, color = colors[index], maxLines = titleChars, overflow = TextOverflow.Ellipsis) }
            )
        }
    }
    val background = MaterialTheme.customColorsPalette.toolbarBackground
    // ScrollableTabRow lets tabs keep their own width and scroll sideways, while TabRow divides
    // the width evenly among them.
    if (isScrollable) {
        ScrollableTabRow(selectedTabIndex = selected, backgroundColor = background, tabs = tabs)
    } else {
        TabRow(selectedTabIndex = selected, backgroundColor = background, tabs = tabs)
    }
}
