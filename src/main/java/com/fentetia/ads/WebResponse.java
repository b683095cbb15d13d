package com.fentetia.ads;

/** The ad server's answer to a fetch (Gson body of AdApi.fetchAd): the ad's id and the URL of its page. */
public class WebResponse {
    public String id;
    public String location_url;
}
