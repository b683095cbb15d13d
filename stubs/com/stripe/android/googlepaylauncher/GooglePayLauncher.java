// Stand-in for the payment SDK's Google Pay launcher (not rebuilt): the web-ad bridges only take and keep one.
package com.stripe.android.googlepaylauncher;

public class GooglePayLauncher {
}
