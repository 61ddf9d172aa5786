/*
 * Plugs Adapter_Thumbnail into the group adapter, returning a new instance on every call to
 * getThumbnailAdapter.
 */
package com.sollario.infinitypro.adapter.reader;

import com.sollario.readersdk.adapters.InfinityThumbnailAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;

public class Adapter_ThumbnailGroup extends InfinityThumbnailGroupAdapter {

    @Override
    protected InfinityThumbnailAdapter getThumbnailAdapter() {
        return new Adapter_Thumbnail();
    }
}
