/*
 * Lists the sections of one edition and returns the user's choice to the calling activity.
 * onCreateView finds the recycler and the "none" label. onActivityCreated then styles them and
 * reads the "eGuid" and "PUBLICATIONGUID" arguments. With both arguments present, it installs the
 * adapter, finds the matching EditionStub in ReaderManager.mEditionStubs and starts the
 * application's section download behind a fading overlay. A completed download fills the adapter
 * and shows the list, while a failed one shows the "none" label. A tapped section whose tag is not
 * -1 sets RESULT_OK with "eGuid" and "position" and finishes the activity. setupLayout runs in
 * onActivityCreated and relies on the recycler found in onCreateView.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderSections;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

/**
 * Fragment used displays a list of the current reader sections inside an edition
 */
public class Fragment_ReaderSections extends Fragment_Basic
{
    /**
     * Read from the "eGuid" argument; it is both the download key and the GUID echoed back in the
     * result.
     */
    protected String mEditionGuid;
    /**
     * Read from the "PUBLICATIONGUID" argument; it picks the stub list in ReaderManager and is
     * passed to the section download.
     */
    protected String mPublicationGuid;
    /**
     * Copied from the style handler only when one is present, so it stays null otherwise and the
     * label keeps its default font.
     */
    protected Typeface mTypeface;

    protected TextView mNoSections;
    protected RecyclerView mReaderSectionRecyclerView;
    /**
     * Created only when both GUIDs are present; onDownloadComplete ignores results while it is
     * null.
     */
    protected Adapter_ReaderSections mReaderSectionsAdapter;
    /**
     * Stays null if the publication has no stored stubs or none matches mEditionGuid.
     */
    protected EditionStub mEdition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout comes from getLayout through Fragment_Basic, so the IDs below must exist in
        // R.layout.fragment_reader_sections.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        try
        {
            this.mReaderSectionRecyclerView = (RecyclerView) rootView.findViewById(R.id.readersections_recyclerView);
            this.mNoSections = (TextView) rootView.findViewById(R.id.readersections_none);
        }
        catch (Exception e) {e.printStackTrace();}

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            //Store master Typeface
            if (application.mStyleHandler != null && application.mStyleHandler.mAppTypeface != null) this.mTypeface = application.mStyleHandler.mAppTypeface;

            //Log Event
            if (application.mTrackingHandler != null) application.mTrackingHandler.trackViewEditionSections();

            //Layout
            this.setupLayout();

            //Style no sections text
            if (mNoSections != null)
            {
                // The style handler is used here without a null check; an exception jumps to the
                // outer catch and skips argument reading, so no sections load.
                mNoSections.setTextColor(application.mStyleHandler.getTintColour());

                // The label is drawn bold with the app typeface; without a typeface it keeps its
                // XML style.
                if (mTypeface != null) mNoSections.setTypeface(mTypeface, Typeface.BOLD);
            }

            //Retrieve data
            if (getArguments() != null)
            {
                if (getArguments().containsKey("eGuid")) this.mEditionGuid = getArguments().getString("eGuid");
                if (getArguments().containsKey("PUBLICATIONGUID")) this.mPublicationGuid = getArguments().getString("PUBLICATIONGUID");

                // Both GUIDs are required; if either is absent, no adapter is attached, no spinner
                // is shown and nothing is downloaded.
                if (mEditionGuid != null && mPublicationGuid != null)
                {
                    //Setup adapter
                    this.mReaderSectionsAdapter = getAdapter();
                    // The listener is set on the adapter before it is attached, so every bound row
                    // can forward taps; rows without a tag are ignored.
                    this.mReaderSectionsAdapter.mButtonClickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                if (isAdded() && getActivity() != null && v != null && v.getTag() != null)
                                {
                                    onSectionClicked(v);
                                }
                            }
                            catch (Exception ex) {ex.printStackTrace();}
                        }
                    };

                    //Attach adapter to recyclerview
                    this.mReaderSectionRecyclerView.setAdapter(mReaderSectionsAdapter);
                    // Tells the RecyclerView that content changes do not alter its own size, so
                    // layout is not recalculated on each data update.
                    this.mReaderSectionRecyclerView.setHasFixedSize(true);

                    //Locate edition
                    final ArrayList<EditionStub> editionStubList = ReaderManager.mEditionStubs.get(this.mPublicationGuid);

                    // The match uses case-sensitive equals and stops at the first stub with the
                    // same edition GUID.
                    if (editionStubList != null)
                    {
                        for (EditionStub stub : editionStubList)
                        {
                            if (stub.mEditionGuid.equals(this.mEditionGuid))
                            {
                                this.mEdition = stub;
                                break;
                            }
                        }
                    }

                    //Retrieve and populate data
                    if (this.isAdded())
                    {
                        // Showing the overlay is posted to the UI thread; it runs before or
                        // alongside the download start, so the spinner covers the wait.
                        this.getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    showLoadingSpinner();
                                }
                                catch (Exception e) {e.printStackTrace();}
                            }
                        });

                        // The callbacks may return cached data (fromCache true); each path ends by
                        // hiding the overlay and switching which of the list and the label is
                        // visible.
                        application.downloadEditionSections(new Listeners.Listener_EditionSections()
                        {
                            @Override
                            public void downloadComplete(final ArrayList<EditionSection> readerEditionSections, final boolean fromCache)
                            {
                                try
                                {
                                    if (Consts.isDebug) Log.e("ReaderSectionsDebug", "fromCache: " + fromCache);

                                    onDownloadComplete(readerEditionSections, fromCache);
                                }
                                catch (Exception ex) {ex.printStackTrace();}
                            }

                            @Override
                            public void downloadFailed()
                            {
                                try
                                {
                                    // If the fragment is detached, getActivity returns null; the
                                    // exception is caught and the failure is not shown.
                                    getActivity().runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            try
                                            {
                                                hideLoadingSpinner(true);

                                                if (mNoSections != null) mNoSections.setVisibility(View.VISIBLE);
                                                if (mReaderSectionRecyclerView != null) mReaderSectionRecyclerView.setVisibility(View.GONE);
                                            }
                                            catch (Exception e) {e.printStackTrace();}
                                        }
                                    });
                                }
                                catch (Exception ex) {ex.printStackTrace();}
                            }
                        }, this.mEditionGuid, this.mPublicationGuid);
                    }
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }


    /**
     * Once the download is complete
     */
    protected void onDownloadComplete(final ArrayList<EditionSection> readerEditionSections, final boolean fromCache)
    {
        try
        {
            // Results arriving after the fragment is detached are dropped and never reach the
            // adapter.
            if (isAdded() && getActivity() != null && mReaderSectionsAdapter != null)
            {
                // The adapter's list is replaced before notifyDataSetChanged runs on the UI
                // thread, so the rows are rebuilt from the new list.
                mReaderSectionsAdapter.mReaderEditionSections = readerEditionSections;

                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The data change is applied before the overlay fades, so the list is
                            // populated when it becomes visible.
                            mReaderSectionsAdapter.notifyDataSetChanged();

                            hideLoadingSpinner(true);

                            if (mNoSections != null) mNoSections.setVisibility(View.GONE);
                            if (mReaderSectionRecyclerView != null) mReaderSectionRecyclerView.setVisibility(View.VISIBLE);
                        }
                        catch (Exception e) {e.printStackTrace();}
                    }
                });
            }
        }
        catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Sets up the layout for the RecyclerView
     */
    protected void setupLayout()
    {
        //Linear Layout
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // A vertical LinearLayoutManager is set because a RecyclerView draws nothing without a
        // layout manager; a subclass can override this for a different arrangement.
        this.mReaderSectionRecyclerView.setLayoutManager(mLayoutManager);
    }

    protected Adapter_ReaderSections getAdapter()
    {
        // Overridable factory for the row adapter, which is given the application that
        // Fragment_Basic holds.
        return new Adapter_ReaderSections(application);
    }


    /**
     * Once an item is clicked, return its tag (section position) to the calling activity
     */
    protected void onSectionClicked(View v)
    {
        try
        {
            // The tag must be an Integer row position; any other type throws ClassCastException,
            // which is caught, and the tap is ignored.
            Integer value = (Integer) v.getTag();

            // A tag of -1 marks a row that returns nothing and leaves the screen open.
            if (value != -1)
            {
                Intent result = new Intent();

                result.putExtra("eGuid", mEditionGuid);
                result.putExtra("position", value);

                // The result is set before finish so the caller receives the edition GUID and
                // position together with RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    protected void showLoadingSpinner()
    {
        try
        {
            View containerView = this.getView();

            if (containerView != null)
            {
                final FrameLayout loadOverlay = (FrameLayout) containerView.findViewById(R.id.readersections_loadOverlay);

                // The overlay is made visible first so the 0-to-1 alpha animation over 1000 ms can
                // be seen.
                loadOverlay.setVisibility(View.VISIBLE);

                // "Alpha" is resolved by ObjectAnimator to the view's setAlpha/getAlpha pair.
                ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(loadOverlay, "Alpha", new float[]{0F, 1F});
                fadeAnimator.setDuration(1000);
                fadeAnimator.start();
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    protected void hideLoadingSpinner(boolean fade)
    {
        try
        {
            View containerView = this.getView();

            if (containerView != null)
            {
                final FrameLayout loadOverlay = (FrameLayout) containerView.findViewById(R.id.readersections_loadOverlay);

                // The check makes the method act only while the overlay is shown, so later calls
                // after it is gone do nothing.
                if (loadOverlay.getVisibility() == View.VISIBLE)
                {
                    if (fade)
                    {
                        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(loadOverlay, "Alpha", new float[]{loadOverlay.getAlpha(), 0F});
                        // The duration is never under one second; for example, an alpha of 0.4
                        // gives max(1000, 400) = 1000 ms.
                        fadeAnimator.setDuration((long) Math.max(1000F, (loadOverlay.getAlpha() * 1000F)));
                        fadeAnimator.addListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {
                                try
                                {
                                    // The overlay is set to GONE only after the fade ends, so it
                                    // stops covering the list and the visibility check above
                                    // treats it as hidden.
                                    removeLoadingSpinner(loadOverlay);
                                }
                                catch (Exception e) {e.printStackTrace();}
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}
                        });
                        fadeAnimator.start();
                    }
                    else removeLoadingSpinner(loadOverlay);
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    protected void removeLoadingSpinner(ViewGroup loadingOverlay)
    {
        if (loadingOverlay != null)
        {
            try
            {
                loadingOverlay.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
                e.printStackTrace();

                // After a failed first attempt, hiding is tried once more; an exception here is
                // not caught in this method.
                if (loadingOverlay != null) loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayout()
    {
        // This layout must provide readersections_recyclerView, readersections_none and
        // readersections_loadOverlay, which are looked up in this class.
        return R.layout.fragment_reader_sections;
    }
}
