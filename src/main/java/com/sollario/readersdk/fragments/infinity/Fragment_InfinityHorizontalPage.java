/*
 * Shows one list of reader pages in a vertical pager. The host assigns pages, edition, listeners
 * and zoom flag to the public fields before the activity is created; onActivityCreated then calls
 * setupViews, which builds the adapter, hands it those values and attaches it to the pager.
 * moveUp, moveDown and moveTo change the current item within the list.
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

public class Fragment_InfinityHorizontalPage  extends Fragment_Basic {

    protected VerticalViewPager verticalViewPager;
    protected ViewGroup rootView;
    public InfinityVerticalAdapter verticalAdapter;
    /**
     * Passed to the adapter as the same list instance; nothing here saves it, so after recreation
     * it stays null unless the host sets it again.
     */
    public ArrayList<ReaderPage> pages;
    public ViewPager.OnPageChangeListener verticalPageChangeListener;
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
            // No instance state is read or written here, so every field must come from the host.
            setupViews();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupViews()
    {
        try
        {
            verticalAdapter = getPagerAdapter();
            verticalAdapter.pageClickListener = pageClickListener;
            verticalAdapter.mEdition = mEdition;
            // Values are handed over as they are at this moment; assigning new ones to these
            // fields afterwards does not reach the adapter.
            verticalAdapter.pages = pages;
            verticalAdapter.allowDoubleTapZoom = allowDoubleTapZoom;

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
            // The child fragment manager keeps the page fragments nested under this fragment.
            adapter = new InfinityVerticalAdapter(getChildFragmentManager());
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
            // Steps up only when not already at the first item.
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
            if(verticalViewPager.getCurrentItem() < pages.size())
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
            // With 6 pages, moveTo(6) and moveTo(-1) are ignored, as is a move to the item already
            // shown.
            if(verticalViewPager.getCurrentItem() != position && position >= 0 && position < pages.size())
                verticalViewPager.setCurrentItem(position);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
