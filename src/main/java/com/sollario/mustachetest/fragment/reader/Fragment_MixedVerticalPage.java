/*
 * A vertical page reader that uses a MixedAtexLoader instead of the base loader, with a new loader
 * made on each call.
 */
package com.sollario.mustachetest.fragment.reader;

import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.mustachetest.component.helper.MixedAtexLoader;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;

public class Fragment_MixedVerticalPage extends Fragment_VerticalPagePro
{
    @Override
    protected InfinityReader_AtexLoader getAtexLoader()
    {
        return new MixedAtexLoader();
    }
}
