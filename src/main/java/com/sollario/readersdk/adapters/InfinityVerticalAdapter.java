/*
 * Supplies a ViewPager with one fragment per entry in pages. Pages flagged isAdvert get an advert
 * fragment, and all others get a configured vertical page fragment. The shared display settings
 * and listeners held in the public fields are copied onto each fragment as it is built, so they
 * must be set before the pager requests pages.
 */
package com.sollario.readersdk.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.AdvertReaderPage;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;
import com.sollario.readersdk.fragments.subsections.Fragment_Advert;

import java.util.ArrayList;

public class InfinityVerticalAdapter extends FragmentStatePagerAdapter {
    public float screenDensity;
    public boolean isDoublePaged;
    public boolean allowDoubleTapZoom;
    public View.OnClickListener pageClickListener;
    public EditionStub mEdition;
    public Listeners.ScaleChangeListener scaleChangeListener;
    /**
     * Pages flagged isAdvert must be AdvertReaderPage instances, because getItem casts them to
     * that type.
     */
    public ArrayList<ReaderPage> pages;
    public InfinityVerticalAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment_Basic fragment = null;
        // Any failure, such as a null pages list, an out-of-range position or an advert page of
        // the wrong type, is printed and yields null instead of a fragment.
        try {
            ReaderPage page = pages.get(position);
            if(!page.isAdvert) {
                // Built through getVerticalFragment so a subclass can substitute its own page
                // fragment. It receives the page's view id, PDF url, identifier and the page
                // itself, plus the adapter-wide settings.
                fragment = this.getVerticalFragment();
                ((Fragment_InfinityVerticalPage)fragment).mEdition = mEdition;
                ((Fragment_InfinityVerticalPage)fragment).screenDensity = screenDensity;
                ((Fragment_InfinityVerticalPage)fragment).isDoublePaged = isDoublePaged;
                ((Fragment_InfinityVerticalPage)fragment).allowDoubleTapZoom = allowDoubleTapZoom;
                ((Fragment_InfinityVerticalPage)fragment).viewId = page.viewId;
                ((Fragment_InfinityVerticalPage)fragment).pdfUrl = page.pdfUrl;
                ((Fragment_InfinityVerticalPage)fragment).pid = page.pageIdentifier;
                ((Fragment_InfinityVerticalPage)fragment).readerPage = page;
                ((Fragment_InfinityVerticalPage)fragment).pageClickListener = pageClickListener;
                ((Fragment_InfinityVerticalPage)fragment).scaleChangeListener = scaleChangeListener;
            }else {
                fragment = new Fragment_Advert();
                ((Fragment_Advert)fragment).advertReaderPage = (AdvertReaderPage)page;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            fragment = null;
        }
        return fragment;
    }

    protected Fragment_InfinityVerticalPage getVerticalFragment(){
        return new Fragment_InfinityVerticalPage();
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            // A null pages list counts as zero pages.
            if (pages != null) {
                count = pages.size();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return count;
    }
}
