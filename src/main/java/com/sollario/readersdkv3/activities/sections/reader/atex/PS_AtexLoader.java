/*
 * Fetches per-page object lists for an edition, downloads each object's image, and stamps those
 * images onto the open PDF as image stamps with invisible links on top. queuePages pushes pages
 * near the current one onto a stack, and each finished download pops the next one; parsed objects
 * are stored in objectMap. A page is drawn only after pageDownloaded has reported it and its
 * objects are parsed. loadPage then fetches its images on a worker thread and, once all of them
 * have arrived, moves them into the shared objectRenderQueue, which is drawn under the document
 * lock. destroy sets isFinished, and the queueing, download callbacks and render steps check it
 * before doing more work.
 */
package com.sollario.readersdkv3.activities.sections.reader.atex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;

import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.download.PS_AtexBitmapRetriever;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler.AtexObject;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.soldebex.common.Matrix2D;
import com.soldebex.common.PDFNetException;
import com.soldebex.pdf.Action;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.ColorPt;
import com.soldebex.pdf.Element;
import com.soldebex.pdf.ElementBuilder;
import com.soldebex.pdf.ElementWriter;
import com.soldebex.pdf.Image;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;
import com.soldebex.pdf.annots.Link;
import com.soldebex.pdf.annots.RubberStamp;
import com.soldebex.sdf.Obj;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParserException;

public class PS_AtexLoader {

    //region Variables
    protected V3_Application application;
    protected PS_AtexHandler xmlParser;
    protected static String SOURCE_URL = "";
    protected String eid, eName, pid, pubName;
    protected PDFViewCtrl viewCtrl;
    protected PDFDoc doc;
    protected Context context;
    protected Handler handler;
    protected boolean isFinished = false;
    /**
     * Pages whose object load has started; pageChange skips these so that a page is not stamped
     * twice.
     */
    protected HashMap<Integer, Boolean> renderFlags = new HashMap<Integer, Boolean>();
    /**
     * Parsed objects per page. A key being present means that page's list was fetched and parsed,
     * and queuePage will not push it again.
     */
    protected HashMap<Integer, List<PS_AtexHandler.AtexObject>> objectMap = new HashMap<>();
    /**
     * Pages reported through pageDownloaded. pageChange needs an entry here as well as one in
     * objectMap before it renders a page.
     */
    protected HashMap<Integer, Boolean> downloadFlags = new HashMap<Integer, Boolean>();
    /**
     * Pages waiting for their object list. Because it is a stack, the last page pushed is fetched
     * first.
     */
    protected Stack<Integer> downloadQueue = new Stack<Integer>();
    /**
     * Pages that may render once their objects are parsed. loadPage() scans it starting from the
     * newest entry.
     */
    protected Stack<Integer> renderQueue = new Stack<Integer>();
    /**
     * Per-page lists of objects waiting for their images. renderPage empties a page's list into
     * objectRenderQueue.
     */
    protected HashMap<Integer, LinkedList<PS_AtexHandler.AtexObject>> objectQueues = new HashMap<>();
    /**
     * Objects already stamped, grouped by page, so that pageChange can report them to the
     * application again each time the page is shown.
     */
    protected HashMap<Integer, ArrayList<PS_AtexHandler.AtexObject>> adServeList = new HashMap<>();
    protected int pageCount = 0;
    /**
     * Shared across all pages. renderPage fills it, and tryRenderObject drains it one object per
     * step.
     */
    protected LinkedList<PS_AtexHandler.AtexObject> objectRenderQueue = new LinkedList<PS_AtexHandler.AtexObject>();
    /**
     * True while objectRenderQueue is being drained, so the view refreshes once after the last
     * object rather than on every idle call.
     */
    protected boolean renderInProgress = false;
    /**
     * Decoded bitmaps keyed by local file path, so an image used by several objects is decoded,
     * and for OLINK cleaned, only once.
     */
    protected HashMap<String, Bitmap> atexBitmaps = new HashMap<>();
    //endregion

    //region Loading

    public PS_AtexLoader(Context context, PS_Edition edition, PDFViewCtrl mPDFView, int pageCount) {
        this.context = context;
        this.application = (V3_Application) context.getApplicationContext();
        this.eid = edition.editionguid;
        this.eName = edition.name;
        this.pid = edition.pubguid;
        if (edition.pubName != null)
            this.pubName = edition.pubName;
        else pubName = "Apptest";

        this.viewCtrl = mPDFView;
        this.doc = viewCtrl.getDoc();
        // Created on the constructing thread, so the delayed render retries run on that thread's
        // looper.
        this.handler = new Handler();
        xmlParser = new PS_AtexHandler(eid, eName, pid, pubName);
        // Must be set before the queuePages call below, because queuePage's bounds check reads it.
        // Since page 0 is rejected, that call queues only pages 1 and 2 and fetches page 1 first.
        this.pageCount = pageCount;

        //Load current range of pages
        queuePages(0);
    }

    /**
     * Pushes in the order pnum-2, pnum+2, pnum-1, pnum+1, pnum, so the stack pops the nearest
     * pages first. For example, pnum 5 with 10 pages pops 5, 6, 4, 7, 3.
     */
    protected void queuePages(int pnum) {
        if (!isFinished) {
            //Add in 2 pages either side
            queuePage(pnum - 2);
            queuePage(pnum + 2);

            //Add in pages either side (current page will move to front of queue)
            queuePage(pnum - 1);
            queuePage(pnum + 1);

            //Add current page
            queuePage(pnum);

            //Start download attempt
            tryDownloadPage();
        }
    }

    protected void queuePage(int pnum) {
        // Valid pages run from 1 to pageCount. A page that is already waiting or already parsed is
        // skipped.
        if (!isFinished && pnum > 0 && pnum <= pageCount && !downloadQueue.contains(pnum) && !objectMap.containsKey(pnum)) {
            downloadQueue.push(pnum);
        }
    }

    protected void tryDownloadPage() {
        // Starts at most one download. The finished callback calls this again, so queued pages are
        // fetched in a chain.
        if (downloadQueue.size() > 0) {
            downloadPage(downloadQueue.pop());
        }
    }

    protected void downloadPage(final int pnum) {
        if (context != null) {
            // The address comes from a resource template with {EDID} replaced by the edition id
            // and {PNUM} by the page number.
            SOURCE_URL = context.getString(R.string.urls_atex_v3);
            SOURCE_URL = SOURCE_URL.replace("{EDID}", eid);
            SOURCE_URL = SOURCE_URL.replace("{PNUM}", "" + pnum);
            new PS_HttpRetriever(context, SOURCE_URL, new PS_HttpRetriever.HttpRetrieverListener() {

                @Override
                public void finished(String result) {
                    // Responses that arrive after destroy are dropped without parsing and without
                    // starting the next download.
                    if (!isFinished) {
                        try {
                            //Parse content
                            List<AtexObject> objects = xmlParser.parse(result);
                            // If parsing throws, nothing is stored, so the page stays out of
                            // objectMap and a later queuePages can push it again.
                            objectMap.put(pnum, objects);

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //Try load page
                        loadPage();

                        // Continues the chain with the next popped page, even when parsing failed.
                        tryDownloadPage();
                    }
                }

                @Override
                public void cancelled() {
                }
            }).execute();
        }
    }
    //endregion

    //region Event Calls
    public void pageDownloaded(final int pnum) {
        // The page becomes eligible to render, and loadPage() then starts the newest queued page
        // whose objects are already parsed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFlags.put(pnum, true);
                if (!renderQueue.contains(pnum))
                    renderQueue.add(pnum);

                //Try load page
                loadPage();
            }
        }).start();
    }

    public void pageChange(int pnum) {
        //Try queue more pages
        queuePages(pnum);

        //Validate page is download ready
        if (objectMap.containsKey(pnum) && downloadFlags.containsKey(pnum)) {
            //Render page if not already rendered
            if (!renderFlags.containsKey(pnum))
                loadPage(pnum);
        } else if (downloadFlags.containsKey(pnum) && !renderQueue.contains(pnum)) {
            //Add to queue so page can render when page parsed
            renderQueue.add(pnum);
        }
        //Inform ad servers

        List<PS_AtexHandler.AtexObject> pageList = adServeList.get(pnum);
        // Objects stamped earlier on this page are reported again on every visit; a page that has
        // not been stamped yet has no list here.
        if (pageList != null) {
            for (AtexObject atexObject : pageList)
                application.atexObjectServed(context, atexObject);
        }

    }
    //endregion

    //region Render methods
    protected void loadPage() {
        // Walks from the most recently added page backwards and starts only the first page with
        // parsed objects. For example, [3, 5, 4] with 3 and 5 parsed starts 5. loadPage(int) calls
        // this again after starting its image fetches, so one page is taken per pass.
        for (int i = renderQueue.size() - 1; i >= 0; i--) {
            if (objectMap.get(renderQueue.get(i)) != null) {
                loadPage(renderQueue.remove(i));
                return;
            }
        }
    }

    protected void loadPage(final int pnum) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Checked again on the worker thread, because destroy may have run or the document
                // may be missing by now.
                if (!isFinished && doc != null && objectMap.get(pnum) != null) {
                    try {
                        // Marked before any image arrives, so a pageChange during the fetch does
                        // not start this page a second time.
                        renderFlags.put(pnum, true);
                        List<PS_AtexHandler.AtexObject> objects = objectMap.get(pnum);
                        objectQueues.put(pnum, new LinkedList<PS_AtexHandler.AtexObject>());
                        final LinkedList<PS_AtexHandler.AtexObject> objectQueue = objectQueues.get(pnum);

                        for (final AtexObject object : objects) {
                            // Only these three types get images and stamps; other parsed objects
                            // are ignored. A page with none of these types never reaches
                            // renderPage.
                            if (object.type.equals("OVIDEO") || object.type.equals("OGALLERY") || object.type.equals("OLINK")) {
                                objectQueue.add(object);
                            }
                        }

                        for (final AtexObject object : objectQueue) {
                            String resourceUrl = getFileName(object);
                            // One retriever per object. Its callback records the local file and
                            // the page number that renderObject later reads.
                            new PS_AtexBitmapRetriever(context, resourceUrl, object.fileExt, new PS_AtexBitmapRetriever.AtexBitmapRetrieverListener() {
                                @Override
                                public void finished(String fileName) {
                                    try {
                                        if (!isFinished && object != null) {
                                            object.pnum = pnum;
                                            object.bitmapFile = fileName;
                                            object.readyToRender = true;

                                            //Check if all objects for this page are ready for rendering
                                            boolean readyToRender = true;
                                            // The page renders only once every object has its
                                            // file. For example, with three objects, the third
                                            // callback to finish triggers renderPage.
                                            for (AtexObject atexObject : objectQueue) {
                                                if (!atexObject.readyToRender) {
                                                    readyToRender = false;
                                                    break;
                                                }
                                            }

                                            if (readyToRender) {
                                                renderPage(pnum);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                }
                            }).execute();
                        }

                        //Try load page
                        loadPage();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }).start();
    }

    protected void renderPage(final int pnum) {
        LinkedList<PS_AtexHandler.AtexObject> objectQueue = objectQueues.get(pnum);
        // Holds the same monitor as tryRenderObject, so a drain never sees a batch that is only
        // partly added.
        synchronized (this) {
            while (objectQueue.size() > 0) {
                objectRenderQueue.add(objectQueue.removeFirst());
            }
        }

        tryRenderObject();
    }

    /**
     * Draws one object per call and then calls itself, so a batch of n objects nests n+1 calls.
     * The last call finds the queue empty and refreshes the view once.
     */
    synchronized protected void tryRenderObject() {
        if (objectRenderQueue.size() > 0) {
            renderInProgress = true;
            try {
                // tryLock does not wait. If another thread holds the document, the attempt is
                // retried after 333 ms on the handler instead of blocking.
                if (doc.tryLock()) {
                    try {
                        renderObject(objectRenderQueue.removeFirst());
                    } finally {
                        // Unlocked in a finally block, so a failure while stamping still releases
                        // the document.
                        doc.unlock();
                    }
                    if (doc != null) {
                        tryRenderObject();
                    }
                } else {
                    //Document busy, retry shortly
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                tryRenderObject();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 333);
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        } else if (renderInProgress) {
            try {
                if (viewCtrl != null) {
                    // Reached only after a batch has been drawn, so the view is redrawn once per
                    // batch.
                    viewCtrl.update();
                    viewCtrl.waitForRendering();
                }
            } catch (PDFNetException ex) {
                ex.printStackTrace();
            }
            renderInProgress = false;
        }
    }

    protected void renderObject(final AtexObject object) {
        if (!isFinished) {
            try {
                try {
                    //Check if image in memory
                    Bitmap thisBitmap = atexBitmaps.get(object.bitmapFile);
                    // A cache miss decodes the file named by object.bitmapFile; later objects with
                    // the same path reuse the stored bitmap.
                    if (thisBitmap == null) {
                        File file = new File(object.bitmapFile);
                        FileInputStream fis = new FileInputStream(file);

                        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                        bfOptions.inDither = true;
                        bfOptions.inPurgeable = true;
                        bfOptions.inInputShareable = true;
                        thisBitmap = BitmapFactory.decodeStream(fis, null, bfOptions);

                        // OLINK images have pure white made transparent before caching, so the
                        // cached copy is the cleaned one.
                        if (object.type.equalsIgnoreCase("OLINK"))
                            thisBitmap = eraseBG(thisBitmap, Color.WHITE);

                        atexBitmaps.put(object.bitmapFile, thisBitmap);
                    }

                    Image img = Image.create(doc, thisBitmap);
                    Page page = doc.getPage(object.pnum);

                    if (page != null && page.isValid()) {
                        double pageX = page.getPageWidth();
                        double pageY = page.getPageHeight();
                        double x1 = object.xpos;
                        // Object positions and sizes are percentages of the page measured from the
                        // top, while the page's y axis runs upward, so the top offset plus the
                        // height is flipped. For example, on a 600 by 800 page with xpos 10, ypos
                        // 20, width 30 and height 25, x1 is 60 and y1 is (100-45)*8 = 440, giving
                        // a rectangle from 60,440 to 240,640.
                        double y1 = 100 - (object.ypos + object.height);
                        x1 = (pageX / 100d) * x1;
                        y1 = (pageY / 100d) * y1;
                        final double width = (pageX / 100d) * object.width;
                        final double height = (pageY / 100d) * object.height;

                        final double absX1 = x1;
                        final double absY1 = y1;
                        // These hold the right and top edges of the rectangle, not sizes.
                        final double absWidth = x1 + width;
                        final double absHeight = y1 + height;

                        //Rubber stamp object
                        final Rect paddedRect = new Rect(absX1, absY1, absWidth, absHeight);
                        // The stamp shows the image, and the link added below on the same
                        // rectangle makes that area open a URI.
                        final RubberStamp stamp = RubberStamp.create(doc, paddedRect);
                        if (stamp.isValid()) {
                            stamp.setAppearance(CreateImageAppearance(doc, img));
                            if (page.isValid())
                                page.annotPushBack(stamp);
                        }

                        //Link object
                        final Link linkAnnot = Link.create(doc, paddedRect, Action.createURI(doc, object.toString()));
                        if (linkAnnot.isValid()) {
                            Annot.BorderStyle bs = linkAnnot.getBorderStyle();
                            // A border width of zero keeps the link area invisible over the stamp.
                            bs.setWidth(0d);
                            linkAnnot.setBorderStyle(bs);
                            if (page.isValid())
                                page.annotPushBack(linkAnnot);
                        }
                    }

                    // The object joins its page's list for later pageChange reports and is also
                    // reported once now, off the render thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<AtexObject> pageList = adServeList.get(object.pnum);
                            if (pageList == null) {
                                pageList = new ArrayList<PS_AtexHandler.AtexObject>();
                                adServeList.put(object.pnum, pageList);
                            }
                            pageList.add(object);

                            application.atexObjectServed(context, object);
                        }
                    }).start();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (PDFNetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies src into a mutable ARGB_8888 bitmap and sets every pixel exactly equal to color to 0,
     * which is fully transparent. For example, 0xFFFFFFFF becomes 0, while a near-white 0xFFFEFEFE
     * is kept.
     */
    protected static Bitmap eraseBG(Bitmap src, int color) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap b = src.copy(Bitmap.Config.ARGB_8888, true);
        b.setHasAlpha(true);
        int[] oldPixels = new int[width * height];
        src.getPixels(oldPixels, 0, width, 0, 0, width, height);
        int[] newPixels = oldPixels;
        for (int i = 0; i < width * height; i++) {
            if (newPixels[i] == color) newPixels[i] = 0;
        }
        b.setPixels(newPixels, 0, width, 0, 0, width, height);
        return b;
    }

    /**
     * Builds a Form appearance that draws the image with the identity matrix, so its BBox matches
     * the image. Under PDF annotation rules, that BBox is mapped onto the stamp's rectangle.
     * Returns null if the PDF library throws.
     */
    protected static Obj CreateImageAppearance(PDFDoc doc, Image img) {
        try {
            // Create a new element builder and writer.
            ElementBuilder builder = new ElementBuilder();
            ElementWriter writer = new ElementWriter();
            writer.begin(doc);

            Element element = builder.createImage(img, new Matrix2D());
            Rect bbox = element.getBBox();
            element.getGState().setFillOpacity(1);
            writer.writeElement(element);
            Obj obj = writer.end();
            writer.destroy();
            builder.destroy();

            obj.putRect("BBox", bbox.getX1(), bbox.getY1(), bbox.getX2(), bbox.getY2());
            obj.putName("Subtype", "Form");

            return obj;
        } catch (PDFNetException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected static String getFileName(PS_AtexHandler.AtexObject object) {
        // Files are grouped under their first two characters. For example, source S, file abc and
        // fileExt png give S/a/b/abc.png. A file name shorter than two characters throws here.
        String resourceUrl = object.source + "/" + object.file.charAt(0) + "/" + object.file.charAt(1) + "/" + object.file + "." + object.fileExt;
        return resourceUrl;
    }

    protected static ColorPt getColor(String color) {
        try {
            // Left-pads with zeros to six hex digits, so "ff" becomes "0000ff". A value that still
            // fails to parse returns null.
            while (color.length() < 6)
                color = "0" + color;

            String colorStr = "#" + color;
            int c = Color.parseColor(colorStr);
            double red = Color.red(c) / 255d;
            double green = Color.green(c) / 255d;
            double blue = Color.blue(c) / 255d;

            return new ColorPt(.7, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    //region Destroying Loader
    public void destroy() {
        //Stop loading
        isFinished = true;
    }
    //endregion
}
