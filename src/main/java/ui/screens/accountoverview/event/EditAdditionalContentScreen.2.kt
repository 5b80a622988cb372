package ui.screens.accountoverview.event

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import models.getCustomColorsPalette

import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.additional_content_explainer_text
import myapplication.shared.generated.resources.go_pro
import org.jetbrains.compose.resources.stringResource
import ui.elements.SpacerHeight
import ui.screens.accountoverview.singleClick
import ui.theme.defaultMargin
import ui.theme.doubleDefaultMargin

// First-time screen: a centred column with an explainer text and a button
// that runs the click handler.
@Composable
private fun FirstTimeScreen(
    isMultiPane: Boolean,
    onClick: () -> Unit
) {

    // The background comes before the padding, so its colour also fills the side margins.
    // Multi-pane uses the artist background with no side padding, and single-pane uses the pager
    // background inset by defaultMargin.
    Column(modifier = Modifier
        .background(if (isMultiPane) MaterialTheme.getCustomColorsPalette().artistBackgroundColor else MaterialTheme.getCustomColorsPalette().pagerBackgroundColor)
        .padding(horizontal = if (isMultiPane) 0.dp else defaultMargin),
        verticalArrangement = Arrangement.Center) {

        // The gap above the text is twice the gap between the text and the button.
        SpacerHeight(doubleDefaultMargin)

        Text(
            text = stringResource(Res.string.additional_content_explainer_text),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Start,
            fontWeight = FontWeight.Normal,
            fontSize = 20.sp,
            color = MaterialTheme.getCustomColorsPalette().primaryTextColor
        )

        SpacerHeight(defaultMargin)

        // Arrangement.End follows layout direction, so the button sits at the right in
        // left-to-right locales and at the left in right-to-left ones.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The click goes through singleClick rather than calling onClick directly.
            Button(onClick = { singleClick { onClick() } }, colors = ButtonDefaults.buttonColors(
                backgroundColor = MaterialTheme.getCustomColorsPalette().buttonColorOne)
            ) {
                Text(stringResource(Res.string.go_pro))
            }
        }
    }

}
