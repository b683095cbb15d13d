// Stand-in for the IAB Open Measurement SDK (not rebuilt here): the partner, the OM service script and the
// verification scripts that a session runs with.
package com.iab.omid.library.themonetizr.adsession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Made only by the factory, which copies the script list into a read-only list.
 */
public final class AdSessionContext {
    private final Partner partner;
    private final String omidJsScriptContent;
    private final List<VerificationScriptResource> verificationScriptResources;
    private final String contentUrl;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, String omidJsScriptContent,
                             List<VerificationScriptResource> verificationScriptResources, String contentUrl,
                             String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = omidJsScriptContent;
        this.verificationScriptResources = Collections.unmodifiableList(new ArrayList<>(verificationScriptResources));
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        if (partner == null) throw new IllegalArgumentException("Partner is null");
        if (omidJsScriptContent == null || omidJsScriptContent.isEmpty())
            throw new IllegalArgumentException("OM SDK JS script content is null or empty");
        if (verificationScriptResources == null) throw new IllegalArgumentException("Verification script resources are null");
        // Unlike the OM SDK, this stub accepts customReferenceData longer than 256 characters.
        return new AdSessionContext(partner, omidJsScriptContent, verificationScriptResources, contentUrl,
                customReferenceData);
    }

    public List<VerificationScriptResource> getVerificationScriptResources() {
        return verificationScriptResources;
    }
}
