package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Starts the app as Android does and runs the steps given in -Dsteps (comma separated), writing a PNG
 * and the visible texts under target/run after the start and after each step. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {

    /**
     * Lazy loading makes the Application only on first use, so the screen qualifiers set below
     * still take effect.
     */
    @Test
    public void run() throws Exception {
        if (System.getProperty("screen") != null) {
            // The device's screen, as Android's qualifiers give it, before the Application is made: xlarge for a tablet.
            RuntimeEnvironment.setQualifiers(System.getProperty("screen"));
        }
        String publication = System.getProperty("publication");
        AppHost host = publication == null ? new AppHost() : new AppHost(publication);
        if (System.getProperty("template") != null) {
            host.mServer.mTemplate = System.getProperty("template");
        }
        // Example: -Dsteps=tap:Agree,location:51.5,-0.1 gives two steps, the second keeping its
        // comma.
        try {
            // A comma before a digit or a minus belongs to the step (location:LATITUDE,LONGITUDE).
            String[] steps = System.getProperty("steps", "").split(",(?![-0-9])");
            // A first step "offline" starts the app on a device that is already offline.
            boolean offline = steps[0].trim().equals("offline");
            if (System.getProperty("activity") != null) {
                // -Dactivity=CLASS starts a caller's activity instead of the launcher (README).
                host.start(Class.forName(System.getProperty("activity")).asSubclass(android.app.Activity.class));
            } else {
                host.start(!offline);
            }
            // An offline first step was already used by start, so the loop begins after it.
            for (int i = offline ? 1 : 0; i < steps.length; i++) {
                // With no -Dsteps the split gives one empty step, which is skipped here.
                if (!steps[i].trim().isEmpty()) {
                    host.step(steps[i].trim());
                }
            }
        } finally {
            // The host is stopped even when a step throws.
            host.stop();
        }
    }
}
