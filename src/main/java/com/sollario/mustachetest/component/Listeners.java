/*
 * Groups the app's callback interfaces in one holder class, so they are referenced as
 * Listeners.Listener_Swipe and so on. Several download callbacks extend the feed-download listener
 * from the infinitypro library. Each adds a downloadComplete method typed to its payload, such as
 * a weather object, a deep-link map or a tracking config, and implementers must also satisfy that
 * base interface. The rest are plain callbacks for UI, reader, subscription and gesture events.
 */
package com.sollario.mustachetest.component;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.mustachetest.object.Weather;
import com.sollario.mustachetest.object.config.AppConfig_HeaderItem;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.mustachetest.object.tealium.TealiumProConfig;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_ProductsUnlock;

import java.util.ArrayList;
import java.util.HashMap;

public class Listeners
{
    /**
     * The generic form of the download callbacks: T fixes the payload type, so
     * Listener_Generic<String> would declare the same method as Listener_String.
     */
    public interface Listener_Generic<T>
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(T data);
    }

    public interface Listener_DeepLink
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(HashMap<String,String> data);
    }
    public interface Listener_String
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(String data);
    }

    public interface Listener_ArticleDeepLink
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(Article article);
    }

    public interface Listener_Weather
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(Weather weather);
    }

    public interface Listener_ProductUnlock
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(AppConfig_ProductsUnlock productConfig);
    }

    public interface GDPRDialogResponseListener
    {
        void userAgreed();
        void userDisagreed();
    }
    public interface Listener_Tealium
           extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(TealiumProConfig analyticsProConfig);
    }
    /**
     * This and the next two tracking callbacks all deliver a GAnalyticsProConfig, so they differ
     * only in which interface a caller implements.
     */
    public interface Listener_ATInternetTracking
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(GAnalyticsProConfig analyticsProConfig);
    }

    public interface Listener_NetMetrixTracking
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(GAnalyticsProConfig analyticsProConfig);
    }

    public interface Listener_FacebookTracking
            extends com.sollario.infinitypro.component.Listeners.Listener_FeedDownloads
    {
        void downloadComplete(GAnalyticsProConfig analyticsProConfig);
    }

    public interface Listener_Splash
    {
        void subscriptionsChecked();
        void markReady();
    }

    public interface Listener_BooleanChecker
    {
        void listenedResult(boolean result);
    }

    public interface Listener_MustacheAdvert
    {
        void changePageCommand();
    }

    public interface Listener_LocationChanged
    {
        void locationChanged(Location location);
    }

    public interface Listener_SectionReordering
    {
        /**
         * sectionChanged reports a single section, while sectionsChanged reports the whole zone.
         */
        void sectionChanged(AppConfig_SectionConfig section);
        void sectionsChanged(AppConfig_SectionZone sectionZone);
    }

    public interface OnReadyToCloseDrawersListener
    {
        void onReadyToCloseDrawers();
    }

    public interface Listener_Interstitial
    {
        void shown();
        void hidden(boolean firedExternally);
    }

    public interface Listener_TranslationsLoaded
    {
        void translationsLoaded();
    }

    public interface Listener_SearchLoginComplete
    {
        void complete();
    }

    public interface Listener_LoadedSelectedEdition
    {
        void loaded();
    }

    public interface Listener_Subscription
    {
        void subscriptionSuccess(String sku);
        /**
         * Failure passes both the SKU and a passportToken string, while success passes only the
         * SKU.
         */
        void subscriptionFailure(String sku,String passportToken);
    }

    public interface Listener_Zones
    {
        void zoneChanged();
        void noSelection();
    }

    public interface Listener_ArticleHandler
    {
        void articleRequested(Article article);
    }

    public interface Listener_ProductsDone
    {
        void ready();
        void failed();
    }

    public interface Listener_NightMode
    {
        void nightModeChanged();
    }

    public interface Listener_Header
    {
        /**
         * The listener supplies a click handler per header item id and a title. It is told when
         * each item view is created and when the header layout's contents change.
         */
        View.OnClickListener getHeaderItemListener(String itemId);
        void headerContentChanged(ViewGroup headerLayout, ArrayList<AppConfig_HeaderItem> headerItems);
        void headerItemCreated(View view, AppConfig_HeaderItem item);
        String getTitle();
    }

    public interface Listener_UpdateUi
    {
        void updateRequired();
        void showUi(boolean showUi);
    }

    public interface Listener_ReaderTools
    {
        void pageJump(String pageJumpTo);
    }

    public interface Listener_HeaderChanged
    {
        void headerLoaded(int menuItemsVisible);
    }

    public interface Listener_Swipe
    {
        /**
         * SwipeGestureDetector calls swipeRight when the finger moves right to left; for example,
         * x going from 400 to 200 gives dX = 200, above 120. It calls swipeLeft for the opposite
         * direction. Either call also needs a horizontal speed above 100 and |dX/dY| of at least
         * 1. tapped fires on a confirmed single tap.
         */
        void swipeLeft();
        void swipeRight();
        void tapped();
    }

    public interface Listener_ImageLoader
    {
        void complete(String imagePath);
        void failed(String imageUrl);
    }

    public interface Listener_ReaderSettings
    {
        void setShouldDoublePage(boolean shouldDoublePage);
        void setDoublePaged(boolean isDoublePaged);
    }

    public interface Listener_AdChanger
    {
        void advertChangeRequired();
    }

    public interface ProgressListener
    {
        /**
         * Progress is a boxed Integer, so an implementation that unboxes it to int fails if it is
         * passed null.
         */
        void updateProgress(Integer progress);
        void finished();
        void interrupted();
    }

    public interface ReaderContentListener
    {
        void spinnerListener(boolean isSpinningOrDisabled);
        void toggleBannerVisibility(boolean isBannerShowing);
        void PDFDocLoaded();
        void currentPDFPageNumber(int pageNumber);
        /**
         * Reports two page numbers, left and right, together with the reader index in a single
         * call.
         */
        void onPDFPageChanged(int readerIndex, int leftPageNumber, int rightPageNumber);
    }

    public interface ImageGalleryImageChangeListener
    {
        void imageChanged(int position);
    }
    public interface ImageGalleryViewPagerDisabler
    {
        /**
         * The method name starts with a capital letter, unlike the other callbacks, so
         * implementers must match that spelling exactly.
         */
        void ViewPagerDisabledOrEnabled(boolean status);
    }
}
