/*
 * Builds the view models for fullscreen and native ads, taking shared dependencies from
 * SdkInjector.sdkModule. fullscreenAdViewModel creates one PrepareFullscreenSceneAssetsUseCase per
 * ad and maps each scene by its kind (HTML, image or video) to a scene view model. Each scene view
 * model gets a MutableStateFlow seeded from its scene, and that same flow instance is passed to
 * its FullscreenSceneController, so the controller and the view model share one state.
 * nativeAdViewModel builds an optional media view model. Image and video media each get their own
 * ad measurement controller.
 */
package io.adn.sdk.internal.di.modules

import android.app.Activity
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.data.service.ExternalLinkNavigatorImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.thirdparty.omsdk.NativeDisplayAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.VideoAdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidNativeSessionProvider
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidVideoSessionProvider
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenHtmlSceneUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenImageSceneUiState
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToFullscreenVideoSceneUiState
import io.adn.sdk.internal.ui.fullscreen.model.AdAssetUiState
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneController
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.NativeImageMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeMediaViewModel
import io.adn.sdk.internal.ui.nativead.NativeVideoMediaViewModel
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds no fields, so every call builds a fresh graph of view models and nothing is shared between
 * ads.
 */
internal class ViewModelModuleImpl : ViewModelModule {

    /**
     * The result keeps the order and count of scenes, and an empty list gives an empty list.
     * Because this when is used as an expression without an else branch, a new scene subtype will
     * not compile until a branch is added here.
     */
    private fun createFullscreenSceneViewModels(
        scenes: List<FullscreenAdScene>,
        prepareFullscreenSceneAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
    ): List<FullscreenSceneViewModel> {
        return scenes.map { adScene ->
            when (adScene) {
                is FullscreenAdScene.Html -> {
                    createHtmlSceneViewModel(
                        adScene,
                        prepareFullscreenSceneAssetsUseCase,
                        diagnosticReporter,
                    )
                }

                is FullscreenAdScene.Image -> {
                    createImageSceneViewModel(
                        adScene,
                        prepareFullscreenSceneAssetsUseCase,
                        diagnosticReporter,
                    )
                }

                is FullscreenAdScene.Video -> {
                    createVideoSceneViewModel(
                        adScene,
                        prepareFullscreenSceneAssetsUseCase,
                        diagnosticReporter,
                    )
                }
            }
        }
    }

    private fun createHtmlSceneViewModel(
        adScene: FullscreenAdScene.Html,
        prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenHtmlSceneViewModel {
        // The controller built below receives this same flow object, so state it writes is what
        // the view model exposes. Creating a second flow would split the two.
        val sceneUiState = MutableStateFlow(mapToFullscreenHtmlSceneUiState(adScene))
        return FullscreenHtmlSceneViewModel(
            adScene = adScene,
            prepareAssetsUseCase = prepareAssetsUseCase,
            sceneController = createSceneController(
                adScene,
                prepareAssetsUseCase,
                diagnosticReporter,
                sceneUiState,
            ),
            sceneUiState = sceneUiState
        )
    }

    private fun createImageSceneViewModel(
        adScene: FullscreenAdScene.Image,
        prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenImageSceneViewModel {
        // Unlike HTML and video, the image view model receives neither the scene nor the use case
        // directly. It reaches both only through its controller.
        val sceneUiState = MutableStateFlow(mapToFullscreenImageSceneUiState(adScene))
        return FullscreenImageSceneViewModel(
            sceneController = createSceneController(
                adScene,
                prepareAssetsUseCase,
                diagnosticReporter,
                sceneUiState,
            ),
            sceneUiState
        )
    }

    private fun createNativeAdMediaViewModel(
        asset: NativeAdAsset.Media?,
        adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
        diagnosticReporter: DiagnosticReporter,
    ): NativeMediaViewModel? {
        // An ad without main media yields no media view model. The branches cover Video, Image and
        // null, so the when needs no else.
        return when (asset) {
            is NativeAdAsset.Media.Video -> {
                createNativeVideoMediaViewModel(asset, adMeasurementVerificationResources, diagnosticReporter)
            }

            is NativeAdAsset.Media.Image -> {
                createNativeImageMediaViewModel(asset, adMeasurementVerificationResources, diagnosticReporter)
            }

            null -> null
        }
    }

    private fun createNativeImageMediaViewModel(
        asset: NativeAdAsset.Media.Image,
        adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
        diagnosticReporter: DiagnosticReporter,
    ): NativeImageMediaViewModel {
        // The display measurement session loads its script through the shared
        // adMeasurementJsRepository and is given the ad's verification resources. The same
        // diagnosticReporter goes to both the controller and the view model.
        return NativeImageMediaViewModel(
            image = asset,
            adMeasurementController = NativeDisplayAdMeasurementController(
                nativeDisplaySessionProvider = OmidNativeSessionProvider(
                    adMeasurementJsRepository = SdkInjector.sdkModule.adMeasurementJsRepository
                ),
                adMeasurementVerificationResources = adMeasurementVerificationResources,
                diagnosticReporter = diagnosticReporter
            ),
            diagnosticReporter = diagnosticReporter
        )
    }

    private fun createNativeVideoMediaViewModel(
        asset: NativeAdAsset.Media.Video,
        adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
        diagnosticReporter: DiagnosticReporter,
    ): NativeVideoMediaViewModel {
        // Each video asset gets its own tracker, built from the asset's URL and tracking data. Its
        // measurement session is configured with VAST properties not required and a skip offset of
        // 0f.
        return NativeVideoMediaViewModel(
            video = asset,
            videoPlayerFactory = SdkInjector.sdkModule.videoPlayerFactory,
            adVideoTracker = SdkInjector.sdkModule.createAdVideoTracker(
                creativeUrl = asset.url,
                tracking = asset.tracking,
                diagnosticReporter = diagnosticReporter,
            ),
            adMeasurementController = VideoAdMeasurementController(
                videoSessionProvider = OmidVideoSessionProvider(
                    adMeasurementJsRepository = SdkInjector.sdkModule.adMeasurementJsRepository,
                    adMeasurementConfiguration = AdMeasurementConfiguration(
                        vastPropertiesRequired = false,
                        vastPropertiesSkipOffset = 0f,
                    )
                ),
                adMeasurementVerificationResources = adMeasurementVerificationResources,
                diagnosticReporter = diagnosticReporter
            ),
            diagnosticReporter = diagnosticReporter
        )
    }

    /**
     * T ties the controller to the UI state type of the flow it shares with its view model. The
     * close metrics multiply the configured delay by 1000L to get milliseconds, so a delay of 5
     * becomes 5000.
     */
    private fun <T : AdAssetUiState> createSceneController(
        adScene: FullscreenAdScene,
        prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
        sceneUiState: MutableStateFlow<FullscreenAdSceneUiState<T>>,
    ): FullscreenSceneController<T> = FullscreenSceneController(
        scene = adScene,
        prepareAssetsUseCase = prepareAssetsUseCase,
        diagnosticReporter = diagnosticReporter,
        sceneUiState = sceneUiState,
        sceneCloseMetrics = SceneCloseMetricsCollector(
            sceneId = adScene.id,
            sceneType = adScene.creativeAnalyticsType(),
            requestedCloseDelayMilliseconds = adScene.config.closeConfig.delay * 1000L
        )
    )

    private fun createVideoSceneViewModel(
        adScene: FullscreenAdScene.Video,
        prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenVideoSceneViewModel {
        // Video scenes build their own tracker from the scene's URL and tracking data, separate
        // from the ad-level tracker created in fullscreenAdViewModel.
        val sceneUiState = MutableStateFlow(mapToFullscreenVideoSceneUiState(adScene))
        return FullscreenVideoSceneViewModel(
            adScene = adScene,
            videoPlayerFactory = SdkInjector.sdkModule.videoPlayerFactory,
            adVideoTracker = SdkInjector.sdkModule.createAdVideoTracker(
                creativeUrl = adScene.url,
                tracking = adScene.tracking,
                diagnosticReporter = diagnosticReporter,
            ),
            sceneController = createSceneController(
                adScene,
                prepareAssetsUseCase,
                diagnosticReporter,
                sceneUiState,
            ),
            sceneUiState = sceneUiState
        )
    }

    override fun fullscreenAdViewModel(
        activity: Activity,
        ad: FullscreenAdEntity,
        diagnosticReporter: DiagnosticReporter,
    ): FullscreenAdViewModel {
        // This single use case instance is handed to every scene view model and controller of this
        // ad.
        val prepareFullscreenSceneAssetsUseCase = PrepareFullscreenSceneAssetsUseCase(
            sceneLoader = SdkInjector.sdkModule.fullscreenSceneLoader,
        )
        // The link navigator is bound to the Activity passed in, so it must not outlive that
        // Activity.
        return FullscreenAdViewModel(
            ad = ad,
            sceneViewModels = createFullscreenSceneViewModels(
                scenes = ad.scenes,
                prepareFullscreenSceneAssetsUseCase = prepareFullscreenSceneAssetsUseCase,
                diagnosticReporter = diagnosticReporter,
            ),
            link = ExternalLinkNavigatorImpl(activity),
            diagnosticReporter = diagnosticReporter,
            adTracker = SdkInjector.sdkModule.createFullscreenAdTracker(diagnosticReporter),
        )
    }

    override fun nativeAdViewModel(
        activity: Activity,
        ad: NativeAdEntity,
        inAppBrowserLauncher: AdnInAppBrowserLauncher?,
        diagnosticReporter: DiagnosticReporter,
    ): NativeAdViewModel {
        // mainMedia is null when the ad has no main media asset. The navigator is built for this
        // Activity, and inAppBrowserLauncher may be null.
        return NativeAdViewModel(
            activity = activity,
            ad = ad,
            mainMedia = createNativeAdMediaViewModel(ad.mainMedia, ad.adMeasurementVerificationResources, diagnosticReporter),
            adTracker = SdkInjector.sdkModule.createNativeAdTracker(diagnosticReporter),
            link = ExternalLinkNavigatorImpl(activity),
            inAppBrowserLauncher = inAppBrowserLauncher,
            diagnosticReporter = diagnosticReporter,
        )
    }
}
