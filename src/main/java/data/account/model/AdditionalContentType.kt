/*
 * Models an event's extra screens as a sealed choice, so the editor's when branches cover every
 * kind. Each kind carries its own screenTitle. A fresh text entry starts with an empty title, no
 * image and one blank header/content pair, so isContentEmpty is false for it.
 */
package data.account.model

import ui.screens.draftSchedule.editing.ImageType

/** One extra screen of an event's More page: a text page or a link to a web page. */
sealed class AdditionalContentType {
    abstract val screenTitle: String

    data class AdditionalContent(
        override val screenTitle: String,
        val additionalContent: List<HeaderAndContent>,
        val imageType: ImageType,
    ) : AdditionalContentType() {
        fun isContentEmpty() = additionalContent.isEmpty()

        companion object {
            fun createEmptyEntry() = AdditionalContent(
                screenTitle = "",
                additionalContent = listOf(HeaderAndContent()),
                imageType = ImageType.None
            )
        }
    }

    data class AdditionalContentWeb(
        override val screenTitle: String,
        val url: String = "",
    ) : AdditionalContentType()

    data class HeaderAndContent(val header: String = "", val content: String = "")
}
