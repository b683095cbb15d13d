package io.adn.sdk.publisher

/** The part of an ad that was clicked. */
sealed class AdnClickElement {
    /** The ad's image, video or page. */
    object MainMedia : AdnClickElement()

    /** The store button of the promoted app. */
    object GoToStore : AdnClickElement()

    override fun toString(): String = javaClass.simpleName
}
