/*
 * Gives the double-page-spread reader an Adapter_VerticalPro built on the child fragment manager,
 * so its pages are hosted inside this fragment. The adapter also gets the screen density scale and
 * the scale change listener this fragment inherits.
 */
package com.sollario.infinitypro.fragment.reader.infinity;

import com.sollario.infinitypro.adapter.reader.Adapter_VerticalPro;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityDPS;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_DPSPro extends Fragment_InfinityDPS {

    @Override
    protected InfinityVerticalAdapter getPagerAdapter(){
        Adapter_VerticalPro adapter;
        try {
            adapter = new Adapter_VerticalPro(getChildFragmentManager());
            adapter.screenDensity = StaticUtils.getScreenDensityScale(getActivity());
            adapter.scaleChangeListener = scaleChangeListener;
        }catch(Exception e){
            e.printStackTrace();
            // Any failure while building or configuring the adapter returns null instead of a
            // partly set up adapter.
            adapter = null;
        }
        return adapter;
    }

}
