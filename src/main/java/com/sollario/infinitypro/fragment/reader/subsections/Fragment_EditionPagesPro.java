/*
 * Builds the page thumbnail adapter for an edition from eGuid and pageCount, then gives it the app
 * typeface and the application object.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.reader.Adapter_ProThumbnailAdapter;
import com.sollario.readersdk.adapters.InfinityPagesThumbnailsAdapter;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionPages;

public class Fragment_EditionPagesPro extends Fragment_EditionPages {

    @Override
    protected InfinityPagesThumbnailsAdapter getAdapter(){
        // The constructor runs outside the try, so a failure there propagates, while a styling
        // failure still returns the adapter.
        Adapter_ProThumbnailAdapter adapter = new Adapter_ProThumbnailAdapter(getActivity(), eGuid, pageCount);
        try{
            InfinityProApplication app = InfinityProApplication.getInstance();
            adapter.mTypeface = app.mStyleHandler.mAppTypeface;
            adapter.mApplication = app;
        }catch (Exception e){
            e.printStackTrace();
        }
        return adapter;
    }

}
