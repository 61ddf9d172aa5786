/*
 * Pages through the supplement publications in mSupplements, one Fragment_MixedEdition_Supplement
 * per entry, with the entry's publication GUID handed to the fragment and its publication name
 * used as the tab title. mSupplements must be assigned before the pager asks for its count; while
 * it is null the pager sees zero pages.
 */
package com.sollario.mustachetest.adapter.supplements;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Supplement;

import java.util.ArrayList;

public class Adapter_Mixed_Supplements extends FragmentStatePagerAdapter {
    public ArrayList<AppConfig_Publication> mSupplements;

    public Adapter_Mixed_Supplements(FragmentManager _fragmentManager){
        super(_fragmentManager);
    }
    @Override
    public Fragment getItem(int position) {
        // Stays null when mSupplements is null or position is out of range, because the caught
        // exception skips the assignment below.
        Fragment_MixedEdition_Supplement result = null;
        try {
            AppConfig_Publication supplement = mSupplements.get(position);
            result = new Fragment_MixedEdition_Supplement();
            result.publicationGuid = supplement.mPublicationGuid;
        } catch(Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getCount() {
        int result = 0;

        try {
            if (mSupplements != null) {
                result = mSupplements.size();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        try {
            if (getCount() > 0) {
                return mSupplements.get(position).mPublicationName;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Reached when the list is empty or the lookup throws, so the base adapter's title is
        // used.
        return super.getPageTitle(position);
    }
}
