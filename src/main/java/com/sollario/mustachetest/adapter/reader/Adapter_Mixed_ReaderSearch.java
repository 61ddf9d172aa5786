/*
 * Search result rows keep the parent adapter's behaviour, but when the front-cover flag is on,
 * each row's page title is written here. The covers get translated labels and later pages are
 * shifted down by two.
 */
package com.sollario.mustachetest.adapter.reader;

import android.content.Context;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

public class Adapter_Mixed_ReaderSearch extends Adapter_V3SearchPro {

    protected MustacheApplication mApplication;

    public Adapter_Mixed_ReaderSearch(ArrayList<PS_SearchResult> results, Context c) {
        super(results, c);

        mApplication = MustacheApplication.getInstance();
    }

    @Override
    protected void setPageTitle(TextView pageTitle, int pageNumber) {
        try {
            if (mApplication.mReaderUsesFrontCoverLabel) {
                // Pages 1 and 2 are the covers, so the remaining pages are renumbered from 1
                String currentText = application.getTranslatedString(R.string.page) + " ";
                if (pageNumber == 1) {
                    currentText += mApplication.getTranslatedString(R.string.reader_label_frontCover_thumbnail);
                }
                else if (pageNumber == 2) {
                    currentText += mApplication.getTranslatedString(R.string.reader_label_insideFrontCover_thumbnail);
                }
                else {
                    // For example, page 4 shows as the page word followed by "2".
                    currentText += Integer.toString(pageNumber - 2);
                }
                pageTitle.setText(currentText);
                // Returning here keeps the parent from overwriting the title; the parent sets it
                // only when the flag is off or an exception occurs.
                return;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.setPageTitle(pageTitle, pageNumber);
    }
}
