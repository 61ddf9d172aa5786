/*
 * Renders bookmark cards as the parent does, except for the layout choice and for titles of saved
 * reader pages. When the app's front-cover flag is set, the two cover pages get translated labels
 * and later pages count from 1.
 */
package com.sollario.mustachetest.adapter.reader;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.SavedReaderPage;

public class Adapter_Mixed_ReaderBookmarks extends Adapter_ReaderBookmarks {

    protected MustacheApplication mApplication;

    public Adapter_Mixed_ReaderBookmarks(InfinityProApplication _application) {
        super(_application);

        // The app singleton supplies the front-cover flag and the translated labels used below.
        mApplication = MustacheApplication.getInstance();
    }

    @Override
    protected int getLayout(int viewType) {
        // View type 2 gets the selected card layout; every other type uses the plain saved-reader
        // card.
        return viewType == 2 ? R.layout.card_article_saved_selected : R.layout.card_reader_saved;
    }

    @Override
    protected String getContentTitle(Object savedContent) {
        try {
            if (mApplication.mReaderUsesFrontCoverLabel &&
                    savedContent instanceof SavedReaderPage) {

                // Pages 1 and 2 are the covers, so the remaining pages are renumbered from 1
                SavedReaderPage readerPage = (SavedReaderPage) savedContent;
                if (readerPage.pageNumber == 1) {
                    return readerPage.name.replace("1", mApplication.getTranslatedString(R.string.reader_label_frontCover_thumbnail));
                }
                else if (readerPage.pageNumber == 2) {
                    return readerPage.name.replace("2", mApplication.getTranslatedString(R.string.reader_label_insideFrontCover_thumbnail));
                }
                else {
                    // For example, page 5 named "Page 5" becomes "Page 3"; replace swaps every
                    // match in the name, not only the page number.
                    return readerPage.name.replace(Integer.toString(readerPage.pageNumber), Integer.toString(readerPage.pageNumber - 2));
                }
            }
        }
        catch (Exception ex) {
            // Any failure, such as a null name, drops through to the parent's title.
            ex.printStackTrace();
        }

        return super.getContentTitle(savedContent);
    }
}
