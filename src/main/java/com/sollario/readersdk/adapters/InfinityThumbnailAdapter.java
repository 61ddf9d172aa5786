/*
 * Lists the pages of one page group as thumbnails, highlighting the selected one and reporting
 * taps. A page's preview URL is used when it is valid. Otherwise a URL is built from a
 * string-resource template with the edition GUID, height and page number. For either URL, a cached
 * file under rootDir named by ReaderManager.hash of the URL is shown when it exists. Taps read the
 * position from the view's tag holder and send it, with pageGroup, to pageClickListener.
 */
package com.sollario.readersdk.adapters;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.util.ArrayList;

public class InfinityThumbnailAdapter extends BaseAdapter {
    protected static final String TAG = "ThumbnailAdapter";
    public ArrayList<ReaderPage> thumbnails;
    public String mEditionCoverSize;
    public String mEditionGuid;

    public Listeners.ThumbClickListener pageClickListener;
    /**
     * -1 selects no item; any other value highlights the thumbnail at that position.
     */
    public int selectedItem = -1; //0 based

    /**
     * Passed back with every tap so the listener knows which group the position belongs to.
     */
    public int pageGroup;
    /**
     * Parsed with Color.parseColor to tint the highlight, for example "#FF8800". Null or empty
     * leaves the drawable untinted, and a bad value throws, which getView swallows.
     */
    public String highlightColour;

    /**
     * Directory prefix for cached thumbnails; the hash is appended directly, so it must end with a
     * separator.
     */
    public String rootDir;

    @Override
    public int getCount() {
        int count = 0;
        try {
            if (thumbnails != null) {
                count = thumbnails.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    @Override
    public ReaderPage getItem(int i) {
        try {
            if (thumbnails != null) {
                return thumbnails.get(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        try {
            ThumbnailHolder holder = null;

            // Reuses a recycled view when one is given; a fresh view has no tag, so its holder is
            // created below.
            if (view == null) {
                View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_thumbnail, viewGroup, false);
                view = convertView;
            }

            NetworkImageView mImageView = null;
            holder = (ThumbnailHolder)view.getTag();
            if (holder != null) {
                mImageView = holder.imageView;
            } else {
                mImageView = (NetworkImageView) view.findViewById(R.id.thumbnail_imageView);
                holder = getHolder();
                holder.imageView = mImageView;
                view.setTag(holder);
            }
            // Updated on every bind so a recycled view reports its current position when tapped.
            holder.page = i;

            final ReaderPage readerPage = getItem(i);
            final ImageLoader mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();

            mImageView.setDefaultImageResId(R.drawable.thumb);
            mImageView.setErrorImageResId(R.drawable.thumb);

            if (URLUtil.isValidUrl(readerPage.preview)) {
                final String fileName = rootDir + ReaderManager.hash(readerPage.preview);
                if (thumbnailExists(fileName)) {
                    //let's try loading from file: shown as the view's image without a URL, as
                    //the network loader takes no file path
                    mImageView.setDefaultImageBitmap(BitmapFactory.decodeFile(fileName));
                    mImageView.setImageUrl(null, mImageLoader);
                }
                else {
                    mImageView.setImageUrl(readerPage.preview, mImageLoader);
                }
            }
            else {
                loadAlternativeImage(mImageView, readerPage, mImageLoader);
            }

            // One shared listener serves every item, so the position has to come from the holder.
            view.setOnClickListener(clickListener);

            // Both branches set the background, so a recycled view does not keep a highlight from
            // its previous position.
            if (i == selectedItem) {
                mImageView.setBackgroundResource(R.drawable.thumb_highlight);

                if (highlightColour != null && !highlightColour.equals("")) {
                    mImageView.getBackground().setColorFilter(Color.parseColor(highlightColour), PorterDuff.Mode.SRC_ATOP);
                }
            }
            else {
                mImageView.setBackgroundResource(0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Read once when the adapter is constructed; it must contain the {EID} and {HEIGHT}
     * placeholders.
     */
    protected String mDefaultImageUrl = ReaderManager.getString(R.string.urls_getImage);

    protected boolean thumbnailExists(String fullPath) {
        boolean fileExists = false;

        try {
            File file = new File(fullPath);
            fileExists = file.exists();
        }
        catch (Exception e) {
            if (Consts.isDebug) {
                Log.w("ThumbsAdapter", "File doesn't exist for: [" + fullPath + "]");
            }
        }

        return fileExists;
    }

    /**
     * Builds the fallback URL for pages without a valid preview. With edition GUID "E1", size
     * "300" and page 4, the placeholders become E1 and 300, and "&pnum=4" is appended. The cache
     * check then works as in getView.
     */
    protected void loadAlternativeImage(NetworkImageView mImageView, ReaderPage readerPage, ImageLoader imageLoader) {
        try {
            String imageUrl = mDefaultImageUrl;
            imageUrl = imageUrl.replace("{EID}", mEditionGuid);
            imageUrl = imageUrl.replace("{HEIGHT}", mEditionCoverSize);
            imageUrl += "&pnum=" + readerPage.pageNum;

            final String fileName = rootDir + ReaderManager.hash(imageUrl);
            if (thumbnailExists(fileName)) {
                //let's try loading from file, as for a preview URL
                mImageView.setDefaultImageBitmap(BitmapFactory.decodeFile(fileName));
                mImageView.setImageUrl(null, imageLoader);
            }
            else {
                mImageView.setImageUrl(imageUrl, imageLoader);
            }

            if (Consts.isDebug) {
                Log.e(TAG, "Invalid imageUrl: [" + imageUrl + "]");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hook letting subclasses supply a holder subtype.
     */
    protected ThumbnailHolder getHolder() {
        return new ThumbnailHolder();
    }

    /**
     * page is the adapter position, rebound on each getView; imageView avoids repeated view
     * lookups.
     */
    public static class ThumbnailHolder {
        public int page;
        public NetworkImageView imageView;
    }

    /**
     * Reads the holder that getView stored in the tag; taps are ignored while pageClickListener is
     * null.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                ThumbnailHolder holder = (ThumbnailHolder) v.getTag();
                if (pageClickListener != null) {
                    pageClickListener.pageClicked(holder.page, pageGroup);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
}
