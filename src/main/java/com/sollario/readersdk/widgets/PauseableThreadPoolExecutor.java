package com.sollario.readersdk.widgets;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Thread pool that can be paused: while paused, workers wait before starting their next task
 * (running tasks finish), and resume lets them go on.
 */
public class PauseableThreadPoolExecutor extends ThreadPoolExecutor {

    private boolean isPaused;
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition unpaused = pauseLock.newCondition();

    public PauseableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // A loop, not an if: await can wake spuriously, and pause() may be called again before
            // this worker runs.
            while (isPaused) {
                unpaused.await();
            }
        } catch (InterruptedException ie) {
            // Puts the interrupt flag back on the worker so the task and the pool can see it; the
            // task then starts without waiting.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

    public void pause() {
        pauseLock.lock();
        try {
            isPaused = true;
        } finally {
            pauseLock.unlock();
        }
    }

    public void resume() {
        pauseLock.lock();
        try {
            isPaused = false;
            // signalAll, because every paused worker waits on this one condition.
            unpaused.signalAll();
        } finally {
            pauseLock.unlock();
        }
    }
}
