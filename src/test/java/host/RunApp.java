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
        AppHost host = new AppHost();
        try {
            host.start();
            String steps = System.getProperty("steps", "");
            for (String step : steps.split(",")) {
                if (!step.trim().isEmpty()) {
                    host.step(step.trim());
                }
            }
        } finally {
            host.stop();
        }
    }
}
