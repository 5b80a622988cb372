/*
 * Handles a change to one entry's content text: the page's entry list is copied, the entry at
 * index is replaced by the captured entry with the new content, and the updated page is reported.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import data.account.model.AdditionalContentType.HeaderAndContent
import extensions.replaceAt

class ContentTextChangeHandler(
    private val currentPage: AdditionalContentType,
    private val index: Int,
    private val additionalContent: HeaderAndContent,
    private val onContentChanged: (index: Int, value: AdditionalContentType) -> Unit,
    private val page: Int) : (String) -> Unit {
    override fun invoke(it: String) {
        // The header comes from the captured additionalContent, not from the current list entry.
        val newAdditionalContent = (currentPage as AdditionalContentType.AdditionalContent).additionalContent
            .toMutableList()
            .replaceAt(
                index,
                additionalContent.copy(
                    content = it
                )
            )

        onContentChanged.invoke(page, currentPage.copy(additionalContent = newAdditionalContent))
    }

}
