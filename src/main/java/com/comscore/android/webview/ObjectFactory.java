/*
 * Builds every collaborator of the WebView tracking code; each method makes one new object and
 * passes its arguments to that object's constructor unchanged and in the same order. The factory
 * keeps no state, so the caller decides which shared instances, such as one AppContext, Settings
 * or UiHandler, go into several objects. Because many constructors take objects made by other
 * methods here, the caller must build them in dependency order. For example, AppContext comes
 * first, then Session and Registry, then UiHandler, and only then the objects that take a
 * UiHandler. The class and its methods are not final, so a subclass can return other instances
 * from any method.
 */
package com.comscore.android.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

class ObjectFactory
{

    /**
     * No argument is checked here, so a null reaches the ClientCore constructor as it is.
     */
    ClientCore createClientCore(AppContext context, UiHandler uiHandler, Logger logger, EventSink sink, Clock clock, Settings settings)
    {
        return new ClientCore(context, uiHandler, logger, sink, clock, settings);
    }

    ViewTracker createViewTracker(AppContext context, Reporter reporter, Settings settings, ClientCore clientCore, ScaleCalculator calculator, UiHandler uiHandler, ScrollObserver observer, Activity activity, View v, EventSink sink, String clientId)
    {
        return new ViewTracker(context, reporter, settings, clientCore, calculator, uiHandler, observer, activity, v, sink, clientId);
    }
    
    /**
     * Same inputs as createViewTracker plus a publisher id and a label map; the map reference is
     * handed on as given and is not copied by this method.
     */
    ViewTrackerWithParams createViewTrackerWithParams(AppContext context, Reporter reporter, Settings settings, ClientCore clientCore, ScaleCalculator calculator, UiHandler uiHandler, ScrollObserver observer, Activity activity, View v, EventSink sink, String clientId, String publisherId, HashMap<String, String> labels)
    {
        return new ViewTrackerWithParams(context, reporter, settings, clientCore, calculator, uiHandler, observer, activity, v, sink, clientId, publisherId, labels);
    }

    /**
     * The MessageQueue passed in needs a ScrollObserver and a Counter, so those and the queue must
     * exist before the sink can be made.
     */
    EventSink createEventSink(ContextHolder contextHolder, MessageQueue queue)
    {
        return new EventSink(contextHolder, queue);
    }

    PollingListener createPollingListener(AppContext context, UiHandler uiHandler, Settings settings, WebViewPollingManager manager, WebView view)
    {
        return new PollingListener(context, uiHandler, settings, manager, view);
    }

    WebViewPollingManager createPollingManager(AppContext context, UiHandler uiHandler, WebView webView)
    {
        return new WebViewPollingManager(context, uiHandler, webView);
    }

    /**
     * Unlike every other method here, this one hides the concrete class: callers see only the
     * Tracker type, while a DefaultTracker is what gets built.
     */
    Tracker createTracker(Settings settings)
    {
        return new DefaultTracker(settings);
    }

    ViewBinder createViewBinder(AppContext context, Tracker tracker, LayoutReader layoutReader)
    {
        return new ViewBinder(context, tracker, layoutReader);
    }

    /**
     * The LayoutReader given here can be the same instance passed to createViewBinder, so both
     * read the same layout source.
     */
    ScrollObserver createScrollObserver(AppContext context, ContextHolder holder, UiHandler uiHandler, LayoutReader layoutReader)
    {
        return new ScrollObserver(context, holder, uiHandler, layoutReader);
    }

    LayoutReader createLayoutReader(AppContext context, UiHandler uiHandler, Settings settings)
    {
        return new LayoutReader(context, uiHandler, settings);
    }

    ScaleCalculator createScaleCalculator(AppContext context, Settings settings, float scaleFactor)
    {
        return new ScaleCalculator(context, settings, scaleFactor);
    }

    Dispatcher createDispatcher(AppContext context, ContextHolder holder, UiHandler uiHandler, ScrollObserver observer, Settings settings)
    {
        return new Dispatcher(context, holder, uiHandler, observer, settings);
    }

    AppContext createAppContext()
    {
        return new AppContext();
    }

    MessageQueue createMessageQueue(AppContext context, UiHandler uiHandler, ScrollObserver observer, Counter counter)
    {
        return new MessageQueue(context, uiHandler, observer, counter);
    }

    Logger createLogger(AppContext context, UiHandler uiHandler)
    {
        return new Logger(context, uiHandler);
    }

    /**
     * Most other methods here take a UiHandler, so the Registry and Session from createRegistry
     * and createSession are needed early in setup.
     */
    UiHandler createUiHandler(Registry registry, Session session)
    {
        return new UiHandler(registry, session);
    }

    ReflectionUtil createReflectionUtil(UiHandler uiHandler, Settings settings)
    {
        return new ReflectionUtil(uiHandler, settings);
    }

    /**
     * Takes a WebView, not a plain View as the trackers do, and passes the hw flag to ViewSession
     * unchanged.
     */
    ViewSession createViewSession(
            AppContext context,
            Reporter reporter,
            PollingListener pollingListener,
            Settings settings,
            ClientCore clientCore,
            ScaleCalculator calculator,
            UiHandler uiHandler,
            ScrollObserver observer,
            Activity activity,
            WebView v,
            ViewBinder binder,
            String clientId,
            boolean hw)
    {
        return new ViewSession(
                context,
                reporter,
                pollingListener,
                settings, 
                clientCore,
                calculator,
                uiHandler,
                observer,
                activity,
                v,
                binder,
                clientId,
                hw
                );
    }

    Counter createCounter(UiHandler uiHandler)
    {
        return new Counter(uiHandler);
    }

    ContextHolder createContextHolder()
    {
        return new ContextHolder();
    }

    /**
     * Needs only an AppContext, so Settings can be made right after createAppContext and before
     * the objects that read it.
     */
    Settings createSettings(AppContext context)
    {
        return new Settings(context);
    }

    TaskRunner createTaskRunner(AppContext context, UiHandler uiHandler)
    {
        return new TaskRunner(context, uiHandler);
    }

    Registry createRegistry()
    {
        return new Registry();
    }

    Reporter createReporter(AppContext context)
    {
        return new Reporter(context);
    }

    ReceiverFactory createReceiverFactory(AppContext context, UiHandler uiHandler)
    {
        return new ReceiverFactory(context, uiHandler);
    }

    Clock createClock()
    {
        return new Clock();
    }

    Session createSession(AppContext context)
    {
        return new Session(context);
    }

}
