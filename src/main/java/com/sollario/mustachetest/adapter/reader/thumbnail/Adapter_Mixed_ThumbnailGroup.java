/*
 * Supplies the reader's thumbnail group with the mixed thumbnail adapter, so thumbnails get its
 * page labels; if building that adapter throws, the superclass's default adapter is used instead.
 */
package com.sollario.mustachetest.adapter.reader.thumbnail;

import com.sollario.infinitypro.adapter.reader.Adapter_ThumbnailGroup;
import com.sollario.readersdk.adapters.InfinityThumbnailAdapter;

public class Adapter_Mixed_ThumbnailGroup extends Adapter_ThumbnailGroup {

    public Adapter_Mixed_ThumbnailGroup() {
        super();
    }

    @Override
    protected InfinityThumbnailAdapter getThumbnailAdapter() {
        try {
            return new Adapter_Mixed_Thumbnails();
        } catch (Exception e) {
            e.printStackTrace();
            return super.getThumbnailAdapter();
        }
    }
}
