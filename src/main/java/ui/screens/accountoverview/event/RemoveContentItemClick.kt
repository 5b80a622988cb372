/*
 * Click callback that runs the removal of one entry through singleClick, building a fresh
 * RemoveContentItemAction from its captured values on each click.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import ui.screens.accountoverview.singleClick

class RemoveContentItemClick(
    private val currentPage: AdditionalContentType,
    private val onContentChanged: (index: Int, value: AdditionalContentType) -> Unit,
    private val page: Int,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        singleClick {
            RemoveContentItemAction(currentPage, onContentChanged, page, index).invoke()
        }
    }

}
