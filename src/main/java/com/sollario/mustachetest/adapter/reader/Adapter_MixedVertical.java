/*
 * Makes the vertical pro adapter build this app's page fragment: each call to getVerticalFragment
 * returns a new Fragment_MixedVerticalPage, and all other paging stays in Adapter_VerticalPro.
 */
package com.sollario.mustachetest.adapter.reader;

import android.support.v4.app.FragmentManager;

import com.sollario.infinitypro.adapter.reader.Adapter_VerticalPro;
import com.sollario.mustachetest.fragment.reader.Fragment_MixedVerticalPage;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

public class Adapter_MixedVertical extends Adapter_VerticalPro {
    
    public Adapter_MixedVertical(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_InfinityVerticalPage getVerticalFragment() {
        return new Fragment_MixedVerticalPage();
    }
}
