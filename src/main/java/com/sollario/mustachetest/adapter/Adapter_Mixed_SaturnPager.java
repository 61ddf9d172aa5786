/*
 * Pages through a list of publication configs, building one Fragment_MixedEdition_Saturn per entry
 * from its publication guid and using the publication name as the tab title. getItem records each
 * page by position in registeredFragments, and destroyItem removes it. mItems must be set before
 * the pager asks for pages; until then getCount reports zero.
 */
package com.sollario.mustachetest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Saturn;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

public class Adapter_Mixed_SaturnPager extends FragmentStatePagerAdapter {
    /**
     * Position-keyed registry of pages this adapter created; filled in getItem and emptied entry
     * by entry in destroyItem.
     */
    protected SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    /**
     * Read once at construction as the inverse of the application's isPhone flag.
     */
    protected boolean isTablet;
    public ArrayList<AppConfig_Publication> mItems;

    public Adapter_Mixed_SaturnPager(FragmentManager fm) {
        super(fm);
        isTablet = !mApplication.isPhone;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment newFrag = null;
        try{
            AppConfig_Publication editionConfig = mItems.get(position);

            newFrag = new Fragment_MixedEdition_Saturn();
            ((Fragment_MixedEdition_Saturn)newFrag).publicationGuid = editionConfig.mPublicationGuid;
            // Overwrites the shared static editions URL each time a page is built while a login
            // state exists, so it reflects the most recently created page's publication.
            if(MustacheApplication.mIFJLoginState!=null) {
                ReaderManager.mEditionsUrl = mApplication.buildEditionsUrl(((Fragment_MixedEdition_Saturn)newFrag).publicationGuid, MustacheApplication.mIFJLoginState);
            }

            registeredFragments.put(position,newFrag);
        }catch (Exception e){
            e.printStackTrace();
            newFrag = null;
        }

        return newFrag;
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            if (mItems != null) {
                count = mItems.size();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        try{
            // With no items the base adapter's title is used, which for PagerAdapter is null.
            if(mItems!=null&&mItems.size()>0){
                AppConfig_Publication config = mItems.get(position);
                return config.mPublicationName;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getPageTitle(position);
    }

    public void updateContent(){
        try{
            int count = registeredFragments.size();
            for(int i=0; i<count; ++i){
                Fragment frag = registeredFragments.valueAt(i);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            // Removing a position that was never registered does nothing; the base class then
            // tears the fragment down.
            registeredFragments.remove(position);
        }catch(Exception e){
            e.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }
}
