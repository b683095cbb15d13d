/*
 * Suspending contract to save, delete and read ads, with separate reads for current and outdated
 * ones, plus Clearable's clear.
 */
package io.tormera.sdk

interface AdvertisingRepository : Clearable {
    suspend fun saveAdvertisings(advertisings: List<Advertising>)

    suspend fun deleteAdvertisings(advertisings: List<Advertising>)

    suspend fun getAdvertisings(): List<Advertising>

    suspend fun getCurrentAdvertisings(): List<Advertising>

    suspend fun getOutdatedAdvertisings(): List<Advertising>
}
