/*
 * Drives a RecyclerView list of editions, where each row shows a cover image loaded from a URL, a
 * title and a button that either opens a downloaded edition or starts and tracks a download.
 * getItemViewType picks a row kind from ReaderManager's download state, onCreateViewHolder builds
 * and styles the matching holder, and onBindViewHolder fills it in three passes that follow the
 * holder class chain. For rows that are downloading, assignListener registers a per-edition
 * listener with ReaderManager.downloadEdition. That listener's callbacks reach the notify methods,
 * which use mDownloadListenersMap to find the row's current holder and position. mDownloadProgress
 * keeps the last percentage per edition guid so a rebound row can show progress again, and
 * freshHashMaps must run before any binding because every map it creates is read there.
 */
package com.sollario.infinitypro.adapter.edition;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Adapter_EditionContent_Basic extends Adapter_Basic {

    /**
     * Rows shown by the adapter, one per entry. It is public and filled from outside. A null or
     * empty list gives zero rows, and a null entry becomes view type 2 with nothing bound.
     */
    public ArrayList<EditionStub> mEditionList;

    /**
     * Maps an edition guid to the download listener first registered for it, so rebinding the same
     * edition reuses that listener as the lookup key. Values are stored as Object and cast back to
     * EditionDownloadListener when read.
     */
    protected HashMap<String, Object> mDownloadListeners;
    /**
     * Maps each registered listener, by identity, to a ListenerStub holding the row position and
     * holder last bound for it. The notify methods use it to find which views a callback should
     * update.
     */
    protected HashMap<Object, ListenerStub> mDownloadListenersMap;
    /**
     * Used with tintColour both for the download button background on newer platforms and for its
     * text colour selector.
     */
    public int mainBackgroundColor = Color.WHITE;
    public int backgroundColour;
    public int tintColour;
    /**
     * Click handler for the download button while an edition is not yet downloaded.
     * ButtonViewHolder takes the value it holds at creation, and onBindViewHolder sets it again on
     * every bind.
     */
    public View.OnClickListener mSavedClickListener;
    /**
     * Click handler for a whole row and for the button of a downloaded edition. It is only wired
     * when non-null, and the row carries R.id.tag_editionStub and R.id.tag_recyclerPosition tags
     * so the handler can tell which edition was tapped.
     */
    public View.OnClickListener mButtonClickListener;

    /**
     * Edition guid to last reported percentage. It is written by notifyEditionDownloadProgress,
     * read in onBindViewHolder to restore a row, and cleared on finish or failure.
     */
    protected HashMap<String, Integer> mDownloadProgress;

    /**
     * Holds the cover image and title of any row. Being an inner class, it reads tintColour and
     * mTypeface from the adapter at construction time, so colours must be set before holders are
     * created.
     */
    public class EditionViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public EditionViewHolder(View view) {
            super(view);
            try {
                imageView = (ImageView) view.findViewById(R.id.edition_imageView);
                textView = (TextView) view.findViewById(R.id.edition_title);

                // A null field fails the instanceof test, so a layout without the title view
                // simply skips styling.
                if(textView instanceof TextView){
                    textView.setTextColor(tintColour);

                    if(mTypeface != null){
                        textView.setTypeface(mTypeface, Typeface.BOLD);
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Adds the download icon, the cover overlay and the download button. The listener attached
     * here is only a default, because onBindViewHolder replaces it per row depending on download
     * state.
     */
    public class ButtonViewHolder extends EditionViewHolder {
        public View downloadIcon;
        public View imageViewCover;
        public TextView downloadButton;

        public ButtonViewHolder(View view) {
            super(view);
            try {
                downloadIcon = view.findViewById(R.id.edition_downloadicon);
                imageViewCover = view.findViewById(R.id.edition_imageViewCover);
                downloadButton = (TextView) view.findViewById(R.id.edition_downloadbutton);

                if(downloadButton instanceof View)
                {
                    downloadButton.setOnClickListener(mSavedClickListener);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds two progress indicators in code inside the edition_downloading container. One is a
     * determinate circular bar with a maximum of 100, and the other is an indeterminate spinner
     * that starts hidden. notifyEditionDownloadProgress later switches between them by the sign of
     * the reported progress.
     */
    public class DownloadingViewHolder extends ButtonViewHolder {
        public TextView progressText;
        public RelativeLayout progressContainer;
        public CircularProgressBar progressBar;
        public ProgressBar indeterminateProgressBar;

        public DownloadingViewHolder(View view) {
            super(view);
            try {
                progressText = (TextView) view.findViewById(R.id.edition_downloadingtext);
                progressContainer = (RelativeLayout) view.findViewById(R.id.edition_downloading);

                if(progressContainer != null){
                    progressBar = new CircularProgressBar(view.getContext(), null);
                    application.mStyleHandler.setProgressColor(progressBar, 0);

                    // Converts the 8dp stroke to pixels, so a density of 2.0 gives a 16 px stroke.
                    float scale = view.getContext().getResources().getDisplayMetrics().density;
                    progressBar.setStrokeWidth((int) (8 * scale));

                    progressBar.setShowRemaining(false);

                    // The square size comes from a dimension resource and is used for both width
                    // and height. The same centred layout params are then reused for the spinner,
                    // so both indicators overlap exactly.
                    int width = (int) view.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    progressBar.setLayoutParams(lp);
                    progressBar.setMax(100);
                    progressContainer.addView(progressBar);
                    progressBar.setVisibility(View.VISIBLE);

                    indeterminateProgressBar = new ProgressBar(view.getContext());
                    indeterminateProgressBar.setIndeterminate(true);
                    indeterminateProgressBar.setIndeterminateDrawable(view.getContext().getResources().getDrawable(R.drawable.circularprogressbar_indeterminate));
                    indeterminateProgressBar.setLayoutParams(lp);
                    progressContainer.addView(indeterminateProgressBar);
                    indeterminateProgressBar.setVisibility(View.GONE);
                }

                // Any exception in this constructor is caught and logged, leaving the holder with
                // whichever views were already set up.
                if(mTypeface != null){
                    progressText.setTypeface(mTypeface);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Creates the bookkeeping maps and reads body and font colours from the style handler. If that
     * throws, the colours keep their int default of 0.
     */
    public Adapter_EditionContent_Basic(InfinityProApplication _application) {
        super(_application);

        try{
            freshHashMaps();
            backgroundColour = application.mStyleHandler.getAppBodyColour();
            tintColour = application.mStyleHandler.getAppFontColour();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Replaces all three maps with new ones, which drops every listener-to-row link. Callbacks
     * from listeners already handed to ReaderManager then find no stub and change nothing.
     * Progress is seeded from ReaderManager.mEditionProgress so rows still downloading show their
     * last known percentage.
     */
    public void freshHashMaps(){
        try{
            mDownloadListeners = new HashMap<>();
            mDownloadListenersMap = new HashMap<>();
            mDownloadProgress = new HashMap<String, Integer>();

            if (ReaderManager.mEditionProgress != null &&
                    ReaderManager.mEditionProgress.size() > 0) {
                mDownloadProgress.putAll(ReaderManager.mEditionProgress);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null or empty list.
     */
    @Override
    public int getItemCount() {
        try{
            if(mEditionList != null && mEditionList.size() > 0)
            {
                return mEditionList.size();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns 2 for a null entry and 1 while ReaderManager reports the edition as downloading,
     * otherwise 0. Any exception, such as a position outside the list, also falls through to 0.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            if(mEditionList != null && mEditionList.size() > 0)
            {
                EditionStub item = mEditionList.get(position);

                if(item == null){
                    return 2;
                }

                if (ReaderManager.isDownloadingEdition(item.mEditionGuid, item.mPubGuid)) {
                    return 1;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Types other than 1, including 2, get a ButtonViewHolder with the plain card layout. The
     * returned holder is null if inflation throws before it is assigned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        try{
            if (type == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(type), parent, false);
                holder = new DownloadingViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(type), parent, false);
                holder = new ButtonViewHolder(view);
            }

            // Every holder built above is an EditionViewHolder, so this applies mTypeface to each
            // title again after the holder's constructor ran.
            if(holder instanceof EditionViewHolder)
            {
                EditionViewHolder basicHolder = (EditionViewHolder)holder;

                if(basicHolder.textView instanceof TextView){
                    if(mTypeface != null){
                        basicHolder.textView.setTypeface(mTypeface);
                    }
                }
            }

            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder gridHolder = (ButtonViewHolder) holder;

                if (gridHolder.downloadButton instanceof View) {
                    // The selector acts as a gate here. On Jelly Bean and later the style handler
                    // applies its own background to the button, while older platforms get the
                    // selector drawable directly.
                    Drawable dr = getBackgroundSelector();

                    if (dr != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            application.mStyleHandler.applyBackground(gridHolder.downloadButton, mainBackgroundColor, tintColour, true, 3);
                        } else {
                            gridHolder.downloadButton.setBackgroundDrawable(dr);
                        }
                    }

                    if (gridHolder.downloadButton instanceof TextView) {
                        ((TextView) gridHolder.downloadButton).setTextColor(application.mStyleHandler.selectorText(tintColour, mainBackgroundColor));
                        ((TextView) gridHolder.downloadButton).setTypeface(mTypeface);
                    }
                }
            }

            // Called last so a subclass override can change anything the default styling set.
            modifyNewlyCreatedViewHolder(holder);

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return holder;
    }

    /**
     * Builds a state-list background from backgroundColour and tintColour. It returns null if the
     * style handler throws, which makes onCreateViewHolder skip button background styling.
     */
    protected Drawable getBackgroundSelector(){
        StateListDrawable dr = null;
        try{
            dr = application.mStyleHandler.selectorBackgroundColor(backgroundColour, tintColour, true);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return dr;
    }

    /**
     * Empty by default and meant for subclasses to override.
     */
    protected void modifyNewlyCreatedViewHolder(RecyclerView.ViewHolder holder){}

    /**
     * Binds in three passes that follow the holder chain. The basic pass sets the title, cover URL
     * and row click, the button pass sets the label and listener by download state, and the
     * downloading pass restores progress and attaches the download listener. A null list entry is
     * left unbound in every pass.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try{
            if(mEditionList != null && mEditionList.size() > 0)
            {
                // Setup the edition data
                final EditionStub savedEdition = mEditionList.get(position);

                if(holder instanceof EditionViewHolder){
                    EditionViewHolder basicHolder = (EditionViewHolder)holder;

                    if(savedEdition != null){
                        if(basicHolder.textView instanceof TextView){
                            ((TextView) basicHolder.textView).setText(getTitleText(savedEdition));
                        }

                        String pubID = savedEdition.mPubGuid;
                        String editionId = savedEdition.mEditionGuid;
                        int pageNumber = 1;//Cover

                        // Fills the {EID} and {HEIGHT} placeholders in the image URL template,
                        // then appends the page and publication. For example, a publication guid
                        // "P1" makes the URL end with "&pnum=1&pguid=P1".
                        String urlToLoad = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", editionId).replace("{HEIGHT}", ReaderManager.mEditionCoverSize)
                                + "&pnum=" + Integer.toString(pageNumber)
                                + "&pguid=" + pubID;

                        loadImages(basicHolder.imageView, urlToLoad);

                        // The tags are written before the listener is attached, so the handler can
                        // read the edition and position from the clicked view.
                        if (mButtonClickListener != null) {
                            basicHolder.itemView.setTag(R.id.tag_editionStub, savedEdition);
                            basicHolder.itemView.setTag(R.id.tag_recyclerPosition, position);
                            basicHolder.itemView.setOnClickListener(mButtonClickListener);
                        }
                    }
                }

                if (holder instanceof ButtonViewHolder) {
                    ButtonViewHolder gridHolder = (ButtonViewHolder) holder;

                    if (savedEdition != null) {
                        View imageCover = gridHolder.imageViewCover;
                        View download = gridHolder.downloadButton;

                        if (download != null) {
                            download.setVisibility(View.VISIBLE);
                            download.setTag(R.id.tag_editionStub, savedEdition);
                            download.setTag(R.id.tag_recyclerPosition, position);

                            // A downloaded edition gets the Read label and mButtonClickListener,
                            // and its cover overlay is hidden. Labels are only set when the view
                            // really is a Button, even though the field is typed TextView.
                            if (ReaderManager.isDownloadedEdition(savedEdition.mEditionGuid)) {
                                if (download instanceof Button) {
                                    ((TextView) download).setText(application.getTranslatedString(R.string.Read));
                                }
                                download.setOnClickListener(mButtonClickListener);

                                if (imageCover != null) {
                                    imageCover.setVisibility(View.GONE);
                                }
                            } else {
                                if (download instanceof Button) {
                                    // A downloading row starts as queued. Its first non-negative
                                    // progress callback switches the label to cancel.
                                    if (holder instanceof DownloadingViewHolder) {
                                        ((TextView) download).setText(application.getTranslatedString(R.string.str_queued));
                                    } else {
                                        ((TextView) download).setText(application.getTranslatedString(R.string.Download));
                                        download.setEnabled(true);
                                    }
                                }
                                // A row that is not downloaded keeps mSavedClickListener on the
                                // button, whether or not its download is in progress.
                                download.setOnClickListener(mSavedClickListener);
                            }
                        }
                    }
                }

                if (holder instanceof DownloadingViewHolder) {
                    DownloadingViewHolder downloadHolder = (DownloadingViewHolder) holder;

                    if (savedEdition != null) {

                        // Shows the stored percentage and recolours the bar for it. A stored 40
                        // gives the text "40%" and sets the bar to 40 of 100.
                        if (mDownloadProgress != null && mDownloadProgress.containsKey(savedEdition.mEditionGuid)) {
                            Integer progress = mDownloadProgress.get(savedEdition.mEditionGuid);

                            downloadHolder.progressText.setText(progress + "%");

                            application.mStyleHandler.setProgressColor(downloadHolder.progressBar, progress);
                            downloadHolder.progressBar.setProgress(progress);
                        }

                        // Runs on every bind of a downloading row, so the stub always points at
                        // the holder and position currently showing that edition.
                        assignListener(savedEdition, holder, position);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Override point for the row title. By default it delegates to setTitleText.
     */
    protected String getTitleText(EditionStub savedEdition){
        return setTitleText(savedEdition);
    }

    /**
     * Returns the edition's name, or an empty string if reading it throws.
     */
    protected String setTitleText(EditionStub savedEdition){
        String title = "";
        try{
            title = savedEdition.mName;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return title;
    }

    /**
     * Type 1 uses the downloading card layout and every other type uses the single card layout.
     */
    protected int getLayout(int viewType) {
        return viewType == 1 ? R.layout.card_edition_singledownloading : R.layout.card_edition_single;
    }

    /**
     * Tags the ImageView with the URL before loading. Both the success and failure callbacks only
     * make the view visible again, and they do so through mHandler. An empty URL shows mBlankImage
     * at once without loading.
     */
    protected void loadImages(final ImageView imageView, String urlToLoad) {
        try {
            if(imageView != null) {
                if(!TextUtils.isEmpty(urlToLoad)){
                    imageView.setTag(urlToLoad);

                    application.mImageHandler.loadImage(imageView, urlToLoad, true, new Listeners.Listener_ImageLoader() {
                        @Override
                        public void complete(final String url) {
                            try{
                                // The tag check drops late callbacks for a recycled view. If a
                                // view was rebound from URL A to URL B, a completion for A no
                                // longer matches and leaves the view alone.
                                if(imageView != null && imageView.getTag().equals(url)){
                                    // Without mHandler the view stays as it is, which after
                                    // recycling means invisible.
                                    if(mHandler != null){
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (imageView != null) {
                                                        imageView.setVisibility(View.VISIBLE);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failed(final String url) {
                            try{
                                if(imageView != null && imageView.getTag().equals(url)) {
                                    if(mHandler != null){
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (imageView != null) {
                                                        imageView.setVisibility(View.VISIBLE);
                                                    }
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            }catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }else{
                    // An empty URL still ends with a visible view, matching what the loader
                    // callbacks do.
                    imageView.setImageDrawable(mBlankImage);
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears recycled rows so stale content never flashes on rebind. The image becomes invisible
     * until loadImages reports back for its new URL.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try{
            if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder gridHolder = (ButtonViewHolder) holder;

                if (gridHolder.imageViewCover != null) {
                    gridHolder.imageViewCover.setVisibility(View.GONE);
                }

                if(gridHolder.textView instanceof TextView){
                    gridHolder.textView.setText("");
                }

                if(gridHolder.imageView instanceof View){
                    gridHolder.imageView.setImageDrawable(null);
                    gridHolder.imageView.setImageBitmap(null);
                    gridHolder.imageView.setVisibility(View.INVISIBLE);
                }
            }

            // Resets a downloading row to 0 and "0%" so the next edition bound to it starts clean
            // until its own progress is restored.
            if (holder instanceof DownloadingViewHolder) {
                DownloadingViewHolder dlHolder = (DownloadingViewHolder) holder;

                if (dlHolder.progressBar != null) {
                    dlHolder.progressBar.setProgress(0);

                    application.mStyleHandler.setProgressColor(dlHolder.progressBar, 0);
                }

                if (dlHolder.progressText != null) {
                    dlHolder.progressText.setText("0%");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Parses input in dd/MM/yyyy form. It returns either a month, day and year form or the full
     * weekday name, both written using the default locale. Input that fails to parse makes parse
     * throw, and an empty string is returned.
     */
    protected String sortDate(String dTitle, boolean isTitle) {
        String dateToshow = "";
        try {
            String myDate = dTitle;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            dateToshow = "";

            Date date = sdf.parse(myDate);
            if (isTitle) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
                dateToshow = sdf2.format(date);
            } else {
                SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");
                dateToshow = sdf2.format(date);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dateToshow;
    }

    /**
     * Wraps the four download events in a new listener whose callbacks pass the listener itself to
     * the notify methods. That identity is what mDownloadListenersMap is keyed by, so the lookup
     * works for whichever listener was stored for the edition.
     */
    protected void assignListener(EditionStub savedEdition, RecyclerView.ViewHolder holder, int position) {
        try {
            assignListener(savedEdition, position, holder,
                    new EditionDownloadListener() {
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
                        public void editionDownloadFailed(DownloaderException error) {
                            try {
                                notifyEditionDownloadFailed(this, error);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                        @Override
                        public void editionInQueue() {
                            try {
                                notifyEditionDownloadQueued(this);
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
     * Registers a download listener for the edition bound at position. The first listener stored
     * for a guid is kept and reused on later binds, and its stub is updated with the current
     * position and holder. The stored listener is then passed to ReaderManager.downloadEdition on
     * every call.
     */
    protected void assignListener(EditionStub savedEdition, int position, RecyclerView.ViewHolder holder,
                                  EditionDownloadListener downloadListener) {
        try {
            // The lookup throws if freshHashMaps never ran and the map is null, and the catch
            // below then skips registration entirely.
            EditionDownloadListener eveDownloadListener = (EditionDownloadListener) mDownloadListeners.get(savedEdition.mEditionGuid);

            if (eveDownloadListener == null) {
                eveDownloadListener = downloadListener;
                mDownloadListeners.put(savedEdition.mEditionGuid, eveDownloadListener);
            }

            ListenerStub listenerStub = mDownloadListenersMap.get(eveDownloadListener);

            if(listenerStub == null){
                listenerStub = new ListenerStub();
            }

            // A holder shows one edition at a time, so any other stub still holding it lets go.
            for (ListenerStub otherStub : mDownloadListenersMap.values()) {
                // For example, if holder H showed edition A and is now bound to B, A's stub is
                // cleared here. A's later progress then stops drawing into H.
                if (otherStub != listenerStub && otherStub.mViewHolder == holder) {
                    otherStub.mViewHolder = null;
                }
            }

            listenerStub.mPosition = position;
            listenerStub.mListener = downloadListener;
            listenerStub.mViewHolder = holder;

            mDownloadListenersMap.put(eveDownloadListener, listenerStub);

            ReaderManager.downloadEdition(savedEdition, eveDownloadListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Below 50, the circular bar's "progress" property is animated from its current value to the
     * target over 1000 ms, slowing down toward the end. At 50 and above, the value is set directly
     * with no animation.
     */
    protected void animateProgressBar(CircularProgressBar circularProgressBar, int progress) {
        try {
            if (progress < 50) {
                ObjectAnimator animation = ObjectAnimator.ofFloat(circularProgressBar, "progress", progress);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            } else {
                circularProgressBar.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the adapter to rebind the row at the holder's current adapter position, which also
     * recomputes its view type. Nothing happens if the stub has lost its holder.
     */
    protected void notifyEditionDownloadQueued(final EditionDownloadListener editionDownloadListener) {
        try {
            if (mDownloadListenersMap != null) {
                ListenerStub listenerStub = mDownloadListenersMap.get(editionDownloadListener);

                if (listenerStub != null && listenerStub.mViewHolder != null) {
                    int position = listenerStub.mViewHolder.getAdapterPosition();
                    notifyItemChanged(position);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the percentage under the guid of the item at the stub's stored position, then
     * updates that stub's holder if it is a downloading row. Every view change is posted to its
     * view, so this callback can arrive on any thread and the UI work still runs on the view's
     * thread.
     */
    protected void notifyEditionDownloadProgress(final EditionDownloadListener editionDownloadListener, final int progress) {
        try {
            if (mDownloadListenersMap != null) {
                ListenerStub listenerStub = mDownloadListenersMap.get(editionDownloadListener);

                if (listenerStub != null) {
                    // Uses the position recorded at the last bind, not the holder's current
                    // adapter position.
                    EditionStub savedItem = mEditionList.get(listenerStub.mPosition);

                    if (mDownloadProgress != null && savedItem != null) {
                        mDownloadProgress.put(savedItem.mEditionGuid, progress);
                    }

                    RecyclerView.ViewHolder holder = listenerStub.mViewHolder;

                    if (holder instanceof DownloadingViewHolder) {
                        final DownloadingViewHolder downloadHolder = (DownloadingViewHolder) holder;

                        final View progressBar = downloadHolder.progressBar;
                        final View progressText = downloadHolder.progressText;
                        final View indeterminateProgressBar = downloadHolder.indeterminateProgressBar;

                        // A negative value shows the spinner and hides the bar and percentage
                        // text.
                        if(progress < 0){
                            if (indeterminateProgressBar != null) {
                                indeterminateProgressBar.post(new Runnable() {
                                    public void run() {
                                        try{
                                            if(indeterminateProgressBar != null){
                                                indeterminateProgressBar.setVisibility(View.VISIBLE);
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            if(progressBar != null) {
                                progressBar.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (progressBar != null) {
                                                progressBar.setVisibility(View.GONE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            if(progressText != null) {
                                progressText.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (progressText != null) {
                                                progressText.setVisibility(View.GONE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }else {
                            // A value of 0 or more hides the spinner and shows the bar. A value of
                            // 73, for example, sets the bar to 73 of 100 and the text to "73%".
                            if (indeterminateProgressBar != null) {
                                indeterminateProgressBar.post(new Runnable() {
                                    public void run() {
                                        try{
                                            if(indeterminateProgressBar != null){
                                                indeterminateProgressBar.setVisibility(View.GONE);
                                            }
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            if (progressBar != null) {
                                progressBar.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (progressBar instanceof CircularProgressBar) {
                                                CircularProgressBar progress1 = (CircularProgressBar) progressBar;

                                                application.mStyleHandler.setProgressColor(progress1, progress);

                                                progress1.setProgress(progress);
                                                progressBar.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            if (progressText != null) {
                                progressText.post(new Runnable() {
                                    public void run() {
                                        try {
                                            if (progressText instanceof TextView) {
                                                TextView txt = (TextView) progressText;
                                                txt.setText(progress + "%");
                                                progressText.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                            // Posted along with the other updates, this turns the queued or
                            // Download label into the cancel label.
                            if (downloadHolder.downloadButton != null) {
                                downloadHolder.downloadButton.post(new Runnable() {
                                    public void run() {
                                        try {
                                            downloadHolder.downloadButton.setText(R.string.button_cancel);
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
     * On completion, drops the listener's stub, the guid's listener entry and the cached progress
     * so later binds start fresh. It then posts a rebind of the row, which shows the Read state
     * once ReaderManager reports the edition as downloaded. The rebind is only posted when the
     * stub's holder is a downloading row with a progress text view.
     */
    protected void notifyEditionDownloadFinished(final EditionDownloadListener editionDownloadListener) {
        try {
            if (mDownloadListenersMap != null) {
                final ListenerStub listenerStub = mDownloadListenersMap.get(editionDownloadListener);

                if (listenerStub != null) {
                    EditionStub savedItem = mEditionList.get(listenerStub.mPosition);

                    // The stub itself stays reachable in the posted runnable, so its stored
                    // position is still used for the rebind.
                    mDownloadListenersMap.remove(editionDownloadListener);
                    mDownloadListeners.remove(savedItem.mEditionGuid);

                    if (mDownloadProgress != null && savedItem != null) {
                        mDownloadProgress.remove(savedItem.mEditionGuid);
                    }

                    RecyclerView.ViewHolder holder = listenerStub.mViewHolder;

                    if (holder instanceof DownloadingViewHolder) {
                        DownloadingViewHolder downloadHolder = (DownloadingViewHolder) holder;
                        if (downloadHolder.progressText != null) {
                            downloadHolder.progressText.post(new Runnable() {
                                public void run() {
                                    try {
                                        notifyItemChanged(listenerStub.mPosition);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    // Mode 0 is the private mode. The stored value marks an edition whose download
                    // is being tracked across sessions.
                    SharedPreferences sharedP = application.getSharedPreferences("prefsFile", 0);

                    if (sharedP.contains("prefsFileDownloadingEdition") && sharedP.getString("prefsFileDownloadingEdition", null) != null
                            && sharedP.getString("prefsFileDownloadingEdition", null).equals(savedItem.mEditionGuid)) {
                        SharedPreferences.Editor edit = sharedP.edit();
                        // Records the finished edition under its guid plus "firstEdition", so a
                        // guid "E1" is stored under the key "E1firstEdition". The marker is then
                        // removed in the same commit, which writes to disk synchronously.
                        edit.putString(savedItem.mEditionGuid + "firstEdition", savedItem.mEditionGuid);
                        edit.remove("prefsFileDownloadingEdition");
                        edit.commit();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the error name in debug builds, then posts a toast and a rebind of the row to the
     * holder's progress text. The toast is skipped when the error is a cancelled request, so
     * cancelling does not look like a failure.
     */
    protected void notifyEditionDownloadFailed(final EditionDownloadListener editionDownloadListener, final DownloaderException exception) {
        try {
            if(Consts.isDebug)
            {
                Log.w("EditionDebug", "Exception: " + exception.error().name());
            }

            if (mDownloadListenersMap != null) {
                final ListenerStub listenerStub = mDownloadListenersMap.get(editionDownloadListener);

                if (listenerStub != null) {
                    RecyclerView.ViewHolder holder = listenerStub.mViewHolder;

                    if (holder instanceof DownloadingViewHolder) {
                        final DownloadingViewHolder downloadHolder = (DownloadingViewHolder) holder;

                        if (downloadHolder.progressText != null) {
                            downloadHolder.progressText.post(new Runnable() {
                                public void run() {
                                    try {
                                        // A null exception skips the toast but the row is still
                                        // refreshed.
                                        if(exception != null) {
                                            if(!exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED))
                                            {
                                                Toast.makeText(downloadHolder.progressText.getContext(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        notifyItemChanged(listenerStub.mPosition);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    // Runs before the posted runnable executes. The runnable captured the stub, so
                    // it still has the position it needs.
                    mDownloadListenersMap.remove(editionDownloadListener);

                    // Looks up the item at the position recorded at the last bind to find the guid
                    // whose cached progress and pending marker should be cleared.
                    EditionStub savedItem = mEditionList.get(listenerStub.mPosition);


                    if (savedItem != null) {
                        if (mDownloadProgress != null) {
                            mDownloadProgress.remove(savedItem.mEditionGuid);
                        }

                        SharedPreferences sharedP = application.getSharedPreferences("prefsFile", 0);

                        if (sharedP.contains("prefsFileDownloadingEdition") && sharedP.getString("prefsFileDownloadingEdition", null) != null
                                && sharedP.getString("prefsFileDownloadingEdition", null).equals(savedItem.mEditionGuid)) {
                            // Only the pending marker is removed here. Unlike the finished path,
                            // no "firstEdition" key is written.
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
