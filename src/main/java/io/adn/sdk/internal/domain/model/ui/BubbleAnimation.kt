/*
 * Bubble overlay animations; LayoutConfigDefaults picks None when unset.
 */
package io.adn.sdk.internal.domain.model.ui

enum class BubbleAnimation { None, Float, Pulse }
