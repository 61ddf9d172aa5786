/*
 * Runs reader background work one task at a time on a shared executor that can be paused, resumed
 * and drained. Callers take the instance from getInstance and queue work with addRunnable, which
 * keeps each Future so cancelTasks can later empty the queue and cancel unfinished work;
 * controlThreadPoolExecutor switches between pause and resume.
 */
package com.sollario.readersdk.components.statics;

import com.sollario.readersdk.widgets.PauseableThreadPoolExecutor;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class ReaderThreadPoolManager {

    public static ReaderThreadPoolManager readerThreadPoolManager;
    public static ReaderThreadPoolManager getInstance()
    {
        // Created on the first call; later calls return that same instance.
        if(readerThreadPoolManager == null)
            readerThreadPoolManager = new ReaderThreadPoolManager();

        return readerThreadPoolManager;
    }

    protected PauseableThreadPoolExecutor mPool;
    protected BlockingQueue<Runnable> mTaskQueue;
    protected ArrayList<Future<?>> mFutureList;

    public ReaderThreadPoolManager()
    {
        try
        {
            mTaskQueue = new LinkedBlockingDeque<Runnable>();
            mFutureList = new ArrayList<Future<?>>();
            // Core and maximum size of 1 run tasks strictly one after another in submission order;
            // the deque has no capacity bound, so submissions are not rejected for lack of space.
            mPool = new PauseableThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, mTaskQueue);

        }
        catch(Exception ex)
        {
        ex.printStackTrace();
    }
    }

    public void addRunnable(Runnable runnable)
    {
        try
        {
            Future<?> somethingRunning = mPool.submit(runnable);
            // Futures leave this list only in cancelTasks, so it grows by one per submission until
            // then.
            mFutureList.add(somethingRunning);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public PauseableThreadPoolExecutor getExecutor()
    {
        return mPool;
    }

    public void controlThreadPoolExecutor(boolean pause)
    {
        try {
            if(pause) {
                if(mPool != null)
                    mPool.pause();
            }
            else {
                if(mPool != null)
                    mPool.resume();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelTasks()
    {
        try
        {
            synchronized (this) {
                if (mTaskQueue != null)
                    mTaskQueue.clear();

                if (mFutureList != null && mFutureList.size() > 0) {
                    for (Future<?> future : mFutureList) {
                        if (future != null && !future.isDone())
                            future.cancel(true);
                    }

                    mFutureList.clear();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
