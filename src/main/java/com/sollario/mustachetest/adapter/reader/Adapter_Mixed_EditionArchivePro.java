/*
 * A RecyclerView adapter that lists archived editions as cards, each with a cover image, a title
 * and a download or read button, and tracks download progress per edition. getItemViewType asks
 * ReaderManager whether each edition is downloading, and onCreateViewHolder and getLayout turn
 * that choice into one of three card layouts. onBindViewHolder fills the card and stores the stub
 * and position as view tags, so the shared click listeners can tell which row was tapped.
 * Downloading rows go through assignListener, which keeps one download listener per edition GUID
 * and a ListenerStub per listener that holds the row's position and current view holder, then asks
 * ReaderManager to download. The notify callbacks look that stub up to update the holder on the UI
 * thread, and the finish and fail callbacks clear the entries again. freshHashMaps must have run
 * before any bind, because the listener maps it creates are read without null checks in
 * assignListener; the constructor calls it.
 */
package com.sollario.mustachetest.adapter.reader;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionArchivePro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Saturn;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class Adapter_Mixed_EditionArchivePro extends Adapter_EditionArchivePro {
    /**
     * View type codes returned by getItemViewType and turned into layouts by getLayout; they only
     * need to be distinct.
     */
    protected static final int POSITION_NORMAL=0;
    protected static final int NO_EDITIONS=3;
    protected static final int EDITION_DOWNLOADING=5;
    /**
     * Text colour for titles, the no-editions message and the button styling, read when each
     * holder is built.
     */
    public int mTextColour = Color.BLACK;
    /**
     * Applied to item views only when it differs from white, so the default keeps each layout's
     * own background.
     */
    public int mainBackgroundColor = Color.WHITE;
    private MustacheApplication mApplication;
    /**
     * Shared by every card's item view, and also put on the download button once an edition is
     * downloaded, so tapping the button then acts like tapping the card.
     */
    public View.OnClickListener mButtonClickListener;
    /**
     * Download button listener for rows that are not downloaded yet; the clicked stub comes from
     * the button's tag_editionStub tag.
     */
    public View.OnClickListener mSavedClickListener;
    /**
     * Second colour passed with mTextColour and mTintColour to the style handler for the selected
     * state of buttons and icons.
     */
    public int mInvertedTint;
    /**
     * Edition GUID to the single EditionDownloadListener kept for that edition; stored as Object
     * and cast back when read.
     */
    protected HashMap<String, Object> mDownloadListeners;
    /**
     * Keyed by listener identity; each ListenerStub records the row position and the view holder
     * that callbacks from that listener should update.
     */
    protected HashMap<Object, ListenerStub> mDownloadListenersMap;
    /**
     * Last known progress percent per edition GUID, read when a downloading row is bound.
     */
    protected HashMap<String, Integer> mDownloadProgress;
    /**
     * Shown instead of a network image when a card has no media URL.
     */
    public Drawable mBlankImage;

    /**
     * Builds the maps first so they exist even if the colour lookup that follows throws; any
     * exception is only printed, which leaves the earlier defaults in place.
     */
    public Adapter_Mixed_EditionArchivePro(MustacheApplication application) {
        super();
        mApplication = application;
        try {
            freshHashMaps();
            mTextColour = Color.BLACK;
            mTintColour = application.getResources().getColor(R.color.FeedAppDefaultGrey);
            mInvertedTint = Color.WHITE;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces all three maps with new ones, which drops every listener registration; callbacks
     * from a listener registered earlier then find no stub and change nothing. Progress is copied
     * from ReaderManager's snapshot, so rows bound afterwards start from the last reported
     * percentages.
     */
    public void freshHashMaps() {
        try {
            mDownloadListeners = new HashMap<String, Object>();
            mDownloadListenersMap = new HashMap<Object, ListenerStub>();
            mDownloadProgress = new HashMap<String, Integer>();
            // Skips the copy when ReaderManager has no progress map or an empty one, leaving
            // mDownloadProgress empty but not null.
            if (ReaderManager.mEditionProgress != null && ReaderManager.mEditionProgress.size() > 0) {
                mDownloadProgress.putAll(ReaderManager.mEditionProgress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



    /**
     * Returns null for a view type other than the three known codes. Any exception is printed and
     * the holder built so far is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            if(viewType == POSITION_NORMAL) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(viewType), parent, false);
                viewHolder = new EditionViewHolder(v);
                EditionViewHolder holder = (EditionViewHolder)viewHolder;

                // Normal rows start with the card opening the edition and the button starting a
                // download; onBindViewHolder may later move mButtonClickListener onto the button
                // for downloaded editions.
                viewHolder.itemView.setOnClickListener(mButtonClickListener);
                holder.mDownloadButton.setOnClickListener(mSavedClickListener);
            } else if(viewType == EDITION_DOWNLOADING) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(viewType), parent, false);
                viewHolder = new DownloadingEditionViewHolder(v);
                // Downloading rows get no button listener here; onBindViewHolder always assigns
                // one.
                viewHolder.itemView.setOnClickListener(mButtonClickListener);
                DownloadingEditionViewHolder holder = (DownloadingEditionViewHolder)viewHolder;

            } else if(viewType == NO_EDITIONS) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(getLayout(viewType), parent, false);
                viewHolder = new NoEditionsViewHolder(v);
            }
            // Runs for every holder type, including the no-editions card.
            if(viewHolder != null && mainBackgroundColor != Color.WHITE) {
                viewHolder.itemView.setBackgroundColor(mainBackgroundColor);
            }
            return viewHolder;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return viewHolder;
    }


    /**
     * Returns the stub count, or 0 when the list is null or empty.
     */
    @Override
    public int getItemCount() {
       try {
            if(editionStubs != null && editionStubs.size() > 0) {
               return editionStubs.size();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * A stub counts as downloading when ReaderManager reports its edition and publication GUIDs as
     * in progress, and a null stub falls back to a normal card. NO_EDITIONS comes back when the
     * list is null or empty, and also when get throws, for example for a position past the end of
     * the list.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if(editionStubs != null && editionStubs.size() > 0) {
                EditionStub editionStub = editionStubs.get(position);
                if(editionStub != null) {
                    if (ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) {
                        return EDITION_DOWNLOADING;
                    }
                }
                return POSITION_NORMAL;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return NO_EDITIONS;
    }


    /**
     * Only HighlightViewHolder subclasses are filled here; a NoEditionsViewHolder, or any other
     * holder, is passed to the superclass.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       try {
            if (holder instanceof HighlightViewHolder) {
                if(editionStubs != null && editionStubs.size() > 0) {
                    EditionStub stub = editionStubs.get(position);
                    // The cover URL comes from a string resource template: {EID} becomes the
                    // edition GUID and {HEIGHT} the cover size. "&pnum=1&pguid=" plus the
                    // publication GUID is then appended, so it always asks for page 1.
                    String mediaUrl = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", stub.mEditionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(1) + "&pguid=" + stub.mPubGuid;
                    HighlightViewHolder viewHolder = (HighlightViewHolder) holder;
                    // The tag is what loadImages' callbacks compare against, so a late callback
                    // for an older URL cannot change a recycled view.
                    viewHolder.mEditionImage.setTag(mediaUrl);

                        loadImages(viewHolder.mEditionImage, mediaUrl);
               viewHolder.mTitle.setText(stub.mName);
                        viewHolder.mTitle.setTextColor(mTextColour);

                    // One listener instance serves every row, so it reads the clicked edition and
                    // position back from these tags.
                    viewHolder.itemView.setTag(R.id.tag_editionStub, stub);
                    viewHolder.itemView.setTag(R.id.tag_recyclerPosition, position);
                    if(viewHolder.mReadButton != null) {
                        viewHolder.mReadButton.setTag(R.id.tag_editionStub, stub);
                        viewHolder.mReadButton.setTag(R.id.tag_recyclerPosition, position);
                    }
                    // The download button is used without a null check, unlike the read button and
                    // archive bar, so every card layout must contain it.
                    viewHolder.mDownloadButton.setTag(R.id.tag_recyclerPosition, position);
                    viewHolder.mDownloadButton.setTag(R.id.tag_editionStub, stub);
                    if(viewHolder.mArchiveBar != null) {viewHolder.mArchiveBar.setTag(R.id.tag_recyclerPosition, position);}
                    // Three button states. A downloaded edition on a normal card shows Read and
                    // opens it. A downloaded edition on a downloading card shows Downloaded and
                    // keeps its listener. An undownloaded downloading card shows the queued text,
                    // and anything else shows Download with its icon.
                    if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {
                        if (holder instanceof EditionViewHolder) {
                            if(viewHolder.mDownloadButtonText != null) {viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Read));}
                            if(viewHolder.mDownloadButtonIcon != null && viewHolder.mDownloadButtonIcon.getVisibility() == View.VISIBLE) {viewHolder.mDownloadButtonIcon.setVisibility(View.GONE);}
                            // Overwrites whatever listener the recycled holder had before, so the
                            // same button now opens the edition instead of starting a download.
                            viewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
                        } else {
                            if(viewHolder.mDownloadButtonText != null) {viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Downloaded));}
                            if(viewHolder.mDownloadButtonIcon != null && viewHolder.mDownloadButtonIcon.getVisibility() == View.VISIBLE) {viewHolder.mDownloadButtonIcon.setVisibility(View.GONE);}
                        }
                    } else if(holder instanceof DownloadingEditionViewHolder || holder instanceof DownloadingHighlightViewHolder) {
                        if(viewHolder.mDownloadButtonText != null) {viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));}
                        if(viewHolder.mDownloadButtonIcon != null && viewHolder.mDownloadButtonIcon.getVisibility() == View.VISIBLE) {viewHolder.mDownloadButtonIcon.setVisibility(View.GONE);}
                        viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                    } else {

                        // The icon is only switched back from GONE, and the saved listener is put
                        // back, because this holder may last have shown a downloaded edition.
                        if(viewHolder.mDownloadButtonText != null) {viewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Download));}
                        if(viewHolder.mDownloadButtonIcon != null && viewHolder.mDownloadButtonIcon.getVisibility() == View.GONE) {viewHolder.mDownloadButtonIcon.setVisibility(View.VISIBLE);}
                        viewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                    }

                    // Progress details exist only on downloading holders, which carry the progress
                    // bar and text.
                    if (holder instanceof DownloadingHighlightViewHolder) {
                        DownloadingHighlightViewHolder downloadingViewHolder = (DownloadingHighlightViewHolder) holder;
                        if (mDownloadProgress != null && mDownloadProgress.containsKey(stub.mEditionGuid)) {
                            Integer progress = mDownloadProgress.get(stub.mEditionGuid);
                            if(downloadingViewHolder.progressText != null) {
                                downloadingViewHolder.progressText.setTextColor(Color.WHITE);
                                downloadingViewHolder.progressText.setText(progress + "%");
                                // Above the integer resource threshold the percent label is
                                // hidden; below it the label stays visible over the bar.
                                if (progress >= downloadingViewHolder.progressText.getResources().getInteger(R.integer.edition_saturn_progresscheck)) {
                                    downloadingViewHolder.progressText.setVisibility(View.GONE);
                                } else {
                                    downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                                    if (downloadingViewHolder.progressBar != null) {
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadingViewHolder.progressText.getLayoutParams();
                                        int height = downloadingViewHolder.progressBar.getMeasuredHeight();
                                        int barHeight = Math.round((progress / 100f) * height);
                                    }
                                }
                            }
                            if (downloadingViewHolder.mDownloadButtonText != null) {
                                downloadingViewHolder.mDownloadButtonText.setText(R.string.Downloading);
                            }
                            if (downloadingViewHolder.progressBar != null) {
                                // The bar is set directly when binding; animation is only used for
                                // live updates in notifyEditionDownloadProgress.
                                downloadingViewHolder.progressBar.setProgress(progress);
                            }
                        } else {
                            // With no recorded progress the row shows 0% and the queued label;
                            // that label is set only when the progress text exists.
                            if(downloadingViewHolder.progressText != null) {downloadingViewHolder.progressText.setTextColor(Color.WHITE); downloadingViewHolder.progressText.setText("0%");
                                if(viewHolder.mDownloadButtonText != null) {downloadingViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));}
                            }
                            // The bar and text are used without null checks here, so a downloading
                            // layout must contain both.
                            downloadingViewHolder.progressBar.setProgress(0);
                            downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                        }
                        // Registering on every bind points the edition's stub at whichever holder
                        // is showing it now, so later progress callbacks update the visible row.
                        assignListener(stub, downloadingViewHolder, position);
                    }
                }
            } else {
                super.onBindViewHolder(holder, position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stub's name through setTitleText, or an empty string when the stub is null.
     */
    protected String getTitleText( EditionStub editionStub) {
        String titleText = setTitleText(editionStub);
        return titleText;
    }

    protected String setTitleText(EditionStub editionStub) {
        String titleText = "";
        try {
            titleText = editionStub.mName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return titleText;
    }

    /**
     * Any unknown view type falls back to the normal card layout.
     */
    @Override
    protected int getLayout(int viewType) {
        int layout = R.layout.card_edition_nocontrols;
        if(viewType == POSITION_NORMAL) {
            layout = R.layout.card_edition_nocontrols;
        } else  if(viewType == NO_EDITIONS) {
            layout = R.layout.card_edition_noeditions;
        } else  if(viewType == EDITION_DOWNLOADING) {
            layout = R.layout.card_edition_nocontrols_downloading;
        }
        return layout;
    }


    /**
     * A null image view is ignored. An empty or null URL shows mBlankImage at once without loading
     * anything.
     */
    protected  void loadImages(final ImageView imageView, String mediaUrl) {
        if(imageView != null) {
            try {
                if(!TextUtils.isEmpty(mediaUrl)) {
                    // The tag is reset to the requested URL before loading starts; both callbacks
                    // below act only if the tag still equals the URL they report.
                    imageView.setTag(mediaUrl);
                    mApplication.mImageHandler.loadImage(
                            imageView, mediaUrl, true, new Listeners.Listener_ImageLoader() {
                                @Override
                                public void complete(String url) {
                                    try {
                                        // Success and failure both make the view visible, so a
                                        // failed load still shows whatever the image handler left
                                        // in the view.
                                        if (imageView != null && imageView.getTag().equals(url)) {
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void failed(String url) {
                                    try {
                                        if (imageView != null && imageView.getTag().equals(url)) {
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                 } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                } else {
                    imageView.setImageDrawable(mBlankImage);
                    imageView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * Runs the superclass cleanup first, then clears per-row visuals so a reused holder never
     * flashes the previous edition's cover or progress.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            if (holder instanceof HighlightViewHolder) {
                HighlightViewHolder viewHolder = (HighlightViewHolder) holder;
                // instanceof is false for null, so this also works as the null check on the image
                // view.
                if(viewHolder.mEditionImage instanceof  View) {
                    viewHolder.mEditionImage.setImageDrawable(null);
                    viewHolder.mEditionImage.setImageBitmap(null);
                }
                if (holder instanceof DownloadingHighlightViewHolder) {
                    DownloadingHighlightViewHolder downloadingViewHolder = (DownloadingHighlightViewHolder)holder;
                    // Downloading holders go back to 0%, the same state onBindViewHolder shows
                    // when no progress is known.
                    downloadingViewHolder.progressBar.setProgress(0);
                    downloadingViewHolder.progressText.setText("0%");
                    downloadingViewHolder.progressText.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a day/month/year string. With forTitle it returns an abbreviated month, two-digit day
     * and four-digit year, otherwise the full weekday name, both in the default locale. Input that
     * cannot be parsed returns an empty string.
     */
    protected String sortDate(String date, boolean forTitle) {
        String dateString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Date dateToFormat = sdf.parse(date);
            if(forTitle) {
                SimpleDateFormat dateFormate = new SimpleDateFormat("MMM dd, yyyy");
                dateString = dateFormate.format(dateToFormat);
            } else {
                SimpleDateFormat dayOfWeek = new SimpleDateFormat("EEEE");
                dateString = dayOfWeek.format(dateToFormat);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateString;
    }

    /**
     * Looks up every control once. The download button's text and icon are searched inside the
     * button view, so a layout without that button stops the lookup, and the title, archive bar
     * and image fields stay null. Colours are read from the adapter's fields at construction time,
     * so later colour changes only reach holders created afterwards.
     */
    public class HighlightViewHolder extends RecyclerView.ViewHolder {
        public TextView mDownloadButtonText;
        public TextView mTitle;
        public ImageView mDownloadButtonIcon;
        public Button  mReadButton;
        public View mDownloadButton;
        public View mArchiveBar;
        public ImageView mEditionImage;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            try {
                mReadButton = (Button) itemView.findViewById(R.id.editionContent_readEditionButton);
                mDownloadButton = itemView.findViewById(R.id.editionContent_downloadEditionButton);
                mDownloadButtonText = (TextView) mDownloadButton.findViewById(R.id.editionContent_downloadEditionText);
                mDownloadButtonIcon = (ImageView) mDownloadButton.findViewById(R.id.editionContent_downloadEditionIcon);
                mEditionImage = (ImageView) itemView.findViewById(R.id.editionContent_editionImage);
                if (mReadButton != null ) {
                    // Read and download controls get the same selected-state text and background
                    // styling from the current colours.
                    mApplication.getMixedStyleHandler().applySelectedText(mReadButton, mTextColour, mInvertedTint);
                    mApplication.getMixedStyleHandler().applyBackgroundSelected(mReadButton, mTintColour, mInvertedTint);
                }
                    if(mDownloadButton != null) {
                    if(mDownloadButtonText != null) {mApplication.getMixedStyleHandler().applySelectedText(mDownloadButtonText, mTextColour, mInvertedTint);}
                    if(mDownloadButtonIcon != null) {mApplication.getMixedStyleHandler().applyImageViewWithTint(mDownloadButtonIcon, mTextColour, mInvertedTint);}
                    mApplication.getMixedStyleHandler().applyBackgroundSelected(mDownloadButton, mTintColour, mInvertedTint);
                }
                mTitle = (TextView)itemView.findViewById(R.id.edition_title);
                mArchiveBar = itemView.findViewById(R.id.archive_bar);
                // Restyling only applies when the archive bar is a LinearLayout; other views or a
                // missing bar are left alone.
                if(mArchiveBar instanceof LinearLayout) {
                    mApplication.getMixedStyleHandler().modifyArchiveBtnStyle((LinearLayout) mArchiveBar);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public class NoEditionsViewHolder extends RecyclerView.ViewHolder {
        public TextView mNoEditionsText;

        /**
         * The instanceof check also skips a layout without the message view, because it is false
         * for null.
         */
        public NoEditionsViewHolder(View itemView) {
            super(itemView);
            try {
                mNoEditionsText = (TextView)itemView.findViewById(R.id.editionContent_nocontent_text);
                if(mNoEditionsText instanceof  TextView) {
                    mNoEditionsText.setTextColor(mTextColour);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A separate type for normal rows, so onBindViewHolder can tell them apart from downloading
     * rows that share HighlightViewHolder.
     */
    public class EditionViewHolder extends HighlightViewHolder {
        public EditionViewHolder(View view) {
            super(view);

        }
    }

    /*
  * DOWNLOADING
  */
    public class DownloadingHighlightViewHolder extends HighlightViewHolder {
        public CircularProgressBar progressBar;
        public ProgressBar indeterminateProgressBar;
        public TextView progressText;
        /**
         * Sizes the circular bar from a dimension resource for both width and height, centres it
         * in a RelativeLayout, and caps it at 100 so progress values are percentages. The stroke
         * is 8dp converted with the screen density; a density of 2.0 gives 16 pixels.
         */
        public DownloadingHighlightViewHolder(View itemView) {
            super(itemView);
            try {
                progressBar = (CircularProgressBar)itemView.findViewById(R.id.editionContent_progressBar);
                int fillColor = Color.parseColor("#eeffffff");
                // The style handler colours the bar for zero progress;
                // notifyEditionDownloadProgress repeats this call with each new value.
                mApplication.mStyleHandler.setProgressColor(progressBar, 0);
                float density = itemView.getContext().getResources().getDisplayMetrics().density;
                progressBar.setStrokeWidth((int)(8*density));
                progressBar.setShowRemaining(false);
                int width = (int) itemView.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(width, width);
                progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                progressBar.setLayoutParams(progressBarParams);
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressText = (TextView) itemView.findViewById(R.id.editionContent_progressText);
                if(progressText != null) {progressText.setTextColor(mTextColour);}
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The concrete downloading holder this adapter creates; the finish and fail callbacks only
     * rebind rows whose holder has this type.
     */
    public class DownloadingEditionViewHolder extends DownloadingHighlightViewHolder {
        public DownloadingEditionViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Creates a new listener on each call that forwards every download event, passing itself, to
     * the matching notify method. Its identity is the key into mDownloadListenersMap, so callbacks
     * can find their row.
     */
    @Override
    protected void assignListener(EditionStub savedEdition, final RecyclerView.ViewHolder viewHolder, final int position) {

        try {
            assignListener(savedEdition, position, viewHolder, new EditionDownloadListener() {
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
     * Reuses the first listener stored for the edition GUID when there is one, so repeated binds
     * keep a single listener and stub per edition, and the new listener is only stored when none
     * exists yet. The stub is then updated with the latest position and holder before
     * ReaderManager is asked to download with the stored listener.
     */
    @Override
    protected void assignListener(EditionStub savedEdition, int position, RecyclerView.ViewHolder viewHolder, EditionDownloadListener editionListener) {
        try {
            EditionDownloadListener listener = (EditionDownloadListener)mDownloadListeners.get(savedEdition.mEditionGuid);
            if(listener == null) {
                listener = editionListener;
                mDownloadListeners.put(savedEdition.mEditionGuid, editionListener);

            }
            ListenerStub dummyPacket = mDownloadListenersMap.get(listener);
            if(dummyPacket == null) {dummyPacket = new ListenerStub();}
            // Detaches this holder from every other edition's stub. If holder H showed edition A
            // and is now bound to B, A's stub loses H, and A's later progress no longer draws over
            // B's row.
            for(ListenerStub otherPacket : mDownloadListenersMap.values()) {
                if(otherPacket != dummyPacket && otherPacket.mViewHolder == viewHolder) {otherPacket.mViewHolder = null;}
            }
            dummyPacket.mPosition = position;
            dummyPacket.mListener = editionListener;
            dummyPacket.mViewHolder = viewHolder;
            mDownloadListenersMap.put(listener, dummyPacket);
            ReaderManager.downloadEdition(savedEdition, listener);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Below 50 percent it animates from the current value over one second with deceleration, and
     * from 50 upward it jumps straight to the value. The animator finds the progress setter by the
     * property name "progress", so CircularProgressBar must expose a setter for that name that
     * takes a float.
     */
    protected void animateProgressBar(CircularProgressBar circularProgressBar, int progress) {
        try {
            if(progress < 50) {
                ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(circularProgressBar,
                        "progress", progress);
                progressAnimator.setDuration(1000);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();
            } else {
                circularProgressBar.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds the row through its current adapter position, which can differ from the stored
     * position after items move.
     */
    @Override
    protected void notifyEditionDownloadQueued(EditionDownloadListener editionDownloadListener) {
        try {
            if(mDownloadListenersMap != null) {

                ListenerStub dummyPacket = mDownloadListenersMap.get(editionDownloadListener);
                if(dummyPacket != null && dummyPacket.mViewHolder != null) {
                    int position = dummyPacket.mViewHolder.getAdapterPosition();

                    notifyItemChanged(position);
                }
            }
            // When the stored holder is one of Adapter_Mixed_Saturn's holders, its button label is
            // set to the queued text as well.
            try {
                if(mDownloadListenersMap != null) {
                    ListenerStub dummyPacket = mDownloadListenersMap.get(editionDownloadListener);
                    if(dummyPacket != null && dummyPacket.mViewHolder instanceof Adapter_Mixed_Saturn.HighlightViewHolder) {
                        final Adapter_Mixed_Saturn.DownloadingHighlightViewHolder viewHolder = (Adapter_Mixed_Saturn.DownloadingHighlightViewHolder) dummyPacket.mViewHolder;
                        if(viewHolder.mDownloadButtonText != null) { viewHolder.mDownloadButtonText.setText(R.string.translations_editionDownloadQueued);}
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callbacks may arrive off the main thread, so each view change is posted to run on the UI
     * thread. Updates reach only the holder last registered for this listener; if that holder was
     * detached by a rebind, nothing is drawn.
     */
    @Override
    protected void notifyEditionDownloadProgress(final EditionDownloadListener editionDownloadListener, final int progress) {
        try {
            if(mDownloadListenersMap != null) {
                ListenerStub dummyPacket = mDownloadListenersMap.get(editionDownloadListener);
                if(dummyPacket != null) {
                    if(dummyPacket.mViewHolder instanceof HighlightViewHolder) {
                        final DownloadingHighlightViewHolder viewHolder = (DownloadingHighlightViewHolder) dummyPacket.mViewHolder;
                        if(viewHolder.progressBar != null) {
                            viewHolder.progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (viewHolder.progressBar instanceof CircularProgressBar) {
                                            CircularProgressBar circularProgressBar = (CircularProgressBar) viewHolder.progressBar;
                                            // The colour is updated before the animation starts,
                                            // so the bar takes its colour for the new value while
                                            // it moves.
                                            mApplication.mStyleHandler.setProgressColor(circularProgressBar, progress);
                                            animateProgressBar(circularProgressBar, progress);
                                            viewHolder.progressBar.setVisibility(View.VISIBLE);
                                        }

                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        if(viewHolder.progressText != null) {
                            viewHolder.progressText.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(viewHolder.progressText instanceof TextView) {
                                            TextView textView = (TextView)viewHolder.progressText;
                                            textView.setText(progress + "%");
                                            viewHolder.progressText.setVisibility(View.VISIBLE);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        // A zero update keeps the queued label; the Downloading label appears from
                        // the first update above zero.
                        if(progress > 0) {
                            if(viewHolder.mDownloadButton != null) {
                                viewHolder.mDownloadButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            viewHolder.mDownloadButtonText.setText(R.string.Downloading);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes both listener entries and the saved progress, so a later bind of this edition
     * registers a new listener. The row is rebound on the UI thread at the position stored at the
     * last bind, and getItemViewType then sees the edition as no longer downloading.
     */
    @Override
    protected void notifyEditionDownloadFinished(EditionDownloadListener editionDownloadListener) {
        try {
            if(mDownloadListenersMap != null) {
                final ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
                if(packet != null) {
                    // The stored position is used to find the edition, so this relies on the list
                    // not having shifted since that bind.
                    final EditionStub savedItem = editionStubs.get(packet.mPosition);
                    mDownloadListenersMap.remove(editionDownloadListener);
                    mDownloadListeners.remove(savedItem.mEditionGuid);
                    if(mDownloadProgress != null) {
                        if(savedItem != null) {
                            mDownloadProgress.remove(savedItem.mEditionGuid);
                        }
                    }
                    RecyclerView.ViewHolder viewHolder = packet.mViewHolder;
                    // Only a DownloadingEditionViewHolder with progress text triggers the rebind,
                    // since its progress text view is the one used to post it.
                    if(viewHolder instanceof DownloadingEditionViewHolder) {
                        DownloadingEditionViewHolder downloadingViewHolder = (DownloadingEditionViewHolder)viewHolder;
                        View progressText = downloadingViewHolder.progressText;
                        if(progressText != null) {
                            progressText.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        notifyItemChanged(packet.mPosition);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    SharedPreferences sharedP = mApplication.getSharedPreferences("prefsFile", 0);
                    // When the shared preference marker names this edition, the marker is swapped
                    // for a key made of the GUID plus "firstEdition" (GUID "e1" gives
                    // "e1firstEdition"), written with commit so it is saved before the method
                    // returns.
                    if(sharedP.contains("prefsFileDownloadingEdition") && sharedP.getString("prefsFileDownloadingEdition", null) != null && sharedP.getString("prefsFileDownloadingEdition", null).equals(savedItem.mEditionGuid)) {
                        SharedPreferences.Editor editor = sharedP.edit();
                        editor.putString(savedItem.mEditionGuid + "firstEdition",savedItem.mEditionGuid );
                        editor.remove("prefsFileDownloadingEdition");
                        editor.commit();

                    }


                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops only the stub: the GUID's listener stays in mDownloadListeners, so the next bind
     * reuses it and builds a new stub. A toast is shown unless the failure is a cancelled request,
     * and the row is rebound on the UI thread.
     */
    @Override
    protected void notifyEditionDownloadFailed(EditionDownloadListener editionDownloadListener, final DownloaderException exception) {
        try {
            if(Consts.isDebug) {
                android.util.Log.w("Alex", "Exception: " + exception.error().name());
            }
            if(mDownloadListenersMap != null) {
                final ListenerStub packet = mDownloadListenersMap.get(editionDownloadListener);
                if(packet != null) {
                    RecyclerView.ViewHolder viewHolder = packet.mViewHolder;
                    if(viewHolder instanceof DownloadingEditionViewHolder) {
                        DownloadingEditionViewHolder downloadingViewHolder = (DownloadingEditionViewHolder)viewHolder;
                        final  View progressText = downloadingViewHolder.progressText;
                        if(progressText != null) {
                            progressText.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A cancelled request is treated as a choice rather than
                                        // an error, so it rebinds quietly without a toast.
                                        if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                            Toast.makeText(progressText.getContext(), mApplication.getTranslatedString( R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                        }
                                        notifyItemChanged(packet.mPosition);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    mDownloadListenersMap.remove(editionDownloadListener);
                    final EditionStub savedItem = editionStubs.get(packet.mPosition);
                    if(savedItem != null) {

                        // Clears the saved percentage so a rebound row shows 0% instead of the
                        // progress reached before the failure.
                        if(mDownloadProgress != null) {
                            mDownloadProgress.remove(savedItem.mEditionGuid);
                        }
                        SharedPreferences sharedP = mApplication.getSharedPreferences("prefsFile", 0);
                        // Unlike a finished download, a failure only removes the marker and writes
                        // no firstEdition key.
                        if(sharedP.contains("prefsFileDownloadingEdition") && sharedP.getString("prefsFileDownloadingEdition", null) != null && sharedP.getString("prefsFileDownloadingEdition", null).equals(savedItem.mEditionGuid)) {
                            sharedP.edit().remove("prefsFileDownloadingEdition").commit();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
