/*
 * Processes intents one at a time. onStartCommand passes each non-null intent to post inside a
 * Runnable that calls enqueue; enqueue adds it to the list under the write lock and releases one
 * permit. The loop in run, started through getWorker in initialize, takes a permit, removes the
 * list head and hands it through post to handleIntent. dispose sets the flag and releases a permit
 * so that a waiting loop wakes and returns.
 */
package com.calvizo.framework.service;

import android.content.Intent;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 串行处理意图的服务: 意图先入队, 再由工作线程逐个取出分发.
 */
public abstract class QueuedIntentService extends BaseIntentService implements Runnable {
    private final LinkedList<Intent> intentQueue = new LinkedList<>();
    /**
     * It starts with one permit, so the worker's first pass runs with no intent queued, finds the
     * list empty and goes back to waiting.
     */
    private final Semaphore queueSignal = new Semaphore(1);
    private final ReadWriteLock queueLock = new ReentrantReadWriteLock(false);
    private final AtomicBoolean disposed = new AtomicBoolean(false);

    @Override
    public void initialize() {
        // The flag is cleared before the worker starts, so the loop does not return at once after
        // an earlier dispose.
        disposed.set(false);
        getWorker().start(this);
    }

    @Override
    public void dispose() {
        // The flag is set before the permit is released: the woken loop then checks it at the top
        // and returns instead of polling again.
        disposed.set(true);
        queueSignal.release();
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent!=null) post(new Runnable() {

            @Override
            public void run() {
                enqueue(intent);
            }

        });
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 工作线程循环: 取出队列中的意图并分发
     */
    @Override
    public void run() {
        Intent next;

        for (;;) {
            if (disposed.get()) return;

            try {
                queueSignal.acquire();
            } catch (InterruptedException e) {
                Log.w(tag, e.getMessage());
                return;
            }

            queueLock.writeLock().lock();

            next = intentQueue.isEmpty() ? null : intentQueue.poll();

            queueLock.writeLock().unlock();

            if (next != null) dispatchIntent(next);
        }
    }

    /**
     * 分发意图
     */
    private void dispatchIntent(final Intent intent) {
        post(new Runnable() {
            @Override
            public void run() {
                handleIntent(intent);
            }
        });
    }

    /**
     * 将意图加入队列
     */
    private void enqueue(Intent intent) {
        queueLock.writeLock().lock();

        intentQueue.add(intent);

        queueLock.writeLock().unlock();

        queueSignal.release();
    }

    /**
     * 处理队列中的任务
     * @param intent
     */
    protected abstract void handleIntent(Intent intent);

}
