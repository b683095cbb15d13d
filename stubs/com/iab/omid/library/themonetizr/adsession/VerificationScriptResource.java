// Stand-in for the IAB Open Measurement SDK (not rebuilt here): a verification vendor's script and its parameters.
package com.iab.omid.library.themonetizr.adsession;

import java.net.URL;

/**
 * A vendor key, script URL and parameters, made only by the factory, which rejects null and empty
 * values.
 */
public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL resourceUrl, String verificationParameters) {
        if (vendorKey == null || vendorKey.isEmpty()) throw new IllegalArgumentException("Vendor key is null or empty");
        if (resourceUrl == null) throw new IllegalArgumentException("Resource URL is null");
        if (verificationParameters == null || verificationParameters.isEmpty())
            throw new IllegalArgumentException("Verification parameters are null or empty");
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }
}
