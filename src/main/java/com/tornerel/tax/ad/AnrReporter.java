/*
 * Looks for this app's ANR exits that were recorded since the last saved timestamp and, when a
 * callback is set, sends each one as a device event that carries a reformatted stack trace.
 * reportAnrs reads the saved timestamp from shared preferences and pulls up to 20 recent exit
 * records from ActivityManager. It keeps at most maxReports fresh ANRs, then passes them through a
 * configurable substring filter before reporting them. It saves the newest ANR timestamp it has
 * seen, so later calls skip records already handled.
 */
package com.tornerel.tax.ad;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ANR 上报器
 *
 * 职责：
 * 1. 查询最近 7 天内未上报过的 ANR 记录
 * 2. 设置了 AnrCallback 时，将符合过滤规则的 ANR 作为事件上报
 *
 */
public final class AnrReporter {

  /**
   * Seven days in milliseconds: 7*24*3600 = 604800 stays in int range, and the 1000L factor makes
   * the product a long, 604,800,000.
   */
  private static final long SPAN_DAY = 7 * 24 * 3600 * 1000L;
  private static final String EVENT_ANR = "1031";

  public final Context context;
  public boolean reporting;
  public final ReentrantLock lock;
  /**
   * Caps how many ANR records a single reportAnrs call collects; with the default of 1, only the
   * first fresh ANR in the returned list is kept.
   */
  public int maxReports;
  public AnrCallback callback;

  public AnrReporter(Context context) {
    this.reporting = false;
    this.lock = new ReentrantLock();
    this.maxReports = 1;
    this.callback = null;
    // Falls back to the given context when there is no application context; this stored context is
    // used only for the shared preferences.
    this.context = context.getApplicationContext() != null
        ? context.getApplicationContext() : context;
  }


  /**
   * 执行 ANR 上报
   *
   * @param context 用于获取 ActivityManager
   */
  public static void reportAnrs(final AnrReporter reporter, final Context context) {
    // A stored value of 0 means no timestamp has ever been saved.
    long lastReported = reporter.context.getSharedPreferences(
        "anr_integration_last_reported_prefs", Context.MODE_PRIVATE)
        .getLong("last_reported_anr_timestamp", 0L);

    // On the first run the method only records the current time, so ANRs that happened before that
    // point are never reported.
    if (lastReported <= 0L) {
      LogUtil.d("tornerel", "first install skipped && update reported timestamp to current");
      reporter.saveLastReportedTimestamp(System.currentTimeMillis());
      return;
    }

    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) return;

    List<ApplicationExitInfo> exitReasons;
    // Exit-reason history needs API 30 (R); on older devices the method returns without changing
    // the saved timestamp.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      LogUtil.e("tornerel", "getHistoricalProcessExitReasons failed" + " Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + ", need >= " + Build.VERSION_CODES.R);
      return;
    }
    // A null package name selects the caller's own package, and pid 0 matches every process.
    try {
      // Get the latest 20 exit records
      exitReasons = activityManager.getHistoricalProcessExitReasons(null, 0, 20);
    } catch (Throwable e) {
      LogUtil.e("tornerel", "getHistoricalProcessExitReasons failed", e);
      return;
    }


    if (exitReasons.isEmpty()) {
      LogUtil.d("tornerel", "no history ANR, skipped");
      return;
    }

    List<ApplicationExitInfo> infoList = new ArrayList<>(exitReasons);
    long currentTimestamp = System.currentTimeMillis();
    List<AnrRecord> result = new ArrayList<>();
    int count = 0;
    long newTs = lastReported;
    for (ApplicationExitInfo info : infoList) {
      if (info.getReason() != ApplicationExitInfo.REASON_ANR) continue;
      // Records at or before the saved timestamp were already handled in an earlier call.
      if (info.getTimestamp() <= lastReported) continue;

      boolean within7d = currentTimestamp - info.getTimestamp() <= SPAN_DAY;

      // ANRs that are older than 7 days, or that arrive once the cap is reached, are not reported,
      // but they still move newTs forward below, so they are never looked at again.
      if (within7d && count < reporter.maxReports) {
        AnrRecord r = new AnrRecord();
        r.timestamp = info.getTimestamp();

        info.getReason();
        info.getImportance();
        {
          // Read the ANR trace through reflection and mark each thread section
          String stackTrace = null;
          BufferedReader reader = null;
          try {
            // Reflection means any failure here, including a missing method, is caught below and
            // leaves the trace null.
            InputStream stream = (InputStream) info.getClass()
                .getMethod("getTraceInputStream").invoke(info);
            if (stream != null) {
              reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
              StringBuilder builder = new StringBuilder();
              String line;
              while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                  continue;
                }
                // A line that starts with a quote opens a thread header, so a separator is put
                // before it; lines starting with "at " are trimmed and indented four spaces.
                if (line.startsWith("\"")) {
                  builder.append("\n================ THREAD ================\n");
                }
                if (line.trim().startsWith("at ")) {
                  builder.append("    ").append(line.trim()).append("\n");
                } else {
                  builder.append(line).append("\n");
                }
              }
              stackTrace = builder.toString().trim();
            }
          } catch (Throwable e) {
            stackTrace = null;
          } finally {
            if (reader != null) {
              try {
                reader.close();
              } catch (Exception ignored) {
              }
            }
          }
          r.stackTrace = stackTrace;
          count++;
          result.add(r);
        }
      }

      // Tracks the newest ANR timestamp seen, whether or not that record was kept.
      if (info.getTimestamp() > newTs) {
        newTs = info.getTimestamp();
      }
    }

    //report each ANR as an event
    if (reporter.callback != null) {
      for (AnrRecord params : result) {
        if (AnrConfig.isEventIntercepted(EVENT_ANR)) {
          LogUtil.sensitiveD("tornerel", "EVENT_ANR isNeedIntercept, skipped");
          continue;
        }
        if (params == null) {
          LogUtil.d("tornerel", "ANRParams is null");
          continue;
        }
        String stacktraceInfo = params.stackTrace;
        //only report stack traces that contain one of the configured filters
        JSONArray filterArray = AnrConfig.getJsonArray("f_ded60445", null);
        List<String> filters = new ArrayList<String>();
        // If reading the filter list fails, the error is logged and the filters read so far are
        // kept; an empty list lets every record pass.
        try {
          for (int i = 0; i < filterArray.length(); i++) {
            filters.add(filterArray.getString(i));
          }
        } catch (Exception e) {
          LogUtil.e("tornerel", "anr filters error", e);
        }
        if (!filters.isEmpty()) {
          boolean match = false;
          if (!TextUtils.isEmpty(stacktraceInfo)) {
            for (String filter : filters) {
              if (stacktraceInfo.contains(filter)) {
                match = true;
                break;
              }
            }
          }
          if (!match) {
            LogUtil.d("tornerel", "do not match adfilters, skipped!");
            continue;
          }
        }

        int memPercent = DeviceInfo.getRamInfo(TorneRelAds.getContext()).usedPercent;
        int storagePercent = DeviceInfo.getDiskInfo(TorneRelAds.getContext()).usedPercent;
        JSONObject eventJson = new JSONObject();
        try {
          eventJson.put("event_name", EVENT_ANR);
          eventJson.put("event_time", params.timestamp);
          eventJson.put("ts", params.timestamp);
          // Converts milliseconds to microseconds, for example 1500 ms becomes 1,500,000 µs.
          eventJson.put("us", params.timestamp * 1000);
          eventJson.put("mem_usage_percent", memPercent);
          eventJson.put("storage_usage_percent", storagePercent);
          eventJson.put("anr_stackinfo", stacktraceInfo);
          // Records with a null or empty trace are built but not sent, and any exception while
          // building or sending is swallowed.
          if (!TextUtils.isEmpty(stacktraceInfo)) {
            DeviceInfoProvider.getInstance().getTracker().report(eventJson);
          } else {
            LogUtil.d("tornerel", "stacktraceInfo is null, skipped!");
          }
        } catch (Exception ignored) {
        }
      }
    }

    // The timestamp is saved whether or not any event was sent, and only when a newer ANR was
    // seen.
    if (newTs > lastReported) {
      reporter.saveLastReportedTimestamp(newTs);
    }
  }

  /**
   * apply() updates the in-memory preferences at once and writes them to disk asynchronously.
   */
  public final void saveLastReportedTimestamp(long ts) {
    context.getSharedPreferences(
        "anr_integration_last_reported_prefs",
        Context.MODE_PRIVATE
    ).edit().putLong("last_reported_anr_timestamp", ts).apply();
  }
}
