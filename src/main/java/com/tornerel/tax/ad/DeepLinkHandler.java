/*
 * Resolves and opens ad click links. canResolveIntent and hasPackageResolver both go through
 * queryActivities, which returns null rather than throwing when the context or intent is missing
 * or the package manager call fails. openUrl tries four strategies in a fixed order: Play inline
 * install, store link, intent scheme and custom scheme. It returns at the first that succeeds,
 * with a LinkOpenResult naming that strategy, and otherwise returns UNKNOWN with the error of the
 * last strategy tried.
 */
package com.tornerel.tax.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tornerel.tax.log.LogUtil;

import java.util.List;

public class DeepLinkHandler {

    public interface LinkCallback {
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> infoList = queryActivities(context, intent);
        return infoList != null && !infoList.isEmpty();
    }

    /**
     * Returns true only when at least one matching activity belongs to pkg; entries with no
     * ResolveInfo or ActivityInfo are skipped.
     */
    public static boolean hasPackageResolver(Context context, Intent intent, String pkg) {
        List<ResolveInfo> infoList = queryActivities(context, intent);
        if (infoList == null || infoList.isEmpty()) return false;

        for (ResolveInfo info : infoList) {
            if (info == null) continue;
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null) continue;
            if (TextUtils.equals(pkg, activityInfo.packageName)) return true;
        }
        return false;
    }

    public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        if (context == null || intent == null) return null;
        try {
            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY lists only the activities that startActivity can launch for an
            // implicit intent: those with the default category.
            return pm != null ? pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY) : null;
        } catch (Exception e) {
            LogUtil.d("tornerel", "query intent exception " + e);
            return null;
        }
    }

    public static LinkOpenResult openUrl(Context context, WebView webView, String url, LinkCallback callback) {
        // The error starts as a no-match error; each strategy that runs overwrites it, so a URL
        // that matches no rule keeps this message.
        AdError2 error = AdError2.ADLINK_OPEN_FAILED.setMessage("No rule matched this link");

        // 1. play inline install
        boolean isInlineInstall = !TextUtils.isEmpty(url) && url.startsWith("https://play.google.com/d?");
        if (isInlineInstall) {
            AdError2 openError = AdHelper.openInlineInstall(context, url, callback);
            error = openError;
            if (openError == AdError2.SUCCESS) {
                return new LinkOpenResult(LinkOpenResult.LinkType.INLINE_INSTALL, AdError2.SUCCESS);
            }
        }

        // 2. market store
        if (AdHelper.isStoreUrl(url)) {
            AdError2 openError = AdHelper.openStore(context, url, callback);
            error = openError;
            if (openError == AdError2.SUCCESS) {
                return new LinkOpenResult(LinkOpenResult.LinkType.STORE, AdError2.SUCCESS);
            }
        }

        // 3. Intent scheme
        boolean isIntentScheme = !TextUtils.isEmpty(url) && url.startsWith("intent://");
        if (isIntentScheme) { // intent://xx/test/b
            Intent intent = null;
            try {
                if ((intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)) != null) {
                    // Adding BROWSABLE and clearing the component and selector means the parsed
                    // intent can only reach activities that accept browsable links, not a
                    // component named in the URL. NEW_TASK allows the activity to start from a
                    // non-Activity context.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ResolveInfo resolveInfo = intent.resolveActivity(context.getPackageManager());
                    if (resolveInfo != null) {
                        // With no callback, the context starts the activity; otherwise the
                        // callback is cast to ActivityStartDelegate, which starts it.
                        if (callback == null) {
                            context.startActivity(intent);
                        } else {
                            ((ActivityStartDelegate) callback).startActivity(context, intent);
                        }
                        error = AdError2.SUCCESS;
                    } else {
                        // When nothing handles the intent, its browser_fallback_url extra is tried
                        // as a store link first, then loaded in the WebView if it starts with
                        // http.
                        String fallback = intent.getStringExtra("browser_fallback_url");
                        if (!TextUtils.isEmpty(fallback)) {
                            if (AdHelper.isStoreUrl(fallback) && AdHelper.openStore(context, fallback, callback) == AdError2.SUCCESS) {
                                error = AdError2.SUCCESS;
                            } else if (webView != null && fallback.startsWith("http")) {
                                webView.loadUrl(fallback);
                                error = AdError2.SUCCESS;
                            } else {
                                error = AdError2.ADLINK_OPEN_FAILED;
                            }
                        } else {
                            error = AdError2.ADLINK_OPEN_FAILED;
                        }
                    }
                } else {
                    error = AdError2.ADLINK_OPEN_FAILED;
                }
            } catch (Exception e) {
                LogUtil.d("tornerel", "handle intent url exception " + e);
                error = AdError2.ADLINK_OPEN_FAILED.setException(e);
            }
            // A failed intent URL is not valid to URLUtil, so it also reaches the custom-scheme
            // step below as a plain ACTION_VIEW.
            if (error == AdError2.SUCCESS) {
                return new LinkOpenResult(LinkOpenResult.LinkType.INTENT, AdError2.SUCCESS);
            }
        }

        // 4. custom scheme
        boolean isCustomScheme = !TextUtils.isEmpty(url) && !URLUtil.isValidUrl(url);
        if (isCustomScheme) {
            Intent intent = null;
            try {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ResolveInfo resolveInfo = intent.resolveActivity(context.getPackageManager());
                    if (resolveInfo != null) {
                        if (callback == null) {
                            context.startActivity(intent);
                        } else {
                            ((ActivityStartDelegate) callback).startActivity(context, intent);
                        }
                        error = AdError2.SUCCESS;
                    } else {
                        error = AdError2.ADLINK_OPEN_FAILED;
                    }
                } else {
                    error = AdError2.ADLINK_OPEN_FAILED;
                }
            } catch (Exception e) {
                error = AdError2.ADLINK_OPEN_FAILED.setException(e);
            }
            if (error == AdError2.SUCCESS) {
                return new LinkOpenResult(LinkOpenResult.LinkType.CUSTOM_SCHEME, AdError2.SUCCESS);
            }
        }
        // This line is reached after every applicable strategy has failed; error holds the last
        // failure, or the no-match message if no strategy ran.
        return new LinkOpenResult(LinkOpenResult.LinkType.UNKNOWN, error);
    }

}
