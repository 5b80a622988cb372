/*
 * Spacing built from one 16 dp step: half is 8 dp and double is 32 dp.
 */
package ui.theme

import androidx.compose.ui.unit.dp

val defaultMargin = 16.dp
val halfDefaultMargin = defaultMargin / 2
val doubleDefaultMargin = defaultMargin * 2
