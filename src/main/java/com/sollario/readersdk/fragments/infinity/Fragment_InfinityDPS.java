/*
 * Shows reader pages in a vertical pager, optionally pairing two page columns into double-page
 * spreads. The host sets pages and the listeners before the activity is created; onActivityCreated
 * restores edition, double-page flag and position from saved state, createDps builds doublePages,
 * and setupViews then builds the adapter and attaches it. moveUp, moveDown and moveTo step the
 * pager within the built list.
 */
package com.sollario.readersdk.fragments.infinity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdk.widgets.VerticalViewPager;

import java.util.ArrayList;

public class Fragment_InfinityDPS extends Fragment_Basic {

    protected VerticalViewPager verticalViewPager;
    protected ViewGroup rootView;
    public InfinityVerticalAdapter verticalAdapter;
    /**
     * Outer list holds page columns; only the first two are read, and the first must exist.
     */
    public ArrayList<ArrayList<ReaderPage>> pages;
    /**
     * Saved and restored with the instance state but not otherwise read here.
     */
    public int horizontalPosition;
    public boolean isDoublePaged = false;
    public ViewPager.OnPageChangeListener verticalPageChangeListener;
    protected ArrayList<ReaderPage> doublePages;
    public View.OnClickListener pageClickListener;
    public EditionStub mEdition;
    public Listeners.ScaleChangeListener scaleChangeListener;
    public boolean allowDoubleTapZoom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.view_verticalpager, container, false);

        try
        {
            verticalViewPager = (VerticalViewPager)rootView.findViewById(R.id.view_verticalViewPager);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try
        {
            if(savedInstanceState != null)
            {
                // Only these three values survive recreation; pages and the listeners are not
                // saved, so they stay null unless the host sets them again.
                mEdition = savedInstanceState.getParcelable("edition");
                isDoublePaged = savedInstanceState.getBoolean("isDoublePaged");
                horizontalPosition = savedInstanceState.getInt("pageNumber");
            }


            // A fresh list each time, so createDps appends to an empty list; with a single column
            // createDps replaces it.
            doublePages = new ArrayList<ReaderPage>();

            createDps();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try
        {
            outState.putParcelable("edition", mEdition);
            outState.putBoolean("isDoublePaged", isDoublePaged);
            outState.putInt("pageNumber", horizontalPosition);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        super.onSaveInstanceState(outState);
    }

    protected void setupViews()
    {
        try
        {
            // The adapter receives the doublePages list itself rather than a copy.
            verticalAdapter = getPagerAdapter();
            verticalAdapter.pageClickListener = pageClickListener;
            verticalAdapter.mEdition = mEdition;
            verticalAdapter.pages = doublePages;
            verticalAdapter.allowDoubleTapZoom = allowDoubleTapZoom;
            verticalAdapter.isDoublePaged = isDoublePaged;

            verticalViewPager.setOnPageChangeListener(verticalPageChangeListener);
            verticalViewPager.setAdapter(verticalAdapter);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected InfinityVerticalAdapter getPagerAdapter()
    {
        InfinityVerticalAdapter adapter = null;

        try
        {
            adapter = new InfinityVerticalAdapter(getChildFragmentManager());
            // Only density and scale listener are set here; setupViews fills in the remaining
            // adapter fields.
            adapter.screenDensity = StaticUtils.getScreenDensityScale(getActivity());
            adapter.scaleChangeListener = scaleChangeListener;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Null if construction threw; setupViews then fails on its first field write and only logs
        // it.
        return adapter;
    }

    public void moveUp()
    {
        try
        {
            // At item 0 there is nothing above, so the call does nothing.
            if(verticalViewPager.getCurrentItem() > 0)
                verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() - 1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void moveDown()
    {
        try
        {
            if(verticalViewPager.getCurrentItem() < doublePages.size())
                verticalViewPager.setCurrentItem(verticalViewPager.getCurrentItem() + 1);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void moveTo(int position)
    {
        try
        {
            // Ignores the item already shown and any index outside the spreads; with 5 spreads,
            // moveTo(5) or moveTo(-1) does nothing.
            if(verticalViewPager.getCurrentItem() != position && position >= 0 && position < doublePages.size())
                verticalViewPager.setCurrentItem(position);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void createDps()
    {
        try
        {
            // With two or more columns, spread i pairs page i of column 0 with page i of column 1
            // and further columns are ignored; otherwise the else branch makes doublePages the
            // very list held in pages.get(0).
            if(pages.size() > 1)
            {
                // The longer column sets the count, so uneven columns still give one spread per
                // row: columns of 4 and 3 pages give 4 spreads, the last holding only the column-0
                // page.
                int numOfPages = Math.max(pages.get(0).size(), pages.get(1).size());
                for(int i=0;i<numOfPages;i++)
                {

                    ReaderPage p1 = null;
                    ReaderPage p2 = null;

                    if(i < pages.get(0).size())
                        p1 = pages.get(0).get(i);

                    if(i < pages.get(1).size())
                        p2 = pages.get(1).get(i);

                    ReaderPage dpsPage = null;
                    // A missing partner makes the spread a clone of the page that is present; at
                    // least one is present since i is below the longer column size.
                    if(p2 == null)
                    {
                        dpsPage = p1.clone();
                    }
                    else if(p1 == null)
                    {
                        dpsPage = p2.clone();
                    }
                    else
                    {
                        // The merged page joins each field as left,right and counts as loaded only
                        // when both halves are; pageNum alone joins with a comma and a space.
                        dpsPage = new ReaderPage();
                        dpsPage.pageIdentifier = p1.pageIdentifier + "," + p2.pageIdentifier;
                        dpsPage.pdfUrl = p1.pdfUrl + "," + p2.pdfUrl;
                        dpsPage.viewId = p1.viewId + "," + p2.viewId;
                        dpsPage.preview = p1.preview + "," + p2.preview;
                        dpsPage.loadedSafely = p1.loadedSafely && p2.loadedSafely;
                        dpsPage.pageNum = p1.pageNum + ", " + p2.pageNum;
                    }

                    doublePages.add(dpsPage);
                }
            }
            else
                doublePages = pages.get(0);

            setupViews();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
