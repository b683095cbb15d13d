/*
 * Decides whether an exception or crash gets reported and sends reports whose payload is a stack
 * trace stored in Prefs under a preference key. shouldReport skips IOExceptions and repeats, then
 * saves the trace, and send reads that trace back, so for report the save must come before the
 * send. handleCrash stores traces of crashes outside the SDK under "saved_a_crash" and checks SDK
 * crashes against "saved_exception_crash"; reportSavedCrashes later sends both keys.
 */
package p.haeg.adapterinfo;

import com.appharbr.sdk.engine.AppHarbr;

import java.io.IOException;

public enum CrashReporter {

    INSTANCE;

    public void report(Exception throwable, String preferenceKey, ReportType type, String description, ReportData reportData) {
        // shouldReport writes the trace under preferenceKey, and send then attaches it as the
        // payload.
        if (!shouldReport(throwable, preferenceKey)) return;
        send(preferenceKey, type, description, reportData);
    }

    public final void send(String preferenceKey, ReportType type, String description, ReportData reportData) {
        if (AppHarbr.getContext() == null) return;
        String savedTrace = Prefs.getInstance().getString(preferenceKey, null);
        // Crash reports need a saved trace, while exception reports are sent even when none
        // exists.
        if (savedTrace == null && (type == ReportType.SDK_CRASH || type == ReportType.APP_CRASH))
            return;

        if (type == ReportType.SDK_EXCEPTION) {
            // Exception reports put the session id on their own line before the description.
            description = SdkSettings.INSTANCE.getSessionId().toString() + "\n" + description;
        }
        if (reportData == null) {
            reportData = new ReportData("", null);
        }
        // The saved trace is cut by StringUtils.truncate with bounds 0 and 5000 before it is
        // attached.
        reportData.setPayload(StringUtils.truncate(savedTrace, 0, 5000));
        ReportSender.send(preferenceKey, type, description, "", reportData);
    }

    public void reportThrowable(Throwable throwable, String preferenceKey, ReportType type, String description, ReportData reportData) {
        // Wraps the throwable as the cause of a new Exception so the Exception-based filtering in
        // report applies.
        report(new Exception(throwable), preferenceKey, type, description, reportData);
    }

    public void reportSavedCrashes(ReportData reportData) {
        send("saved_exception_crash", ReportType.SDK_CRASH, "crash", reportData);
        send("saved_a_crash", ReportType.APP_CRASH, "app_crash", reportData);
    }

    // A crash counts as the SDK's when its root stack trace passes through the SDK's packages
    public final boolean isSdkCrash(Exception exception) {
        // Looks two levels down, at the cause's cause; if either level is missing the result is
        // true, so an Exception wrapping a cause-less Throwable counts as an SDK crash.
        Throwable cause = exception.getCause();
        if (cause != null) {
            Throwable rootCause = cause.getCause();
            if (rootCause != null) {
                StackTraceElement[] stackTrace = rootCause.getStackTrace();
                for (StackTraceElement element : stackTrace) {
                    if (element.getClassName().startsWith("p.haeg.w") || element.getClassName().startsWith("com.appharbr")) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    public final boolean shouldReport(Exception throwable, String preferenceKey) {
        if (isIoException(throwable)) {
            return false;
        }
        String stackTrace = StringUtils.getStackTrace(throwable);
        if (!isNotRecentlySent(preferenceKey, stackTrace)) {
            return false;
        }
        // Saving here is what lets send and reportSavedCrashes find the trace later.
        Prefs.getInstance().putString(preferenceKey, stackTrace);
        return true;
    }

    public final boolean isNotRecentlySent(String preferenceKey, String stackTrace) {
        // Reporting is allowed when no earlier trace is stored, when the current trace does not
        // contain it, or when more than 86,400,000 ms (24 hours) have passed; a missing time
        // defaults to 0, so the elapsed time is then always large.
        String reportedException = Prefs.getInstance().getString(preferenceKey + "_last", null);

        return reportedException == null ||
                !stackTrace.contains(reportedException) || System.currentTimeMillis() - Prefs.getInstance().getLong(preferenceKey + "_last_time", 0L) > 86400000L;
    }

    public final boolean isIoException(Exception throwable) {
        return throwable instanceof IOException;
    }

    public boolean handleCrash(Exception throwable) {
        if (!isSdkCrash(throwable)) {
            // Traces of crashes outside the SDK are committed for a later APP_CRASH report, and
            // nothing is reported now.
            Prefs.getInstance().commitString("saved_a_crash", StringUtils.getStackTrace(throwable));
            return false;
        }
        return shouldReport(throwable, "saved_exception_crash");
    }
}
