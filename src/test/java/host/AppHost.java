package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.annots.Link;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * The host's part of a run, as Android plays it: the content server runs, the manifest's Application is
 * made by Robolectric, the launcher activity starts, and every activity and service the app starts or
 * binds is run.
 * Steps (tap, link, type, back, wait, offline, online, allow, deny, location, push, notification, close, home,
 * resume, restart, recreate) act as a person would, or as Android does for them; after each one the
 * screen is written as a PNG and the visible texts as a text file under target/run/.
 */
public class AppHost {

    public final ContentServer mServer;
    /**
     * Activities in start order, the top one last.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * Keyed by service class name; one instance per class, reused by followServices and destroyed
     * by newProcess.
     */
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    /**
     * Activities in mStack that are already paused and stopped, so none is paused or stopped
     * twice.
     */
    private final List<ActivityController<? extends Activity>> mStopped = new ArrayList<>();
    private final File mOut = new File("target/run");
    /**
     * Numbers the recorded files, in step order.
     */
    private int mShot;

    /** The app against the content server's sample publication. */
    public AppHost() {
        mServer = new ContentServer(new File("stubs/contentserver/sample"));
    }

    /**
     * The app against another sample publication (login, features, regional), over the sample's files. A
     * publication whose folder holds over.txt stands over the publication named there, and that one over the sample.
     */
    public AppHost(String publication) {
        List<File> roots = new ArrayList<>();
        try {
            // Each over.txt names the next folder to stand under; the chain must end at a folder
            // without one.
            for (String name = publication; name != null; ) {
                File folder = new File("stubs/contentserver", name);
                File over = new File(folder, "over.txt");
                roots.add(folder);
                name = over.isFile() ? new String(Files.readAllBytes(over.toPath()), StandardCharsets.UTF_8).trim() : null;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Roots run from the most specific to the sample: if a's over.txt names b, the roots are
        // a, b, sample.
        roots.add(new File("stubs/contentserver/sample"));
        mServer = new ContentServer(roots.toArray(new File[0]));
    }
    /** How long a step or a test waits for what it expects, in seconds, on a slow or busy machine. */
    public static final int PATIENCE = 30;
    /**
     * The field the last type step filled; enter acts on it.
     */
    private EditText mTyped;
    /**
     * The shadow keeps returning the last request after it is answered, so answered requests are
     * kept here and skipped.
     */
    private final List<ShadowActivity.PermissionsRequest> mAnswered = new ArrayList<>();
    /** The toasts shown up to the last record. */
    private int mToastsRecorded;
    /** What the app handed to other apps (a chooser, mail, the browser), in order. */
    public final List<Intent> mOtherApps = new ArrayList<>();
    /**
     * Downloads are fetched only while this is true.
     */
    private boolean mOnline;

    public void start() throws IOException {
        start(true);
    }

    /** Starts the app with the device online, or offline as a person may have left it. */
    public void start(boolean online) throws IOException {
        // Going online also starts the content server, so the launch's first requests can reach
        // it.
        setOnline(online);
        mOut.mkdirs();
        // Only the files are removed; mShot keeps counting.
        for (File old : mOut.listFiles()) {
            old.delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, PackageManager.MATCH_ALL);
        String launcher = found.isEmpty() ? null : found.get(0).activityInfo.name;
        if (launcher == null) {
            throw new IllegalStateException("the manifest names no launcher activity");
        }
        launch.setClassName(app, launcher);
        // Before the launcher is created, so a bind in its onCreate finds its service.
        bindableServices(app);
        // Android fires the alarms the app sets when their time comes on the clock.
        ShadowAlarmManager.setAutoSchedule(true);
        startActivity(launch);
        // Lets the launch's own starts, timers and requests settle before the first record.
        waitFor(3);
        record("start");
    }

    /**
     * Starts a caller's activity instead of the launcher, the device online, as an app that hosts a part of
     * this one opens it (the README's example of readersdkv3's own reader).
     */
    public void start(Class<? extends Activity> caller) throws IOException {
        setOnline(true);
        mOut.mkdirs();
        for (File old : mOut.listFiles()) {
            old.delete();
        }
        startActivity(new Intent(RuntimeEnvironment.getApplication(), caller));
        waitFor(3);
        record("start");
    }

    /** From the start (terms, help), the main menu's E-paper opens the latest edition: its cover, asking about the download. */
    public void openLatestEdition() throws IOException {
        start();
        step("tap:Agree");
        step("tap:Howto");
        step("tap:Menu");
        step("tap:E-paper");
        step("tap:id/rootView");
    }

    public void stop() {
        mServer.stop();
    }

    /**
     * Runs one step: tap:TEXT|id/NAME, hold:TEXT|id/NAME, link:URL, type:id/NAME|HINT=TEXT, enter, swipe, back, wait:SECONDS,
     * offline, online, allow, deny, location:LATITUDE,LONGITUDE, push:KEY=VALUE;KEY=VALUE, notification:TEXT, close,
     * home, resume, restart, recreate. A tap, a hold or a typing waits for its view to show.
     */
    public void step(String step) throws IOException {
        // The argument is everything after the first colon, so a URL or a location keeps its own
        // colons.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        if (step.startsWith("tap:")) {
            View view = await(arg);
            // Climbs to the nearest clickable ancestor, stopping below a list so a row's tap goes
            // through the list.
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
                view = (View) view.getParent();
            }
            if (!view.isClickable() && view.getParent() instanceof AbsListView) {
                // A row of a list: the list hands the tap to its item listener, as Android's touch does.
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (step.startsWith("hold:")) {
            // A long press: the view's long-click; a press it leaves unconsumed ends in a click when the finger lifts.
            View view = await(arg);
            // With no long-clickable ancestor this ends at the root, whose performLongClick
            // returns false, and the tap becomes a click.
            while (!view.isLongClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (!view.performLongClick()) {
                view.performClick();
            }
        } else if (step.startsWith("link:")) {
            WebView web = findWebView(topRoots());
            if (web == null) {
                throw new IllegalStateException("no page on screen to follow " + arg);
            }
            ShadowWebView shadow = shadowOf(web);
            // The app's WebViewClient sees the link first; the page loads it only if the client
            // does not take it over.
            if (shadow.getWebViewClient() == null || !shadow.getWebViewClient().shouldOverrideUrlLoading(web, arg)) {
                web.loadUrl(arg);
            }
        } else if (step.startsWith("type:")) {
            // The argument must hold '='; the text is everything after the first one, so it may
            // hold more, and the view found must be an EditText.
            View view = await(arg.substring(0, arg.indexOf('=')));
            ((EditText) view).setText(arg.substring(arg.indexOf('=') + 1));
            mTyped = (EditText) view;
        } else if (step.equals("enter")) {
            if (mTyped == null) {
                throw new IllegalStateException("nothing was typed\n" + texts());
            }
            // The keyboard's action key (search, go, done) on the field last typed into.
            mTyped.onEditorAction(mTyped.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else if (step.equals("swipe")) {
            ViewPager pager = null;
            List<View> roots = topRoots();
            // From the topmost window down, so a pager in a dialog is swiped before one under it.
            for (int i = roots.size() - 1; pager == null && i >= 0; i--) {
                pager = findPager(roots.get(i));
            }
            if (pager == null) {
                throw new IllegalStateException("no pages on screen to swipe\n" + texts());
            }
            // Smooth scroll to the next page; on the last page ViewPager keeps the current one.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else if (step.equals("back")) {
            Activity activity = top();
            activity.onBackPressed();
            // Android's back finishes the activity through its own finish(), which Robolectric's shadow passes by.
            if (activity.isFinishing()) {
                activity.finish();
            }
        } else if (step.startsWith("wait:")) {
            // The whole argument is parsed as seconds, so "wait:5" runs five seconds.
            waitFor(Integer.parseInt(arg));
        } else if (step.equals("offline") || step.equals("online")) {
            setOnline(step.equals("online"));
        } else if (step.equals("allow") || step.equals("deny")) {
            answerPermissions(step.equals("allow"));
        } else if (step.startsWith("form:")) {
            submitForm(arg);
        } else if (step.startsWith("pagelink:")) {
            // A finger on the reader's page on screen, in the middle of the link whose data names the text.
            if (!waitUntil(PATIENCE, () -> pageLink(arg) != null)) {
                throw new IllegalStateException("no link naming " + arg + " on the page on screen\n" + texts());
            }
            tapPageLink(pageLink(arg));
        } else if (step.startsWith("location:")) {
            // The device's location provider reports a position, as Android's would.
            Location location = new Location(LocationManager.GPS_PROVIDER);
            // The argument is LATITUDE,LONGITUDE with a comma and no other separator, e.g.
            // "59.3,18.1".
            location.setLatitude(Double.parseDouble(arg.split(",")[0]));
            location.setLongitude(Double.parseDouble(arg.split(",")[1]));
            location.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        } else if (step.startsWith("push:")) {
            deliverPush(arg);
        } else if (step.startsWith("notification:")) {
            tapNotification(arg);
        } else if (step.equals("close")) {
            close();
        } else if (step.equals("home")) {
            home();
        } else if (step.equals("resume")) {
            resume();
        } else if (step.equals("restart")) {
            restart();
        } else if (step.equals("recreate")) {
            recreate();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step gives the app two seconds to react before the screen is recorded.
        waitFor(2);
        record(step);
    }

    /**
     * Step form:NAME=VALUE&NAME=VALUE: a person fills the form of the page on screen with the fields and sends it: the
     * WebView sends it to the form's action and follows the server's redirects, offering each to the app's
     * WebViewClient as Android does, and shows the page it ends on.
     */
    private void submitForm(String fields) throws IOException {
        WebView web = findWebView(topRoots());
        if (web == null) {
            throw new IllegalStateException("no page on screen to fill\n" + texts());
        }
        // The form is read from a fresh fetch of the page's original address, not from what the
        // WebView shows; the first form with a double-quoted action is used.
        URL url = new URL(web.getOriginalUrl());
        java.util.regex.Matcher form = java.util.regex.Pattern.compile("<form[^>]*action=\"([^\"]*)\"[^>]*>", java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(new String(readAll(url.openStream()), StandardCharsets.UTF_8));
        if (!form.find()) {
            throw new IllegalStateException("the page on screen has no form\n" + texts());
        }
        StringBuilder encoded = new StringBuilder();
        for (String field : fields.split("&")) {
            String[] pair = field.split("=", 2);
            // Each field is URL-encoded; a field without '=' sends an empty value, so "a=1&b"
            // becomes "a=1&b=".
            encoded.append(encoded.length() == 0 ? "" : "&").append(java.net.URLEncoder.encode(pair[0], "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(pair.length > 1 ? pair[1] : "", "UTF-8"));
        }
        // Only method="post" in that form sends a body; anything else is a GET with the fields as
        // the query.
        boolean post = form.group().toLowerCase().contains("method=\"post\"");
        // A relative action is resolved against the page's address.
        url = new URL(url, form.group(1) + (post ? "" : "?" + encoded));
        // The body goes with the first request only; each redirect is then followed as a GET.
        for (String body = post ? encoded.toString() : null; ; body = null) {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Redirects are followed here so that each one passes through
            // shouldOverrideUrlLoading.
            connection.setInstanceFollowRedirects(false);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            String location = connection.getHeaderField("Location");
            // A non-3xx status, or a 3xx without Location, ends the chain; that page is shown with
            // its own URL as base and history URL.
            if (connection.getResponseCode() / 100 != 3 || location == null) {
                // For 4xx and 5xx the body comes from the error stream, which may be null; then
                // the page shown is empty.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                String page = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                web.loadDataWithBaseURL(url.toString(), page, "text/html", "UTF-8", url.toString());
                return;
            }
            url = new URL(url, location);
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            // When the app takes over a redirect, the chain stops and the WebView shows nothing
            // new.
            if (client != null && client.shouldOverrideUrlLoading(web, url.toString())) {
                return;
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        }
    }

    public Activity top() {
        // Throws when no activity runs; callers check mStack first where it may be empty.
        return mStack.get(mStack.size() - 1).get();
    }

    /**
     * The person presses home: the top activity pauses, stops and saves its state, and Android tells the app that its
     * screens are hidden.
     */
    private void home() {
        ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1);
        // The bundle is thrown away; recreate saves again into its own.
        controller.pause().stop().saveInstanceState(new Bundle());
        mStopped.add(controller);
        // Home always tells the app its UI is hidden, whatever activity is on top.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    }

    /** The person comes back to the app: its top activity starts and resumes again. */
    private void resume() {
        ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1);
        // Taken off the stopped list so a later home or close stops it again.
        mStopped.remove(controller);
        controller.restart().resume();
    }

    /** The person closes the app and starts it again from the launcher: a new process, on the data of the first run. */
    private void restart() {
        // Every activity and service ends and the Application is made anew; files and preferences
        // stay.
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Android ends the app's process while it is in the background, and when the person comes back it recreates the
     * top activity, from the state it saved, in a new process.
     */
    private void recreate() {
        ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
        // Home already paused and stopped it.
        if (!mStopped.contains(top)) {
            top.pause().stop();
        }
        Bundle state = new Bundle();
        top.saveInstanceState(state);
        newProcess();
        // Same class and intent as before, created from the saved state.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(top.get().getClass(), top.getIntent()).create(state);
        // Services the new onCreate started get their start before the activity goes on.
        followServices();
        if (controller.get().isFinishing()) {
            // Android does not start an activity that finished in its onCreate; it is only destroyed.
            mStopped.add(controller);
            mStack.add(controller);
        } else {
            // Same order as Android: start, restore, postCreate, resume, visible.
            mStack.add(controller.start().restoreInstanceState(state).postCreate(state).resume().visible());
        }
    }

    /**
     * The app's process ends, with its activities and services, and a new one makes the manifest's Application again,
     * over the app's files and preferences.
     */
    private void newProcess() {
        // From the top down, as Android ends them.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            if (!mStopped.contains(mStack.get(i))) {
                mStack.get(i).pause().stop();
            }
            mStack.get(i).destroy();
        }
        mStack.clear();
        mStopped.clear();
        for (ServiceController<? extends Service> service : mServices.values()) {
            service.destroy();
        }
        mServices.clear();
        Application old = RuntimeEnvironment.getApplication();
        // Each call takes one queued start off, so followActivities never starts in the new
        // process what the ended one asked for.
        while (shadowOf(old).getNextStartedActivity() != null || shadowOf(old).getNextStartedService() != null) {
            // What the ended process asked for goes with it.
        }
        try {
            // The manifest's Application class on the old base context; the three reflective sets
            // point the context, its package info and the activity thread at it, so later lookups
            // find the new application instead of the ended one.
            Application app = Instrumentation.newApplication(old.getClass(), old.getBaseContext());
            ReflectionHelpers.callInstanceMethod(old.getBaseContext(), "setOuterContext", ReflectionHelpers.ClassParameter.from(Context.class, app));
            ReflectionHelpers.setField(ReflectionHelpers.getField(old.getBaseContext(), "mPackageInfo"), "mApplication", app);
            ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mInitialApplication", app);
            RuntimeEnvironment.application = app;
            // onCreate runs only once the new application is in place, so code in it that asks for
            // the application gets this one.
            app.onCreate();
            // The old bound services were destroyed with the old process.
            bindableServices(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the main looper, the clock and the app's background threads run for the given seconds. */
    public void waitFor(int seconds) {
        // The condition never holds, so this always runs the full time.
        waitUntil(seconds, () -> false);
    }

    /** Lets the app run until the condition holds, for the given seconds at the most; whether it held. */
    public boolean waitUntil(int seconds, BooleanSupplier condition) {
        // Ten rounds a second: PATIENCE 30 gives 300 rounds, about 30 seconds of real time for
        // background threads and 30 seconds of looper clock.
        for (int i = 0; i < seconds * 10; i++) {
            followActivities();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        // One last check after the last round, so the final state counts.
        followActivities();
        return condition.getAsBoolean();
    }

    /** Waits until the screen shows each of the texts; fails with the texts on screen if it never does. */
    public String expect(String... wanted) {
        // The answer is not used; the check below reports which text is missing.
        waitUntil(PATIENCE, () -> {
            String texts = texts();
            for (String text : wanted) {
                if (!texts.contains(text)) {
                    return false;
                }
            }
            return true;
        });
        String texts = texts();
        for (String text : wanted) {
            if (!texts.contains(text)) {
                throw new AssertionError("the screen does not show " + text + "\n" + texts);
            }
        }
        return texts;
    }

    /** Waits until the top activity is of the given class; fails with the texts on screen if it never is. */
    public void expectTop(Class<? extends Activity> type) {
        if (!waitUntil(PATIENCE, () -> !mStack.isEmpty() && top().getClass() == type)) {
            throw new AssertionError("the top activity is not " + type.getName() + "\n" + texts());
        }
    }

    /** Waits until the app has shown a toast with the text; fails with the texts on screen if it never does. */
    public void expectToast(String text) {
        // Only the latest toast is compared; a matching toast followed by another is missed.
        if (!waitUntil(PATIENCE, () -> text.equals(ShadowToast.getTextOfLatestToast()))) {
            throw new AssertionError("no toast shows " + text + "\n" + texts());
        }
    }

    /** The view on screen that shows the text (or id/NAME), once the app has shown it. */
    private View await(String what) {
        View[] found = new View[1];
        if (!waitUntil(PATIENCE, () -> (found[0] = find(what)) != null)) {
            throw new IllegalStateException("nothing on screen shows " + what + "\n" + texts());
        }
        return found[0];
    }

    /** Answers the permission request on screen as a person does in Android's dialog: allow or deny. */
    private void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = null;
        // From the top activity down; the first request not yet answered is the one answered.
        for (int i = mStack.size() - 1; request == null && i >= 0; i--) {
            request = shadowOf(mStack.get(i).get()).getLastRequestedPermission();
            if (request != null && mAnswered.contains(request)) {
                request = null;
            } else if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    // Also granted at the application so later permission checks see them; a deny
                    // grants nothing.
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                }
                mAnswered.add(request);
                // The results go to the activity that asked.
                mStack.get(i).get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        if (request == null) {
            throw new IllegalStateException("no permission is asked for\n" + texts());
        }
    }

    /**
     * A push message reaches the device: Google's service hands its data (KEY=VALUE;KEY=VALUE) to the app's
     * GCM receiver in an ordered broadcast for the app's package, as Android does.
     */
    private void deliverPush(String data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).setPackage(app.getPackageName());
        for (String pair : data.split(";")) {
            // Each pair is split at its first '='; a pair without one throws.
            intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        app.sendOrderedBroadcast(intent, null);
    }

    /** Taps the notification that shows the text (its title or text) in the shade; an auto-cancel one goes. */
    private void tapNotification(String text) {
        StatusBarNotification[] found = new StatusBarNotification[1];
        if (!waitUntil(PATIENCE, () -> (found[0] = findNotification(text)) != null)) {
            throw new IllegalStateException("no notification shows " + text + "\n" + texts());
        }
        Notification notification = found[0].getNotification();
        // An auto-cancel notification leaves the shade before its intent fires.
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            notifications().cancel(found[0].getTag(), found[0].getId());
        }
        try {
            notification.contentIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
    }

    private StatusBarNotification findNotification(String text) {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            // String.valueOf turns a missing title or text into "null", which matches only the
            // text "null".
            if (text.equals(String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return posted;
            }
        }
        return null;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The person swipes the app away from the recent apps: its activities end, as when Android ends its process. */
    private void close() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.remove(i);
            // remove returns whether it was stopped; only the others are paused and stopped.
            if (!mStopped.remove(controller)) {
                controller.pause().stop();
            }
            controller.destroy();
        }
    }

    private void setOnline(boolean online) throws IOException {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online is a connected Wi-Fi network; offline is no active network at all; mobile is
        // never connected.
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        shadowOf(manager).setActiveNetworkInfo(info);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Android tells the app with a sticky broadcast, which a receiver registered later gets at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !online));
        mOnline = online;
        // The server runs only while online, so requests fail as without a network; going online
        // again restarts it.
        mServer.stop();
        if (online) {
            mServer.start();
        }
    }

    private void startActivity(Intent intent) {
        try {
            // The intent must name its component; both callers pass one that does.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            // A service the activity started gets its start before the connection it bound is reported, as on Android.
            followServices();
            // Same order as Android: start, postCreate, resume, visible.
            mStack.add(controller.start().postCreate(null).resume().visible());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The system creates a bound service on its first bind: here each declared service that gives a binder is ready for it. */
    private void bindableServices(Application app) {
        try {
            ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            // services is null when the manifest declares none.
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Intent intent = new Intent().setClassName(app, info.name);
                // Each declared service is created once here; those whose onBind gives null are
                // not kept.
                ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
                IBinder binder = controller.get().onBind(intent);
                if (binder != null) {
                    // A later bindService for this component gets this binder.
                    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
                    mServices.put(info.name, controller);
                }
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs each service the app started. */
    private void followServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            // A started service reuses an instance already bound instead of creating a second.
            ServiceController<? extends Service> controller = mServices.get(name);
            try {
                if (controller == null) {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    mServices.put(name, controller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // Every start has flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /**
     * Android's download service: while the device is online, each request the app enqueued is fetched from
     * its address into the service's own folder (or the destination the request names), its row gets the
     * status and local file, and the completion broadcast goes to the app, as DownloadManager sends it.
     */
    private void followDownloads() {
        if (!mOnline) {
            // Enqueued requests wait while offline and are fetched on a later round once online.
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        List<Long> waiting = new ArrayList<>();
        Cursor rows = manager.query(new DownloadManager.Query());
        while (rows.moveToNext()) {
            int status = rows.getInt(rows.getColumnIndex(DownloadManager.COLUMN_STATUS));
            // Pending, running and paused rows are fetched; rows already finished are left alone.
            if (status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED) {
                waiting.add(rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        rows.close();
        for (long id : waiting) {
            DownloadManager.Request request = shadowOf(manager).getRequest(id);
            ShadowDownloadManager.ShadowRequest row = shadowOf(request);
            File file = row.getDestination() != null ? new File(row.getDestination().getPath())
                    : new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("downloads").toFile(), id + ".download");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(row.getUri().toString()).openConnection();
                for (Pair<String, String> header : row.getRequestHeaders()) {
                    connection.addRequestProperty(header.first, header.second);
                }
                long size = 0;
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; size += count) {
                        out.write(buffer, 0, count);
                    }
                }
                // The row's local file is where the bytes were written.
                request.setDestinationUri(Uri.fromFile(file));
                row.setTotalSize(size);
                row.setBytesSoFar(size);
                row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            } catch (IOException e) {
                // Any I/O error fails the row; the completion broadcast still goes out.
                row.setStatus(DownloadManager.STATUS_FAILED);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Starts what the app asked for, and drops the activities that finished, handing on their results. */
    private void followActivities() {
        followServices();
        followDownloads();
        // A start from an activity is recorded both for it (with its request code) and for the application.
        Intent next = null;
        for (int i = mStack.size() - 1; next == null && i >= 0; i--) {
            // A start for a result keeps its request code in the intent, so the result can go back
            // when the started activity finishes.
            ShadowActivity.IntentForResult forResult = shadowOf(mStack.get(i).get()).getNextStartedActivityForResult();
            if (forResult != null) {
                next = forResult.intent;
                next.putExtra("host.requestCode", forResult.requestCode);
            }
        }
        // Always drained, even when next came from an activity, since the same start is recorded
        // here too.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            next = started;
        }
        // Unless it clears the task, the launcher intent is ignored while the app runs.
        if (next != null && !mStack.isEmpty() && Intent.ACTION_MAIN.equals(next.getAction()) && next.hasCategory(Intent.CATEGORY_LAUNCHER)
                && (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
            // The launcher's intent for the app while it runs brings its task to the front: nothing new starts.
        } else if (next != null && next.getComponent() != null) {
            // The activity beneath is paused and stopped before the new one starts; one start per
            // round.
            if (!mStack.isEmpty() && !mStopped.contains(mStack.get(mStack.size() - 1))) {
                mStopped.add(mStack.get(mStack.size() - 1).pause().stop());
            }
            startActivity(next);
        } else if (next != null) {
            // An intent without a component belongs to another app: it is kept, and nothing
            // starts.
            mOtherApps.add(next);
        }
        // From the top down, so a removal does not shift the indexes still to visit.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mStack.get(i);
            if (controller.get().isFinishing()) {
                mStack.remove(i);
                int requestCode = controller.getIntent().getIntExtra("host.requestCode", -1);
                ShadowActivity finished = shadowOf(controller.get());
                if (!mStopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
                // Only when the finished activity was on top does the one beneath get its result
                // and resume.
                if (i > 0 && i == mStack.size()) {
                    ActivityController<? extends Activity> under = mStack.get(i - 1);
                    // -1 means it was not started for a result.
                    if (requestCode >= 0) {
                        shadowOf(under.get()).callOnActivityResult(requestCode, finished.getResultCode(), finished.getResultIntent());
                    }
                    mStopped.remove(under);
                    under.restart().resume();
                }
            }
        }
    }

    private View find(String what) {
        List<View> roots = topRoots();
        // Topmost window first, so a dialog's match wins over the activity's.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** On screen: shown, and not clipped away or paged off (a ViewPager keeps its neighbours laid out). */
    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View root = view.getRootView();
        // At least 1x1, so a root not yet laid out still gives a screen to test against.
        Rect screen = new Rect(0, 0, Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1));
        // Only the view's top-left corner is tested: a pager's neighbour page at x equal to the
        // width is off screen, as contains excludes the right edge.
        return view.isShown() && screen.contains(at[0] - (int) root.getX(), at[1] - (int) root.getY());
    }

    private View find(View view, String what) {
        // A subtree that is off screen or under an open drawer is not searched at all.
        if (!onScreen(view) || underOpenDrawer(view)) {
            return null;
        }
        if (what.startsWith("id/")) {
            // An id whose name cannot be resolved gives "", which no id/NAME matches.
            if (view.getId() != View.NO_ID && view.getId() > 0 && what.equals("id/" + idName(view))) {
                return view;
            }
        } else if (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(what)) {
            return view;
        } else if (view instanceof EditText && ((EditText) view).getText().length() == 0 && what.equalsIgnoreCase(String.valueOf(((EditText) view).getHint()))) {
            // An empty field is known by its hint.
            return view;
        } else if (what.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An open drawer menu covers the screen's content, so a tap reaches the menu, not what lies under it. */
    private static boolean underOpenDrawer(View view) {
        // Only the drawer layout's content child, the one without gravity, is covered; the drawers
        // themselves stay reachable.
        if (!(view.getParent() instanceof DrawerLayout) || ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
            return false;
        }
        DrawerLayout drawers = (DrawerLayout) view.getParent();
        return drawers.isDrawerOpen(Gravity.LEFT) || drawers.isDrawerOpen(Gravity.RIGHT);
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The page view on screen and its link whose action's data (JSON, or an address) names the text, the
     * largest where several do (a video's close button names its video too), or null.
     */
    private Pair<PDFViewCtrl, Link> pageLink(String what) {
        List<View> roots = topRoots();
        Pair<PDFViewCtrl, Link> found = null;
        double largest = -1;
        // Windows from the top down; the first window with a matching link ends the search.
        for (int i = roots.size() - 1; found == null && i >= 0; i--) {
            PDFViewCtrl pdf = findPdfView(roots.get(i));
            try {
                Page page = pdf == null || pdf.getDoc() == null ? null : pdf.getDoc().getPage(pdf.getCurrentPage());
                for (int n = page == null ? -1 : page.getNumAnnots() - 1; n >= 0; n--) {
                    Annot annot = page.getAnnot(n);
                    com.soldebex.pdf.Rect rect = annot.getRect();
                    // The largest matching link wins: a 100 by 50 link (area 5000) over a 20 by 20
                    // button (area 400) naming the same text.
                    double area = Math.abs((rect.getX2() - rect.getX1()) * (rect.getY2() - rect.getY1()));
                    if (annot instanceof Link && area > largest
                            && ((Link) annot).getAction().getSDFObj().findObj("URI").getAsPDFText().replace("\\/", "/").contains(what)) {
                        found = Pair.create(pdf, (Link) annot);
                        largest = area;
                    }
                }
            } catch (PDFNetException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    /** Touches the window where the link lies on screen and lifts the finger, as a tap. */
    private static void tapPageLink(Pair<PDFViewCtrl, Link> link) {
        try {
            com.soldebex.pdf.Rect rect = link.second.getRect();
            // The link's centre in page points becomes a point on the view; the view's place in
            // the window is added, since the events go to the window's root.
            double[] at = link.first.convPagePtToScreenPt((rect.getX1() + rect.getX2()) / 2, (rect.getY1() + rect.getY2()) / 2, link.first.getCurrentPage());
            int[] origin = new int[2];
            link.first.getLocationInWindow(origin);
            float x = origin[0] + (float) at[0];
            float y = origin[1] + (float) at[1];
            long down = SystemClock.uptimeMillis();
            View window = link.first.getRootView();
            window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // The finger lifts 50 ms after touching, well under Android's long-press timeout, so
            // this is a tap.
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        } catch (PDFNetException e) {
            throw new IllegalStateException(e);
        }
    }

    private static PDFViewCtrl findPdfView(View view) {
        if (view instanceof PDFViewCtrl && onScreen(view)) {
            return (PDFViewCtrl) view;
        }
        if (view instanceof ViewGroup && onScreen(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PDFViewCtrl found = findPdfView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView findWebView(List<View> roots) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            WebView found = findWebView(roots.get(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The pages on screen that a swipe to the left turns. */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager && onScreen(view)) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup && onScreen(view)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static WebView findWebView(View view) {
        // Unlike the other searches, only the WebView itself must be on screen; hidden groups are
        // still searched.
        if (view instanceof WebView && onScreen(view)) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The windows on screen, bottom first: the top activity's and the dialogs over it. */
    @SuppressWarnings("unchecked")
    private List<View> topRoots() {
        List<View> roots = new ArrayList<>();
        if (mStack.isEmpty()) {
            return roots;
        }
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            // WindowManagerGlobal lists windows in the order they were added; the shown ones from
            // the top activity's decor on are its window and those over it.
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            View topDecor = top().getWindow().getDecorView();
            boolean above = false;
            // A copy, so a window added meanwhile does not break the loop.
            for (View view : new ArrayList<>((List<View>) views.get(instance))) {
                above |= view == topDecor;
                if (above && view.isShown()) {
                    roots.add(view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // When the top decor is not in the list, its window alone is used.
        if (roots.isEmpty()) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    public String texts() {
        StringBuilder out = new StringBuilder(mStack.isEmpty() ? "The app is closed." : top().getClass().getName()).append('\n');
        for (View root : topRoots()) {
            collect(root, out);
        }
        // A toast shown since the screen was last recorded is on screen over it.
        if (ShadowToast.shownToastCount() > mToastsRecorded) {
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        // The notifications the app posted show in the notification shade.
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            out.append("Notification: ").append(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append(": ").append(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().trim()).append('\n');
        } else if (view instanceof WebView) {
            // Content handed in with a base URL comes first, then plain loaded data; otherwise
            // only the loaded address.
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : shadowOf((WebView) view).getLastLoadData() != null
                    ? shadowOf((WebView) view).getLastLoadData().data : shadowOf((WebView) view).getLastLoadedUrl();
            if (page != null) {
                // Script and style bodies are dropped, tags become spaces, and blank lines
                // collapse into one line break.
                out.append(page.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                        .replaceAll("[ \\t]*\\n[\\s]*", "\n").trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void record(String step) throws IOException {
        // Step 3 "tap:id/rootView" is written as 03-tap_id_rootView.
        String name = String.format("%02d-%s", mShot++, step.replaceAll("[^A-Za-z0-9]+", "_"));
        View decor = mStack.isEmpty() ? null : top().getWindow().getDecorView();
        // At least 1x1, since a bitmap cannot be empty.
        int width = decor == null ? 1 : Math.max(decor.getWidth(), 1);
        int height = decor == null ? 1 : Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (View root : topRoots()) {
            canvas.save();
            // The activity's window sits at the top; each window over it is centred on the screen.
            canvas.translate((width - root.getWidth()) / 2f, root == decor ? 0 : (height - root.getHeight()) / 2f);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(new File(mOut, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter(new File(mOut, name + ".txt"), "UTF-8")) {
            out.print(texts());
        }
        System.out.println("== " + name + "\n" + texts());
        // Toasts shown so far count as recorded, so texts() no longer lists them.
        mToastsRecorded = ShadowToast.shownToastCount();
    }
}
