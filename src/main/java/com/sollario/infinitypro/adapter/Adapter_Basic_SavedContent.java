/*
 * Lists saved items, such as saved reader pages or edition stubs, as cards; subclasses supply each
 * item's title and image URL. onCreateViewHolder inflates the card, attaches the long-click
 * listener, styles the selected background and text colours, and builds a holder that reports
 * clicks by adapter position. onBindViewHolder tags the card with its item and position, loads the
 * title, loads the image from a local thumbnail file when one exists and otherwise from the URL,
 * and marks the card selected when its position is a key in mSelected. Both listeners are attached
 * when a holder is created, so they must be set before the list first lays out.
 */
package com.sollario.infinitypro.adapter;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.util.ArrayList;

public abstract class Adapter_Basic_SavedContent extends Adapter_Basic {
    /**
     * Handed to each holder when it is created; holders built before this is assigned keep the old
     * value.
     */
    public Listeners.Listener_SavedClickListener mArticleClickListener;
    public View.OnLongClickListener mArticleLongClickListener;
    /**
     * Items are read only as Object and passed to the subclass getters and getContentPath, so the
     * element type is up to the subclass.
     */
    public ArrayList<?> mSavedContent;
    /**
     * A mTintColour of -1 makes the background colour fall back to the headline font colour.
     */
    public int maxItemHeight, mTintColour;
    /**
     * A position counts as selected when it is present as a key; the stored value is not read
     * here.
     */
    public SparseIntArray mSelected;

    public Adapter_Basic_SavedContent(InfinityProApplication _application) {
        super(_application);

        try {
            mSelected = new SparseIntArray();
            // If the style lookup throws, the remaining fields keep their Java defaults.
            mTintColour = application.mStyleHandler.getTintColour();

            maxItemHeight = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            if (mSavedContent != null) {
                return mSavedContent.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Every row uses view type 0; getLayout and getViewHolder still receive it so subclasses can
     * branch on it.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);

            v.setOnLongClickListener(mArticleLongClickListener);

            // Hook that lets a subclass return its own holder type built on the same view.
            final SavedContentHolder holder = getViewHolder(v, viewType);

            holder.titleTextView = (TextView) v.findViewById(R.id.savedContent_title);
            holder.imageView = (ImageView) v.findViewById(R.id.savedContent_imageView);
            holder.divider = v.findViewById(R.id.savedContent_divider);
            holder.container = v.findViewById(R.id.container);

            int color = mTintColour;
            if (color == -1) {
                color = application.mStyleHandler.getHeadlineFontColour();
            }
            // The selected-state background goes on the inner container when the layout has one,
            // otherwise on the whole card.
            View view = holder.itemView;
            if (holder.container != null) {
                view = holder.container;
            }
            application.mStyleHandler.applyBackgroundSelected(view, color, false);

            if (application.mIsContentEdition) {
                getHighlightColour();
            } else {
                application.mStyleHandler.getInvertedColour(mTintColour);
            }
            ColorStateList colors = application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), -1, -1, -1);
            holder.titleTextView.setTextColor(colors);

            return holder;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected SavedContentHolder getViewHolder(View v, int viewType) {
        return new SavedContentHolder(v, mArticleClickListener);
    }

    protected int getLayout(int viewType) {
        return R.layout.card_article_saved;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        try {
            if (vh instanceof SavedContentHolder) {
                final SavedContentHolder holder = (SavedContentHolder)vh;
                Object obj = mSavedContent.get(position);

                // The two id-keyed tags sit alongside the untagged setTag(obj) at the end, which
                // overwrites only the untagged slot.
                vh.itemView.setTag(R.id.savedContent_object, obj);
                vh.itemView.setTag(R.id.savedContent_position, position);

                loadText(holder.titleTextView, getContentTitle(obj));

                String imageUrl = getContentImage(obj);
                String contentPath = getContentPath(obj);
                // The thumbnail file name is a hash of the image URL inside the item's content
                // folder. When getContentPath returns null, the concatenation yields a path
                // beginning with the text null, and the check falls through to the URL branch if
                // no such file is found.
                String thumbnailPath = contentPath + ReaderManager.hash(imageUrl);
                if (thumbnailExists(thumbnailPath)) {
                    holder.imageView.setTag(thumbnailPath);
                    InfinityProApplication.mImageHandler.loadBitmap(thumbnailPath, holder.imageView);
                } else {
                    holder.imageView.setTag(imageUrl);
                    InfinityProApplication.mImageHandler.loadImage(holder.imageView, imageUrl, true);
                }

                //Selected overlay
                if (mSelected.indexOfKey(position) >= 0) {
                    holder.titleTextView.setSelected(true);
                    holder.divider.setSelected(true);
                    holder.itemView.setSelected(true);
                } else {
                    holder.titleTextView.setSelected(false);
                    holder.divider.setSelected(false);
                    holder.itemView.setSelected(false);
                }

                vh.itemView.setTag(obj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract String getContentTitle(Object obj);

    protected abstract String getContentImage(Object obj);

    /**
     * Clears the image so a recycled card shows nothing until its next image loads.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        try {
            if (holder instanceof SavedContentHolder) {
                SavedContentHolder savedHolder = (SavedContentHolder)holder;
                if (savedHolder.imageView != null) {
                    savedHolder.imageView.setImageDrawable(null);
                    savedHolder.imageView.setImageResource(0);
                    savedHolder.imageView.setImageBitmap(null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 if the style lookup throws.
     */
    protected int getHighlightColour() {
        int accentColor = -1;
        try {
            accentColor = application.mStyleHandler.getHeaderForegroundColour();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return accentColor;
    }

    /**
     * A null path makes the File constructor throw NullPointerException, which is caught here and
     * reported as false.
     */
    protected boolean thumbnailExists(String filePath) {
        boolean result;
        try {
            File file = new File(filePath);
            result = file.exists();
        } catch (Exception ex) {
            if (Consts.isDebug) {
                Log.w("ThumbsAdapter", "File doesn't exist for: [" + filePath + "]");
            }
            result = false;
        }
        return result;
    }

    /**
     * Example: publication guid p1 and edition guid e9 give <filesDir>/pdfs/p1/e9/. The trailing
     * slash lets the thumbnail hash be appended directly. Returns null for any other item type or
     * when either guid is empty.
     */
    protected String getContentPath(Object obj) {
        String edGuid = null, pubGuid = null;
        try {
            if (obj instanceof SavedReaderPage) {
                SavedReaderPage page = (SavedReaderPage)obj;
                edGuid = page.editionGuid;
                pubGuid = page.publicationGuid;
            } else if (obj instanceof EditionStub) {
                EditionStub ed = (EditionStub)obj;
                edGuid = ed.mEditionGuid;
                pubGuid = ed.mPubGuid;
            }
            if (!TextUtils.isEmpty(edGuid) && !TextUtils.isEmpty(pubGuid)) {
                return application.getFilesDir() + "/pdfs/" + pubGuid + "/" + edGuid + "/";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the card's views and turns a tap on the whole card into a call to the adapter's click
     * listener.
     */
    public static class SavedContentHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public ImageView imageView;
        public View divider;
        protected Listeners.Listener_SavedClickListener mClickListener;
        protected View.OnClickListener mHolderClickListener;
        public View container;

        public SavedContentHolder(final View itemView, Listeners.Listener_SavedClickListener clickListener) {
            super(itemView);
            try {
                mClickListener = clickListener;
                mHolderClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if(mClickListener != null) {
                                // The position is read at click time, so it follows later moves;
                                // RecyclerView returns NO_POSITION (-1) while the holder is not
                                // bound to a position.
                                mClickListener.clicked(getAdapterPosition());
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                itemView.setOnClickListener(mHolderClickListener);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
