/*
 * Sets the public retryManagerProvider field of an AdLoader. An injector instance holds one
 * provider and applies it to each loader passed to injectMembers. The static helper lets
 * AdLoaderFactory apply its own provider right after construction.
 */
package io.oblatec.internal.adloader;

import io.oblatec.internal.injector.MembersInjector;
import io.oblatec.internal.loader.RetryManager;
import io.oblatec.internal.provider.Provider;
import io.oblatec.sdk.advertisement.AdLoader;

public final class AdLoaderMembersInjector implements MembersInjector<AdLoader> {
  public final Provider<RetryManager>
      retryManagerProvider;
  public AdLoaderMembersInjector(Provider<RetryManager>
      retryManagerProvider) {
    this.retryManagerProvider = retryManagerProvider;
  }
  public static MembersInjector<AdLoader> create(Provider<RetryManager>
                                                    retryManagerProvider) {
    return new AdLoaderMembersInjector(retryManagerProvider);
  }

  public static void injectRetryManagerProvider(AdLoader instance,
                                                Provider<RetryManager>
                                                    retryManagerProvider) {
    // Overwrites any provider already set, and a null instance throws NullPointerException.
    instance.retryManagerProvider = retryManagerProvider;
  }

  @Override
  public void injectMembers(AdLoader adLoader) {
    injectRetryManagerProvider(adLoader, retryManagerProvider);
  }
}
