/*
 * Background task that saves one url/tag/content entry to the owner's cache store and logs the
 * running count of saved entries. Any Exception or Error is caught and printed, so a failing save
 * never escapes the thread running it.
 */
package com.tornerel.tax.ad;

public class CacheLogTask implements Runnable {
    public final CacheWriter owner;
    public final String url;
    public final String tag;
    public final String content;

    public CacheLogTask(CacheWriter owner, String url, String tag, String content) {
        this.owner = owner;
        this.url = url;
        this.tag = tag;
        this.content = content;
    }

    @Override
    public void run() {
        try {
            owner.cacheStore.save(url, tag, content);
            // The count is incremented only after save returns without throwing.
            CacheWriter.log(owner, "Cache Log Count: " + owner.logCount.incrementAndGet());
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
