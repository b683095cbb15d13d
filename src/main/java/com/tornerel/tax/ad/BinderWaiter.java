/*
 * Bridges an asynchronous service connection to a blocking caller: the connected callback puts the
 * binder into a one-slot queue, and one call to awaitBinder blocks until that binder arrives.
 */
package com.tornerel.tax.ad;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderWaiter implements ServiceConnection {
    public boolean used = false;
    /**
     * Capacity 1, so a second onServiceConnected blocks in put until the first binder has been
     * taken.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public BinderWaiter() {
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            this.binderQueue.put(binder);
        } catch (InterruptedException e) {
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Works once per instance: a second call throws IllegalStateException even if the first
     * already returned, and the take has no timeout.
     */
    public IBinder awaitBinder() throws InterruptedException {
        if (this.used) {
            throw new IllegalStateException();
        } else {
            this.used = true;
            return this.binderQueue.take();
        }
    }
}
