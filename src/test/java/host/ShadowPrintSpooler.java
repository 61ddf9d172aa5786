package host;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Android's print system as the host plays it (Robolectric's device has none): a job handed to
 * PrintManager is laid out and written by its document adapter into a file, as the print spooler
 * does before a printer takes it. Declared in robolectric.properties.
 */
@Implements(PrintManager.class)
public class ShadowPrintSpooler {

    /** The files the print jobs were written to, in order. */
    public static final List<File> sPrinted = new CopyOnWriteArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, final PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        // Named by the jobs printed so far: print-0.pdf, then print-1.pdf; a job that never
        // finishes its write leaves the next one the same name.
        final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print-" + sPrinted.size() + ".pdf");
        // Every job is laid out on A4 at 300 dpi without margins; the attributes passed in are not
        // used.
        PrintAttributes page = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("default", "default", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // The adapter is called in the framework's order: onStart, onLayout, onWrite, onFinish,
        // all before print returns.
        documentAdapter.onStart();
        // No old attributes, as for a first layout; only onLayoutFinished leads on to the write.
        documentAdapter.onLayout(null, page, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The descriptor closes when onWrite returns, so the adapter must write before
                // returning.
                try (ParcelFileDescriptor out = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                        | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
                    documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            // A file is listed only once the adapter reports the write finished.
                            sPrinted.add(file);
                        }
                    });
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }, null);
        documentAdapter.onFinish();
        // No PrintJob is returned; callers must not use the result.
        return null;
    }
}
