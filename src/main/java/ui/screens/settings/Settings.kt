/*
 * Holds a reordering dialog for any list and a desktop no-op for system bar colours. The dialog
 * works on the SnapshotStateList it is given. Each arrow click removes and reinserts an entry in
 * that very list, so the rows recompose at once and whoever holds the list sees the new order. OK
 * closes the dialog before handing a copy of the list to onDone.
 */
package ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import data.account.model.AdditionalContentType
import myapplication.shared.generated.resources.Res
import myapplication.shared.generated.resources.cancel_desc
import org.jetbrains.compose.resources.stringResource
import ui.screens.FestivalDay

/**
 * Lists the entries with up and down buttons; OK hands the new order to onDone and closes the
 * dialog, cancel closes it and keeps the old order.
 */
@Composable
fun <T> ReOrderableDialog(
    title: String,
    okText: String,
    stateList: SnapshotStateList<T>,
    openDialog: MutableState<Boolean>,
    onDone: (List<T>) -> Unit,
) {
    // The list given on the first composition is the one being reordered.
    val list = remember { stateList }
    // Dismissing the dialog other than through its buttons only closes it, without calling onDone.
    AlertDialog(
        onDismissRequest = { openDialog.value = false },
        title = { Text(title) },
        text = {
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                // Rows are laid out by position, and reading the list here subscribes to it, so
                // every move redraws all rows with fresh indexes.
                list.forEachIndexed { index, item ->
                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The first matching branch picks the label: a screen shows its title, an
                        // item its header, and anything else its toString().
                        Text(
                            text = when (item) {
                                is AdditionalContentType -> item.screenTitle
                                is AdditionalContentType.HeaderAndContent -> item.header
                                else -> item.toString()
                            },
                            modifier = Modifier.weight(1F)
                        )
                        // Move up works by removal and reinsertion. On [A, B, C] at index 2,
                        // removeAt gives C and leaves [A, B], and add(1, C) gives [A, C, B]. The
                        // button is disabled at index 0, where index - 1 would be out of range.
                        IconButton(onClick = { list.add(index - 1, list.removeAt(index)) }, enabled = index > 0) {
                            Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Move up: $index")
                        }
                        // Move down works the same way. On [A, B, C] at index 0, removeAt leaves
                        // [B, C] and add(1, A) gives [B, A, C]. After removal the list is one
                        // shorter, so index + 1 is at most its size. The button is disabled on the
                        // last entry, where that would not hold. The index in the description is
                        // what the tests find these buttons by.
                        IconButton(onClick = { list.add(index + 1, list.removeAt(index)) }, enabled = index < list.lastIndex) {
                            Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Move down: $index")
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                openDialog.value = false
                onDone(list.toList())
            }) { Text(okText) }
        },
        dismissButton = {
            TextButton(onClick = { openDialog.value = false }) { Text(stringResource(Res.string.cancel_desc)) }
        }
    )
}

/** On the desktop there are no system bars to colour: the screen keeps its own modifier. */
@Suppress("UNUSED_PARAMETER")
fun getStatusNavigationColorsModifier(festivalDay: FestivalDay): Modifier = Modifier
