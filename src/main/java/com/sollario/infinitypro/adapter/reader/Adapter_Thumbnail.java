/*
 * Supplies the page thumbnail views for a reader's thumbnail strip, building each cell from a
 * ReaderPage. The constructor fixes the image URL template, the image loader, the typeface and one
 * click listener shared by all cells. getView fills a recycled or newly inflated cell and stores
 * the cell's position in its holder for that listener. It loads the picture from a cached file
 * under rootDir or, if none exists, from the URL built by getImageUrl. The cell at selectedItem
 * gets a highlighted background, and every other cell has its background cleared.
 */
package com.sollario.infinitypro.adapter.reader;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.readersdk.adapters.InfinityThumbnailAdapter;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Adapter_Thumbnail extends InfinityThumbnailAdapter {

    /**
     * Per-cell holder stored as the view's tag, so getView skips findViewById on reuse and the
     * click listener can read page, the adapter position last bound to the cell.
     */
    static class ExtendedHolder {
        public ImageView imageView;
        public int page;
        public TextView pagination;
    }

    protected Typeface mTypeface;

    protected ImageHandler mImageHandler;

    public Adapter_Thumbnail(){
        try {
            mDefaultImageUrl = ReaderManager.getString(R.string.urls_editionPageImage);
            mImageHandler = InfinityProApplication.getInstance().mImageHandler;

            // One listener is shared by every cell. It reports the holder's position and the
            // inherited pageGroup, and does nothing when no pageClickListener is set.
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ExtendedHolder vh = (ExtendedHolder) v.getTag();
                        if (pageClickListener != null) {
                            pageClickListener.pageClicked(vh.page,pageGroup);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // mTypeface stays null when the application or its style handler is missing, which
            // leaves the pagination text in the default font.
            InfinityProApplication application = InfinityProApplication.getInstance();
            if(application != null && application.mStyleHandler != null){
                mTypeface = application.mStyleHandler.mAppTypeface;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public View getView(int pos, View v, ViewGroup viewGroup) {
        try {
            // Only freshly inflated cells get the listener; recycled cells already carry it.
            if (v == null) {
                //inflate from xml
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_thumbnail, viewGroup, false);
                v.setOnClickListener(clickListener);
            }

            ReaderPage rp = getItem(pos);
            if(rp != null) {
                ImageView iv;
                TextView tv;

                //reuse the stored image and text views
                if (v.getTag() != null) {
                    ExtendedHolder vh = (ExtendedHolder) v.getTag();
                    iv = vh.imageView;
                    tv = vh.pagination;
                } else {
                    //create a new holder only if none exist
                    iv = (ImageView) v.findViewById(R.id.thumbnail_imageView);
                    tv = (TextView) v.findViewById(R.id.pagination);
                    tv.setTypeface(mTypeface);
                    ExtendedHolder holder = new ExtendedHolder();
                    holder.imageView = iv;
                    holder.pagination = tv;
                    v.setTag(holder);
                }

                // page is rewritten on every bind because a recycled cell may have shown another
                // position before.
                ExtendedHolder vh = (ExtendedHolder) v.getTag();
                vh.page = pos;

                setPageNumberText(pos, rp.pageNum, tv, rp);

                String url = getImageUrl(rp);

                //load thumbnail, from the cached file if present, otherwise from the URL
                String fileName = rootDir + ReaderManager.hash(url);
                if (thumbnailExists(fileName)) {
                    // The ImageView tag records the source, either the cached file path or the
                    // URL, that this bind asked to load.
                    iv.setTag(fileName);
                    mImageHandler.loadBitmap(fileName, iv);
                } else {
                    iv.setTag(url);
                    mImageHandler.loadImage(iv, url, true);
                }

                //highlight current selected page
                if (pos == selectedItem) {
                    iv.setBackgroundResource(R.drawable.thumb_highlight);
                    // With no highlight colour the drawable keeps its own colours. Otherwise the
                    // colour string is parsed and laid over the drawable with SRC_ATOP.
                    if (!TextUtils.isEmpty(highlightColour)) {
                        iv.getBackground().setColorFilter(Color.parseColor(highlightColour), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    //remove previous selected item background
                    iv.setBackgroundResource(0);
                }
            }
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the label to pageNum unchanged; subclasses can override this to format the label
     * differently.
     */
    protected void setPageNumberText(int pagePosition,String pageNum,TextView tv,ReaderPage page){
        try {
            tv.setText(pageNum);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the thumbnail image URL by filling in the page id placeholders.
     *
     * @param page The ReaderPage to get the image URL for
     * @return The URL of the thumbnail image
     */
    protected String getImageUrl(ReaderPage page) {
        // Replaces the placeholders with parts of thumbnailPageIdentifier. For "ab12", {PAGE_ID_0}
        // becomes "a", {PAGE_ID_1} becomes "b" and {PAGE_ID} becomes "ab12". The identifier needs
        // at least two characters for the substrings, and an empty or null identifier leaves the
        // template untouched.
        String imgUrl = mDefaultImageUrl;
        if (!TextUtils.isEmpty(page.thumbnailPageIdentifier)) {
            imgUrl = imgUrl.replace("{PAGE_ID_0}", page.thumbnailPageIdentifier.substring(0, 1));
            imgUrl = imgUrl.replace("{PAGE_ID_1}", page.thumbnailPageIdentifier.substring(1, 2));
            imgUrl = imgUrl.replace("{PAGE_ID}", page.thumbnailPageIdentifier);
        }
        return imgUrl;
    }

}
