/*
 * Static helpers for ad display and delivery. They read mediation-adapter versions by reflection
 * and judge taps and on-screen visibility against an ad's config. They also fetch the advertising
 * ID over raw binder calls, cache downloads in a disk LRU cache keyed by the SHA-256 hex of their
 * URL, unpack zips, walk DOM nodes, and open intents with store and in-app-browser fallbacks. init
 * must run first: it stores the application context in appContext, which getDiskCache needs to
 * open the shared diskCache lazily. isCached, putToCache and getCacheFilePath all go through
 * getDiskCache and sha256Hex, so they share one instance and one key scheme.
 */
package com.tornerel.tax.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TaxUtils {
    /**
     * Application context stored by init; while it is null, getDiskCache never opens a cache.
     */
    public static Context appContext;
    /**
     * Shared cache instance, opened lazily by getDiskCache and replaced there when its journal
     * file disappears.
     */
    public static DiskLruCache diskCache = null;

    /**
     * Loads the named BuildConfig class by reflection and reads its static VERSION_NAME field. A
     * missing adapter raises ClassNotFoundException, which is caught like any other Throwable
     * (NoClassDefFoundError included), so the result is an empty string.
     */
    public static String getAdmobAdapterVersion() {
        try {
            String clazzName = "com.google.ads.mediation.tornerel.BuildConfig";
            Class clazz = Class.forName(clazzName);
            Field verCode = clazz.getField("VERSION_NAME");
            String version = (String) verCode.get(null);
            LogUtil.d("tornerel", "getAdmobAdapterVersion: " + version);
            return version;
        } catch (Throwable e) {
            LogUtil.d("tornerel", "getAdmobAdapterVersion exception " + e.getMessage());
            return "";
        }
    }

    /**
     * Same reflective read as getAdmobAdapterVersion against a different BuildConfig class; an
     * empty string when the class or field is absent.
     */
    public static String getTradplusAdapterVersion() {
        try {
            String clazzName = "com.tradplus.ads.tornerel.BuildConfig";
            Class clazz = Class.forName(clazzName);
            Field verCode = clazz.getField("VERSION_NAME");
            String version = (String) verCode.get(null);
            LogUtil.d("tornerel", "getTradplusAdapterVersion: " + version);
            return version;
        } catch (Throwable e) {
            LogUtil.d("tornerel", "getTradplusAdapterVersion exception " + e.getMessage());
            return "";
        }
    }

    /**
     * Unlike the BuildConfig readers, the version comes from an instance method. The adapter class
     * is built through its public no-argument constructor and getAdapterVersion is invoked on it,
     * so a constructor that throws also yields an empty string.
     */
    public static String getPangleAdapterVersion() {
        try {
            String clazzName = "com.bytedance.sdk.openadsdk.mediation.adapter.tornerel.TorneRelMediationAdapter";
            Class clazz = Class.forName(clazzName);
            Object instance = clazz.getConstructor().newInstance();
            Method verCode = clazz.getMethod("getAdapterVersion");
            String version = (String) verCode.invoke(instance);
            LogUtil.d("tornerel", "getPangleAdapterVersion: " + version);
            return version;
        } catch (Throwable e) {
            LogUtil.d("tornerel", "getPangleAdapterVersion exception " + e.getMessage());
            return "";
        }
    }

    /**
     * Reads SDK_VERSION_NAME rather than VERSION_NAME from the BuildConfig class; an empty string
     * on any failure.
     */
    public static String getToponAdapterVersion() {
        try {
            String clazzName = "com.thinkup.network.tornerel.BuildConfig";
            Class clazz = Class.forName(clazzName);
            Field verCode = clazz.getField("SDK_VERSION_NAME");
            String version = (String) verCode.get(null);
            LogUtil.d("tornerel", "getToponAdapterVersion: " + version);
            return version;
        } catch (Throwable e) {
            LogUtil.d("tornerel", "getToponAdapterVersion exception " + e.getMessage());
            return "";
        }
    }

    /**
     * Instantiates the adapter through its no-argument constructor and calls getAdapterVersion, as
     * getPangleAdapterVersion does; an empty string on any failure.
     */
    public static String getIronSourceAdapterVersion() {
        try {
            String clazzName = "com.ironsource.adapters.custom.tornerel.TorneRelCustomAdapter";
            Class clazz = Class.forName(clazzName);
            Object instance = clazz.getConstructor().newInstance();
            Method verCode = clazz.getMethod("getAdapterVersion");
            String version = (String) verCode.invoke(instance);
            LogUtil.d("tornerel", "getIronSourceAdapterVersion: " + version);
            return version;
        } catch (Throwable e) {
            LogUtil.d("tornerel", "getIronSourceAdapterVersion exception " + e.getMessage());
            return "";
        }
    }

    /**
     * Returns the SDK version and the adapter version joined by a comma, in the form
     * "<sdk>,<adapter>". The SDK instance is fetched first because the adapter's constructor takes
     * it. Any missing class, method or constructor turns the whole result into an empty string.
     */
    public static String getMaxAdapterVersion(Context context) {
        try {
            String clazzName = "com.applovin.mediation.adapters.TorneRelMediationAdapter";
            Class clazz = Class.forName(clazzName);

            String appLovinSdkClazzName = "com.applovin.sdk.AppLovinSdk";
            Class appLovinSdkClazz = Class.forName(appLovinSdkClazzName);
            Method getInstance =  appLovinSdkClazz.getMethod("getInstance", Context.class);
            Object appLovinSdk = getInstance.invoke(null, context);

            // getDeclaredMethod with setAccessible lets a non-public getVersion be called, but it
            // finds only a method declared on that class itself, not an inherited one.
            // invoke(null) calls it as a static method.
            Method method = appLovinSdkClazz.getDeclaredMethod("getVersion");
            method.setAccessible(true);
            String appLovinSdkVersion = (String) method.invoke(null);
            LogUtil.d("tornerel", "appLovinSdkVersion: " + appLovinSdkVersion);

            // Looks up the constructor whose single parameter is the SDK class and passes it the
            // instance obtained above.
            Object instance = clazz.getConstructor(appLovinSdkClazz).newInstance(appLovinSdk);
            Method verCode = clazz.getMethod("getAdapterVersion");
            String version = (String) verCode.invoke(instance);
            LogUtil.d("tornerel", "getMaxAdapterVersion: " + version);
            return appLovinSdkVersion + "," + version;
        } catch (Throwable e) {
            LogUtil.d("tornerel", "getMaxAdapterVersion exception " + e.getMessage());
            return "";
        }
    }

    /**
     * Must run before any cache helper. It keeps the application context rather than the argument,
     * so a passed Activity is not retained. It opens the disk cache at once and returns whether
     * that worked; calling it again only overwrites appContext.
     */
    public static boolean init(Context context) {
        appContext = context.getApplicationContext();
        return getDiskCache() != null;
    }

    /**
     * A tap passes when the finger moved at most maxOffset on each axis between down and up. With
     * no touch config, or a maxOffset of 0 or less, every touch passes. Example: maxOffset 10,
     * down (100,200), up (105,215) gives absX 5 and absY 15, so false. Any exception here, such as
     * a null adUnit, is swallowed and the touch counts as valid.
     */
    public static boolean isTouchWithinBounds(AdData adData, AdUnit adUnit) {
        try {
            if (adData == null || adData.config == null || adData.config.touch == null || adData.config.touch.maxOffset <= 0) {
                return true;
            }
            int accept = adData.config.touch.maxOffset;
            int absX = Math.abs(Integer.valueOf(adUnit.upX) - Integer.valueOf(adUnit.downX));
            int absY = Math.abs(Integer.valueOf(adUnit.upY) - Integer.valueOf(adUnit.downY));
            return absX <= accept && absY <= accept;
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * A null or empty url never matches. The rule comes from ConfigStore under a fixed key. If it
     * starts with "^", it is a regular expression that must match the whole url through
     * String.matches, so "^abc" does not match "abcd". Otherwise it is a plain prefix, so "abc"
     * does match "abcd".
     */
    public static boolean matchesUrlRule(String url) {
        if (!TextUtils.isEmpty(url)) {
            String rule = ConfigStore.getString("f_909d25ac", ConfigStore.defaultValue);
            if (rule.startsWith("^")) {
                return url != null && url.matches(rule);
            } else {
                return url.startsWith(rule);
            }
        }
        return false;
    }

    /**
     * Returns the visibility interval from the ad's config, or 0 when adData, its config or its
     * visibility is null.
     */
    public static int getConfigValue(AdData adData) {
        if (adData != null && adData.config != null && adData.config.visibility != null) {
            return adData.config.visibility.interval;
        }

        return 0;
    }

    /**
     * True when there is no visibility config, or when percent and duration are both 0; a config
     * with only one of them set counts as non-empty.
     */
    public static boolean isEmptyConfig(AdData adData) {
        if (adData == null || adData.config == null || adData.config.visibility == null) {
            return true;
        } else {
            return adData.config.visibility.percent == 0 && adData.config.visibility.duration == 0;
        }
    }

    /**
     * Returns true when the view falls short of its visibility requirement and false when it meets
     * it. A percent of 0, or no config, returns false at once. True comes from three cases: the
     * visible rect covers less than percent of picWidth times picHeight, some ancestor is not
     * VISIBLE, or a sibling drawn above the view or one of its ancestors overlaps at least percent
     * of the view's measured area. Any exception falls through to false.
     */
    public static boolean isViewVisibleEnough(View view, AdData adData, int picWidth, int picHeight) {
        try {
            LogUtil.v("tornerel", "w = " + picWidth + " h = " + picHeight);
            int vp = 0;
            if (adData != null && adData.config != null && adData.config.visibility != null) {
                vp = adData.config.visibility.percent;
            }
            if (vp == 0) {
                return false;
            }
            Rect rect = new Rect();
            boolean result = view.getGlobalVisibleRect(rect);
            // Compares areas in percent without dividing: visible area times 100 against percent
            // times picWidth times picHeight. Example: percent 50 with a 200x100 picture needs
            // 10000 visible pixels, and a 100x100 rect gives 1000000 >= 1000000.
            boolean rectSizeResult = (((rect.bottom - rect.top) * (rect.right - rect.left)) * 100) >= (vp * picWidth * picHeight);
            boolean totalViewVisible = result && rectSizeResult;
            LogUtil.v("tornerel", "totalViewVisible: " + totalViewVisible);

            // getGlobalVisibleRect returns false when no part of the view is on screen, which also
            // lands here.
            if (!totalViewVisible) {
                return true;
            }

            // Walks up the hierarchy. At each level only children after the current one are
            // checked, because in the default drawing order later children of a ViewGroup are
            // drawn on top.
            View child = view;
            ViewParent parent = child.getParent();
            while (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                if (viewGroup.getVisibility() != View.VISIBLE) {
                    return true;
                }
                // Finds the current child's index. If it is not found, i ends at getChildCount and
                // no sibling at this level is checked.
                int i = 0;
                while (i < viewGroup.getChildCount()) {
                    if (viewGroup.getChildAt(i) == child) {
                        break;
                    }
                    i++;
                }

                for (int j = i + 1; j < viewGroup.getChildCount(); j++) {
                    Rect viewRect = new Rect();
                    boolean viewRectResult = view.getGlobalVisibleRect(viewRect);
                    Rect otherViewRect = new Rect();
                    View otherView = viewGroup.getChildAt(j);
                    // Siblings that cannot hide the view are skipped: null or non-VISIBLE ones,
                    // ones without a background, ones with a fully transparent ColorDrawable, and
                    // ones with no on-screen rect. Any other background, whatever its alpha,
                    // counts as covering.
                    if (otherView == null || otherView.getVisibility() != View.VISIBLE) {
                        continue;
                    }

                    Drawable backGround = otherView.getBackground();
                    if (backGround != null) {
                        if (backGround instanceof ColorDrawable) {
                            int alpha =  ((ColorDrawable) backGround).getAlpha();
                            if (alpha == 0) {
                                continue;
                            }
                        }
                    } else {
                        continue;
                    }

                    boolean otherViewRectResult = otherView.getGlobalVisibleRect(otherViewRect);
                    if (!otherViewRectResult) {
                        LogUtil.v("tornerel", "otherViewRectResult is not exactly! Continue!!!");
                        continue;
                    }

                    if (Rect.intersects(viewRect, otherViewRect)) {
                        // Overlap area is the shared horizontal span times the shared vertical
                        // span; Rect.intersects has already ensured both are positive. Example:
                        // view 0..100 by 0..100 and other 50..150 by 0..100 give 50 times 100, or
                        // 5000. For a 100x100 measured view at percent 50, 500000 >= 500000
                        // returns true.
                        int areaInsect = (Math.min(viewRect.right, otherViewRect.right)
                                - Math.max(viewRect.left, otherViewRect.left))
                                * (Math.min(viewRect.bottom, otherViewRect.bottom) - Math.max(viewRect.top, otherViewRect.top));
                        // This threshold uses the view's measured size, not picWidth and picHeight
                        // as the first check does.
                        if (areaInsect * 100 >= view.getMeasuredHeight() * view.getMeasuredWidth() * vp) {
                            return true;
                        }
                    }
                }
                // Moves up one level, so the group just checked becomes the child whose later
                // siblings are tested next. The loop ends at the first parent that is not a
                // ViewGroup, such as the view root.
                parent = viewGroup.getParent();
                child = viewGroup;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only RINGER_MODE_SILENT counts; vibrate and normal ringer modes both return false.
     */
    public static boolean isSilentMode(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads the advertising ID and the limit-ad-tracking flag by binding to the identifier service
     * and sending two raw binder transactions. It throws IllegalStateException on the main thread.
     * It rethrows the PackageManager exception when com.android.vending is not installed, and
     * throws IOException when the bind fails. After a successful bind, the finally block always
     * unbinds.
     */
    public static AdvertisingIdInfo getAdvertisingId(Context ctx) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread", new Throwable());
        } else {
            try {
                PackageManager pm = ctx.getPackageManager();
                // getPackageInfo throws NameNotFoundException for an absent package, and it is
                // rethrown unchanged.
                pm.getPackageInfo("com.android.vending", 0);
            } catch (Exception e) {
                throw e;
            }

            AdvertisingConnection connection = new AdvertisingConnection();
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            // bindService rejects implicit service intents on current Android versions, so the
            // package is set to make this one explicit.
            intent.setPackage("com.google.android.gms");

            // A false return means no service could be bound.
            if (!ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                throw new IOException("Google Play connection failed");
            }
            try {
                // Both transactions below go to the binder that the connection object hands back
                // once the service is connected.
                IBinder binder = connection.getBinder();
                // 事务 1：读取广告 ID
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String id;
                try {
                    // Each request starts with the interface token the service checks. Each reply
                    // starts with an exception header that readException consumes before the
                    // payload is read; it throws if the service reported an exception.
                    data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                    id = reply.readString();
                } finally {
                    // Parcels come from a pool and go back with recycle in finally, so a failed
                    // transaction does not leak them.
                    reply.recycle();
                    data.recycle();
                }
                // 事务 2：读取是否限制广告跟踪
                Parcel limitData = Parcel.obtain();
                Parcel limitReply = Parcel.obtain();
                boolean limitAdTracking;
                try {
                    limitData.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                    // This request sends an int of 1 after the token, and a nonzero int in the
                    // reply means tracking is limited.
                    limitData.writeInt(1);
                    binder.transact(2, limitData, limitReply, 0);
                    limitReply.readException();
                    limitAdTracking = limitReply.readInt() != 0;
                } finally {
                    limitReply.recycle();
                    limitData.recycle();
                }
                AdvertisingIdInfo adInfo = new AdvertisingIdInfo(id, limitAdTracking);
                LogUtil.d("tornerel", "AdvertisingIdClient get GAID: " + adInfo.id + " is limit: " + adInfo.limitAdTracking);
                return adInfo;
            } catch (Exception e) {
                throw e;
            } finally {
                // Unbinding here releases the connection on success and on every exception thrown
                // after the bind.
                ctx.unbindService(connection);
            }
        }
    }

    /**
     * Re-encodes the bitmap as PNG, where the quality of 100 is ignored because PNG is lossless,
     * then base64-encodes it. The MIME type is read back by decoding those same bytes, so it
     * reflects the PNG encoding rather than the bitmap's origin. A null bitmap gives an empty
     * string.
     */
    public static String bitmapToDataUri(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with an Options object fills outMimeType from the encoded image header.
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        String mimeType = options.outMimeType;
        // NO_WRAP keeps the payload on one line, since a data URI cannot hold line breaks.
        String base64Data = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        return "data:" + mimeType + ";base64," + base64Data;
    }

    /**
     * The resource is encoded again as PNG, so the data URI declares image/png whatever the
     * resource's own type.
     */
    public static String getResourceDataUri(Context context, int resourceId) {
        // decodeResource returns null for resources it cannot decode as a bitmap, such as XML
        // drawables, and that gives an empty string.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        if (bitmap == null) {
            return "";
        }

        String mimeType = "image/png";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String base64Data = Base64.encodeToString(byteArray, Base64.NO_WRAP);

        return "data:" + mimeType + ";base64," + base64Data;
    }

    /**
     * Only checks that the cache returns an entry for the SHA-256 hex of the URL. With no cache
     * (init not called, or the open failed) or on any lookup error, the result is false.
     */
    public static boolean isCached(String urlStr) {
        DiskLruCache cache = getDiskCache();
        if (cache == null) return false;
        try {
            return cache.get(sha256Hex(urlStr)) != null;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Copies the whole stream into the cache entry keyed by sha256Hex(urlStr), 16384 bytes at a
     * time. It returns true only when the edit commits without write errors. The caller keeps
     * ownership of inputStream, which is read to its end but not closed here. When edit returns
     * null, nothing is read and the result is false.
     */
    public static boolean putToCache(String urlStr, InputStream inputStream) {
        DiskLruCache cache = getDiskCache();
        if (cache == null) return false;
        DiskLruCache.Editor editor = null;
        OutputStream outputStream = null;
        try {
            editor = cache.edit(sha256Hex(urlStr));
            if (editor != null) {
                int readBytes;
                outputStream = new BufferedOutputStream(editor.newOutputStream(0));
                byte[] buffer = new byte[1024 * 16];
                while ((readBytes = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readBytes);
                }
                // The output is flushed and closed before the commit, so every byte reaches the
                // entry's file first.
                outputStream.flush();
                outputStream.close();

                // 刷新缓存日志
                synchronized (cache) {
                    // Runs while holding the cache object's monitor, so another thread
                    // synchronizing on the same cache cannot touch its size or journal writer
                    // meanwhile.
                    cache.checkNotClosed();
                    cache.trimToSize();
                    cache.journalWriter.flush();
                }
                // 提交编辑，写入出错时删除该条目
                if (editor.hasErrors) {
                    DiskLruCache.completeEdit(cache, editor, false);
                    cache.remove(editor.entry.key);
                } else {
                    DiskLruCache.completeEdit(cache, editor, true);
                }
                return !editor.hasErrors;
            }

            return false;
        } catch (Exception e) {
            LogUtil.v("tornerel", "Unable to put to DiskLruCache" + e);
            try {
                // On an exception the file is closed and the edit is aborted, so the key is not
                // left locked for later edits.
                if (outputStream != null) {
                    outputStream.close();
                }
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ignored) {
            }

            return false;
        }

    }

    /**
     * Synchronized so concurrent callers share one instance. If the journal file under the cache
     * directory has been deleted, for example when the app's cache was cleared, the stale instance
     * is closed and dropped so a fresh one opens below. Opening needs appContext and a cache dir,
     * and its size is computed from the app cache directory. A failed open leaves diskCache null,
     * so the next call tries again.
     */
    public static synchronized DiskLruCache getDiskCache() {
        if (diskCache != null && !new File(diskCache.directory, "journal").exists()) {
            try {
                diskCache.close();
            } catch (IOException e) {
                LogUtil.v("tornerel", "DiskLruCache close after journal missing: " + e);
            }

            diskCache = null;
        }

        if (diskCache == null && appContext != null) {
            File cacheDir = appContext.getCacheDir();
            File cacheDirectory = getCacheDirectory(appContext);
            if (cacheDirectory != null && cacheDir != null) {
                long cacheSize = DeviceInfo.calculateDiskCacheSize(cacheDir);

                try {
                    // Passes 1, 1 and the computed size. putToCache writes through
                    // newOutputStream(0) and getCacheFilePath appends ".0", so both rely on value
                    // index 0.
                    diskCache = DiskLruCache.open(cacheDirectory, 1, 1, cacheSize);
                } catch (IOException e) {
                    LogUtil.v("tornerel", "Unable to create DiskLruCache" + e);
                }
            }
        }

        return diskCache;
    }

    /**
     * Returns the "tornerel-cache" subfolder of the app cache directory. The folder is not created
     * here.
     */
    public static File getCacheDirectory(Context context) {
        File cacheDirectory = context.getCacheDir();
        // A null app cache dir gives null, which getDiskCache treats as no cache available.
        if (cacheDirectory != null) {
            String cacheDirString = cacheDirectory.getPath() + File.separator + "tornerel-cache";
            return new File(cacheDirString);
        } else {
            return null;
        }
    }

    /**
     * Extracts every entry under destDirPath, creating that folder first if needed. It returns
     * false as soon as an entry would resolve outside the destination, and entries already written
     * stay in place. Any read or write error also gives false; true comes only after every entry
     * is written.
     */
    public static boolean unzipFile(String zipFilePath, String destDirPath) throws IOException {
        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try (
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zipIn = new ZipInputStream(fis)
        ) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                File file = new File(destDir, entryName);
                
                // Canonical paths resolve ".." and symbolic links, so an entry named "../x" lands
                // beside destDir and fails the prefix test. The trailing separator stops a sibling
                // such as "dest2" from passing as "dest", and it also rejects an entry that
                // resolves to destDir itself.
                String canonicalDestDir = destDir.getCanonicalPath();
                String canonicalFilePath = file.getCanonicalPath();
                if (!canonicalFilePath.startsWith(canonicalDestDir + File.separator)) {
                    return false;
                }

                // An archive may list files without their directory entries, so file entries
                // create their own parent folders too.
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parentDir = file.getParentFile();
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        // Reads until the current entry ends; closeEntry then moves the stream to
                        // the next one.
                        while ((length = zipIn.read(buffer)) > 0) {
                            fos.write(buffer, 0, length);
                        }
                    }
                }
                zipIn.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是不是数字
     *
     * @return 判断结果
     */
    public static boolean isNumeric(String value) {
        try {
            // Long.valueOf accepts an optional sign followed by decimal digits within long range.
            // "-42" gives true, while "1.5", " 7", null and "9223372036854775808" give false.
            Long.valueOf(value);
            return true;
        } catch (Exception exe) {
            return false;
        }
    }

    /**
     * 获取文件名（不带扩展名）
     * @return 文件名
     */
    public static String getFileNameWithoutExtension(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Only the last path segment is used, so any query or fragment is dropped, and the cut
            // is at the last dot. "/media/clip.v2.mp4?x=1" gives "clip.v2" and ".hidden" gives an
            // empty string. A name without a dot comes back whole, and a URL with no path segment
            // returns null.
            Uri uri = Uri.parse(url);
            String str = uri.getLastPathSegment();
            if (str != null) {
                int index = str.lastIndexOf(".");
                if (str.contains(".")) {
                    str = str.substring(0, index);
                }
            }
            return str;
        } else {
            return "";
        }
    }

    /**
     * 获取文件在本地缓存的缓存路径
     * @return 缓存路径
     */
    public static String getCacheFilePath(String urlStr) {
        // Builds the path without checking that the file exists, so callers pair it with isCached.
        // Returns null when no cache is available.
        DiskLruCache cache = getDiskCache();
        if (cache == null) return null;

        return cache.directory + File.separator + sha256Hex(urlStr) + ".0";
    }

    /**
     * Returns 64 lowercase hex digits of the SHA-256 digest of the UTF-8 bytes; this string is the
     * key every cache helper uses. Either checked exception gives an empty string.
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(input.getBytes("UTF-8"));
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each byte is masked with 0xff to drop sign extension and padded to two digits. Example:
     * {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xff & bytes[i]);
            if (hex.length() == 1) hexString.append('0');
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
     * density 2.75 is 27.5 + 0.5, so 28. Negative results truncate toward zero instead, so -10 dp
     * gives -27.
     */
    public static int dpToPx(Context context, double dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Same rounding with a float half; the multiplication by density turns the int dp into a
     * float.
     */
    public static int dpToPx(Context context, int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 获取XML文档中第一个带有文本的同名节点的text值
     */
    public static String getTextByTagName(Document doc, String tagName){
        String value = null;
        if (doc == null) {
            return null;
        }
        // Searches the whole document in order and returns the first trimmed text among elements
        // with this name. Elements without a text first child are skipped. A whitespace-only first
        // child yields an empty string and ends the search. Null comes back when nothing
        // qualifies.
        NodeList nodeList = doc.getElementsByTagName(tagName);
        if (nodeList == null) {
            return null;
        }
        for (int i=0;i<nodeList.getLength();i++) {
            Node node = nodeList.item(i);
            if (node == null) {
                continue;
            }
            if (!matchesAttribute(node, null, null)) {
                continue;
            }
            value = getNodeText(node);
            if (value != null) {
                break;
            }
        }

        return value;
    }

    /**
     * A null key or a null list turns the filter off and matches every node. Otherwise the node
     * must carry the attribute with a value equal to one in the list. Nodes without an attribute
     * map, such as text nodes, never pass a real filter.
     */
    public static boolean matchesAttribute(Node node, String attributeKey, List<String> attributeValues) {
        if (attributeKey == null || attributeValues == null) {
            return true;
        }
        NamedNodeMap attributes = node.getAttributes();

        if (attributes == null) {
            return false;
        }

        Node attr = attributes.getNamedItem(attributeKey);
        return attr != null && attributeValues.contains(attr.getNodeValue());
    }

    /**
     * Only the first child is read and trimmed. <a> x <b/>y</a> gives "x", while <a><b>y</b></a>
     * gives null because an element's node value is null.
     */
    public static String getNodeText(Node node) {
        if (node == null || node.getFirstChild() == null || node.getFirstChild().getNodeValue() == null) {
            return null;
        }

        return node.getFirstChild().getNodeValue().trim();
    }

    /**
     * 根据属性名称获取节点的对应属性值
     */
    public static String getAttributeValue(Node node, String attributeKey) {
        if (node == null) {
            return null;
        }

        Node attr = node.getAttributes().getNamedItem(attributeKey);
        if (attr == null) {
            return null;
        }

        return attr.getNodeValue();
    }

    public static Integer getIntAttribute(Node node, String key) {
        if (node == null) {
            return null;
        }

        Integer value = null;

        try {
            String attributeValue = getAttributeValue(node, key);
            // A missing attribute makes parseInt(null) throw NumberFormatException, so a missing
            // value and a non-numeric one both give null.
            value = Integer.parseInt(attributeValue);
        } catch (NumberFormatException e) {
            value = null;
        }

        return value;
    }


    /**
     * Scans only direct children, in order, and keeps those whose node name equals nodeName
     * exactly and that pass matchesAttribute. No matches give an empty list; null comes back only
     * for a null node or name.
     */
    public static List<Node> selectNodes(Node node, String nodeName, String matchAttrKey, List<String> matchAttrValues) {
        if (node == null || nodeName == null) {
            return null;
        }

        List<Node> result = new ArrayList<>();
        NodeList nl = node.getChildNodes();
        for(int i = 0; i < nl.getLength(); ++i) {
            Node child = nl.item(i);
            if (child.getNodeName().equals(nodeName) && matchesAttribute(child, matchAttrKey, matchAttrValues)) {
                result.add(child);
            }
        }

        return result;
    }

    public static List<Node> selectChildNodes(Node node, String childNodeName) {
        return selectNodes(node, childNodeName, null, null);
    }

    public static Node findChildNode(Node node, String childNodeName) {
        return findFirstChildNode(node, childNodeName, null, null);
    }

    /**
     * Returns the first match in child order, or null. selectChildNodes and findChildNode are the
     * unfiltered forms.
     */
    public static Node findFirstChildNode(Node node, String nodeName, String matchAttrKey, List<String> matchAttrValues) {
        if (node == null || nodeName == null) {
            return null;
        }

        List<Node> result = selectNodes(node, nodeName, matchAttrKey, matchAttrValues);
        return result != null && !result.isEmpty() ? result.get(0) : null;
    }

    /**
     * Opens the URI through openIntent with an ACTION_VIEW intent when some activity can handle
     * it; otherwise it throws IntentException.
     */
    public static void openUri(Context context, Uri uri) throws IntentException {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(uri);
        if(canResolveIntent(context, intent)) {
            openIntent(context, intent);
        } else {
            throw new IntentException("Could not handle application specific action: " + uri + "\n\tYou may be running in the emulator or another device which does not have the required application.");
        }
    }

    /**
     * A resolvable intent is started directly; otherwise the "browser_fallback_url" extra decides.
     * Without one, a market-scheme intent throws, and any other is redirected to the store details
     * page for intent.getPackage() through openUri, which throws if nothing can open that either.
     * An http or https fallback opens TaxBrowserActivity with the address in its "URL" extra, and
     * any other scheme goes through openUri. Failures while starting are swallowed by
     * startActivitySafely and never reach the caller.
     */
    public static void openIntent(Context context, Intent intent) throws IntentException {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(intent);
        String errorMessage;
        if(canResolveIntent(context, intent)) {
           errorMessage = "Unable to open intent: " + intent;
            if(!(context instanceof Activity)) {
                // NEW_TASK is required when starting an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            startActivitySafely(context, intent);
        } else {
            String fallbackUrl = intent.getStringExtra("browser_fallback_url");
            if(TextUtils.isEmpty(fallbackUrl)) {
                if("market".equalsIgnoreCase(intent.getScheme())) {
                    errorMessage = "Device could not handle neither intent nor market url.\nIntent: " + intent.toString();
                    throw new IntentException(errorMessage);
                }

                Preconditions.checkNotNull(intent);
                openUri(context, Uri.parse("market://details?id=" + intent.getPackage()));
            } else {
                Uri browserFallbackUri = Uri.parse(fallbackUrl);
                String scheme = browserFallbackUri.getScheme();
                if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                    openUri(context, browserFallbackUri);
                } else {
                    Preconditions.checkNotNull(context);
                    Preconditions.checkNotNull(browserFallbackUri);
                    LogUtil.d("tornerel", "Final URI to show in browser: " + browserFallbackUri);
                    Bundle intentBundle = new Bundle();
                    intentBundle.putString("URL", browserFallbackUri.toString());
                    if(!TextUtils.isEmpty(null)) {
                        intentBundle.putString("tax-creative-id", null);
                    }

                    Intent browserIntent = new Intent(context, TaxBrowserActivity.class);
                    if(!(context instanceof Activity)) {
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    browserIntent.putExtras(intentBundle);
                    errorMessage = "Could not show TAXBrowser for url: " + browserFallbackUri + "\n\tPerhaps you forgot to declare TAXBrowser in your Android manifest file.";
                    startActivitySafely(context, browserIntent);
                }
            }
        }

    }

    /**
     * MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, the ones
     * startActivity can reach with an implicit intent. A null context surfaces as
     * NullPointerException and counts as not resolvable.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return !packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
        } catch (NullPointerException e) {
            return false;
        }
    }

    public static void enableWebChromeClient(WebView webView) {
        webView.setWebChromeClient(new TaxWebChromeClient());
    }

    /**
     * Every Throwable from starting the activity is swallowed, so ActivityNotFoundException or
     * SecurityException leaves the caller no signal. NEW_TASK is added again for non-Activity
     * contexts, and adding a flag twice has no further effect.
     */
    public static void startActivitySafely(final Context context, final Intent intent) {
        Preconditions.verifyNotNull(context, false, "Object can not be null.", new Object[]{""});
        Preconditions.verifyNotNull(intent, false, "Object can not be null.", "");
        try {
            Preconditions.checkNotNull(context);
            Preconditions.checkNotNull(intent);
            if(!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Null is a no-op and only IOException is ignored; a RuntimeException thrown by close still
     * propagates.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }

    }

    /**
     * create custom {@link ViewGroup.LayoutParams} to replace {@link ViewGroup.LayoutParams}
     * @param parent parent layout
     * @param width child view width
     * @param height child view height
     * @param gravity 0-default, 1-topRight, 2-topLeft, 3-bottomRight, 4-bottomLeft
     * @return custom {@link ViewGroup.LayoutParams}
     */
    public static ViewGroup.LayoutParams createGravityLayoutParams(ViewGroup parent, int width, int height, int gravity) {
        // The parent's type picks the params class. FrameLayout and LinearLayout get a layout
        // gravity, and RelativeLayout gets parent-alignment rules. Any other parent gets plain
        // ViewGroup.LayoutParams with the gravity code ignored. Codes other than 1 to 4 set no
        // gravity or rule.
        if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            switch (gravity) {
                case 0:
                    break;
                case 1:
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    break;
            }
            return layoutParams;
        } else if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            switch (gravity) {
                case 0:
                    break;
                case 1:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 2:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 3:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 4:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                default:
                    break;
            }
            return layoutParams;
        } else if (parent instanceof LinearLayout) {
            // LinearLayout applies layout gravity only across its orientation, so a vertical
            // layout honours only LEFT or RIGHT and a horizontal one only TOP or BOTTOM.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            switch (gravity) {
                case 0:
                    break;
                case 1:
                    layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    break;
            }
            return layoutParams;
        }
        return new ViewGroup.LayoutParams(width, height);
    }

    public static String readStreamToString(InputStream inputStream) {
        try {
            // The bytes are decoded once at the end, so a character split between two reads
            // stays whole.
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                builder.write(buffer, 0, length);
            }
            // The stream is closed here once fully read; on any error the exception is logged and
            // null is returned.
            inputStream.close();
            // toString decodes with the platform default charset, which is UTF-8 on Android.
            return builder.toString();
        } catch (Exception e) {
            Log.e("tornerel", "error : " + e);
        }
        return null;
    }

    /**
     * 高斯模糊图片
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        Bitmap croppedBitmap = null;
        Bitmap outputBitmap = null;
        RenderScript rs = null;
        try {
            Bitmap inputBitmap = bitmap;
            // 确保输入是ARGB_8888，获得裁剪参数
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                inputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Keeps the centre third on each axis: a 900x600 bitmap gives a 300x200 crop starting
            // at (300, 200). Below 3 pixels on either side the crop size is 0, createBitmap
            // throws, and null is returned.
            int cropHeight = inputBitmap.getHeight() / 3;
            int cropWidth = inputBitmap.getWidth() / 3;
            int x = (inputBitmap.getWidth() - cropWidth) / 2;
            int y = (inputBitmap.getHeight() - cropHeight) / 2;
            croppedBitmap = Bitmap.createBitmap(inputBitmap, x, y, cropWidth, cropHeight);
            
            // Only the ARGB_8888 copy made above is recycled, never the caller's bitmap. The crop
            // is smaller than its source, so it is a separate bitmap and survives this.
            if (inputBitmap != bitmap) {
                inputBitmap.recycle();
            }
            
            // 创建RenderScript对象
            rs = RenderScript.create(context);
            outputBitmap = Bitmap.createBitmap(croppedBitmap.getWidth(), croppedBitmap.getHeight(), 
                    Bitmap.Config.ARGB_8888);
            // 创建Allocation
            Allocation inAlloc = Allocation.createFromBitmap(rs, croppedBitmap);
            Allocation outAlloc = Allocation.createFromBitmap(rs, outputBitmap);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // 25 is the largest radius ScriptIntrinsicBlur accepts.
            blur.setRadius(25f);
            blur.setInput(inAlloc);
            blur.forEach(outAlloc);
            outAlloc.copyTo(outputBitmap);
            
            Canvas canvas = new Canvas(outputBitmap);
            // Draws black at alpha 0x33, about 20 percent of full opacity, over the blurred result
            // to darken it.
            canvas.drawColor(0x33000000);
        } catch (Exception e) {
            return null;
        } finally {
            // The crop and the RenderScript context are released on every path; the caller owns
            // the returned outputBitmap.
            if (croppedBitmap != null) {
                croppedBitmap.recycle();
            }
            if (rs != null) {
                rs.destroy();
            }
        }
        
        return outputBitmap;
    }

    /**
     * 拼接设备信息到URL的查询参数中
     */
    public static String appendDeviceInfo(String url, Context context) {
        // A null or empty url comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String deviceInfoStr = "";
        try {
            JSONObject deviceInfoJson = DeviceInfoProvider.getInstance().getDeviceInfo().toJson(context);
            if (deviceInfoJson != null) {
                // URLEncoder form-encodes the JSON so braces, quotes and spaces (written as "+")
                // survive inside a query value.
                deviceInfoStr = URLEncoder.encode(deviceInfoJson.toString(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(deviceInfoStr)) {
            // The separator depends on whether a query already exists: "a?b=1" becomes
            // "a?b=1&device_info=..." and "a" becomes "a?device_info=...". If the device info
            // could not be built, the url comes back unchanged.
            String separator = url.contains("?") ? "&" : "?";
            url = url + separator + "device_info=" + deviceInfoStr;
        }
        return url;
    }

    /**
     * Formats each digest byte as two uppercase hex digits, with negative bytes formatted
     * unsigned, then lowercases the 40-character result. Any failure, including a null array,
     * gives an empty string.
     */
    public static String sha1Hex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(bytes, 0, bytes.length);
            byte[] digest = messageDigest.digest();
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                stringBuilder.append(String.format("%02X", digest[i]));
            }
            return stringBuilder.toString().toLowerCase(Locale.US);
        } catch (Exception unused) {
            return "";
        }
    }

    /**
     * Matches the exact, case-sensitive extension including its leading dot, not a URL or file
     * name. ".mp4" gives "video/mp4", while ".MP4" or "clip.mp4" give an empty string. A null
     * argument throws NullPointerException from the string switch.
     */
    public static String getMimeType(String fileUrlOrExt) {
        switch (fileUrlOrExt) {
            case ".mp4":
                return "video/mp4";
            case ".avi":
                return "video/x-msvideo";
            case ".mov":
                return "video/quicktime";
            case ".webm":
                return "video/webm";
            case ".ogg":
                return "audio/ogg";
            case ".mp3":
                return "audio/mpeg";
            case ".wav":
                return "audio/wav";
            case ".flac":
                return "audio/flac";
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".gif":
                return "image/gif";
            case ".bmp":
                return "image/bmp";
            case ".svg":
                return "image/svg+xml";
            case ".svgz":
                return "image/svg+xml";
            case ".tiff":
                return "image/tiff";
            case ".webp":
                return "image/webp";
            case ".ico":
                return "image/vnd.microsoft.icon";
            case ".pdf":
                return "application/pdf";
            case ".doc":
                return "application/msword";
            case ".docx":
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case ".ppt":
                return "application/vnd.ms-powerpoint";
            case ".pptx":
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case ".xls":
                return "application/vnd.ms-excel";
            case ".xlsx":
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            case ".txt":
                return "text/plain";
            case ".html":
                return "text/html";
            case ".css":
                return "text/css";
            case ".js":
                return "application/javascript";
            case ".json":
                return "application/json";
            case ".jsonld":
                return "application/ld+json";
            case ".xml":
                return "application/xml";
            case ".csv":
                return "text/csv";
            case ".md":
                return "text/markdown";
            case ".yaml":
                return "text/yaml";
            case ".zip":
                return "application/zip";
            case ".rar":
                return "application/x-rar-compressed";
            case ".tar":
                return "application/x-tar";
            case ".7z":
                return "application/x-7z-compressed";
            case ".ttf":
                return "font/ttf";
            case ".otf":
                return "font/otf";
            case ".woff":
                return "font/woff";
            case ".woff2":
                return "font/woff2";
            case ".eot":
                return "application/vnd.ms-fontobject";
            case ".sh":
                return "application/x-shellscript";
            case ".cgi":
                return "application/x-httpd-cgi";
            case ".mpeg":
            case ".mpg":
                return "video/mpeg";
            default:
                return "";
        }
    }
}
