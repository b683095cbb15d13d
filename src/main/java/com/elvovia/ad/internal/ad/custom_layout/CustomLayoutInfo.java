/*
 * Immutable holder that bundles one custom layout object's id with its layout configuration, image
 * asset and format configuration, plus its per-kind parts: text, progress bar, image and button.
 * The constructor only assigns its arguments, so a part is null exactly when the caller passes
 * null, and nothing here validates the values.
 */
package com.elvovia.ad.internal.ad.custom_layout;

import com.elvovia.ad.internal.ad.AdImageSet;
import com.elvovia.ad.internal.ad.format_config.AdFormatConfigSet;

public final class CustomLayoutInfo {
    public final int objectId;
    public final CustomLayoutConfigSet config;
    public final AdImageSet asset;
    public final AdFormatConfigSet formatConfig;
    public final CustomLayoutObjectText textObject;
    public final CustomLayoutObjectProgressBar progressBar;
    /**
     * The image part is typed as CustomLayoutStyle, unlike the other parts, which have their own
     * object types.
     */
    public final CustomLayoutStyle imageObject;
    public final CustomLayoutObjectButton buttonObject;

    public CustomLayoutInfo(
            int objectId,
            CustomLayoutConfigSet config,
            AdImageSet asset,
            AdFormatConfigSet formatConfig,
            CustomLayoutObjectText textObject,
            CustomLayoutObjectProgressBar progressBar,
            CustomLayoutStyle imageObject,
            CustomLayoutObjectButton buttonObject
    ) {
        this.objectId = objectId;
        this.config = config;
        this.asset = asset;
        this.formatConfig = formatConfig;
        this.textObject = textObject;
        this.progressBar = progressBar;
        this.imageObject = imageObject;
        this.buttonObject = buttonObject;
    }
}
