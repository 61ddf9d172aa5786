package com.sollario.readersdk.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The reader's strip of page thumbnails: a page whose thumbnail was kept on disk shows that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfinityThumbnailAdapterTest {

    /** The strip for a page whose thumbnail file is kept under the hash of imageUrl; the image view after a layout. */
    private NetworkImageView shownFor(ReaderPage page, String imageUrl) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        ReaderManager.init(application, application.getCacheDir() + "/volley");
        String rootDir = application.getFilesDir() + "/pdfs/P1/E9/";
        new File(rootDir).mkdirs();
        FileOutputStream out = new FileOutputStream(rootDir + ReaderManager.hash(imageUrl));
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        InfinityThumbnailAdapter adapter = new InfinityThumbnailAdapter();
        adapter.rootDir = rootDir;
        adapter.mEditionGuid = "E9";
        adapter.mEditionCoverSize = "300";
        adapter.thumbnails = new ArrayList<>();
        adapter.thumbnails.add(page);
        FrameLayout parent = new FrameLayout(application);
        View view = adapter.getView(0, null, parent);
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 400);
        return (NetworkImageView) view.findViewById(R.id.thumbnail_imageView);
    }

    private static void assertShowsTheKeptFile(NetworkImageView imageView) {
        Drawable shown = imageView.getDrawable();
        assertTrue("shows " + shown, shown instanceof BitmapDrawable);
        assertEquals(7, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    @Test
    public void aKeptPreviewFileIsShown() throws Exception {
        ReaderPage page = new ReaderPage();
        page.pageNum = "4";
        page.preview = "http://127.0.0.1:8765/img/page/E9/4.png";
        assertShowsTheKeptFile(shownFor(page, page.preview));
    }

    @Test
    public void aKeptFileOfTheBuiltUrlIsShown() throws Exception {
        ReaderPage page = new ReaderPage();
        page.pageNum = "4";
        String builtUrl = RuntimeEnvironment.getApplication().getString(R.string.urls_getImage)
                .replace("{EID}", "E9").replace("{HEIGHT}", "300") + "&pnum=4";
        assertShowsTheKeptFile(shownFor(page, builtUrl));
    }
}
