package io.tormera.sdk

internal class PayloadFieldFilterer(private val configProvider: ConfigProvider2) {
}
