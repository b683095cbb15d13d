package io.tormera.sdk

import androidx.compose.runtime.Composable

/** A piece of content that composes itself. */
interface ContentElement {
    @Composable
    operator fun invoke()
}
