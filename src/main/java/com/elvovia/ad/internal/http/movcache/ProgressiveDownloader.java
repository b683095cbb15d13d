/*
 * Streams a movie into the cache from a starting byte offset, writing each newly received range to
 * cache storage and passing it on to the registered consumers. The HTTP callbacks (onChunkHeader,
 * onSizeKnown, onDataReceived and the error hooks) track the stream position and extend
 * bufferedEnd. continueDownload then either finishes (closes the file, notifies consumers and
 * posts CacheCompleteTask), starts a new request at bufferedEnd for a consumer that still needs
 * data, or pauses. Every mutable field is read and written under lock. Storage closing, cache and
 * loader work is posted to their handlers outside the lock, and error paths set STATE_STOPPED and
 * post DownloadDoneTask to the loader.
 */
package com.elvovia.ad.internal.http.movcache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.ShowInformationType;
import com.elvovia.ad.internal.ad.AdImageSet;
import com.elvovia.ad.internal.cache.CacheCompleteTask;
import com.elvovia.ad.internal.cache.CacheListener;
import com.elvovia.ad.internal.cache.MovieCache;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.http.SequenceNumbers;
import com.elvovia.ad.internal.http.client.ClientListener;
import com.elvovia.ad.internal.http.client.HttpRequest;
import com.elvovia.ad.internal.http.connection.HttpConnection;
import com.elvovia.ad.internal.storage.StorageCloser;
import com.elvovia.ad.internal.storage.StorageFile;
import com.elvovia.ad.internal.storage.StorageListener;
import com.elvovia.ad.internal.storage.StorageWriter;
import com.elvovia.ad.internal.util.AdResult;

import java.util.ArrayList;

public final class ProgressiveDownloader implements ClientListener, StorageListener, CacheListener {

    private static final int STATE_PAUSED = 3;

    private static final int STATE_DOWNLOADING = 1;

    private static final int STATE_COMPLETE = 2;

    private static final int STATE_CACHED = 4;

    // ダウンロードを中止した場合、又はエラーが発生した場合はこの状態へ遷移する
    private static final int STATE_STOPPED = 5;

    @NonNull
    public final AdImageSet ad;

    @NonNull
    public final MovieCache cache;

    @NonNull
    public final HttpConnection connection;

    @NonNull
    public final MovieCacheLoader movieCacheLoader;

    public final int retryDelayMs;

    /**
     * Guards every mutable field below; it is held only to copy or swap values and is released
     * before any post, request start or consumer callback.
     */
    @NonNull
    public final Object lock;

    /**
     * Bound to this downloader in the constructor, after all other fields are set.
     */
    @NonNull
    public final DownloadTask pendingTask;

    @Nullable
    public HttpRequest request;

    @Nullable
    public StorageFile storage;

    /**
     * The list reference is copied under lock and iterated outside it.
     */
    @NonNull
    public ArrayList<Consumer> consumers;

    // 現在のレスポンスで末尾まで受信できる場合 true
    public boolean complete;

    // 連続失敗回数を保持する
    public int retryCount;

    /**
     * When true, continueDownload starts the next request immediately instead of waiting
     * retryDelayMs.
     */
    public boolean skipDelay;

    // 最後に連続した位置を保持
    public int bufferedEnd;

    /**
     * continueDownload acts only in STATE_COMPLETE; cancel turns that back into STATE_DOWNLOADING,
     * and the constructor starts at STATE_CACHED or STATE_DOWNLOADING.
     */
    public int state;

    // 受信中データの現在位置
    public int position;

    /**
     * Starts from cache.isAlreadyCached() and becomes true when continueDownload finishes the
     * movie.
     */
    public boolean alreadyCached;

    @Override
    public final void continueDownload() {
        final StorageFile file;
        final int bufferedEnd;
        final boolean complete;
        final boolean skipDelay;
        final ArrayList<Consumer> consumers;

        // Copies the fields under one lock so that the decisions below use a consistent set of
        // values.
        synchronized (lock) {
            if (state != STATE_COMPLETE) {
                // 待機状態の間にステートが遷移した場合は何もしない
                return;
            }
            file = storage;
            bufferedEnd = this.bufferedEnd;
            complete = this.complete;
            skipDelay = this.skipDelay;
            consumers = this.consumers;
            // Moving to STATE_CACHED and clearing storage in the same critical section means
            // onClientError or cancel find storage null and do not close the file a second time.
            if (complete) {
                state = STATE_CACHED;
                alreadyCached = true;
                request = null;
                storage = null;
            }
        }

        if (complete) {
            if (file != null) {
                file.handler.post(new StorageCloser(file));
            }
            for (Consumer consumer : consumers) {
                consumer.onComplete();
            }
            // キャッシュに完了を通知する
            this.cache.handler.post(new CacheCompleteTask(this.cache, this));
            return;
        }

        // データを必要とする Consumer があれば、bufferedEnd からリクエストを開始する
        for (Consumer consumer : consumers) {
            // 非アクティブな Consumer はスキップ
            if (!consumer.isActive()) {
                continue;
            }
            // 現在のカーソルより後ろを読みたいConsumerがいれば再開
            if (!consumer.needsData(bufferedEnd)) {
                continue;
            }
            // The first active consumer that needs data past bufferedEnd restarts the stream
            // there; for example bufferedEnd 4096 with retryDelayMs 500 and skipDelay false calls
            // start(4096, 500).
            final HttpRequest request = new HttpRequest(this.ad, this, this.connection);
            synchronized (this.lock) {
                this.request = request;
            }
            request.start(bufferedEnd, skipDelay ? 0 : retryDelayMs);
            return;
        }

        // データを必要とする Consumer がいないので、STATE_PAUSED に遷移する
        synchronized (this.lock) {
            // No consumer wants more data, so the request and storage are dropped, the writer is
            // closed, consumers are told through onFailed, and the loader gets a DownloadDoneTask.
            this.state = STATE_PAUSED;
            this.request = null;
            this.storage = null;
        }

        // ライターを閉じる
        if (file != null) {
            file.handler.post(new StorageCloser(file));
        }

        // 終了通知
        for (Consumer consumer : consumers) {
            consumer.onFailed();
        }

        this.movieCacheLoader.handler.post(new DownloadDoneTask(this.movieCacheLoader, this));
    }

    /**
     * Starting from 1, it keeps the offset of any active consumer that ranks higher under
     * SequenceNumbers.rank, so it returns the highest-ranked active offset, or 1 if none ranks
     * above it.
     */
    public final int getMinConsumerOffset() {
        int offset = 0x01;
        ArrayList<Consumer> consumers;
        synchronized (lock) {
            consumers = this.consumers;
        }
        for (Consumer consumer : consumers) {
            // 非アクティブな Consumer は無視
            if (!consumer.isActive()) {
                continue;
            }
            int consumerOffset = consumer.getOffset();
            if (SequenceNumbers.rank(offset) - SequenceNumbers.rank(consumerOffset) < 0) {
                offset = consumer.getOffset();
            }
        }
        return offset;
    }

    @Override
    public final void onRequestError(@NonNull AdError error) {
        // Any request error stops the downloader and cancels the request in flight.
        cancelRequest();
    }

    @Override
    public final void onChunkHeader(int position, int end, int total) {
        AdError error = null;
        synchronized (lock) {
            int bufferedEnd = this.bufferedEnd;
            // A chunk that starts past bufferedEnd would leave a gap in the cached bytes, so the
            // request is cancelled.
            if (bufferedEnd < position) {
                error = new AdError(
                        AdErrorCode.MOVIE_CACHE_PROGRESSIVE_DOWNLOADER_DISCONTINUOUS_RESPONSE_DATA, null, null, null
                );
            }
            // end is inclusive, so end 9999 with total 10000 means this response reaches the last
            // byte.
            this.complete = end + 1 == total;
            // Set even when the chunk is rejected; onDataReceived counts from this chunk start.
            this.position = position;
        }
        if (error != null) {
            cancelRequest();
        }
    }

    @Override
    public final void onSizeKnown(int total) {
        synchronized (lock) {
            // The cache already holds total bytes or more, so nothing is left to fetch; any other
            // size cancels the request.
            if (bufferedEnd >= total) {
                this.complete = true;
                return;
            }
        }
        AdErrorCode errorCode = AdErrorCode.ASSERTION_ERROR;
        cancelRequest();
    }

    @Override
    public final void onDataReceived(@NonNull byte[] data, int len) {
        StorageFile file;
        int bufferedEnd;
        final ArrayList<Consumer> consumers;

        // 受信データを記録
        int position, bufferedEndLocal;
        synchronized (lock) {
            position = this.position;
            bufferedEnd = this.bufferedEnd;
            // The position advances by len even for bytes that are already buffered, so later
            // chunks stay aligned.
            bufferedEndLocal = position + len;
            this.position = bufferedEndLocal;
            // The whole chunk ends at or before bufferedEnd, so every byte in it is already
            // stored.
            if (bufferedEndLocal <= bufferedEnd) {
                // 巻き戻って再送されたデータを無視
                return;
            }
            file = storage;
            this.bufferedEnd = bufferedEndLocal;
            consumers = this.consumers;
        }

        // ライタを開く
        if (file == null) {
            // The writer is opened lazily at the old bufferedEnd, the first byte not yet stored;
            // if opening fails, the downloader follows the client-error path and stops.
            final AdResult ret = cache.openFile(bufferedEnd, this);
            if (!ret.success) {
                onClientError(ret.error);
                return;
            }
            file = (StorageFile) ret.value;
            synchronized (lock) {
                storage = file;
            }
        }

        // まだバッファしていないデータを書き込み
        int offset = bufferedEnd - position;
        int newLen = len - offset;
        file.handler.post(new StorageWriter(file, data, offset, newLen));

        // Consumerにも配信
        for (Consumer consumer : consumers) {
            // bufferedEnd here is the stream offset of data[offset], the value before this chunk
            // was added.
            consumer.onData(data, offset, newLen, bufferedEnd);
        }
    }


    @Override
    public final void onNetworkError(@NonNull AdError error) {
        // Leaves request and storage as they are; it only stops and hands control to the loader.
        markStopped();
        movieCacheLoader.handler.post(new DownloadDoneTask(movieCacheLoader, this));
    }

    @Override
    public final void onClientError(@NonNull AdError error) {
        final StorageFile file;
        // Takes the request and storage under lock so that only this path closes the file it held.
        synchronized (lock) {
            request = null;
            file = storage;
            storage = null;
        }
        if (file != null) {
            file.handler.post(new StorageCloser(file));
        }
        markStopped();
        movieCacheLoader.handler.post(new DownloadDoneTask(movieCacheLoader, this));
    }

    public final long getBackoffDelay() {
        final int delayMs;
        ArrayList<Consumer> consumers;
        int retryCount;

        synchronized (lock) {
            consumers = this.consumers;
            retryCount = this.retryCount;
        }
        // 実際に必要とされているタイプに応じて遅延を決める
        int minOffset = 1;
        // Uses the same highest-rank scan as getMinConsumerOffset to pick the offset whose show
        // type sets the base delay.
        for (Consumer consumer : consumers) {
            // 非アクティブな Consumer は無視
            if (!consumer.isActive()) {
                continue;
            }
            int offset = consumer.getOffset();
            if (SequenceNumbers.rank(minOffset) - SequenceNumbers.rank(offset) < 0) {
                minOffset = consumer.getOffset();
            }
        }
        int type = ShowInformationType.fromCode(minOffset);
        switch (type) {
            case 2:
                delayMs = 200;
                break;
            case 1:
                delayMs = 1000;
                break;
            default:
                delayMs = 15000;
                break;
        }
        // 指数バックオフでリトライを遅延する
        // limit はオーバーフロー対策
        int limit = 10;
        // The base delay doubles per consecutive failure; for example type 1 with retryCount 3
        // gives 1000 << 3 = 8000 ms, and retryCount 20 is capped at 1000 << 10 = 1,024,000 ms.
        return (long) (delayMs) << Math.min(retryCount, limit);
    }

    @Override
    public final void onRetry() {
        // Hands control back to the loader, which decides whether to retry.
        movieCacheLoader.handler.post(new DownloadDoneTask(movieCacheLoader, this));
    }

    public ProgressiveDownloader(
            @NonNull AdImageSet ad, @NonNull MovieCache cache, int bufferedEnd, @NonNull HttpConnection connection,
            @NonNull MovieCacheLoader movieCacheLoader, int retryDelayMs
    ) {
        this.ad = ad;
        this.cache = cache;
        this.connection = connection;
        this.movieCacheLoader = movieCacheLoader;
        this.retryDelayMs = retryDelayMs;
        this.lock = new Object();
        this.request = null;
        this.storage = null;
        this.consumers = new ArrayList<>();
        this.complete = false;
        this.retryCount = 0;
        this.skipDelay = false;

        // The downloader's first request and first write both start at this offset.
        this.bufferedEnd = bufferedEnd;
        this.alreadyCached = cache.isAlreadyCached();
        this.state = alreadyCached ? STATE_CACHED : STATE_DOWNLOADING;
        this.pendingTask = new DownloadTask(this);
    }

    @Override
    public final void reset() {
        synchronized (lock) {
            // Marks the response as complete and resets the stream position to 0.
            this.complete = true;
            this.position = 0;
        }
    }

    public final void cancelRequest() {
        // The state is set to STATE_STOPPED before the request is cancelled, so any later
        // continueDownload returns without acting; the request is read under lock but cancelled
        // outside it.
        markStopped();
        final HttpRequest req;
        synchronized (lock) {
            req = request;
        }
        if (req != null) {
            req.cancel();
        }
    }

    public final void markStopped() {
        synchronized (lock) {
            state = STATE_STOPPED;
        }
    }

    /*
     * リクエストとストレージを解放する
     */
    @Override
    public final void cancel() {
        final StorageFile file;
        synchronized (lock) {
            this.request = null;
            file = storage;
            storage = null;
            // Only STATE_COMPLETE is reverted, so a pending continueDownload sees another state
            // and does nothing; every other state is left unchanged.
            if (this.state == STATE_COMPLETE) {
                this.state = STATE_DOWNLOADING;
            }
        }
        if (file != null) {
            file.handler.post(new StorageCloser(file));
        }
        movieCacheLoader.handler.post(new DownloadDoneTask(movieCacheLoader, this));
    }

    public final void resume() {
        synchronized (lock) {
            // Only a paused downloader restarts; the state change happens before ResumeTask is
            // posted so a second call returns early.
            if (state != STATE_PAUSED) {
                // 既に再開済み
                return;
            }
            this.state = STATE_DOWNLOADING;
        }
        movieCacheLoader.handler.post(new ResumeTask(movieCacheLoader));
    }

    public final boolean isDownloading() {
        synchronized (lock) {
            return this.state == STATE_DOWNLOADING;
        }
    }

    public final boolean hasActiveConsumer() {
        ArrayList<Consumer> consumers;
        synchronized (lock) {
            // A fully cached movie reports no active consumers, whatever the list holds.
            if (this.state == STATE_CACHED) {
                return false;
            }
            consumers = this.consumers;
        }
        for (Consumer consumer : consumers) {
            if (consumer.isActive()) {
                return true;
            }
        }
        return false;
    }
}
