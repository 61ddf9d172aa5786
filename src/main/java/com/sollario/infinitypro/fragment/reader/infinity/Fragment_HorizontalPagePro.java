/*
 * Gives the horizontal page reader an Adapter_VerticalPro built on the child fragment manager, so
 * its pages live under this fragment. The adapter also gets the screen density scale and the scale
 * change listener this fragment inherits.
 */
package com.sollario.infinitypro.fragment.reader.infinity;

import com.sollario.infinitypro.adapter.reader.Adapter_VerticalPro;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityHorizontalPage;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_HorizontalPagePro extends Fragment_InfinityHorizontalPage {

    @Override
    protected InfinityVerticalAdapter getPagerAdapter(){
        Adapter_VerticalPro adapter;
        try {
            adapter = new Adapter_VerticalPro(getChildFragmentManager());
            adapter.screenDensity = StaticUtils.getScreenDensityScale(getActivity());
            adapter.scaleChangeListener = scaleChangeListener;
        }catch(Exception e){
            e.printStackTrace();
            // If construction or setup throws, null is returned rather than an adapter with only
            // some fields set.
            adapter = null;
        }
        return adapter;
    }

}
