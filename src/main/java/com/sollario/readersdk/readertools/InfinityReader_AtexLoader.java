/*
 * Overlays a page's objects onto a PDF page as annotations. load stores the page's list, and
 * processList, on a pool thread, queues each object; media types fetch a thumbnail first, every
 * other type is marked ready at once. When every object in the list is ready, renderPage moves the
 * page queue into objectRenderQueue, and tryRenderObject drains it one object per document lock,
 * retrying after 333 ms while the lock is busy. renderObject maps each object's percentage box to
 * page units, adds a link plus stamped images or coloured squares, then records the object in
 * adServeList. The isFinished flag, set by onPause and cancel, makes each stage stop early.
 */
package com.sollario.readersdk.readertools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdkv3.download.PS_AtexBitmapRetriever;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler.AtexObject;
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
import com.soldebex.pdf.annots.Square;
import com.soldebex.sdf.Obj;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InfinityReader_AtexLoader {

	/**
	 * Checked at every stage, including inside download callbacks; set true by onPause and cancel,
	 * and false again by onResume.
	 */
	protected boolean isFinished = false;	
	/**
	 * Set once an object render starts, so the empty-queue branch of tryRenderObject refreshes the
	 * view once per batch instead of on every call.
	 */
	protected boolean renderInProgress = false;
	
	/**
	 * Per page number, the objects waiting until the whole list is ready; processList builds a new
	 * queue for the page on each run.
	 */
	protected SparseArray<LinkedList<AtexObject>> objectQueues = new SparseArray<LinkedList<AtexObject>>();
	/**
	 * Per page number, the objects that renderObject has already placed, filled in on the pool
	 * thread.
	 */
	protected SparseArray<ArrayList<AtexObject>> adServeList = new SparseArray<ArrayList<AtexObject>>();
	/**
	 * Per page number, the list passed to load; processList reads it back by pnum.
	 */
	protected SparseArray<List<AtexObject>> objectMap = new SparseArray<List<AtexObject>>();
	/**
	 * Set true for a page when processList starts working on it.
	 */
	protected SparseBooleanArray renderFlags = new SparseBooleanArray();
	/**
	 * Decoded bitmaps keyed by bitmapFile, so an object rendered again skips reloading its file
	 * from disk.
	 */
	protected HashMap<String, Bitmap> atexBitmaps = new HashMap<String, Bitmap>();
	/**
	 * Shared across pages and touched only while holding this object's monitor, in renderPage and
	 * the synchronized tryRenderObject.
	 */
	protected LinkedList<AtexObject> objectRenderQueue = new LinkedList<AtexObject>();	
	
	public Context context;
	public PDFDoc doc;
	public Handler handler;
	public PDFViewCtrl viewCtrl;
	/**
	 * Page number used as the key for all the per-page maps; it must be set before load is called.
	 */
	public int pnum;
	public Listeners.RenderingFinishedListener renderingFinishedListener;
	
	public String customColour = "#000000";
	public String customTransparency = "";
		
	/** load
	 * @param xmlList the Atex objects to render on the current page
	 */
	public void load(List<AtexObject> xmlList)
	{
		try
		{
			// The list is stored before processList runs, because the pool thread looks it up
			// again by pnum; a later load for the same pnum replaces it.
			objectMap.put(pnum, xmlList);
			processList();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();	
		}
	}
	
	protected void processList()
	{
		try
		{
			// Runs on the reader thread pool, so URL building and starting downloads stay off the
			// calling thread.
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						Thread.currentThread().setName(getClass().getSimpleName());
						if (!isFinished)
						{
							// Without a document or a stored list for this page, nothing is queued
							// and no render is started.
							if (doc!=null && objectMap.get(pnum)!= null)
							{
								renderFlags.put(pnum, true);
								final List<AtexObject> objects = objectMap.get(pnum);
								objectQueues.put(pnum, new LinkedList<AtexObject>());
								LinkedList<AtexObject> objectQueue = objectQueues.get(pnum);
								for (final AtexObject object: objects)
								{
									objectQueue.add(object);
									object.pnum = pnum;
									// These media types need a bitmap before they can be drawn, so
									// they stay unready until a download callback marks them; all
									// other types are ready immediately.
									if (object.type.equals("OVIDEO") || object.type.equals("OGALLERY") || object.type.equals("OLINK") || object.type.equals("IMAGE") || object.type.equals("VIDEO")  || object.type.equals("VIMEO"))
									{
										// Built from the object's source and file; VIDEO and VIMEO
										// objects replace it below.
										String resourceUrl = getFileName(object);
									    if (!isFinished)
										{
									    	// VIDEO thumbnails are jpg. An empty or "none" target
									    	// uses the placeholder name; otherwise the YouTube
									    	// thumbnail URL template receives the video id, which
									    	// stays empty when the target does not contain
									    	// "youtube".
									    	if(object.type.equalsIgnoreCase("VIDEO")) {
												String videoId  = "";
												String url = object.target;
												object.fileExt="jpg";
												if(TextUtils.isEmpty(url) || ("none".equalsIgnoreCase(url))){
													resourceUrl = "videoPlaceHolderImage";
												}else {
													if (url.contains("youtube")) {
														videoId = PDFUtils.getVideoIdFromYoutubeLink(object.target);
													}
													resourceUrl = context.getString(R.string.urls_youtubeThumbnail).replace("{VIDEO_ID}", videoId);
												}
											}else if (object.type.equals("VIMEO")) {
												// Setting downloadedAsync skips the direct
												// downloadBitmap call below; the thumbnail URL is
												// only known after the Vimeo JSON response arrives,
												// so the download starts from the callback.
												object.downloadedAsync = true;
												String vimeoDataRequestUrl  = "https://vimeo.com/api/v2/video/" +object.target + ".json";
												RequestQueueSingleton.getInstance().download(vimeoDataRequestUrl, false, new RequestQueueSingleton.DownloadListener() {
													@Override
													public void onSuccess(String path, boolean addedToCache, Cache.Entry cacheEntry) {
														RequestQueueSingleton.getInstance().fileWasGood(path, cacheEntry);
														try {
															// Decodes the body with the charset from the
															// response headers and takes thumbnail_large from
															// the first array element; optString yields an empty
															// string when the key is absent.
															String resourceUrl = new JSONArray(new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders))).getJSONObject(0).optString("thumbnail_large");
															downloadBitmap(resourceUrl, object, objects);
														} catch (UnsupportedEncodingException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													@Override
													public void onFailure(String filePath, DownloadErrorHolder.DownloadError error) {
														// Only the cache entry is marked bad here; the
														// object's readyToRender stays false, so this list
														// does not reach the ready state through this
														// object.
														RequestQueueSingleton.getInstance().fileWasBad(filePath);
													}
													@Override
													public void onAddedToDownloadQueue() {
													}
												});
											}
									    	if(!object.downloadedAsync){
									    		downloadBitmap(resourceUrl, object, objects);
									    	}
										}
									}
									else
									{
										// A non-media object is ready as soon as it is reached; if
										// every object in the list is already flagged, the page
										// render starts from here.
										object.pnum = pnum;
										object.readyToRender = true;
										if (isReadyToRender(objects))
										{
											renderPage(pnum);
										}
									}
								}
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			};
			// Only queues the work; load returns before any object is processed.
			ReaderThreadPoolManager.getInstance().addRunnable(r);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Starts a bitmap retriever for one object on the shared pool executor; its callbacks set the
	 * object's state and start the page render once the whole list is ready.
	 */
	protected void downloadBitmap(String resourceUrl, AtexObject object, List<AtexObject> objects){
		PS_AtexBitmapRetriever atexBitmapRetriever = new PS_AtexBitmapRetriever(context, resourceUrl, object.fileExt, new PS_AtexBitmapRetriever.AtexBitmapRetrieverListener(){
		@Override
		public void finished(String bitmapFile)
		{
			try
			{
				if (!isFinished)
				{
					if (object!=null)
					{
						object.bitmapFile = bitmapFile;
						object.readyToRender = true;
						// Same all-ready scan as isReadyToRender, run after this object has been
						// flagged, so the last download to finish is the one that triggers
						// renderPage.
						boolean readyToRender = true;
						for (AtexObject atexObject : objects)
						{
							if (!atexObject.readyToRender)
							{
								readyToRender = false;
								break;
							}
						}
						if (readyToRender)
						{
							renderPage(object.pnum);
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		@Override
		public void cancelled()
		{
			// A cancelled download still marks the object ready, so one lost image does not hold
			// back the rest of the page; the object then renders without a stored bitmapFile.
			object.readyToRender = true;
			if (isReadyToRender(objects))
			{
				renderPage(object.pnum);
			}
		}					
	});
	atexBitmapRetriever.executeOnExecutor(ReaderThreadPoolManager.getInstance().getExecutor());
}
	
	/**
	 * Returns true only when every object is flagged ready, and true for an empty list; it stops
	 * at the first object that is not ready.
	 */
	protected boolean isReadyToRender(List<AtexObject> objects)
	{
		boolean readyToRender = true;
		for (AtexObject object : objects)
		{
			if (!object.readyToRender)
			{
				readyToRender = false;
				break;
			}
		}
		return readyToRender;
	}
	
	protected void renderPage(int pnum)
	{
		try
		{
			if (!isFinished)
			{
				LinkedList<AtexObject> objectQueue = objectQueues.get(pnum);
				// Holds the same monitor as tryRenderObject, so objects are not moved into the
				// shared queue while it is being drained.
				synchronized (this)
				{
					while (objectQueue.size()>0)
					{
						objectRenderQueue.add(objectQueue.removeFirst());
					}
				}
				tryRenderObject();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Each call renders at most one object under a non-blocking document lock, then calls itself
	 * until the queue is empty, so the recursion depth grows with the queue length. When the queue
	 * is empty or work is finished, it refreshes the view once if something was rendered and then
	 * notifies the listener.
	 */
	protected synchronized void tryRenderObject()
	{
		try
		{
			if (!isFinished && objectRenderQueue.size()>0)
			{
				renderInProgress = true;
				try
				{
					// Lock document.
					PDFDoc lockedDoc = this.doc;
					if (lockedDoc != null)
					{
						// tryLock does not block; when the viewer holds the lock, the object stays
						// queued and the whole attempt is posted again on the handler after 333
						// ms.
						if (lockedDoc.tryLock())
						{
							AtexObject atexObject = objectRenderQueue.removeFirst();
							if (atexObject!=null)
							{
								renderObject(atexObject);
							}							
							// The lock is released before the next recursive call, so the viewer
							// can take it between objects.
							lockedDoc.unlock();
							// A cleared doc, as after cancel, ends the recursion.
							if (this.doc!=null)
							{
								tryRenderObject();
							}
						}
						else
						{
							handler.postDelayed(new Runnable()
							{
								public void run()
								{
									try
									{
										tryRenderObject();
									}
									catch (Exception ex)
									{
										ex.printStackTrace();
									}
								}
							}, 333);
						}
					}
				}
				catch (PDFNetException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (renderInProgress)
				{
					if (this.viewCtrl!=null)
					{
						// update requests a redraw and waitForRendering blocks until it completes,
						// so the listener below fires only after the new annotations are shown.
						this.viewCtrl.update();
						this.viewCtrl.waitForRendering();
					}
					renderInProgress = false;
				}
				// Also runs when tryRenderObject is called with an already empty queue, so the
				// listener can fire more than once per page.
				if (renderingFinishedListener!=null)
				{
					renderingFinishedListener.renderingFinished();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Positions are percentages of the page with y measured from the top, while PDF y grows
	 * upward. Example: a 600×800 page with xpos 10, ypos 20, width 50 and height 25 gives x 60, y
	 * 800×(100−45)/100 = 440, size 300×200, so the rect is (60,440)–(360,640).
	 */
	protected void renderObject(final AtexObject object)
	{
		try
		{
			if (!isFinished && this.doc!=null)
			{
				Page page = this.doc.getPage(object.pnum);
				if (page!=null && page.isValid())
				{
					double pageX = page.getPageWidth();
					double pageY = page.getPageHeight();
					double x = (object.xpos) ;
					double y = ((100d - (object.ypos+object.height)));
					double widthX =  (pageX/100d)*x;
					double widthY = (pageY/100d)*y;					
					double width = (pageX/100d)*object.width;
					double height = (pageY/100d)*object.height;
					double x2 = widthX+width;
					double y2 = widthY+height;
					Rect rect = new Rect(widthX, widthY, x2, y2);
					// The link's URI is the object's string form, so a tap hands the whole
					// serialized object to whatever handles the URI.
					Action action = Action.createURI(this.doc, object.toString());
					if (action.isValid() && this.doc!=null)
					{
						Link link = Link.create(this.doc, rect, action);
						Link closeLink = null;
						if (link.isValid())
						{
							link.setHighlightingMode(0);
						
							if (object.type.equals("OVIDEO") || object.type.equals("OGALLERY") || object.type.equals("OLINK") || object.type.equals("IMAGE") || object.type.equals("VIDEO")  || object.type.equals("VIMEO"))
							{
								// Takes the cached bitmap first and reads the file from disk only
								// when it is not cached.
								Bitmap thisBitmap = atexBitmaps.get(object.bitmapFile);
								if (thisBitmap==null)
								{
									thisBitmap = PDFUtils.loadBitmapFromPath(object.bitmapFile);
								}							
									
								if (thisBitmap!=null)
								{							
									if (object.type.equalsIgnoreCase("OLINK"))
									{
										// For OLINK, pixels that are exactly opaque white become
										// transparent before stamping.
										thisBitmap = eraseBG(thisBitmap, Color.WHITE);
									}

									drawBitmapOnPDF(thisBitmap, rect, page);

									Bitmap bitmapPlayButton = null;
									Bitmap videoCloseButton = null;
									 // A target containing "youtube" gets both a play and a close
									 // button, whatever the object type; VIMEO gets only a play
									 // button.
									 if(object.target.contains("youtube")) {
										 bitmapPlayButton = BitmapFactory.decodeResource(context.getResources(),
												 R.drawable.youtube_play);
										 videoCloseButton = BitmapFactory.decodeResource(context.getResources(),
												 R.drawable.video_close);
									 }else if (object.type.equalsIgnoreCase("VIMEO")) {
											bitmapPlayButton = BitmapFactory.decodeResource(context.getResources(),
													R.drawable.vimeo_play);
									}

									
									// Centre the play button over the video thumbnail
									if(bitmapPlayButton != null){
										// Pixel size divided by display density gives the button
										// size in page units. Example: a 144 px button at density
										// 3 is 48 units, so in a 300-unit-wide box it starts at 60
										// + (300 − 48) / 2 = 186.
										final double scale = context.getResources().getDisplayMetrics().density;
										double buttonW = (bitmapPlayButton.getWidth()) / scale;
										double buttonH = (bitmapPlayButton.getHeight()) / scale;

										double newStartX = widthX + (width - buttonW) / 2;
										double newStartY = widthY + (height - buttonH) / 2;
										double newEndX = newStartX + buttonW;
										double newEndY = newStartY + buttonH;

										Rect rectPlayButton = new Rect(newStartX, newStartY, newEndX, newEndY);
										drawBitmapOnPDF(bitmapPlayButton, rectPlayButton, page);
									}

									if(videoCloseButton != null){
										final double scale = context.getResources().getDisplayMetrics().density;
										// Sized from the play button divided by 3 and 2.5, and
										// anchored at the box's top-left corner: it starts at y2
										// and extends downward. A 144 px button at density 3 gives
										// a 16 × 19.2 box.
										double buttonW = (bitmapPlayButton.getWidth()) / scale/3;
										double buttonH = (bitmapPlayButton.getHeight()) / scale/2.5;

										double newStartX = widthX;
										double newStartY = y2;
										double newEndX = newStartX + buttonW;
										double newEndY = newStartY - buttonH;

										Rect rectVideoCloseButton = new Rect(newStartX, newStartY, newEndX, newEndY);
										drawBitmapOnPDF(videoCloseButton, rectVideoCloseButton, page);

										// The close link carries a copy of the object typed
										// VIDEOCLOSE, with its box in page units instead of
										// percentages, so its handler receives the video's placed
										// area.
										AtexObject closeObject = AtexObject.fromString(object.toString());
										closeObject.type = "VIDEOCLOSE";
										closeObject.xpos = widthX ;
										closeObject.ypos = widthY ;
										closeObject.width = width;
										closeObject.height = height;
										Action closeAction = Action.createURI(this.doc, closeObject.toString());
										closeLink = Link.create(this.doc, rectVideoCloseButton, closeAction);
										page.annotPushBack(closeLink);
									}

									// The drawn bitmap is cached, including the white-erased copy
									// for OLINK.
									atexBitmaps.put(object.bitmapFile, thisBitmap);
								}
							}
							else if (object.type.equals("LINK"))
							{
								// Empty alpha strings mean 0; a value that is not a number throws,
								// and the outer catch then skips the rest of this object.
								double borderAlpha = 0d;
								if (!TextUtils.isEmpty(object.borderAlpha))
								{
									borderAlpha = Double.parseDouble(object.borderAlpha);
								}
								double bgAlpha = 0d;
								if (!TextUtils.isEmpty(object.bgAlpha))
								{
									bgAlpha = Double.parseDouble(object.bgAlpha);
								}
								
								// Either colour can be null if the hex cannot be parsed.
								ColorPt bg = getColor(object.bgColour);
								ColorPt border = getColor(object.borderColour);
								
								// If the background and border alpha's are equal
								if (bgAlpha==borderAlpha)
								{
									// If the background alpha is above 0
									if (bgAlpha>0d && this.doc!=null)
									{
										// Create a square and apply a background colour to it and give it an opacity value (transparency)
										Square square = Square.create(this.doc, rect);
										// With equal alphas, a single square carries both fill and
										// border at the shared opacity; with different alphas,
										// separate squares are used, because one annotation has
										// only one opacity.
										if (square.isValid())
										{
											square.setInteriorColor(bg, 3);
											square.setColor(border, 3);
											square.setOpacity(bgAlpha);
											if (page.isValid())
											{
												page.annotPushBack(square);
											}
										}
									}
								}
								else 
								{
									// If the background alpha is above 0
									if (bgAlpha>0d && this.doc!=null)
									{
										// Create a square and apply a background colour to it and give it an opacity value (transparency)
										Square square = Square.create(this.doc, rect);
										if (square.isValid())
										{
											square.setInteriorColor(bg, 3);
											square.setOpacity(bgAlpha);
											if (page.isValid())
											{
												page.annotPushBack(square);
											}
										}
									}
									// If the border alpha is above 0
									if (borderAlpha>0d && object.border && this.doc!=null)
									{
										// Create a square and apply a border colour to it and give it an opacity value (transparency)
										Square square = Square.create(this.doc, rect);
										// The border square is added only when the border alpha is
										// above zero and the object's border flag is set.
										if (square.isValid())
										{
											square.setColor(border, 3);
											square.setOpacity(borderAlpha);
											if (page.isValid())
											{
												page.annotPushBack(square);
											}
										}
									}							
								}									
							}
							
							// A zero border width keeps the link area itself from drawing a frame.
							Annot.BorderStyle bs = link.getBorderStyle();
							bs.setWidth(0.0);
							link.setBorderStyle(bs);
							
							if (page.isValid())
							{
								page.annotPushBack(link);
								if (closeLink != null) {
									page.annotPushBack(closeLink);
								}
							}
						}
					}
					// Recording the served object is queued on the pool, so the document lock is
					// not held while it runs.
					if (!isFinished)
					{
						// Record the rendered object in the per-page ad serve list
						Runnable r = new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									if (!isFinished)
									{
										if (object!=null && adServeList != null)
										{
											// Each page's list is created the first time an object
											// for that page is served.
											ArrayList<AtexObject> list = adServeList.get(object.pnum);
											if (list == null)
											{
												list = new ArrayList<AtexObject>();
												adServeList.put(object.pnum, list);
											}
											list.add(object);
											InfinityReader_AtexLoader.onAtexObjectServed(context, object);
										}
									}
								}
								catch (Exception ex)
								{
									ex.printStackTrace();
								}
							}
						};
						ReaderThreadPoolManager.getInstance().addRunnable(r);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Wraps the bitmap as a PDF image and adds it to the page as a rubber stamp annotation whose
	 * appearance is that image, fitted to rect; on an exception nothing is added.
	 */
	protected void drawBitmapOnPDF(Bitmap bmp, Rect rect, Page page)
	{
		try
		{
			Image img = Image.create(this.doc, bmp);
			RubberStamp stamp = RubberStamp.create(this.doc, rect);
			stamp.setAppearance(InfinityReader_AtexLoader.CreateImageAppearance(this.doc, img));
			page.annotPushBack(stamp);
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
	 * Writes a single image element with the identity matrix into a new content stream and turns
	 * it into a form XObject whose BBox is the image's bounding box, which a viewer scales to the
	 * annotation's rect. Returns null if doc is null or writing fails.
	 */
	protected static Obj CreateImageAppearance(PDFDoc doc, Image img)
	{
		if (doc!=null)
		{
			try
			{
				ElementBuilder b = new ElementBuilder();
				ElementWriter w = new ElementWriter();
				w.begin(doc);
		        Element e = b.createImage(img, new Matrix2D());
		        Rect r = e.getBBox();
				e.getGState().setFillOpacity(1.0);
		        w.writeElement(e);
		        Obj form_obj = w.end();
		        // Frees the builder and writer once the stream has been produced; only form_obj is
		        // used after this.
		        w.destroy(); 
		        b.destroy();
				form_obj.putRect("BBox", r.getX1(), r.getY1(), r.getX2(), r.getY2());
				form_obj.putName("Subtype", "Form");
		        return form_obj;
			}
			catch (PDFNetException e)
			{
				e.printStackTrace();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns a mutable ARGB_8888 copy with every pixel equal to bgColor set to fully transparent,
	 * and leaves the source unchanged. Matching is exact, so with opaque white 0xFFFFFFFF a
	 * near-white pixel 0xFFFEFEFE is kept. Returns null on any failure.
	 */
	protected static  Bitmap eraseBG(Bitmap bmp, int bgColor)
	{
		Bitmap newBmp = null;
		try
		{
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			newBmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
			newBmp.setHasAlpha(true);
	    
			int[] pixels = new int[width* height];
			bmp.getPixels(pixels, 0, width, 0, 0, width, height);
	    
			for (int i = 0; i < width* height; i++)
			{
				if (pixels[i] == bgColor)
				{
					pixels[i] = 0;
				}
			}
	    
			newBmp.setPixels(pixels, 0, width, 0, 0, width, height);	    
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			newBmp = null;
		}
		return newBmp;
	}

	/**
	 * Builds source/first char/second char/file.ext; for example file "ab12" with ext "png" gives
	 * source/a/b/ab12.png. A source on one particular host is replaced by a fixed base URL. A null
	 * or empty file returns null, and a one-character file throws at charAt(1), which is caught,
	 * so null is returned.
	 */
	protected static String getFileName(AtexObject object){
		String path = null;
		try {
			String source =  object.source;
			if ((source != null) && (source.contains("media.cdn.vendor.example")))
			{
				source = "http://pages.cdn.vendor.example/media";
			}

			if (object.file != null && !object.file.isEmpty()) {
				path = source + "/" + object.file.charAt(0) + "/" + object.file.charAt(1) + "/" + object.file + "." + object.fileExt;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}
	/** getColor
	 * @param hex colour as a hex string, with or without a leading '#'
	 * @return the colour as a ColorPt, or null if it could not be parsed
	 */
	protected ColorPt getColor(String hex)
	{
		try
		{			
			if (Consts.isDebug)
			{
				Log.d("Dorian", "Link Colour: " + hex);
			}
			
			// When the use_red_links resource is "yes", every link colour becomes the same dark
			// red, whatever hex was given.
			if (context!=null && context.getString(R.string.use_red_links).equalsIgnoreCase("yes"))
			{
				return new ColorPt(0.7d, 0d, 0d);
			}
			else
			{
				if (hex!=null)
				{
					// Left-pads to six characters, so "FF" becomes "0000FF", which is blue; a
					// leading '#' is added only when it is missing.
					while (hex.length()<6)
					{
						hex = "0" + hex;
					}
					String hexValue = ((!hex.startsWith("#")) ? "#" + hex : hex);
					int color = Color.parseColor(hexValue);
					double red = Color.red(color);
					double green = Color.green(color);
					double blue = Color.blue(color);
					// Channels are scaled from 0–255 to the 0–1 range ColorPt uses; for example
					// 255 becomes 1.0.
					return new ColorPt(red/255d, green/255d, blue/255d);
				}
			}						
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	public static void onAtexObjectServed(Context context, AtexObject object)
	{
		try
		{
			// Only adverts are handled: the publication name is taken with an "App - " or "app - "
			// prefix removed, and a null pubName throws and is caught.
			if (object.isAdvert)
			{
				String pubName = object.pubName;
				if (object.pubName.contains("App - "))
				{					
					pubName = pubName.replace("App - ", "");
				}
				else if (object.pubName.contains("app - "))
				{
					pubName = pubName.replace("app - ", "");
				}				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}	
		
	/** onPause
	 * Pauses the reader thread pool and stops further rendering.
	 */
	public void onPause()
	{
		try
		{
			if (ReaderThreadPoolManager.getInstance()!=null)
			{
				// Pauses the shared executor and sets isFinished; work that is already running
				// finishes its current step and then stops at the next flag check.
				ReaderThreadPoolManager.getInstance().controlThreadPoolExecutor(true);
			}
			isFinished = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/** onResume
	 * Resumes the reader thread pool and allows rendering again.
	 */
	public void onResume()
	{
		try
		{
			if (ReaderThreadPoolManager.getInstance()!=null)
			{
				ReaderThreadPoolManager.getInstance().controlThreadPoolExecutor(false);
			}
			isFinished = false;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** cancel
	 * Stops all pending work and releases the context, document and view references.
	 */
	public void cancel()
	{
		// The flag is set first, so callbacks still in flight return early. Removing all handler
		// callbacks drops pending 333 ms retries. The cleared doc makes later processList runs
		// skip their work.
		isFinished = true;
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		if (ReaderThreadPoolManager.getInstance()!=null)
		{
			ReaderThreadPoolManager.getInstance().cancelTasks();
		}
		if (context != null)
		{
			context = null;
		}
		if (doc != null)
		{
			doc = null;
		}
		if (viewCtrl != null)
		{
			viewCtrl = null;
		}		
	}
}
