/*
 * Routes the WebView callbacks of one ad session into the shared AdSessionState. Page loads set a
 * URL-match flag, preparation may post a render task, and clicks are recorded and forwarded. Link
 * navigations decide whether the URL goes to AdHelper or is swallowed. The last clicked ad unit
 * and click info are kept in fields so a later handleJump can attach them to a click-driven jump.
 * release hands the render task to AdHelper and clears it, so onPrepared's null check passes
 * again.
 */
package com.tornerel.tax.ad;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tornerel.tax.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责WebView相关事件的回调。
 */
public class AdWebListener implements AdWebContainer.AdWebCallback {
    public final AdSessionState adSession;
    public AdUnit clickedAd;
    public ClickInfo clickedInfo;

    public AdWebListener(AdSessionState adSession) {
        this.adSession = adSession;
        this.clickedAd = null;
        this.clickedInfo = null;
    }

    @Override
    public void release() {
        AdHelper.releaseRender(adSession.renderTask, adSession.eventListener,
                false);
        adSession.renderTask = null;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once urlMatched becomes true it stays true; later page loads are not re-checked.
        if (!adSession.urlMatched) {
            adSession.urlMatched = TaxUtils.matchesUrlRule(url);
        }
    }

    @Override
    public void onImpression(AdUnit adUnit, ClickInfo clickInfo) {
        AdSessionState.notifyImpression(adSession, true);
    }

    @Override
    public void onPrepared() {
        // Only material of type 7 posts a render task, and only while none is stored; a null
        // material skips it.
        if (adSession.material != null
                && adSession.material.type == 7
                && adSession.renderTask == null) {
            ThreadUtils.post(new AdRenderTask(adSession));
        }
    }

    @Override
    public void onClicked(AdUnit adUnit, ClickInfo clickInfo) {
        LogUtil.v("adsdk", "onClicked");
        // These are stored before the bounds check, so even an out-of-bounds click replaces the
        // values handleJump later passes to handleClickJump.
        clickedAd = adUnit;
        clickedInfo = clickInfo;

        // A click outside the bounds is only remembered: no listener callback, no recorded click
        // and no click handling.
        if (TaxUtils.isTouchWithinBounds(adSession.adData, adUnit)) {
            if (adSession.adListener != null) {
                adSession.adListener.onAdClicked();
            }

            adSession.recordClick(adUnit);
            AdSessionState.handleClick(adSession, adUnit, clickInfo);
        }
    }

    @Override
    public boolean handleJump(String url) {
        LogUtil.v("TaxBaseImp", "onJump :" + url);
        boolean jump = false;
        // This is true only when every link in the chain is non-null and jumpMode is 1; any null
        // link makes it false.
        boolean playable = adSession.adData != null
                && adSession.adData.template != null
                && adSession.adData.template.config != null
                && adSession.adData.template.config.jumpMode == 1;
        if (!TextUtils.isEmpty(url)) {
            if (adSession.clicked) {
                AdSessionState.handleClickJump(adSession, clickedAd, clickedInfo);
            }

            // The URL goes to AdHelper when the user has clicked or jumpMode is not 1. For
            // example, an unclicked ad with jumpMode 1 skips this step, and jump stays false
            // unless the rule below applies.
            if (adSession.clicked || !playable) {
                Context context = adSession.hostView.getContext();
                AdActionResult result = AdHelper.handleJumpUrl(context, adSession.webContainer, url,
                        adSession.material.clickParam, adSession.material.jumpParam,
                        adSession.adData, adSession.loadParams,
                        adSession.clicked, adSession.traceId);
                jump = result.isHandled();
                if (adSession.eventListener != null) {
                    adSession.eventListener.onJumpResult(result);
                }
            }

            // Non-http links of an unclicked in-app ad are swallowed.
            if (playable && !adSession.clicked
                    && !url.startsWith("http") && !jump) {
                jump = true;
            }
        }

        // This also runs for an empty url. htmlReported limits the AUTO_JUMP report to once per
        // session, and only while no click is recorded.
        if (!adSession.clicked && !adSession.htmlReported) {
            JSONObject clickParam = new JSONObject();
            // If put fails, the exception is ignored and the report still goes out with an empty
            // clickParam.
            try {
                clickParam.put("html", adSession.material.html);
            } catch (JSONException e) {
            }
            Context context = adSession.webContainer.getContext();
            AdHelper.reportClickEvent(context, adSession.material.baseUrl,
                    AdClickType.AUTO_JUMP, 0,
                    adSession.adData, clickParam, null, adSession.traceId);
            adSession.htmlReported = true;
        }
        return jump;
    }
}
