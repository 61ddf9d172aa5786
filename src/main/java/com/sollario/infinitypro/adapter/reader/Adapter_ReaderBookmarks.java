/*
 * Lists saved reader pages as bookmarks, with the saved page name as title and a thumbnail URL
 * built from string resources. getContentImage stores the page it handles in savedReaderPage, and
 * loadImage reads that field. So getContentImage must run for an item before loadImage, or the
 * image is resolved against another page.
 */
package com.sollario.infinitypro.adapter.reader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;

public class Adapter_ReaderBookmarks extends Adapter_Basic_SavedContent {

    /**
     * Set by getContentImage and read by loadImage to build the cache path and fallback URL.
     */
    private SavedReaderPage savedReaderPage;

    public Adapter_ReaderBookmarks(InfinityProApplication _application) {
        super(_application);
    }


    /**
     * Returns null for anything other than a SavedReaderPage.
     */
    @Override
    protected String getContentTitle(Object savedContent)
    {
        String title = null;
        try {
            if (savedContent instanceof SavedReaderPage) {
                SavedReaderPage savedPage = ((SavedReaderPage) savedContent);

                title = savedPage.name;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return title;
    }

    @Override
    protected String getContentImage(Object savedContent)
    {
        String thumbnailUrl = null;
        try {
            if (savedContent instanceof SavedReaderPage) {
                savedReaderPage = ((SavedReaderPage) savedContent);

                String partialUrl = null;
                // With a page identifier, the first and second characters fill {PAGE_ID_0} and
                // {PAGE_ID_1} and the whole identifier fills {PAGE_ID}. For example "ab12" gives
                // "a", "b" and "ab12". The identifier needs at least two characters, or substring
                // throws and null is returned.
                if (!TextUtils.isEmpty(savedReaderPage.thumbnailPageIdentifier)) {
                    partialUrl = application.getString(R.string.urls_editionPageImage);
                    partialUrl = partialUrl.replace("{PAGE_ID_0}", savedReaderPage.thumbnailPageIdentifier.substring(0, 1));
                    partialUrl = partialUrl.replace("{PAGE_ID_1}", savedReaderPage.thumbnailPageIdentifier.substring(1, 2));
                    thumbnailUrl = partialUrl.replace("{PAGE_ID}", savedReaderPage.thumbnailPageIdentifier);
                } else {
                    // Without an identifier, it uses the edition image URL with {EID} and {HEIGHT}
                    // filled in and the page number appended as pnum.
                    partialUrl = application.getString(R.string.urls_getImage);
                    partialUrl = partialUrl.replace("{EID}", savedReaderPage.editionGuid);
                    partialUrl = partialUrl.replace("{HEIGHT}", Integer.toString(application.getResources().getDimensionPixelSize(R.dimen.navDrawer_editionImage)));

                    partialUrl += "&pnum=" + Integer.toString(savedReaderPage.pageNumber);
                    thumbnailUrl = partialUrl;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return thumbnailUrl;
    }

    @Override
    protected  void loadImage(ImageView imageView,String url) {
        if (imageView != null) {
            try {
                if(!TextUtils.isEmpty(url)) {
                    imageView.setTag(url);
                    String edition_folder = application.getFilesDir() + "/pdfs/";
                    edition_folder += savedReaderPage.publicationGuid + "/" + savedReaderPage.editionGuid + "/";
                    // The cached file name is the edition folder plus ReaderManager.hash of the
                    // URL, so it changes whenever the URL does.
                    String imageFileName = edition_folder + ReaderManager.hash(url);
                    File cacheItem = new File(imageFileName);
                    // check to see if the image is already stored locally.
                    if(cacheItem.exists()) {
                        // A cached file is loaded through the shared image handler, with the URL
                        // passed alongside.
                        InfinityProApplication.mImageHandler.loadImage(imageView, url, imageFileName);
                    } else {
                        // On a cache miss, it builds a different URL from ReaderManager's cover
                        // size and appends the page number and publication guid. It retags the
                        // view with that URL before handing it to the base loader.
                        final String getImage = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", savedReaderPage.editionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(savedReaderPage.pageNumber) + "&pguid=" + savedReaderPage.publicationGuid;
                        imageView.setTag(getImage);
                        super.loadImage(imageView, getImage);
                    }

                }
                else
                {
                    // An empty or null URL shows mBlankImage instead.
                    imageView.setImageDrawable(mBlankImage);
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
}
