/*
 * Shows an archive of editions as RecyclerView cards. A row becomes a progress card while
 * ReaderManager reports its edition as downloading, and otherwise it is a card with a Read or
 * Download button. Binding a progress card calls assignListener, which keeps one
 * EditionDownloadListener per edition guid in mDownloadListeners and one ListenerStub per listener
 * in mDownloadListenersMap, holding the row position and the view holder it currently drives. Each
 * callback passes the listener itself to a notify method, which finds that stub and posts the
 * progress, a failure tint or a row refresh to the holder's ProgressBar. mApplication must be set
 * before views are created and bound.
 */
package com.sollario.infinitypro.adapter.reader;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.util.HashMap;

public class Adapter_EditionArchivePro extends ArchiveAdapter {

    public boolean mExists = true;
    public InfinityProApplication mApplication;
    protected boolean applyDefaultBackgrounds = true;

    /**
     * Maps an edition guid to the one download listener reused for that edition across binds.
     * Values are stored as Object and cast back in assignListener.
     */
    protected HashMap<String, Object> mDownloadListeners = new HashMap<String, Object>();
    /**
     * Maps a listener (the value in mDownloadListeners) to its ListenerStub, which holds the
     * adapter position and the view holder that callbacks should update.
     */
    protected HashMap<Object, ListenerStub> mDownloadListenersMap = new HashMap<Object, ListenerStub>();
    /**
     * Colour passed to the style handler when building the progress drawable for new downloading
     * cards.
     */
    public int mTintColour;
    public Typeface mTypeface;
    /**
     * One shared click listener for every download button. It can tell rows apart through the
     * edition stub and position tags set in onBindViewHolder.
     */
    public View.OnClickListener mButtonClickListener;


    /**
     * View type 1 marks a row whose edition is currently downloading, and onCreateViewHolder
     * checks for the same value. Any failure, such as a position outside editionStubs, falls back
     * to the base type.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            EditionStub savedEdition = editionStubs.get(position);
            if (ReaderManager.isDownloadingEdition(savedEdition.mEditionGuid, savedEdition.mPubGuid)) {
                return 1;
            } else {
                return super.getItemViewType(position);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return super.getItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        try {
            // Builds the progress card by hand, since the base class is not asked to inflate it.
            // The progress drawable is tinted with mTintColour.
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_edition_downloading, parent, false);
                holder = new EditionDownloadingViewHolder(v);
                ((EditionDownloadingViewHolder) holder).imageView = (VolleyImageView) v.findViewById(R.id.grid_item_icon);
                ((EditionDownloadingViewHolder) holder).textView = (TextView) v.findViewById(R.id.grid_item_tv);
                ((EditionDownloadingViewHolder) holder).mProgress = (ProgressBar) v.findViewById(R.id.grid_item_progress);
                ((EditionDownloadingViewHolder) holder).mProgress.setProgressDrawable(createDrawable(mApplication));
                ((EditionDownloadingViewHolder) holder).mImageContainer =  holder.itemView.findViewById(R.id.card_edition_imageContainer);

                mApplication.mStyleHandler.applyBackground(((EditionDownloadingViewHolder) holder).mImageContainer, false, false);
                return holder;
            } else {
                // Holders of type EditionProViewHolder, which getViewHolder supplies, also get
                // their download button wired to mButtonClickListener and their image container
                // styled.
                holder = super.onCreateViewHolder(parent, viewType);
                if (holder instanceof EditionProViewHolder) {
                    ((EditionProViewHolder)holder).mDownloadButton = (Button) ((EditionProViewHolder)holder).itemView.findViewById(R.id.grid_item_button);
                    ((EditionProViewHolder)holder).mDownloadButton.setOnClickListener(mButtonClickListener);
                    ((EditionProViewHolder)holder).mImageContainer = holder.itemView.findViewById(R.id.card_edition_imageContainer);

                    applyTypeface(((EditionProViewHolder)holder).textView);
                    mApplication.mStyleHandler.applyBackground(((EditionProViewHolder)holder).mImageContainer, false, false);
                }
                return holder;
            }
        } catch (Exception ex) {
                ex.printStackTrace();
        }
        // Reached only when an exception was caught above, so the caller then receives a null
        // holder.
        return null;
    }

    @Override
    protected EditionViewHolder getViewHolder(View v) {
        return new EditionProViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The base bind runs first, so the tweaks below go on top of whatever the base class set.
        // All of them are skipped while mApplication is null.
        super.onBindViewHolder(holder, position);
        try {
            if (mApplication != null) {
                EditionStub savedEdition = editionStubs.get(position);
                if (holder instanceof EditionProViewHolder) {
                    if (((EditionProViewHolder)holder).mDownloadButton != null) {
                        final Button button = ((EditionProViewHolder)holder).mDownloadButton;
                        // Tags the button with its edition and row, so mButtonClickListener can
                        // act on the right edition even after the holder is recycled.
                        button.setTag(R.id.tag_editionStub, savedEdition);
                        button.setTag(R.id.tag_recyclerPosition, position);
                        final EditionStub stub = savedEdition;
                        // Defers typeface, label and background to the button's message queue. The
                        // label is checked against ReaderManager when the runnable runs, not when
                        // the row is bound.
                        button.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mTypeface != null) {
                                        button.setTypeface(mTypeface);
                                    }
                                    // A downloaded edition shows the translated Read label, and
                                    // any other edition shows Download. The green or grey default
                                    // background is applied only while applyDefaultBackgrounds is
                                    // true.
                                    if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                                        button.setText(mApplication.getTranslatedString(R.string.Read));
                                        if (applyDefaultBackgrounds) {
                                            button.setBackgroundResource(R.drawable.button_green_tintable);
                                        }

                                    } else {
                                        button.setText(mApplication.getTranslatedString(R.string.Download));
                                        if (applyDefaultBackgrounds) {
                                            button.setBackgroundResource(R.drawable.button_grey_tintable);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                } else if (holder instanceof EditionDownloadingViewHolder) {
                    EditionDownloadingViewHolder downloadingViewHolder = (EditionDownloadingViewHolder) holder;
                    // Loading image
                    String edition_folder = (downloadingViewHolder.itemView.getContext().getFilesDir().toString() + "/pdfs/");
                    // The cover cache folder is the app files dir plus
                    // /pdfs/<pubGuid>/<editionGuid>/, for example files/pdfs/P1/E1/ for
                    // publication P1 and edition E1.
                    edition_folder += savedEdition.mPubGuid + "/" + savedEdition.mEditionGuid + "/";
                    String cover = getEditionCoverUrl(savedEdition);
                    loadImageUrl(downloadingViewHolder.imageView, cover, edition_folder);
                    applyTypeface(downloadingViewHolder.textView);
                    // Attaches this holder to the edition's download listener on every bind, so
                    // progress callbacks reach whichever holder currently shows the row.
                    assignListener(savedEdition, downloadingViewHolder, position);
                    mApplication.mStyleHandler.applyBackground(downloadingViewHolder.imageView, false, false);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if the style handler throws. The one-argument form uses mTintColour, and the
     * other form takes an explicit colour.
     */
    public Drawable createDrawable(Context c) {
        Drawable d = null;
        try {
            d = mApplication.mStyleHandler.createDrawable(c, mTintColour);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return d;
    }

    public Drawable createDrawable(Context c, int colour) {
        Drawable d = null;
        try {
            d = mApplication.mStyleHandler.createDrawable(c, colour);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return d;
    }


    /**
     * Posts the change to the view's queue. It sets mTypeface only when non-null, then sets the
     * text again to its current value after the typeface change.
     */
    protected void applyTypeface(final TextView textView) {
        if (textView != null) {

            try {
                textView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mTypeface != null) {
                                textView.setTypeface(mTypeface);
                            }
                            textView.setText(textView.getText());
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


    /**
     * Creates a new listener for this bind. Each callback passes `this` because
     * mDownloadListenersMap is keyed by the listener object, and that key is how the notify
     * methods find the row's holder.
     */
    protected void assignListener(final EditionStub savedEdition, RecyclerView.ViewHolder holder, final int position) {
        try {
            assignListener(savedEdition, position, holder, new Listeners.EditionDownloadListener() {
                @Override
                public void editionInQueue() {
                    try {
                        notifyEditionDownloadQueued(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void updateEditionProgress(Integer progress) {
                    try {
                        notifyEditionDownloadProgress(this, progress);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFinished() {
                    try {
                        notifyEditionDownloadFinished(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(DownloaderException exception) {
                    try {
                        notifyEditionDownloadFailed(this, exception);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Switches the row's bar to indeterminate on the UI queue while the edition waits in the
     * queue. Nothing changes unless the stub's holder is a downloading card.
     */
    protected void notifyEditionDownloadQueued(Listeners.EditionDownloadListener listener) {
        try {
            if (mDownloadListenersMap != null) {
                ListenerStub packet = mDownloadListenersMap.get(listener);
                if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                    EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
                    final ProgressBar progressBar = viewHolder.mProgress;
                    if (progressBar != null) {
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (progressBar != null) {
                                        progressBar.setIndeterminate(true);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void notifyEditionDownloadProgress(Listeners.EditionDownloadListener listener, final int progress) {
        try {
            if (mDownloadListenersMap != null) {
                ListenerStub packet = mDownloadListenersMap.get(listener);
                if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                    EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
                    final ProgressBar progressBar = viewHolder.mProgress;
                    if (progressBar != null) {
                        progressBar.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (progressBar != null) {
                                        // A progress of 0 or below shows an indeterminate bar. For
                                        // example 40 turns indeterminate off and sets the bar to
                                        // 40.
                                        if (progress <= 0) {
                                            progressBar.setIndeterminate(true);
                                        } else {
                                            progressBar.setIndeterminate(false);
                                            progressBar.setProgress(progress);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Drops the listener from both maps before refreshing the row. A later bind of the same
     * edition therefore creates a new listener rather than reusing the finished one.
     */
    protected void notifyEditionDownloadFinished(Listeners.EditionDownloadListener listener) {
        try {
            if (mDownloadListenersMap != null) {
                final ListenerStub packet = mDownloadListenersMap.get(listener);
                if (packet != null) {
                    final EditionStub savedItem = editionStubs.get(packet.mPosition);
                    mDownloadListenersMap.remove(listener);
                    mDownloadListeners.remove(savedItem.mEditionGuid);
                    // The refresh is posted only while the stub still points at a downloading
                    // card. If assignListener has since moved that holder to another row, its
                    // mViewHolder is null and no refresh is posted here.
                    if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                        EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
                        final ProgressBar progressBar = viewHolder.mProgress;
                        if (progressBar != null) {
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Rebinding makes getItemViewType ask ReaderManager again,
                                        // so the row can turn back into a button card.
                                        notifyItemChanged(packet.mPosition);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tints the bar dark red and refreshes the row. A toast is shown for any error except
     * REQUEST_CANCELLED.
     */
    protected void notifyEditionDownloadFailed(Listeners.EditionDownloadListener listener, final DownloaderException exception) {
        try {
            if (Consts.isDebug) {
                Log.w("DevTag", "Exception: " + exception.error().name());
            }
            if (mDownloadListenersMap != null) {
                final ListenerStub packet = mDownloadListenersMap.get(listener);
                if (packet != null) {
                    if (packet.mViewHolder instanceof EditionDownloadingViewHolder) {
                        EditionDownloadingViewHolder viewHolder = (EditionDownloadingViewHolder) packet.mViewHolder;
                        final ProgressBar progressBar = viewHolder.mProgress;
                        if (progressBar != null) {
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int colr = progressBar.getResources().getColor(R.color.red_dark);
                                        progressBar.getIndeterminateDrawable().setColorFilter(colr, PorterDuff.Mode.MULTIPLY);
                                        progressBar.getProgressDrawable().setColorFilter(colr, PorterDuff.Mode.MULTIPLY);
                                        if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                            Toast.makeText(progressBar.getContext(), mApplication.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                        }
                                        notifyItemChanged(packet.mPosition);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // Only the listener-to-stub entry is removed here. The guid entry in
                    // mDownloadListeners stays, so the next bind of this edition reuses the same
                    // listener with a fresh stub.
                    mDownloadListenersMap.remove(listener);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The listener stored for the guid wins over the one passed in, so repeated binds of a row
     * share one listener. For example, binding edition E1 twice leaves one listener L under E1 and
     * one stub under L with the latest position and holder.
     */
    protected void assignListener(EditionStub savedEdition, int position, RecyclerView.ViewHolder holder, Listeners.EditionDownloadListener listener) {
        try {
            Listeners.EditionDownloadListener tmpListener = (Listeners.EditionDownloadListener) mDownloadListeners.get(savedEdition.mEditionGuid);
            if (tmpListener == null) {
                mDownloadListeners.put(savedEdition.mEditionGuid, listener);
                tmpListener = listener;
            }
            ListenerStub packet = mDownloadListenersMap.get(tmpListener);
            if (packet == null) {
                packet = new ListenerStub();
            }
            // RecyclerView reuses holders. Clearing this holder from every other stub stops
            // another edition's callbacks from drawing progress on the row it now shows.
            for (ListenerStub otherPacket : mDownloadListenersMap.values()) {
                if (otherPacket != packet && otherPacket.mViewHolder == holder) {
                    otherPacket.mViewHolder = null;
                }
            }
            packet.mPosition = position;
            packet.mListener = listener;
            packet.mViewHolder = holder;
            mDownloadListenersMap.put(tmpListener, packet);
            // Called on every bind of a downloading row, passing the shared listener rather than
            // the newly created one.
            ReaderManager.downloadEdition(savedEdition, tmpListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * After this runs, the notify methods' null checks make later download callbacks do nothing.
     */
    public void blankAdapter() {
        try {
            mDownloadListeners = null;
            mDownloadListenersMap = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holder for button cards. mDownloadButton and mImageContainer are filled in
     * onCreateViewHolder.
     */
    public static class EditionProViewHolder extends EditionViewHolder {
        public View mImageContainer;
        public Button mDownloadButton;

        public EditionProViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for rows whose edition is downloading. It adds the progress bar that the notify
     * methods update.
     */
    public static class EditionDownloadingViewHolder extends EditionViewHolder {
        public ProgressBar mProgress;
        public View mImageContainer;

        public EditionDownloadingViewHolder(View view) {
            super(view);
        }
    }

}
