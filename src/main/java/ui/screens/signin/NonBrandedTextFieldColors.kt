package ui.screens.signin

import androidx.compose.material.MaterialTheme
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import models.customColorsPalette

/** Text field colours in the app's neutral palette rather than a brand's. */
@Composable
fun NonBrandedTextFieldColors(): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = MaterialTheme.customColorsPalette.primaryTextColor,
    focusedBorderColor = MaterialTheme.customColorsPalette.toolbarBackground,
    focusedLabelColor = MaterialTheme.customColorsPalette.toolbarBackground,
    cursorColor = MaterialTheme.customColorsPalette.primaryTextColor,
)
