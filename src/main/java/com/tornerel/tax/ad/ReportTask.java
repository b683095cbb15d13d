/*
 * Hands one named event and its data to the reporter's store on whatever thread runs it, printing
 * and swallowing any exception or error so the running thread never sees the failure.
 */
package com.tornerel.tax.ad;

public class ReportTask implements Runnable {
    public final CacheWriter reporter;
    public final String eventName;
    public final String eventData;

    public ReportTask(CacheWriter reporter, String eventName, String reportData) {
        this.reporter = reporter;
        this.eventName = eventName;
        this.eventData = reportData;
    }

    @Override
    public void run() {
        try {
            reporter.store.save(eventName, eventData);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
