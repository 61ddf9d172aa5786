/*
 * Gives the horizontal page reader the same Adapter_MixedVertical setup that the DPS reader uses:
 * child fragment manager, screen density scale and the inherited scale-change listener.
 */
package com.sollario.mustachetest.fragment.reader;

import com.sollario.infinitypro.fragment.reader.infinity.Fragment_HorizontalPagePro;
import com.sollario.mustachetest.adapter.reader.Adapter_MixedVertical;
import com.sollario.readersdk.adapters.InfinityVerticalAdapter;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_MixedHorizontalPage extends Fragment_HorizontalPagePro
{
    @Override
    protected InfinityVerticalAdapter getPagerAdapter()
    {
        Adapter_MixedVertical pageAdapter = null;

        try
        {
            pageAdapter = new Adapter_MixedVertical(getChildFragmentManager());

            pageAdapter.screenDensity = StaticUtils.getScreenDensityScale(getActivity());
            pageAdapter.scaleChangeListener = scaleChangeListener;
        }
        catch(Exception ex)
        {
            // If building the adapter fails, the method returns null instead of a half-configured
            // adapter.
            ex.printStackTrace();
            pageAdapter = null;
        }
        return pageAdapter;
    }
}
