/*
 * Base class for ad creative views. The static factory builds a movie or image subclass from the
 * loaded ad's creative type and throws for any other type. Each instance holds a CreativeContainer
 * that fills the frame. On each measure with changed specs, the container and all its current
 * children get layout params of the measured size. Attach and detach flip the shared
 * VisibilityTracker's attached flag and, while the tracker is active, notify its callback as an
 * AdPlayer. Playback control is left to subclasses through the abstract methods.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.elvovia.ad.AdPlayer;
import com.elvovia.ad.CreativeType;
import com.elvovia.ad.internal.AdDependencies;
import com.elvovia.ad.internal.VisibilityTracker;
import com.elvovia.ad.internal.context.LoadedAdContext;
import com.elvovia.ad.internal.http.movcache.MovieCacheLoader;
import com.elvovia.ad.internal.logger.Logger;
import com.elvovia.ad.internal.viewability.ViewabilityConfig;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

// 各クリエイティブビューの抽象クラスです。
public abstract class CreativeView
        extends FrameLayout {
    // 子ビューを配置するコンテナです。
    public final CreativeContainer container;
    public final LoadedAdContext adContext;
    public final AdEventListener listener;

    public final VisibilityTracker visibilityTracker;
    public final Logger logger;

    // onMeasure() でいつもlayout paramsを再作成しないように、前の入力を記録しておく
    public int lastWidthSpec, lastHeightSpec;

    // コンストラクタで初期化される周辺情報
    public final Context context;

    static {
        CreativeView.class.toString();
    }

    // クリエイティブタイプに応じたビューを作成します。
    public static CreativeView create(Context context,
                                      LoadedAdContext adContext,
                                      VisibilityTracker visibilityTracker,
                                      AdEventListener listener,
                                      Logger logger,
                                      AdDependencies dependencies,
                                      MovieCacheLoader movieCacheLoader) {
        CreativeType creativeType = adContext.ad.creativeType;
        // Only MOVIE receives the dependencies and the movie cache loader. IMAGE uses the shorter
        // constructor.
        switch (creativeType) {
            case MOVIE:
                return new MovieCreativeView(context, adContext, visibilityTracker, listener, logger, dependencies, movieCacheLoader);
            case IMAGE:
                return new ImageCreativeView(context, adContext, visibilityTracker, listener, logger);
            default:
                // Any other creative type fails here with its value in the message, so callers of
                // create must be ready for a RuntimeException.
                throw new RuntimeException("Unknown CreativeType: " + creativeType.value);
        }
    }

    public CreativeView(Context context,
                 LoadedAdContext adContext,
                 VisibilityTracker visibilityTracker,
                 AdEventListener listener,
                 Logger logger) {
        super(context);
        this.context = context;
        this.adContext = adContext;
        this.listener = listener;
        new Handler(Looper.getMainLooper());
        this.visibilityTracker = visibilityTracker;
        this.logger = logger;

        // Children start with 0 by 0 params. onMeasure replaces them with the measured size.
        container = new CreativeContainer(context, new FrameLayout.LayoutParams(0, 0));
        addView(container, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract void setViewabilityConfig(ViewabilityConfig viewabilityConfig);

    public abstract void setMuted(boolean muted);

    public abstract boolean isPlaying();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void restart();

    /** 動画の再生位置を取得する */
    public abstract int getCurrentPositionMs();

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A repeated attach is ignored while the tracker already records attached, so the callback
        // gets at most one onViewAttached between detaches.
        if (visibilityTracker.attached) {
            return;
        }

        visibilityTracker.attached = true;

        // When the tracker is inactive, attached is still set but no callback fires. The callback
        // must be an AdPlayer, or the cast throws ClassCastException.
        if (visibilityTracker.active) {
            ((AdPlayer) visibilityTracker.callback).onViewAttached();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Whether to notify is decided before the flag is cleared, because once it is cleared
        // attached would read false.
        boolean wasAttachedAndActive = false;
        if (visibilityTracker.attached && visibilityTracker.active) {
            wasAttachedAndActive = true;
        }

        // A detach while the tracker is not marked attached changes nothing and notifies nobody.
        if (!visibilityTracker.attached) {
            return;
        }

        visibilityTracker.attached = false;

        if (wasAttachedAndActive) {
            ((AdPlayer) visibilityTracker.callback).onViewDetached();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        try {
            // 前回の計算時のSpecと一致しているか確認する
            if (lastWidthSpec != widthMeasureSpec || lastHeightSpec != heightMeasureSpec) {
                // Both remembered specs start at 0, so the first measure with any nonzero spec
                // takes this branch. A repeat of the same pair skips it.
                lastWidthSpec = widthMeasureSpec;
                lastHeightSpec = heightMeasureSpec;

                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                // The spec sizes are used whatever the spec mode is. For example, an AT_MOST 1080
                // by 1920 spec gives the children exact 1080 by 1920 params.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

                // まず新しいlayout paramsを設定します。
                container.childLayoutParams = params;

                // サブビューに新しいlayout paramsを設定します。
                for (int i = 0; i < container.getChildCount(); i++) {
                    // One params object is shared by every current child, so each child receives
                    // the same width and height.
                    container.getChildAt(i).setLayoutParams(params);
                }
            }
        } catch (Throwable e) {
            // Errors here are logged and measuring still goes on through super.
            logger.log(e);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches on the creative are reported under the package name before normal dispatch.
        DetectTouchUtils.viewOnTouch("com.elvovia.ad", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
