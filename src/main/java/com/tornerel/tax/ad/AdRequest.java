/*
 * Holds the context of one ad request and round-trips it through an "ad_ctx" object inside a JSON
 * payload, using short keys such as pid, a, b and p. The fields come either from a parsed AdData,
 * through the constructor or setAdResponse, or from JSON through fromJson. toJson and attachTo
 * write them back out. adResponse itself is never serialized, so an object rebuilt by fromJson has
 * a null adResponse.
 */
package com.tornerel.tax.ad;

import org.json.JSONObject;

public class AdRequest {

    /**
     * pid
     */
    public String placementId;
    /**
     * ad_request_session
     */
    public String requestSession;
    /**
     * hb
     */
    public String headerBidding;
    /**
     * ad_type
     */
    public String adType;
    /**
     * a
     */
    public String primaryId;
    /**
     * b
     */
    public String secondaryId;
    /**
     * p
     */
    public String placement;
    /**
     * adm_type
     */
    public String admType;
    /**
     * config_token
     */
    public String configToken;

    public AdData adResponse;

    public AdRequest() {
    }

    /**
     * Copies the ids, placement, config token and adm type out of adResponse; with a null
     * adResponse those fields stay null.
     */
    public AdRequest(String placementId, String requestSession, String headerBidding, String adType, AdData adResponse) {
        this.placementId = placementId;
        this.requestSession = requestSession;
        this.headerBidding = headerBidding;
        this.adType = adType;
        this.adResponse = adResponse;
        if (adResponse == null) return;

        this.primaryId = adResponse.getPrimaryId();
        this.secondaryId = adResponse.getSecondaryId();
        this.placement = adResponse.getPlacement();

        if (adResponse.getTemplate() != null && adResponse.getTemplate().getConfig() != null) {
            this.configToken = adResponse.getTemplate().getConfig().getConfigToken();
        }

        AdData.AdMaterial adm = adResponse.getMaterial();
        if (adm != null) {
            // The first creative's adm type takes precedence over the material's own, which is
            // used only when the creative list is null or empty.
            if (adm.getCreatives() != null && adm.getCreatives().size() > 0) {
                this.admType = adm.getCreatives().get(0).getAdmType();
            } else {
                this.admType = adm.getAdmType();
            }
        }
    }

    public static AdRequest fromJson(JSONObject jsonObject) {
        if (!jsonObject.has("ad_ctx"))
            return null;

        // optJSONObject returns null when ad_ctx holds something other than an object, but the key
        // is removed before that check, so even a malformed ad_ctx is stripped from the caller's
        // JSON.
        JSONObject adRequestObj = jsonObject.optJSONObject("ad_ctx");
        jsonObject.remove("ad_ctx");
        if (adRequestObj == null) return null;
        AdRequest adRequest = new AdRequest();
        // optString yields an empty string for a missing key, so fields read here are never null,
        // unlike those filled from AdData.
        adRequest.placementId = adRequestObj.optString("pid");
        adRequest.requestSession = adRequestObj.optString("ad_request_session");
        adRequest.headerBidding = adRequestObj.optString("hb");
        adRequest.adType = adRequestObj.optString("ad_type");
        adRequest.primaryId = adRequestObj.optString("a");
        adRequest.secondaryId = adRequestObj.optString("b");
        adRequest.placement = adRequestObj.optString("p");
        adRequest.admType = adRequestObj.optString("adm_type");
        adRequest.configToken = adRequestObj.optString("config_token");

        return adRequest;
    }

    /**
     * Replaces any existing ad_ctx entry; a failure in put is ignored and leaves jsonObject as it
     * was.
     */
    public static void attachTo(JSONObject jsonObject, AdRequest adRequest) {
        if (jsonObject == null || adRequest == null)
            return;

        try {
            jsonObject.put("ad_ctx", adRequest.toJson());
        } catch (Exception ignored) {
        }
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Putting a null value removes the key in Android's JSONObject, so unset fields are
            // absent from the output and fromJson later reads them as empty strings.
            jsonObject.put("pid", placementId);
            jsonObject.put("ad_request_session", requestSession);
            jsonObject.put("hb", headerBidding);
            jsonObject.put("ad_type", adType);
            jsonObject.put("a", primaryId);
            jsonObject.put("b", secondaryId);
            jsonObject.put("p", placement);
            jsonObject.put("adm_type", admType);
            jsonObject.put("config_token", configToken);
        } catch (Exception ignored) {
        }

        return jsonObject;
    }

    public AdData getAdResponse() {
        return adResponse;
    }

    /**
     * Reads AdData's fields directly where the constructor uses getters, but fills the same
     * fields; a null adResponse clears the reference yet keeps the values copied earlier.
     */
    public void setAdResponse(AdData adResponse) {
        this.adResponse = adResponse;
        if (adResponse == null) return;

        this.primaryId = adResponse.primaryId;
        this.secondaryId = adResponse.secondaryId;
        this.placement = adResponse.placement;

        AdData.AdTemplate adTemplate = adResponse.template;
        if (adTemplate != null && adTemplate.config != null) {
            this.configToken = adTemplate.config.configToken;
        }

        AdData.AdMaterial adm = adResponse.material;
        if (adm != null) {
            if (adm.creatives != null && adm.creatives.size() > 0) {
                this.admType = adm.creatives.get(0).admType;
            } else {
                this.admType = adm.admType;
            }
        }
    }
}
