/*
 * A titled one-line link field that holds no text of its own: it shows inputLink and passes every
 * edit and the clear action to separate callbacks.
 */
package ui.screens.draftSchedule.editing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import models.customColorsPalette
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * A titled field for a link: each edit goes to onTextChanged, the clear button sets the link to
 * "" through onLinkChanged. No caller turns on enableAutoHePa, so it changes nothing here.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun LinkTextField(
    enableAutoHePa: Boolean,
    textFieldColors: TextFieldColors,
    enabled: Boolean,
    title: StringResource,
    hint: StringResource,
    inputLink: String,
    onLinkChanged: (String) -> Unit,
    onTextChanged: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(title), color = MaterialTheme.customColorsPalette.primaryTextColor)
        // This is a controlled field: unless the caller feeds onTextChanged's value back as
        // inputLink, typed characters do not appear.
        OutlinedTextField(
            value = inputLink,
            onValueChange = onTextChanged,
            enabled = enabled,
            singleLine = true,
            label = { Text(stringResource(hint)) },
            modifier = Modifier.fillMaxWidth(),
            colors = textFieldColors,
            trailingIcon = {
                IconButton(onClick = { onLinkChanged("") }, enabled = enabled) {
                    // Clearing goes to onLinkChanged, not onTextChanged, so the caller can store
                    // the empty link directly. The button is disabled along with the field. Its
                    // description is fixed English text, not a string resource.
                    Icon(imageVector = Icons.Default.Clear, contentDescription = "Clear link")
                }
            }
        )
    }
}
