package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import models.customColorsPalette
import ui.elements.SpacerHeight
import ui.screens.accountoverview.account.headerFontSize
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

// Shown when there is no additional content: a clickable surface with centred informational text.
@Composable
private fun EmptyAdditionalContent(
    isMultiPane: Boolean,
    onClick: () -> Unit,
) {
    // The background follows the layout: the artist colour in multi-pane mode, the pager colour
    // otherwise.
    val backgroundColor = if (isMultiPane) {
        MaterialTheme.customColorsPalette.artistBackgroundColor
    } else {
        MaterialTheme.customColorsPalette.pagerBackgroundColor
    }
    // The whole column is the tap target, and passing null for both indication and
    // interactionSource means taps show no ripple or pressed feedback.
    Column(
        modifier = Modifier
            .background(color = backgroundColor)
            .clickable(interactionSource = null, indication = null) {
                onClick()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // Top padding is twice the bottom padding.
        SpacerHeight(doubleDefaultMargin)

        // Blank lines split the message into three centred paragraphs across the full width.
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
