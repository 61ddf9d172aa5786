/*
 * Fetches per-page link and video hotspot lists for one edition id from two configured URLs. It
 * merges them into one map keyed by page number, then adds PDF annotations to the pages the caller
 * reports as ready. Reported page numbers are queued, but processing starts only after both
 * downloads have finished. Each page is handled under the document lock, and the next queued page
 * is scheduled through a Handler. Plain links get a shape and an invisible link at once, while
 * YouTube and Vimeo links first download a thumbnail and then add an image stamp with a play
 * badge.
 */
package com.sollario.readersdkv3.activities.sections.reader.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;

import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.components.DownloadImageTask;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.xml.PS_XmlParser;
import com.sollario.readersdkv3.xml.links.PS_Link;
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
import com.soldebex.pdf.annots.Circle;
import com.soldebex.pdf.annots.Link;
import com.soldebex.pdf.annots.RubberStamp;
import com.soldebex.pdf.annots.Square;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PS_LinkLoader
{
    protected String eid;
    protected PDFViewCtrl mPDFView;
    protected PDFDoc doc;
    protected Context context;
    /**
     * Both defaults are replaced in the constructor by string resources; the edition id is
     * appended to form each request.
     */
    protected String LINK_URL = "https://mobile.links-host.example/links.aspx?type=link&eid=";
    protected String VIDEO_URL = "https://mobile.links-host.example/links.aspx?type=video&eid=";

    /**
     * Link url for image while loading video image
     */
    protected String youTubeLink = "http://img.youtube.com/vi/<insert>/mqdefault.jpg";

    /**
     * Link url for high resolution video image
     */
    protected String youTubeLinkHD = "http://img.youtube.com/vi/<insert>/maxresdefault.jpg";

    /**
     * Vimeo API request used to find the thumbnail image url
     */
    protected String vimeoAPI = "http://vimeo.com/api/v2/video/<insert>.json";

    /**
     * Maps each page from 1 to pageCount to that page's links followed by its videos; every page
     * in that range gets a list, possibly empty, and the map stays null until both responses are
     * parsed.
     */
    protected HashMap<Integer, ArrayList<PS_Link>> objectMap;

    /**
     * Only pages 1 to pageCount get map entries; other reported pages are dequeued without work.
     */
    protected int pageCount;
    /**
     * Passed to the parser to tag the results of the link request and the video request.
     */
    protected int TYPE_LINK = 1;
    protected int TYPE_VIDEO = 2;
    /**
     * Set by destroy and checked before queuing, before processing and at the start of each
     * insertion.
     */
    protected boolean isFinished = false;
    /**
     * Becomes true in start once objectMap is built; pages queued before then wait in pageQueue.
     */
    protected boolean isReady = false;
    /**
     * Created on the constructor's thread, which must have a Looper; the next page step is posted
     * back to that thread.
     */
    protected Handler mHandler;
    /**
     * A value that parses as black means no custom colour, and each link's own colours are used.
     */
    protected String customColour;
    /**
     * When empty, each link's own tran value is used; otherwise this text is parsed as a double
     * and applied to every shape.
     */
    protected String customTransparency;

    /**
     * Page numbers in the order they were reported, duplicates included; each one is removed when
     * it is processed.
     */
    private ArrayList<Integer> pageQueue = new ArrayList<>();
    /**
     * Keeps a second page from starting while one is being processed.
     */
    private boolean isRunning = false;

    @SuppressLint("ResourceType")
    public PS_LinkLoader(Context context, String eid, PDFViewCtrl mPDFView, int pageCount)
    {
        this.context = context;
        this.eid = eid;
        this.mPDFView = mPDFView;
        this.doc = mPDFView.getDoc();
        this.pageCount = pageCount;
        // The colour resource is read as text, and the annotation above suppresses the
        // resource-type lint check; the text must be a form that Color.parseColor accepts, such as
        // "#RRGGBB".
        this.customColour = context.getString(R.color.reader_customLinkColour);
        this.customTransparency = context.getString(R.string.reader_customTransparency);
        this.LINK_URL = context.getString(R.string.urls_readerLinks);
        this.VIDEO_URL = context.getString(R.string.urls_readerVideos);
        mHandler = new Handler();
        // The downloads start from the constructor, so pageReady can be called at once, but
        // nothing is added until both responses are parsed.
        init();
    }

    protected void init()
    {
        // The video request is sent only after the link response arrives, so the two run one after
        // the other; if either is cancelled, isReady stays false and queued pages are never
        // processed.
        PS_HttpRetriever retriever = new PS_HttpRetriever(this.context, LINK_URL + eid, new PS_HttpRetriever.HttpRetrieverListener()
        {
            @Override
            public void finished(String result)
            {
                // A link response arriving after destroy is dropped, and the video request is
                // never sent.
                if (!isFinished)
                {
                    final PS_XmlParser parser = new PS_XmlParser();
                    HashMap<Integer, ArrayList<PS_Link>> linksMap = parser.parseLinksResponse(result, TYPE_LINK);

                    PS_HttpRetriever retriever = new PS_HttpRetriever(context, VIDEO_URL + eid, new PS_HttpRetriever.HttpRetrieverListener()
                    {
                        @Override
                        public void finished(String result)
                        {
                            HashMap<Integer, ArrayList<PS_Link>> videosMap = parser.parseLinksResponse(result, TYPE_VIDEO);

                            objectMap = new HashMap<Integer, ArrayList<PS_Link>>();
                            // Pages are numbered from 1, the same numbering that pageReady and
                            // doc.getPage use.
                            for (int i = 1; i <= pageCount; i++)
                            {
                                ArrayList<PS_Link> thisList = new ArrayList<PS_Link>();
                                objectMap.put(i, thisList);

                                if (linksMap.get(i) != null)
                                {
                                    ArrayList<PS_Link> tempList = linksMap.get(i);
                                    for (PS_Link ps_link : tempList)
                                    {
                                        thisList.add(ps_link);
                                    }
                                }

                                if (videosMap.get(i) != null)
                                {
                                    ArrayList<PS_Link> tempList = videosMap.get(i);
                                    for (PS_Link ps_link : tempList)
                                    {
                                        thisList.add(ps_link);
                                    }
                                }
                            }

                            // Both maps are now merged, so processing may begin, including any
                            // pages queued while the requests ran.
                            start();
                        }


                        @Override
                        public void cancelled()
                        {

                        }
                    });
                    retriever.execute();
                }
            }

            @Override
            public void cancelled()
            {

            }
        });
        retriever.execute();
    }

    /**
     * Only queues while the loader is alive; processing starts here only if the map is ready and
     * nothing is running, otherwise start or the posted loop picks the page up later.
     */
    public void pageReady(int pnum)
    {
        if (!isFinished)
        {
            pageQueue.add(pnum);
            if(isReady && !isRunning && !isFinished)
            {
                processNextPage();
            }
        }
    }

    protected void start()
    {
        isReady = true;
        processNextPage();
    }

    /**
     * Synchronized, so start, pageReady and posted steps cannot take a page at the same time. Each
     * call handles at most one page and then posts itself, which drains the queue one page per
     * message; an empty queue ends the chain until pageReady adds more.
     */
    protected synchronized void processNextPage()
    {
        if(isReady && !isRunning && !isFinished)
        {
            if (pageQueue.size() > 0) {
                isRunning = true;
                // Pages are taken from the front, in the order they were reported, and a page
                // reported twice is processed twice.
                int thisPage = pageQueue.remove(0);

                // Pages outside 1 to pageCount have no map entry and are skipped.
                if (objectMap.get(thisPage) != null) {
                    try {
                        if (doc != null) {
                            // Holds the document write lock while non-video annotations are added
                            // synchronously. Vimeo and YouTube thumbnails arrive later and take
                            // the lock again when they are inserted.
                            doc.lock();
                            try {
                            final Page page = doc.getPage(thisPage);
                            final ArrayList<PS_Link> links = objectMap.get(thisPage);

                            for (final PS_Link link : links) {
                                // Needs two requests: the JSON API gives the thumbnail_large URL,
                                // and that image is then downloaded.
                                if (link.isVimeo) {
                                    final String vimeoId = getVimeoId(link.url);
                                    // Fills the template's placeholder with the id taken from the
                                    // link.
                                    String vimeoLink = vimeoAPI.replace("<insert>", vimeoId);

                                    //Get Image from vimeo
                                    if (((V3_Application) context.getApplicationContext()).isNetworkAvailable()) {
                                        PS_HttpRetriever retriever = new PS_HttpRetriever(context, vimeoLink, new PS_HttpRetriever.HttpRetrieverListener() {
                                            @Override
                                            public void finished(String result) {
                                                try {
                                                    JSONArray jsonArray = new JSONArray(result);
                                                    // The API answer is a JSON array whose first element
                                                    // describes the video.
                                                    JSONObject array1 = jsonArray.getJSONObject(0);
                                                    final String screen = array1.getString("thumbnail_large");
                                                    DownloadImageTask downloadTask = new DownloadImageTask(new DownloadImageTask.BitmapDownloadedListener() {
                                                        @Override
                                                        public void finished(Bitmap bitmap) {
                                                            // Runs after this pass has released the lock, so the
                                                            // locked variant takes it again; page is the one
                                                            // captured in this pass.
                                                            insertLinkLocked(link, page, bitmap);
                                                        }
                                                    });
                                                    downloadTask.execute(screen);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                            @Override
                                            public void cancelled() {

                                            }
                                        });

                                        retriever.execute();
                                    }
                                } else if (link.isYoutube) {
                                    final String youtubeID = getYoutubeId(link.url);
                                    // Uses the smaller thumbnail template, not the HD one.
                                    String url = youTubeLink.replace("<insert>", youtubeID);
                                    //Get Image from youtube
                                    if (((V3_Application) context.getApplicationContext()).isNetworkAvailable()) {
                                        DownloadImageTask downloadTask = new DownloadImageTask(new DownloadImageTask.BitmapDownloadedListener() {
                                            @Override
                                            public void finished(Bitmap bitmap) {
                                                insertLinkLocked(link, page, bitmap);
                                            }
                                        });
                                        downloadTask.execute(url);
                                    }
                                } else {
                                    // Not a video service link, so it is added now, while the lock
                                    // is held.
                                    insertLink(link, page, null);
                                }
                            }

                            } finally {
                                doc.unlock();
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Cleared before posting, so the posted call is free to start the next page.
                isRunning = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        processNextPage();
                    }
                });
            }
        }
    }

    protected void insertLink(PS_Link link, Page page, Bitmap bitmap)
    {
        // Read once, so a destroy during the call does not stop an insertion that has already
        // begun.
        boolean isFinished = this.isFinished;
        try
        {
            if (!isFinished)
            {
                // Link positions are percentages of the page, measured from the top, while PDF
                // space starts at the bottom, so y is flipped. On a 600 by 800 page, x=10, y=20,
                // w=30, h=10 gives y1 = 100 - 30 = 70 and a rect from (60, 560) to (240, 640).
                double pageX = page.getPageWidth();
                double pageY = page.getPageHeight();

                double x1 = link.x;
                double y1 = (100 - (link.y + link.h));

                double absX1 = (pageX / 100) * x1;
                double absY1 = (pageY / 100) * y1;

                double absWidth = (pageX / 100) * link.w;
                double absHeight = (pageY / 100) * link.h;

                double absX2 = absX1 + absWidth;
                double absY2 = absY1 + absHeight;

                Rect rect = new Rect(absX1, absY1, absX2, absY2);

                // The link area grows by 5 units on each side beyond the visible shape; the
                // thumbnail below is drawn from this shifted corner with the unpadded size.
                absX1 -= 5;
                absY1 -= 5;
                absX2 += 5;
                absY2 += 5;

                Rect paddedRect = new Rect(absX1, absY1, absX2, absY2);

                Link linkAnnot = Link.create(doc, paddedRect, Action.createURI(doc, link.url));

                Annot.BorderStyle bs = linkAnnot.getBorderStyle();
                // A zero border width keeps the link annotation itself invisible, so only the
                // shape or stamp shows.
                bs.setWidth(0);
                linkAnnot.setBorderStyle(bs);


                if (link.isVideo)
                {

                    // A missing bitmap or a zero-sized area leaves only the invisible link.
                    if(bitmap != null && absHeight != 0 && absWidth != 0) {


                        // Scaled to the area's size in page units, truncated to whole pixels.
                        Bitmap bmp2 = Bitmap.createScaledBitmap(bitmap, (int) absWidth, (int) absHeight, true);

                        Bitmap play = BitmapFactory.decodeResource(context.getResources(), R.drawable.youtube_play_small);

                        Bitmap imageOverlay = overlay(bmp2, play);

                        Image img = Image.create(doc, imageOverlay);

                        ElementBuilder eb = new ElementBuilder();
                        ElementWriter writer = new ElementWriter();
                        Element e = eb.createImage(img, absX1, absY1, absWidth, absHeight);
                        writer.begin(page);

                        writer.writeElement(e);

                        RubberStamp stamp = RubberStamp.create(doc, paddedRect);

                        stamp.setAppearance(writer.end());
                        writer.destroy();
                        eb.destroy();

                        // The stamp is pushed before the link annotation at the end, and every
                        // branch keeps this order.
                        page.annotPushBack(stamp);
                    }
                }
                else if (link.isRect)
                {
                    Square square = Square.create(doc, rect);

                    ColorPt color;
                    ColorPt borderColor;

                    //If custom color set, ignore the link's own colours
                    if (Color.parseColor(customColour) == Color.BLACK)
                    {
                        color = getColor(link.color);
                        borderColor = getColor(link.borderColor);
                    }
                    else
                    {
                        // Masking to the low 24 bits drops alpha, and %06X zero-pads, so a custom
                        // colour of "#FF8800" is passed on as "FF8800".
                        color = getColor(String.format("%06X", Color.parseColor(customColour) & 0xFFFFFF));
                        borderColor = getColor(String.format("%06X", Color.parseColor(customColour) & 0xFFFFFF));
                    }

                    if(link.showBorder) {
                        square.setColor(borderColor, 3);
                    }
                    square.setInteriorColor(color, 3);
                    // The same fallback rule as the field: the link's tran is used only when
                    // customTransparency is empty.
                    square.setOpacity(!customTransparency.equalsIgnoreCase("") ? Double.parseDouble(customTransparency) : link.tran);

                    page.annotPushBack(square);
                }
                else
                {
                    // Any link that is neither a video nor a rect is drawn as an ellipse inside
                    // the same rect.
                    Circle circle = Circle.create(doc, rect);

                    ColorPt color;
                    ColorPt borderColor;

                    //If custom color set, ignore the link's own colours
                    if (Color.parseColor(customColour) == Color.BLACK)
                    {
                        color = getColor(link.color);
                        borderColor = getColor(link.borderColor);
                    }
                    else
                    {
                        color = getColor(String.format("%06X", Color.parseColor(customColour) & 0xFFFFFF));
                        borderColor = getColor(String.format("%06X", Color.parseColor(customColour) & 0xFFFFFF));
                    }

                    if(link.showBorder) {
                        circle.setColor(borderColor, 3);
                    }
                    circle.setInteriorColor(color, 3);
                    circle.setOpacity(!customTransparency.equalsIgnoreCase("") ? Double.parseDouble(customTransparency) : link.tran);


                    page.annotPushBack(circle);
                }
                page.annotPushBack(linkAnnot);
            }
        }
        catch (PDFNetException e)
        {
            e.printStackTrace();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used by the thumbnail callbacks, which run outside processNextPage's lock; it returns
     * without work once destroy has cleared doc.
     */
    private void insertLinkLocked(PS_Link link, Page page, Bitmap bitmap)
    {
        // A local copy, so the null check, lock and unlock all use the same document even if
        // destroy clears the field in between.
        PDFDoc lockedDoc = doc;
        if (lockedDoc == null)
        {
            return;
        }
        try
        {
            lockedDoc.lock();
            try
            {
                insertLink(link, page, bitmap);
            }
            finally
            {
                lockedDoc.unlock();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private String getYoutubeId(String uri)
    {
        Uri parsed = Uri.parse(uri);
        String id = parsed.getQueryParameter("v");
        if (id == null)
        {
            id = parsed.getLastPathSegment();
        }
        return id != null ? id : uri;
    }

    private String getVimeoId(String uri)
    {
        String[] newArray = uri.split("/");
        return newArray[newArray.length - 1];
    }

    /**
     * Draws bmp2 centred on a copy of bmp1; with a 200x100 thumbnail and a 40x40 badge, the badge
     * starts at (80, 30), and a badge larger than the thumbnail gets negative offsets and is
     * clipped.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2)
    {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);

        int centreX = ((canvas.getWidth() - bmp2.getWidth()) / 2);
        int centreY = ((canvas.getHeight() - bmp2.getHeight()) / 2);

        canvas.drawBitmap(bmp2, centreX, centreY, null);
        return bmOverlay;
    }

    /**
     * Converts hex "RRGGBB" text without a '#' into components from 0 to 1; shorter strings are
     * left-padded, so "FF" becomes "0000FF", and null or unparsable input returns null.
     */
    protected ColorPt getColor(String color)
    {
        ColorPt pt = null;
        try
        {
            while (color.length() < 6)
            {
                color = "0" + color;
            }

            String colorStr = "#" + color;
            int c = Color.parseColor(colorStr);

            double r = Color.red(c);
            double g = Color.green(c);
            double b = Color.blue(c);

            double nr = r / 255;
            double ng = g / 255;
            double nb = b / 255;

            ColorPt newColor = new ColorPt(nr, ng, nb);


            //If in forced red mode
            pt = (context != null && context.getApplicationContext() != null && context.getApplicationContext() != null && ((V3_Application)context.getApplicationContext()).getAppSettingsManager() != null
                    && ((V3_Application)context.getApplicationContext()).getAppSettingsManager().getAppSettings() != null && ((V3_Application)context.getApplicationContext()).getAppSettingsManager().getAppSettings().useRedLinks != null) ? new ColorPt(0.7, 0, 0) : newColor;


        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return pt;
    }

    /**
     * Stops queuing, processing and later insertions, and makes pending thumbnail callbacks return
     * early; requests already sent keep running.
     */
    public void destroy()
    {
        isFinished = true;
        doc = null;
    }
}
