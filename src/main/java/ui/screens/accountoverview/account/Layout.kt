/*
 * Gives account screens one frame whose height, bottom margin and width follow three flags.
 */
package ui.screens.accountoverview.account

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ui.theme.defaultMargin

val headerFontSize = 22.sp

/**
 * Holds an account screen's content: full width in a single pane, centred in a narrower column
 * beside the list in multi-pane, with the bottom margin where asked for.
 */
@Composable
fun SingleOrMultiPanLayout(
    isMultiPane: Boolean,
    fillHeight: Boolean,
    bottomMargin: Boolean,
    content: @Composable () -> Unit,
) {
    // fillHeight picks full size or full width only; bottomMargin adds defaultMargin below or
    // nothing. Content is pinned to the top centre.
    Box(
        modifier = Modifier
            .then(if (fillHeight) Modifier.fillMaxSize() else Modifier.fillMaxWidth())
            .padding(bottom = if (bottomMargin) defaultMargin else 0.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // In multi-pane the inner box takes 90% of the width, centred by the outer box; example:
        // 1000 dp gives a 900 dp column from 50 to 950.
        Box(modifier = Modifier.fillMaxWidth(if (isMultiPane) .9F else 1F)) {
            content()
        }
    }
}
