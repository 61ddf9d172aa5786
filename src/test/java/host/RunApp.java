package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does and runs the steps given in -Dsteps (comma separated), writing a PNG
 * and the visible texts under target/run after the start and after each step. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        String publication = System.getProperty("publication");
        AppHost host = publication == null ? new AppHost() : new AppHost(publication);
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
            for (int i = offline ? 1 : 0; i < steps.length; i++) {
                if (!steps[i].trim().isEmpty()) {
                    host.step(steps[i].trim());
                }
            }
        } finally {
            host.stop();
        }
    }
}
