/*
 * Subclass of the supplements container whose only change is to inflate the Vulcan layout instead
 * of the base one.
 */
package com.sollario.mustachetest.fragment.supplements.vulcan;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.supplements.Fragment_SupplementsContainer;

public class Fragment_SupplementsContainer_Vulcan extends Fragment_SupplementsContainer
{
    @Override
    protected int getLayout()
    {
        return R.layout.fragment_supplements_container_vulcan;
    }
}
