/*
 * Shows each edition as a card with its title and cover image in a RecyclerView. The cover comes
 * from a cached file when one exists, and is otherwise fetched over the network with the shared
 * Volley image loader. The cached file lives under the app's files directory at
 * pdfs/<pubGuid>/<editionGuid>/, named by ReaderManager.hash of the cover URL. The saved-editions
 * map is read from storage on the first bind and reused for every later row. Subclasses can change
 * the layout, holder, title and cover URL through the protected hooks.
 */
package com.sollario.readersdk.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backs the adapter with one stub per position; null counts as zero items.
     */
    public ArrayList<EditionStub> editionStubs;
    /**
     * Saved editions keyed by edition GUID. Loaded once, on the first bind that needs it, and not
     * reloaded while non-null, so editions saved later are not seen unless this field is reset to
     * null.
     */
    protected HashMap<String, EditionStub> mSavedEditions;
    /**
     * Attached to every bound item view, whose tag is that row's EditionStub, so the listener can
     * tell which edition was tapped.
     */
    public View.OnClickListener itemClickListener;
    /**
     * Stays null if the request-queue singleton throws in the constructor.
     */
    protected ImageLoader mImageLoader;

    public ArchiveAdapter() {
        try {
            mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        if (editionStubs != null) {
            return editionStubs.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Any exception is printed and swallowed, so a failing row can be left partly bound
        // instead of crashing the list.
        try {
            if (editionStubs != null) {
                EditionStub stub = editionStubs.get(position);

                if (holder instanceof EditionViewHolder) {
                    EditionViewHolder viewHolder = (EditionViewHolder)holder;
                    viewHolder.textView.setText(getCardTitle(stub));

                    // Load preview
                    String PGuid = stub.mPubGuid;

                    // Reads saved editions lazily because a Context is only reachable here,
                    // through the holder's item view.
                    if (mSavedEditions == null) {
                        mSavedEditions = SavedReaderContentIO.loadSavedEditions(holder.itemView.getContext());
                    }
                    //look for offline version
                    EditionStub savedEdition = mSavedEditions.get(stub.mEditionGuid);

                    // A saved copy's publication GUID replaces the stub's, so the cache folder
                    // matches where the offline edition's files were stored.
                    if (savedEdition != null) {
                        PGuid = savedEdition.mPubGuid;
                    }
                    // With files dir "/data/x/files", pub GUID "P1" and edition GUID "E1", the
                    // result is "/data/x/files/pdfs/P1/E1/".
                    String rootDir = viewHolder.itemView.getContext().getFilesDir().toString();
                    rootDir = rootDir + "/pdfs/";
                    rootDir = rootDir + PGuid + "/" + stub.mEditionGuid + "/";
                    // The URL always uses the stub's own publication GUID, even when the folder
                    // used the saved copy's, and its hash becomes the cached file name.
                    String imageUrl = getEditionCoverUrl(stub);

                    loadImageUrl(viewHolder.imageView, imageUrl, rootDir);
                }

                if (itemClickListener != null) {
                    // The tag is set alongside the listener so the click handler can read the stub
                    // from the clicked view.
                    holder.itemView.setTag(stub);
                    holder.itemView.setOnClickListener(itemClickListener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the view for reuse, then shows a cached bitmap if the file exists, or else starts a
     * network load. In both cases the view becomes visible only once a bitmap is set.
     */
    protected void loadImageUrl(final VolleyImageView imageView, String imageUrl, String rootDir) {
        try {
            // Hiding the view and clearing the URL keeps a recycled holder from showing the
            // previous row's cover while the new one loads.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setImageUrl(null, mImageLoader);

            imageView.setDefaultImageResId(R.drawable.thumb);
            imageView.setErrorImageResId(R.drawable.thumb);

            // A null or malformed URL skips loading, leaving the view invisible.
            if (URLUtil.isValidUrl(imageUrl)) {
                // rootDir ends with a separator, so the hash is appended directly as the file
                // name.
                final String fileName = rootDir + ReaderManager.hash(imageUrl);
                if (thumbnailExists(fileName)) {
                    //let's try loading from file
                    try {
                        // Decoding runs on the calling thread; posting defers setting the bitmap
                        // and the fade-in to the view's message queue. An OutOfMemoryError leaves
                        // the view invisible.
                        final Bitmap bitmap = BitmapFactory.decodeFile(fileName);
                        imageView.post(new Runnable() {
                            public void run() {
                                try {
                                    if (imageView != null) {
                                        imageView.setLocalImageBitmap(bitmap);

                                        Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in);
                                        imageView.startAnimation(anim);

                                        imageView.setVisibility(View.VISIBLE);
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

                    // On success the bitmap is applied on the view's thread with the same fade-in
                    // as the cached path. On error nothing happens, so the view stays invisible.
                    Listeners.ResponseObserver mResponseObserver = new Listeners.ResponseObserver() {
                        @Override
                        public void onSuccess(final VolleyImageView imageView, final Bitmap bitmap) {
                            if (imageView != null) {
                                imageView.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (imageView != null) {
                                                imageView.setLocalImageBitmap(bitmap);

                                                Animation anim = AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in);
                                                imageView.startAnimation(anim);
                                                imageView.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(VolleyImageView imageView, VolleyError error) {
                            //do nothing
                        }
                    };

                    // The observer is attached before the URL is set so it is in place when the
                    // request reports back.
                    imageView.setResponseObserver(mResponseObserver);
                    imageView.setImageUrl(imageUrl, mImageLoader);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for a null stub; used as the card text.
     */
    protected String getCardTitle(EditionStub stub) {
        if (stub != null) {
            try {
                return stub.mName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Always asks for page 1 at height ReaderManager.mEditionCoverSize; returns null for a null
     * stub, which loadImageUrl treats as an invalid URL.
     */
    protected String getEditionCoverUrl(EditionStub stub) {
        if (stub != null) {
            try {
                return "https://images.reader.example/get_image.aspx?h=" + ReaderManager.mEditionCoverSize + "&eid=" + stub.mEditionGuid + "&pnum=1&pguid=" + stub.mPubGuid;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns false if the check throws as well as when the file is absent.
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

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        EditionViewHolder eViewHolder = null;
        try {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(getLayout(i), viewGroup, false);
            eViewHolder = getViewHolder(v);
            eViewHolder.imageView = (VolleyImageView) v.findViewById(R.id.grid_item_icon);
            eViewHolder.textView = (TextView) v.findViewById(R.id.grid_item_tv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return eViewHolder;
    }

    /**
     * Hook for subclasses; ignores listType and always returns the edition card layout.
     */
    protected int getLayout(int listType) {
        return R.layout.card_edition;
    }

    /**
     * Hook letting subclasses supply a holder subtype; its fields are filled by
     * onCreateViewHolder.
     */
    protected EditionViewHolder getViewHolder(View v) {
        return new EditionViewHolder(v);
    }

    /**
     * Both views are assigned in onCreateViewHolder, not in the constructor.
     */
    public static class EditionViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public VolleyImageView imageView;

        public EditionViewHolder(View v) {
            super(v);
        }
    }
}
