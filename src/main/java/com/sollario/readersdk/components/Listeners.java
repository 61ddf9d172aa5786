/*
 * Declares the callback interfaces through which reader, download, search, tracking and UI
 * components report back to one another, each nested in one holder class so implementers refer to
 * them as Listeners.Name. The interfaces hold no state and impose no call order themselves. Many
 * pair a success or change callback with a failure, progress or reverse counterpart, for work that
 * can end more than one way. Several carry Volley, JSON or PDF view types in their signatures, so
 * implementers need those libraries available.
 */
package com.sollario.readersdk.components;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.VolleyError;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.xml.links.PS_Link;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.soldebex.pdf.PDFViewCtrl;

import java.util.ArrayList;

import org.json.JSONObject;

public class Listeners
{
    public interface TextSizeUpdater
    {
        public void updateTextSize(String ID);

        /**
         * The print page is not returned here but handed later to the PrintStringGetter, so it can
         * be produced asynchronously.
         */
        public void getPrintPage(PrintStringGetter listener);

        public void refreshPage();
    }

    public interface PrintStringGetter
    {
        public void getPrintString(String data);
    }

    /**
     * Generic hand-off of one value together with its position, so one implementation can serve
     * lists of any element type.
     */
    public interface InterfaceDeliverer<T>
    {
        public void deliver(T object, int index);
    }

    /**
     * Connectivity and slowness arrive through separate calls, so an implementer may receive
     * networkIsConnected(true) and networkSlow(true) independently.
     */
    public interface NetworkListener
    {
        public void networkIsConnected(boolean isConnected);

        public void networkSlow(boolean isSlow);
    }

    public interface ReaderConnectionChecker
    {
        //Called when reader refreshes a connection check and internet is available.
        public void isConnected();

        //Called when reader refreshes a connection check and internet is NOT available.
        public void isDisconnected();
    }

    public interface PageSelectedListener
    {
        public void rightPageSelected();

        public void leftPageSelected();
    }

    public interface ScaleChangeListener
    {
        /**
         * resetXY is a boxed Boolean and so may arrive null, unlike force; implementers need to
         * check it before unboxing.
         */
        public void scaledChanged(double scale, Boolean resetXY, boolean force);
    }

    public interface UriHandledChecker
    {
        public void uriHasBeenHandled(boolean handled);
    }

    public interface UriClickHandler
    {
        /**
         * The handler receives the edition, the page index, the link string and the PDF view
         * together, so it has the page context and the view at hand when acting on the link.
         */
        public void handleUri(EditionStub edition, int pageIndex, String uri, PDFViewCtrl pdfViewCtrl);
    }

    public interface ReaderAdvertInterface
    {
        public ReaderAdvert[] getAdverts();
    }

    public interface PopoverLinkInterface
    {
        public void linkClicked(String linkMessage);
    }

    public interface OverlayListener
    {
        public void hideOverlay();

        public void showOverlay();
    }

    public interface RegFinishedListener
    {
        void onFinished(JSONObject result);

        void onErrored(VolleyError result);
    }

    /**
     * A bare two-way outcome with no payload; callers that need a failure reason must use a richer
     * listener such as DownloadProgressListener.
     */
    public interface CompleteFailedListener
    {
        void complete();

        void failed();
    }

    /**
     * Progress and failure are keyed by a long download ID, so one listener can track several
     * downloads at once.
     */
    public interface DownloadProgressListener
    {
        public void progressUpdate(long downloadID, int bytes, String path);

        public void failed(long downloadID, String errorMessage);
    }

    public interface PopoverLoadedListener
    {
        void loaded(Popover pageArticle, int page);
    }

    public interface Listener_ReaderMenuUpdateMonitor
    {
        void readerMenuUpdateRequired();
    }

    /**
     * The main control surface of a reader, covering loading, moving, paging mode and page lookup.
     * It has two loadEdition overloads, one with a start page and one without, and holds the
     * setters through which EditionLoadedListener and PageChangeListener are registered.
     */
    public interface Listener_Reader
    {
        void setUseInternalProgressSpinners(boolean useInternal);

        public void jumpToPage(String guid, final int startPage, final int endPage);

        public void loadTodaysPaper();

        public void setEdition(final EditionStub edition, int startPage);

        public void loadEdition(final EditionStub edition, int startPage);

        public void openPagesBrowser();

        public void setEditionLoadedListener(EditionLoadedListener editionLoadedListener);

        public void setPageChangeListener(PageChangeListener pageChangeListener);

        public void moveStart();

        public void moveEnd();

        public void moveDirection(int direction);

        public EditionStub getEdition();

        public int getPageCount();

        public int getPageIndex();

        public int getVerticalPageIndex();

        public void printPage();

        public ReaderHelper getReaderHelper();

        public void setDoublePaged(boolean isDouble, int pageIndex);

        public boolean isDoublePaged();

        void loadEdition(EditionStub readerObjectEdition);

        void downloadEdition(EditionStub readerObjectEdition);

        String getPageNumber();

        String getPageNumber(int pageIndex);

        ReaderPage getReaderPage(int pageIndex, int imageIndex, boolean isLeaf);
    }

    public interface RenderingFinishedListener
    {
        public void renderingFinished();
    }

    public interface SearchUpdateListener
    {
        /**
         * The isFinal flag accompanies each result list, letting one callback deliver both
         * intermediate and last batches.
         */
        public void searchResultsChanged(ArrayList<PS_SearchResult> searchResult, boolean isFinal);

        public void searchQueryChanged(String newQuery);
    }

    public interface TrackingListener
    {
        public void openSavedContent();

        public void openArchive();

        public void openSearch();

        public void openPagesBrowser();

        public void share(EditionStub edition, String url);

        public void downloadEdition(EditionStub edition);

        public void downloadPage(SavedReaderPage page);

        public void editionDownloaded(EditionStub edition);

        public void editionDeleted(EditionStub edition);

        public void editionDownloadFailed(EditionStub edition);

        public void search(EditionStub edition, String query, boolean autoCompleted);

        public void trackExternalLink(EditionStub edition, int pageIndex, String url);

        public void trackPageChange(EditionStub edition, String page);

        public void shareArticle(EditionStub edition, Popover popover);

        public void trackArticlePopover(Popover popover);

        void trackArticleTextSizeChange(EditionStub edition, Popover popover, boolean bigger);
    }

    public interface EditionLoadedListener
    {
        public void editionLoaded(EditionStub edition);
    }

    /**
     * The advert travels with the page index in the same call, so a listener can record the page
     * and its advert together.
     */
    public interface PageChangeListener
    {
        public void pageChangedTo(int pageIndex, ReaderAdvert advert);
    }

    public interface EditionsDownloadListener
    {
        public void editionsDownloaded(ArrayList<EditionStub> editions);

        public void editionsFailed();
    }

    public interface SingleEditionDownloadListener
    {
        public void editionDownloaded(EditionStub edition);

        public void editionFailed();
    }

    public interface EditionsListener
    {
        public void editionFinished(String editionCRC);

        public void editionDeleted(String editionCRC);

        public void downloadStarted(String editionCRC);
    }

    /**
     * Progress arrives as a boxed Integer, and being queued is reported through editionInQueue
     * apart from any progress value.
     */
    public interface EditionDownloadListener
    {
        public void updateEditionProgress(Integer progress);

        public void editionDownloadFinished();

        public void editionDownloadFailed(DownloaderException err);

        public void editionInQueue();
    }

    public interface ResponseObserver
    {
        public void onSuccess(VolleyImageView holder, Bitmap bitmap);

        public void onError(VolleyImageView holder, VolleyError error);
    }

    public interface PhotoVideoSpinnerDisplayListener
    {
        public void showSpinner();

        public void hideSpinner();

        /**
         * Spinner control and errors share one listener; errors use the
         * DownloadErrorHolder.DownloadError categories, which downloadErrorToUserMessage can turn
         * into text.
         */
        public void downloadError(DownloadErrorHolder.DownloadError err);
    }

    public interface ProgressiveDownloadListener
    {
        void progressiveDownloadUpdate(int pageInArticle);

        void progressiveDownloadComplete();

        void ProgressiveDownloadFailed();
    }

    public interface SavedContentListener
    {
        public void savedEditionsChanged();

        public void savedPagesChanged();
    }

    /**
     * Each callback passes the ZipDownloadStub so the listener can map the event back to its
     * download; failures also carry the DownloaderException.
     */
    public interface ManagedDownloadListener
    {
        public void progressUpdate(int downloadID, ZipDownloadStub downloaderStub);

        public void downloadComplete(long downloadID, String path, ZipDownloadStub downloaderStub);

        public void downloadFailed(ZipDownloadStub downloaderStub, DownloaderException e);
    }

    public interface DeletedSavedContentListener
    {
        public void deleteItem(Object object, int position);
    }

    public interface PDFChangeListener
    {
        /**
         * onMove returns a boolean to its caller, unlike the other callbacks here, which only
         * report.
         */
        public boolean onMove();

        public void moved();

        public void tapped();

        public void scaleChange(boolean xofy);

        public void scaleBegin();
    }

    public interface CloseThumbsClickedListener
    {
        void closeClicked();
    }

    public interface ThumbClickListener
    {
        public void pageClicked(int pageIndex, int imageIndex);
    }

    public interface EditionParserListener
    {
        public void editionParseFailed();

        /**
         * Parsed pages arrive as a three-level nested list of ReaderPage, with the page count
         * passed separately.
         */
        public void editionParsed(ArrayList<ArrayList<ArrayList<ReaderPage>>> pages, int pageCount);
    }

    public interface GetPageLinksListener
    {
        public void gotLinkObjects(ArrayList<PS_Link> links);
    }

    /**
     * Hands over a Volley cache entry together with its URL, since Cache.Entry itself does not
     * carry its key.
     */
    public interface CacheListener
    {
        public void cacheEntry(Cache.Entry entry, String url);
    }

}
