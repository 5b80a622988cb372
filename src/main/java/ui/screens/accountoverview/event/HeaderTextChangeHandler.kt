/*
 * Handles a change to one entry's header text: the page's entry list is copied, the entry at index
 * becomes the captured entry with the new header, and a page copy holding that list is reported
 * under page.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import data.account.model.AdditionalContentType.HeaderAndContent
import extensions.replaceAt

class HeaderTextChangeHandler(
    private val currentPage: AdditionalContentType,
    private val index: Int,
    private val additionalContent: HeaderAndContent,
    private val onContentChanged: (index: Int, value: AdditionalContentType) -> Unit,
    private val page: Int
) : (String) -> Unit {
    override fun invoke(it: String) {
        // The cast throws unless currentPage is an AdditionalContent, and index must be valid for
        // the list.
        val newAdditionalContent =
            (currentPage as AdditionalContentType.AdditionalContent).additionalContent.toMutableList().replaceAt(
                index,
                additionalContent.copy(
                    header = it
                )
            )

        onContentChanged.invoke(
            page,
            currentPage.copy(
                additionalContent = newAdditionalContent
            )
        )

    }

}
