/*
 * Which More page is shown: the list, or one screen's content.
 */
package ui.screens.morescreen

import data.account.model.AdditionalContentType

sealed class MoreType {
    data object List : MoreType()
    data class Content(val content: AdditionalContentType.AdditionalContent) : MoreType()
}
