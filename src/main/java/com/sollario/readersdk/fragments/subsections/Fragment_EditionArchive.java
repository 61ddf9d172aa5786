/*
 * Shows a grid of edition stubs for one publication and returns the tapped stub to the activity
 * that opened it. onActivityCreated reads the PUBLICATIONGUID argument, then calls setupViews
 * unless the activity is finishing. setupViews creates the click listener, sets the grid column
 * count and fills a new adapter from ReaderManager's stub map. A tap puts the tagged EditionStub
 * into an "edition" extra, sets RESULT_OK and finishes the activity. Columns are recomputed when
 * the configuration changes. getArchiveAdapter and getStubs are protected so subclasses can supply
 * their own adapter or data.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Fragment_EditionArchive extends Fragment_Basic {

    /**
     * Replaced with a new GridLayoutManager each time setGVOrientation runs.
     */
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    protected View.OnClickListener itemClickListener;
    protected ArchiveAdapter mAdapter;
    /**
     * When null or empty, getStubs falls back to the publicationGuid string resource.
     */
    public String publicationGuid;

    public Fragment_EditionArchive() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            Bundle args = getArguments();
            if (args != null) {
                // Stays null when the argument is absent, which selects the resource fallback in
                // getStubs.
                publicationGuid = args.getString("PUBLICATIONGUID", null);
            }

            // Skips building the grid when the activity is already closing, for example right
            // after a tap has finished it.
            if (!getActivity().isFinishing()) {
                setupViews();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupViews(){
        try {
            // Must run before the adapter is set up, because the adapter receives a copy of
            // itemClickListener; called later, the adapter would keep null.
            setItemClickListener();
            setGVOrientation(getResources().getConfiguration());

            mAdapter = getArchiveAdapter();
            // Can be null when ReaderManager has no entry for the key or the lookup throws.
            mAdapter.editionStubs = getStubs();
            mAdapter.itemClickListener = itemClickListener;
            recyclerView.setAdapter(mAdapter);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reader_archive;
    }

    protected void setItemClickListener(){
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Expects the tapped view's tag to hold an EditionStub; any other tag type
                    // fails the cast, and the catch prints the exception.
                    EditionStub stub = (EditionStub) v.getTag();
                    if(stub != null){
                        Intent readerIntent = new Intent();
                        // The cast selects the Parcelable overload of putExtra, so the caller
                        // reads the stub back under the "edition" key.
                        readerIntent.putExtra("edition", (Parcelable) stub);
                        getActivity().setResult(Activity.RESULT_OK, readerIntent);
                        getActivity().finish();
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    protected ArchiveAdapter getArchiveAdapter(){
        return new ArchiveAdapter();
    }

    /**
     * Keys the shared ReaderManager map by publication GUID and returns null if the key is missing
     * or the lookup fails.
     */
    protected ArrayList<EditionStub> getStubs(){
        ArrayList<EditionStub> editionStubs = null;
        try {
            if (TextUtils.isEmpty(publicationGuid)) {
                editionStubs = ReaderManager.mEditionStubs.get(getString(R.string.publicationGuid));
            } else {
                editionStubs = ReaderManager.mEditionStubs.get(publicationGuid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return editionStubs;
    }

    /**
     * Column counts are 4, 3 or 2 in portrait and 6, 4 or 3 in landscape, for an extra-large
     * tablet, another non-phone device or a phone. For example, a regular tablet in landscape
     * fails isXLargeTab, passes !isPhone and gets 4 columns.
     */
    private void setGVOrientation(Configuration newConfig) {
        try {
            boolean isXLargeTab = StaticUtils.isXLargeTablet(getActivity());
            boolean isPhone = ReaderManager.mIsPhone;

            int number;
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The extra-large check comes first, so it wins even when ReaderManager.mIsPhone
                // is true.
                if (isXLargeTab) {
                    number = 4;
                } else if (!isPhone) {
                    number = 3;
                } else {
                    number = 2; //Default for phones
                }
            } else { //Landscape
                if (isXLargeTab) {
                    number = 6;
                } else if (!isPhone) {
                    number = 4;
                } else {
                    number = 3; //Default for phones in landscape
                }
            }
            layoutManager = new GridLayoutManager(getActivity(), number);
            recyclerView.setLayoutManager(layoutManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // recyclerView is still null if the view has not been created, so the column update is
            // skipped.
            if (recyclerView != null) {
                setGVOrientation(newConfig);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
