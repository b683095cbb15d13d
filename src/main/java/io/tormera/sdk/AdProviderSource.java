/*
 * Declares a single getter that yields an AdvertisingRepository.
 */
package io.tormera.sdk;

public interface AdProviderSource {
    AdvertisingRepository getProvider();
}
