/*
 * Relabels reader thumbnails when the application's front-cover flag is set: the first two pages
 * get cover labels and later pages are renumbered to count only the inside pages; otherwise the
 * superclass labels them.
 */
package com.sollario.mustachetest.adapter.reader.thumbnail;

import android.widget.TextView;

import com.sollario.infinitypro.adapter.reader.Adapter_Thumbnail;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.ReaderPage;

public class Adapter_Mixed_Thumbnails extends Adapter_Thumbnail {

    public Adapter_Mixed_Thumbnails() {
        super();
    }

    @Override
    protected void setPageNumberText(int position, String pageNumberText, TextView pageNumberTextView, ReaderPage readerPage) {
        try {
            if (MustacheApplication.getInstance().mReaderUsesFrontCoverLabel) {
                // Text that is not a number, or null, throws here; the exception is logged and the
                // superclass label is used instead.
                int pageNumber = Integer.parseInt(pageNumberText);
                if (pageNumber == 1) {
                    pageNumberTextView.setText(R.string.reader_label_frontCover_thumbnail);
                } else if (pageNumber == 2) {
                    pageNumberTextView.setText(R.string.reader_label_insideFrontCover_thumbnail);
                } else {
                    // The count skips both covers, so page text "5" is shown as "3".
                    pageNumberTextView.setText(Integer.toString(pageNumber - 2));
                }
                // Returning skips the superclass call, which would otherwise overwrite the label
                // just set.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.setPageNumberText(position, pageNumberText, pageNumberTextView, readerPage);
    }
}
