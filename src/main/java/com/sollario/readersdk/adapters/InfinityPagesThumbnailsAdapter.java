/*
 * Fills a grid of page thumbnails for one edition, one cell per page, each labelled with its
 * 1-based page number. Each cell first checks for a cached file named rootDir plus
 * ReaderManager.hash of the thumbnail URL. If the file exists it is decoded; otherwise the URL is
 * loaded with the shared Volley image loader. Both paths fade the image in and make it visible.
 * rootDir and pubGuid must be set before the first getView, since every URL and path is built from
 * them together with the superclass's edition GUID.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.activities.sections.reader.pages.V3_Pages_Adapter;

import java.io.File;

public class InfinityPagesThumbnailsAdapter extends V3_Pages_Adapter {
    /**
     * Fetched once in the constructor and shared by every cell.
     */
    protected ImageLoader imageLoader;
    /**
     * Directory prefix for cached thumbnails; the hash is appended directly, so it must end with a
     * separator.
     */
    public String rootDir;
    public String pubGuid;

    public InfinityPagesThumbnailsAdapter(Context context, String eGuid, int pageCount) {
        super(context, eGuid, pageCount);

        imageLoader = RequestQueueSingleton.getInstance().getImageLoader();
    }

    /**
     * One cell per page, taken from the count passed to the constructor.
     */
    public int getCount() {
        return pageCount;
    }

    /**
     * No backing item objects; cells are built from the position alone.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stored as the cell view's tag so recycled views skip the inflate and lookups.
     */
    public static class PagesViewHolder {
        public View itemView;
        public TextView text;
        VolleyImageView icon;
    }

    @Override
    protected String getText(int pos) {
        // Position 0 gives "Page 1".
        return "Page " + (pos + 1);
    }

    public View getView(final int pos, View view, ViewGroup parent) {
        final PagesViewHolder holder;
        try {
            // A null view means a fresh cell to inflate; otherwise the holder is read back from
            // the recycled view's tag.
            if (view == null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(context);
                view = layoutInflater.inflate(R.layout.card_reader_pagesitem, parent, false);
                holder = new PagesViewHolder();
                holder.itemView = view;
                holder.text = (TextView) view.findViewById(R.id.grid_item_tv);
                holder.icon = (VolleyImageView) view.findViewById(R.id.grid_item_icon);
                view.setTag(holder);
            } else {
                holder = (PagesViewHolder) view.getTag();
                // Clears the recycled view's previous URL so an older request does not fill this
                // position.
                holder.icon.setImageUrl(null, imageLoader);
            }

            applyText(holder, pos);

            final String imageUrl = getThumbUrl(pos);
            // The cached name is derived from the URL, so the file check and the network load
            // refer to the same page.
            final String fileName = rootDir + ReaderManager.hash(imageUrl);

            holder.icon.setErrorImageResId(R.drawable.thumb);
            // Kept hidden until a bitmap is set, so a recycled cell never shows another page's
            // image.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.icon.setErrorImageResId(R.drawable.thumb);

            if (thumbnailExists(fileName)) {
                if (Consts.isDebug) {
                    Log.i("ThumbsDebug", "Thumbnail found: " + fileName);
                }
                //let's try loading from file
                try {
                    // Decoded on the calling thread. An OutOfMemoryError leaves the cell hidden
                    // with only a debug log.
                    final Bitmap bitmap = BitmapFactory.decodeFile(fileName);

                    final VolleyImageView iV = holder.icon;
                    iV.post(new Runnable() {
                        public void run() {
                            try {
                                if (iV != null) {
                                    iV.setLocalImageBitmap(bitmap);

                                    Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                                    iV.startAnimation(anim);
                                    iV.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // log the issue
                    if (Consts.isDebug) {
                        Log.e("PagesAdapter", "OutOfMemory error for:" + fileName);
                    }
                }
            } else {
                //file doesn't exist - load for url

                if (Consts.isDebug) {
                    Log.w("ThumbsDebug", "Thumbnail not found: " + fileName);
                }

                // Runs the same fade-in as the cached path, but on the view's thread, once Volley
                // returns the bitmap.
                Listeners.ResponseObserver mResponseObserver = new Listeners.ResponseObserver() {
                    @Override
                    public void onSuccess(final VolleyImageView imageView, final Bitmap bitmap) {
                        if (imageView != null) {
                            try {
                                imageView.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (imageView != null) {
                                                imageView.setLocalImageBitmap(bitmap);

                                                Animation anim = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                                                imageView.startAnimation(anim);
                                                imageView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyImageView imageView, VolleyError error) {
                        // Failures are only logged in debug builds; the cell stays hidden.
                        if (Consts.isDebug) {
                            Log.e("ThumbsLoad", "ErrorLoading: " + error);
                        }
                    }
                };

                // Attached before the URL so the observer is in place when the request completes.
                holder.icon.setResponseObserver(mResponseObserver);
                holder.icon.setImageUrl(imageUrl, imageLoader);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Exceptions from a missing text view are swallowed, leaving the label unchanged.
     */
    protected void applyText(final PagesViewHolder holder, int pos) {
        try {
            holder.text.setText(getText(pos));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts the 0-based position to the 1-based page number: pnum 0 gives "&pnum=1". The height
     * comes from ReaderManager.mEditionCoverSize.
     */
    protected String getThumbUrl(int pnum) {
        return "https://images.reader.example/get_image.aspx?h=" + ReaderManager.mEditionCoverSize + "&eid=" + eGuid + "&pnum=" + String.valueOf(pnum + 1) + "&pguid=" + pubGuid;
    }

    /**
     * Returns false when the check throws as well as when the file is missing.
     */
    protected boolean thumbnailExists(String fullPath) {
        boolean fileExists = false;

        try {
            File file = new File(fullPath);
            fileExists = file.exists();
        } catch (Exception e) {
            if (Consts.isDebug) {
                Log.w("ThumbsAdapter", "File doesn't exist for: [" + fullPath + "]");
            }
        }

        return fileExists;
    }
}
