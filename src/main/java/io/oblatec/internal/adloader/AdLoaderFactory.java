/*
 * Builds AdLoader instances from three providers. Each get() takes a fresh context and coroutine
 * scope from their providers and passes them to the constructor. It then hands the retry-manager
 * provider itself to AdLoaderMembersInjector, which sets it on the new loader. newInstance only
 * runs the constructor, so a loader made through it has no retry-manager provider until one is
 * injected.
 */
package io.oblatec.internal.adloader;

import io.oblatec.internal.factory.Factory;
import io.oblatec.internal.loader.AdContext;
import io.oblatec.internal.loader.RetryManager;
import io.oblatec.internal.provider.Provider;
import io.oblatec.sdk.advertisement.AdLoader;

import kotlinx.coroutines.CoroutineScope;

public final class AdLoaderFactory implements Factory<AdLoader> {
  public final Provider<AdContext> contextProvider;
  public final Provider<CoroutineScope> scopeProvider;
  public final Provider<RetryManager> retryManagerProvider;
  public AdLoaderFactory(Provider<AdContext> contextProvider,
                         Provider<CoroutineScope> scopeProvider,
                         Provider<RetryManager> retryManagerProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.retryManagerProvider = retryManagerProvider;
  }
  public static AdLoaderFactory create(Provider<AdContext> contextProvider,
                                       Provider<CoroutineScope> scopeProvider, Provider<RetryManager> retryManagerProvider) {
    return new AdLoaderFactory(contextProvider, scopeProvider, retryManagerProvider);
  }
  public static AdLoader newInstance(AdContext context, CoroutineScope scope) {
    return new AdLoader(context, scope);
  }

  @Override
  public AdLoader get() {
    AdLoader instance = newInstance(contextProvider.get(), scopeProvider.get());
    // The provider is stored rather than a resolved RetryManager, so building the loader obtains
    // no retry manager.
    AdLoaderMembersInjector.injectRetryManagerProvider(instance, retryManagerProvider);
    return instance;
  }

}
