/*
 * Runs HtmlAd.prepareWebView with no mraid.js check and reports loaded, or AD_HTML_LOAD_ERROR on
 * any throwable, to the ad's listener when one is set.
 */
package com.tornerel.tax.ad;

public class HtmlPrepareTask implements Runnable {
   public final HtmlAd ad;

   public HtmlPrepareTask(HtmlAd ad) {
      this.ad = ad;
   }

   @Override
   public void run() {
      try {
         HtmlAd.prepareWebView(this.ad);
         if (this.ad.listener != null) {
            this.ad.listener.onAdLoaded(true);
         }
      } catch (Throwable e) {
         if (this.ad.listener != null) {
            this.ad.listener.onAdLoadFailed(AdError2.AD_HTML_LOAD_ERROR);
         }
      }

   }
}
