// Stand-in for the Adobe Mobile SDK (com.adobe.mobile): keeps the context and logs the configuration
// that the app hands over.
package com.adobe.mobile;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Config {
    static Context sContext;

    private Config() {}

    public static void setContext(Context context) {
        sContext = context;
    }

    /** Reads the given ADBMobileConfig.json stream and keeps it as the configuration in force. */
    public static void overrideConfigStream(InputStream in) {
        // Only logs; Adobe's SDK applies the configuration.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            Log.i("AdobeConfig", "configuration " + out.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
