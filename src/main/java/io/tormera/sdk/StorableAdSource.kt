package io.tormera.sdk

/**
 * Данные источника объявления для хранения.
 *
 * Содержит набор URL рекламных материалов для разного качества.
 */
data class StorableAdSource(
    /**
     * URL рекламных материалов высокого качества.
     */
    @JvmField val high: String,
    /**
     * URL рекламных материалов среднего качества.
     */
    @JvmField val medium: String,
    /**
     * URL рекламных материалов низкого качества.
     */
    @JvmField val low: String,
)
