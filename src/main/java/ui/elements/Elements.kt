/*
 * Shared Compose building blocks for the account screens: fixed-size spacers, a two-button
 * confirmation dialog and a drop-down picker of screen types. The dialog keeps cancel and dismiss
 * as separate callbacks, so a caller can treat the Cancel button apart from a tap outside. The
 * drop-down keeps its open flag in remembered local state: the arrow sets it, and choosing an item
 * or dismissing clears it.
 */
package ui.elements

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.AlertDialog
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.cancel_desc
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource
import ui.screens.accountoverview.event.AdditionalContentScreenType

@Composable
fun SpacerHeight(height: Dp) = Spacer(modifier = Modifier.height(height))

@Composable
fun SpacerWidth(width: Dp) = Spacer(modifier = Modifier.width(width))

/**
 * The confirm label comes from a string resource while title and message arrive already resolved;
 * the cancel label is always cancel_desc.
 */
@Composable
fun OkCancelDialog(
    title: String,
    message: String,
    okayButtonTitle: StringResource,
    onOkay: () -> Unit,
    onCancel: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onOkay) { Text(stringResource(okayButtonTitle)) } },
        dismissButton = { TextButton(onClick = onCancel) { Text(stringResource(Res.string.cancel_desc)) } }
    )
}

/** A read-only outlined field showing the current value; its arrow opens the list of values. */
@Composable
fun OutlinedDropDown(
    hintVisible: Boolean,
    modifier: Modifier = Modifier,
    hint: String,
    value: String,
    textFieldColors: TextFieldColors,
    onSelect: (AdditionalContentScreenType) -> Unit,
    values: () -> List<AdditionalContentScreenType>,
) {
    val expanded = remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        // onValueChange ignores input and readOnly is set, so the shown text changes only when the
        // caller passes a new value.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = if (hintVisible) ({ Text(hint) }) else null,
            colors = textFieldColors,
            trailingIcon = {
                IconButton(onClick = { expanded.value = true }) {
                    Icon(Icons.Default.ArrowDropDown, contentDescription = hint)
                }
            }
        )
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // values is called each time the open menu composes, so the list is read when drawn
            // rather than once when the field is made.
            values().forEach {
                // The menu closes before onSelect runs, so it is already shut if the selection
                // changes the screen.
                DropdownMenuItem(onClick = {
                    expanded.value = false
                    onSelect(it)
                }) {
                    Text(stringResource(it.display), modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}
