/*
 * Wraps a new header-and-content list into a copy of the current page and reports it under the
 * page number.
 */
package ui.screens.accountoverview.event

import data.account.model.AdditionalContentType
import data.account.model.AdditionalContentType.HeaderAndContent

class ContentListChangeHandler(
    private val onContentChanged: (index: Int, value: AdditionalContentType) -> Unit,
    private val page: Int,
    private val currentPage: AdditionalContentType) : (List<HeaderAndContent>) -> Unit {
    override fun invoke(it: List<HeaderAndContent>) {
        // currentPage must be an AdditionalContent; any other subtype makes the cast throw.
        onContentChanged.invoke(
            page,
            (currentPage as AdditionalContentType.AdditionalContent).copy(
                additionalContent = it
            )
        )
    }

}
