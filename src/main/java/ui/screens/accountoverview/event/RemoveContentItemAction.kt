/*
 * Removes the entry at index from a copy of the page's list, so the original list stays unchanged,
 * and reports the updated page copy under page.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType

class RemoveContentItemAction(
    private val currentPage: AdditionalContentType,
    private val onContentChanged: (index: Int, value: AdditionalContentType) -> Unit,
    private val page: Int,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        val newAdditionalContent =
            (currentPage as AdditionalContentType.AdditionalContent).additionalContent.toMutableList()
                .apply { removeAt(index) }

        onContentChanged.invoke(
            page,
            currentPage.copy(additionalContent = newAdditionalContent)
        )
    }

}
