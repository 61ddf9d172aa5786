/*
 * Declares callback interfaces, with no implementation, through which downloads, parsers,
 * fragments, toolbars, login, subscription and image loading report results to whoever implements
 * them. Every feed-download interface extends Listener_FeedDownloads, so each shares one
 * downloadFailed callback beside its own typed downloadComplete. The drag and item-touch
 * interfaces connect a RecyclerView adapter and its view holders to reordering and dismissal by
 * touch. Nothing here holds state or fixes an order of calls; that is left to implementers and
 * callers.
 */
package com.sollario.infinitypro.component;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.object.AppConfig;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.object.Puzzles;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.WeatherForecast;
import com.sollario.infinitypro.object.googleanalytics.GAnalyticsProConfig;
import com.sollario.infinitypro.object.omniture.OmnitureProConfig;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

/**
 * Serves only as a namespace: member interfaces are implicitly static, so they are referenced as
 * Listeners.Listener_X without any instance.
 */
public class Listeners
{
    public interface Listener_ConfigChanges
    {
        void configChanged();
    }

    /**
     * Base of every feed listener below, giving them one shared failure path while each keeps its
     * own typed success callback.
     */
    public interface Listener_FeedDownloads
    {
        void downloadFailed();
    }

    public interface Listener_Config extends Listener_FeedDownloads
    {
        void downloadComplete(AppConfig config);
    }

    public interface Listener_Sections extends Listener_FeedDownloads
    {
        /**
         * fromCache separates a list taken from a stored copy from a freshly downloaded one, so
         * one callback serves both sources.
         */
        void downloadComplete(ArrayList<Section> sections, boolean fromCache);
        /**
         * These two report the outcome of a freshness check separately from delivering the list
         * itself.
         */
        void updateAvailable();
        void noUpdate();
    }

    public interface Listener_LastUpdated extends Listener_FeedDownloads
    {
        /**
         * Carries no data, only whether a refresh is needed; failure comes through the inherited
         * downloadFailed.
         */
        void updateRequired();
        void noUpdate();
    }

    public interface Listener_Weather extends Listener_FeedDownloads
    {
        void downloadComplete(ArrayList<WeatherForecast> weatherForecasts);
    }

    public interface Listener_Puzzles extends Listener_FeedDownloads
    {
        void downloadComplete(Puzzles puzzles);
    }

    public interface Listener_Omniture extends Listener_FeedDownloads
    {
        void downloadComplete(OmnitureProConfig config);
    }

    public interface Listener_GoogleAnalytics extends Listener_FeedDownloads
    {
        void downloadComplete(GAnalyticsProConfig config);
    }

    public interface Listener_EditionSections extends Listener_FeedDownloads
    {
        void downloadComplete(ArrayList<EditionSection> sections, boolean fromCache);
    }

    public interface Listener_SectionsChanged
    {
        void sectionsChanged();
        void sectionChanged(Section section);
    }

    public interface OnStartDragListener
    {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    public interface ItemTouchHelperAdapter
    {
        /**
         * Returns a boolean so the implementer can report whether the move from fromPosition to
         * toPosition was accepted.
         */
        boolean onItemMove(int fromPosition, int toPosition);
        void onItemDismiss(int position);
    }

    public interface ItemTouchHelperViewHolder
    {
        void onItemSelected();
        void onItemClear();
    }

    public interface Listener_AlarmTriggered
    {
        void alarmTriggered();
    }

    public interface Listener_NetworkChanged
    {
        /**
         * The wifi flag tells the receiver the kind of connection; offline needs no argument.
         */
        void online(boolean wifi);
        void offline();
    }

    public interface Listener_SectionParser
    {
        void failed();
        void sectionParsed(Section section);
    }

    public interface Listener_NewContent
    {
        void newContentShowHide(boolean k);
    }

    public interface Listener_SavedClickListener
    {
        void clicked(int id);
    }

    public interface Listener_ContentFragmentReady
    {
        void ready();
    }

    public interface Listener_ToolBarInterface
    {
        void updateTitle(String title);
        void updateTitleVisibility(boolean show);
        void setOnClickListener(View.OnClickListener listener);
    }

    public interface Listener_SectionNavigationListener
    {
        void sectionNavigated(String tag, boolean doclick);
    }

    public interface Listener_SectionSelected
    {
        void selectedSection(Section section);
    }

    public interface Listener_SectionContentChanged
    {
        void sectionsChanged(ArrayList<Section> sections);
    }

    public interface Listener_EditionDownloadPrompt
    {
        void downloadEditionPrompt();
    }

    public interface Listener_SelectPublication
    {
        public void openPublicationSelector();
    }

    public interface Listener_FragmentDestroyed
    {
        public void fragmentDestroyed(int fragmentId);
    }

    public interface Listener_CloseSectionActivity
    {
        public void killSectionActivity();
    }

    public interface Listener_Login
    {
        public void loginSuccess(String user);

        /**
         * Receives both the DownloaderException and a separate error string, so a message is
         * available without inspecting the exception.
         */
        public void loginFailure(DownloaderException e, String Error);
    }

    public interface Listener_Subscription
    {
        public void subscriptionSuccess(String title);

        public void subscriptionFailure(String title, String Error);
    }

    public interface Listener_TrackingSystem
    {
        public void ready();
    }

    public interface Listener_DisplayProgress
    {
        public void onVisibilityChanged(boolean visibile);
    }

    public interface Listener_EditionChanged
    {
        public void editionChanged(EditionStub edition);
    }

    public interface Listener_ImageLoader
    {
        /**
         * Both callbacks carry only a string key, which lets one listener tell several concurrent
         * loads apart.
         */
        public void complete(String data);
        public void failed(String data);
    }
}
