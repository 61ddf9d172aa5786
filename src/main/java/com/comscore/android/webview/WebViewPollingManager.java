/*
 * Watches a WebView's load progress and zoom scale and reports changes to the PollingListener set
 * through setBridge. setBridge must be called before start, because the dispatch and poll code use
 * the bridge without a null check. start schedules a repeating poll() on the UiHandler and
 * installs a pre-draw listener that calls checkScale(). Each of the two paths is throttled by
 * Config.minCheckInterval against its own timestamp. Events go to the bridge as runnables posted
 * through uiHandler.execute, which swallow any exception. stop, cancelPoll and release undo the
 * scheduling and listener in different amounts.
 */
package com.comscore.android.webview;

import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.webkit.WebView;

import java.util.concurrent.ScheduledFuture;

class WebViewPollingManager
{

    private static String TAG = "WebViewPollingManager";
    
    private final UiHandler uiHandler;
    private final WeakRefHolder<WebView> webViewRef;
    private final WeakRefHolder<ViewTreeObserver> observerRef;
    private final AppContext context;

    /**
     * Starts at 0, so the first scale check that passes the throttle posts an event for any
     * non-zero scale.
     */
    private float lastScale;
    private long lastPollTime;
    private long lastScaleCheckTime;
    private OnPreDrawListener preDrawListener;
    private ScheduledFuture pollTask;
    private PollingListener bridge;

    WebViewPollingManager(AppContext context, UiHandler uiHandler, WebView webView)
    {
        this.context = context;
        this.uiHandler = uiHandler;
        this.webViewRef = new WeakRefHolder<WebView>(webView);
        this.observerRef = new WeakRefHolder<ViewTreeObserver>(webView.getViewTreeObserver());
        this.lastScale = 0f;
        // Both timestamps start at construction. With an interval of, say, 500 ms, a poll 300 ms
        // after construction does nothing and one at 600 ms runs.
        this.lastPollTime = System.currentTimeMillis();
        this.lastScaleCheckTime = this.lastPollTime;
    }

    private void dispatchScale(float scale)
    {
        bridge.onPolledScaleChanged(scale);
    }

    private void postScale(final float scale)
    {
        // The scale is captured as a final value, so the listener gets the scale read in
        // checkScale even if the WebView zooms again before the runnable runs.
        Runnable run = new Runnable()
        {

            public void run()
            {
                try
                {
                    dispatchScale(scale);
                }
                catch (Exception ex)
                {
                }
            }
        };
        this.uiHandler.execute(run);
    }

    private void dispatchPageStarted()
    {
        bridge.onPolledPageStarted();
    }

    private void dispatchPageFinished()
    {
        bridge.onPolledPageFinished();
    }

    private void postPageStarted()
    {
        this.uiHandler.execute(new Runnable()
        {

            public void run()
            {
                try
                {
                    dispatchPageStarted();
                }
                catch (Exception ex)
                {
                }
            }
        });
    }

    private void postPageFinished()
    {
        this.uiHandler.execute(new Runnable()
        {

            public void run()
            {
                try
                {
                    dispatchPageFinished();
                }
                catch (Exception ex)
                {
                }
            }
        });
    }

    void poll()
    {
        long now = System.currentTimeMillis();
        // The clock is read outside the UI thread task, and lastPollTime is updated before the
        // WebView is touched, so one slow or failed check still waits a full interval before the
        // next.
        if (now - lastPollTime >= Config.minCheckInterval.intValue())
        {
            lastPollTime = now;

            final WebView webView = this.webViewRef.get();
            
            // Once the WebView has been collected there is nothing left to watch, so polling and
            // the pre-draw listener are torn down.
            if (webView == null)
            {
                stop();
            }
            else
            {
                uiHandler.runOnUiThread(new Runnable()
                {

                    public void run()
                    {
                        // Compare the load progress with the listener's state to detect transitions.
                        int progress = webView.getProgress();
                        // The other cases post nothing, so polls while progress and listener state
                        // agree produce no events.
                        if ((bridge.isActive()) && (progress < 100))
                        {
                            postPageFinished();
                        }
                        else if ((!bridge.isActive()) && (progress == 100))
                        {
                            postPageStarted();
                        }
                    }
                });
            }
        }
    }

    void setBridge(PollingListener bridge)
    {
        this.bridge = bridge;
    }

    void start(boolean paused)
    {
        WebView webView = this.webViewRef.get();
        if (webView != null)
        {
            // The null check keeps repeated start calls from scheduling a second task; with paused
            // set, only the scale listener is installed.
            if (!paused && pollTask == null)
            {
                pollTask = this.uiHandler.schedule(new Runnable()
                {

                    public void run()
                    {
                        try
                        {
                            poll();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }, 0, Config.pollPeriod.intValue());
            }

            // The listener is made once and reused so stop() removes the same instance it added;
            // returning true lets each draw go ahead.
            if (preDrawListener == null)
            {
                preDrawListener = new OnPreDrawListener()
                {

                    public boolean onPreDraw()
                    {
                        checkScale();
                        return true;
                    }
                };
            }

            if (observerRef != null)
            {
                ViewTreeObserver observer = observerRef.get();
                // A ViewTreeObserver that is no longer alive throws IllegalStateException on add
                // or remove, so it is checked before use here and in stop().
                if (observer != null && observer.isAlive())
                {
                    observer.addOnPreDrawListener(preDrawListener);
                }
            }
        }
    }

    void checkScale()
    {
        WebView webView = this.webViewRef.get();
        if (webView == null)
        {
            stop();
        }
        else
        {
            long now = System.currentTimeMillis();
            // Pre-draw fires on every frame, so this throttle keeps getScale and the comparison to
            // at most one per interval.
            if (now - lastScaleCheckTime >= Config.minCheckInterval.intValue())
            {
                lastScaleCheckTime = now;

                float scale = webView.getScale();
                
                // lastScale changes only when an event is posted, so an unchanged scale is never
                // reported twice.
                if (lastScale != scale)
                {
                    postScale(scale);
                    lastScale = scale;
                }
            }
        }
    }

    void stop()
    {
        if (pollTask != null)
        {
            // Setting the task to null lets a later start() schedule polling again; the bridge is
            // kept.
            pollTask.cancel(true);
            pollTask = null;
        }

        if (observerRef != null)
        {
            ViewTreeObserver observer = observerRef.get();
            if (observer != null && observer.isAlive())
            {
                observer.removeOnPreDrawListener(preDrawListener);
            }
        }
    }

    /**
     * Unlike stop(), this leaves the pre-draw listener in place, so scale changes are still
     * checked and reported.
     */
    void cancelPoll()
    {
        if (pollTask != null)
        {
            pollTask.cancel(true);
            pollTask = null;
        }
    }

    void release()
    {
        // stop() runs first so the listener can be removed while the observer is still reachable
        // through its holder.
        stop();
        if (webViewRef != null)
        {
            webViewRef.clear();
        }
        if (observerRef != null)
        {
            observerRef.clear();
        }
    }

}
