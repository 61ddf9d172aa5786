/*
 * Saved-content list adapter that marks selected rows. Positions present in the parent's mSelected
 * report view type 2, which picks a selected card layout and a tinted SelectedViewHolder whose
 * tick is shown on bind. Reader page titles get the same front-cover relabelling as the bookmarks
 * adapter when the app flag is set. The build-flag and style values are read once in the
 * constructor.
 */
package com.sollario.mustachetest.adapter.reader;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.SavedReaderPage;

public class Adapter_Mixed_SavedContentPro extends Adapter_SavedContentPro {

    /**
     * Read in the constructor; these stay false and 0 if reading the resources or the style fails.
     */
    protected boolean mShowSelectedTick = false;
    protected int mHighlightColour = 0;

    protected MustacheApplication mApplication;

    public Adapter_Mixed_SavedContentPro(InfinityProApplication _application) {
        super(_application);

        mApplication = MustacheApplication.getInstance();

        try {
            mShowSelectedTick = _application.getResources().getBoolean(R.bool.buildFlag_reader_showTickSelected);
            mHighlightColour = application.mStyleHandler.getHeaderForegroundColour();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try {
            // indexOfKey returns a negative value when the position is absent, so only selected
            // positions become type 2.
            if (mSelected.indexOfKey(position) >= 0) {
                return 2;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int viewType) {
        return viewType == 2 ? R.layout.card_article_saved_selected : R.layout.card_reader_saved;
    }

    @Override
    protected Adapter_Basic_SavedContent.SavedContentHolder getViewHolder(View view, int viewType) {
        // The selected holder built here is styled and returned; the parent holder is used for
        // other view types or if building it fails.
        if (viewType == 2) {
            try {
                SelectedViewHolder selectedViewHolder = new SelectedViewHolder(view, mArticleClickListener);

                // The tick is only tinted when the holder has one.
                if (selectedViewHolder.mTick != null) {
                    // mutate gives this drawable its own state, so the colour filter does not tint
                    // other views that share the same resource.
                    selectedViewHolder.mTick.getDrawable().mutate().setColorFilter(mHighlightColour, PorterDuff.Mode.SRC_ATOP);
                }

                // The row background uses the parent's mTintColour, while the tick uses the header
                // foreground colour.
                selectedViewHolder.itemView.setBackgroundColor(mTintColour);
                return selectedViewHolder;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.getViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // The parent binds the shared content first; this method only adds the tick for selected
        // holders.
        super.onBindViewHolder(vh, i);

        try {
            if (vh instanceof SelectedViewHolder) {
                SelectedViewHolder selectedViewHolder = (SelectedViewHolder) vh;
                // A null tick throws here and is caught, leaving the row bound without it.
                selectedViewHolder.mTick.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected String getContentTitle(Object savedContent) {
        try {
            // This is the same relabelling as the bookmarks adapter: with the flag set, pages 1
            // and 2 get cover labels, and page 7 named "Page 7" becomes "Page 5".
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
                    return readerPage.name.replace(Integer.toString(readerPage.pageNumber), Integer.toString(readerPage.pageNumber - 2));
                }
            }
        }
        catch (Exception ex) {
            // Any failure falls back to the parent's title.
            ex.printStackTrace();
        }

        return super.getContentTitle(savedContent);
    }

    /**
     * Holder for selected rows; it adds a tick image field to the parent's saved-content holder
     * and passes the click listener through.
     */
    public class SelectedViewHolder extends Adapter_Basic_SavedContent.SavedContentHolder{
        public ImageView mTick;
        public SelectedViewHolder(View itemView, Listeners.Listener_SavedClickListener clickListener) {
            super(itemView, clickListener);
        }
    }
}
