// Stand-in for the Soldebex PDF SDK (com.soldebex.pdf): the library set-up. The stand-in needs no resources and checks no licence key
// (it renders nothing that a key would unlock); it only records that it was set up.
package com.soldebex.pdf;

import android.content.Context;
import android.util.Log;

import com.soldebex.common.PDFNetException;

public class PDFNet {
    private static final double VERSION = 1.0;

    public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
        Log.i("PDFNet", "PDF stand-in " + VERSION + " set up");
    }

    public static double getVersion() throws PDFNetException {
        return VERSION;
    }

    public static void setViewerCache(int maxCacheSize, boolean onDisk) throws PDFNetException {
    }
}
