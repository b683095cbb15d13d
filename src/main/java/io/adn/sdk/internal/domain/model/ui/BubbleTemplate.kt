package io.adn.sdk.internal.domain.model.ui

/** The look of the bubble overlay shown over a clicked media. */
enum class BubbleTemplate { Card, Pill }
