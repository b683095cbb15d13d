/*
 * Adapts parsed native ad metadata into the publisher-facing renderer interface. Text fields and
 * the media aspect ratio are pulled from the metadata assets once, during construction. The
 * constructor matches each one by asset type and numeric id. The exposed properties are then fixed
 * copies of those values.
 */
package io.adn.sdk.internal.ui.nativead

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.domain.model.ad.NativeAdAssetMetadata
import io.adn.sdk.internal.domain.model.ad.NativeAdMetadata
import io.adn.sdk.publisher.AdnNativeAdRenderer
import io.adn.sdk.publisher.AdnNativeMediaOptions

/**
 * Implementation of [AdnNativeAdRenderer] that is built from a [NativeAdMetadata].
 *
 * Title, body, call to action and the main media aspect ratio are read from the
 * metadata assets by their asset ids.
 */
internal class MetadataAdRenderer(
    metadata: NativeAdMetadata,
) : AdnNativeAdRenderer {
    /**
     * private set keeps these read-only to callers; the code here never assigns them, so they stay
     * null.
     */
    override var advertiser: String? = null
        private set
    override var iconUri: Uri? = null
        private set
    override var mainMediaView: View? = null
        private set
    override var privacyView: View? = null
        private set

    private val titleText: String?

    private val bodyText: String?

    private val ctaText: String?

    private val mainMediaAspectRatio: Float

    /**
     * Runs before the property initializers below because it is declared first, so titleText and
     * the other fields are already set when they are copied.
     */
    init {
        val assets = metadata.assets

        // Asset ids: 1 title, 3 body, 6 call to action, 5 main video, 4 main image
        titleText =
            assets
                .filterIsInstance<NativeAdAssetMetadata.TitleMetadata>()
                .firstOrNull { it.id == 1 }
                ?.text

        // If several DataMetadata assets share id 3, firstOrNull takes the first in list order.
        bodyText =
            assets
                .filterIsInstance<NativeAdAssetMetadata.DataMetadata>()
                .firstOrNull { it.id == 3 }
                ?.value

        ctaText =
            assets
                .filterIsInstance<NativeAdAssetMetadata.DataMetadata>()
                .firstOrNull { it.id == 6 }
                ?.value

        val videoMetadata =
            assets.filterIsInstance<NativeAdAssetMetadata.VideoMetadata>().firstOrNull {
                it.id == 5
            }

        val mainImageMetadata =
            assets.filterIsInstance<NativeAdAssetMetadata.ImageMetadata>().firstOrNull {
                it.id == 4
            }

        // Video wins over image: a video ratio of 1.78 and an image ratio of 1.0 give 1.78, and 0f
        // is used when neither asset is present.
        mainMediaAspectRatio = videoMetadata?.aspectRatio ?: mainImageMetadata?.aspectRatio ?: 0f
    }

    /**
     * Generated once for each instance, so two renderers built from the same metadata get
     * different ids.
     */
    override val uuid: String = randomUUID()

    override val title: String? = titleText

    override val body: String? = bodyText

    override val callToAction: String? = ctaText

    override val aspectRatio: Float = mainMediaAspectRatio

    /**
     * Returns null for every id, so no custom data is exposed.
     */
    override fun customData(id: Int): String? = null

    override fun customMedia(id: Int): Uri? = null

    override fun mainMediaComposable(
        options: AdnNativeMediaOptions,
        onClicked: () -> Unit,
    ): @Composable () -> Unit =
        {
        }
}
