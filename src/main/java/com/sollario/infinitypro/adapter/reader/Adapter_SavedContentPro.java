/*
 * Lists saved pages and editions, adding a "downloading" row type with a circular progress bar,
 * percentage text and a cancel button on top of the base saved-content adapter. getItemViewType
 * returns 1 for an edition that ReaderManager reports as downloading. Binding such a row calls
 * assignListener, which keeps one download listener per edition guid, maps that listener to the
 * row's item, holder, position and cancel button, and passes it to ReaderManager.downloadEdition.
 * The listener callbacks use that mapping to post progress to the bound views and to rebind the
 * row when the download finishes or fails. blankAdapter nulls both listener maps; after that,
 * assignListener throws and is caught, and the callbacks skip their work.
 */
package com.sollario.infinitypro.adapter.reader;

import android.animation.ObjectAnimator;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.io.File;
import java.util.HashMap;

public class Adapter_SavedContentPro extends Adapter_Basic_SavedContent {

    public float mImageheight = -1;
    /**
     * Thumbnail URL template whose {PAGE_ID_0}, {PAGE_ID_1} and {PAGE_ID} placeholders are filled
     * in getContentImage.
     */
    protected String mDefaultImage = ReaderManager.getString(R.string.urls_editionPageImage);
    /**
     * Assigned only as a side effect of getContentImage for a SavedReaderPage, and read by
     * loadImage. It is not reset for edition items, so loadImage acts on the last page whose image
     * URL was computed.
     */
    private SavedReaderPage savedReaderPage;
    /**
     * Reads the holder and item from the tags that onBindViewHolder puts on the cancel button.
     */
    protected View.OnClickListener mCancelClickListener;

    /**
     * Keyed by edition guid, so rebinding a row for the same edition reuses the same listener
     * object instead of creating a new one.
     */
    protected HashMap<String,Object> mDownloadListeners;
    /**
     * Keyed by the listener itself and holding [item, holder, position, cancel button]. A callback
     * only knows "this", so it uses this map to find the views it should update.
     */
    protected HashMap<Object,Object[]> mDownloadListenersMap;
    /**
     * Percent per edition guid. It is filled only at construction, so the values shown at bind
     * time are the ones known then; later progress reaches the views only through the listener
     * callbacks.
     */
    protected HashMap<String,Integer> mDownloadProgress;


    public Adapter_SavedContentPro(InfinityProApplication _application) {
        super(_application);
        try{

            mDownloadListeners = new HashMap<String,Object>();
            mDownloadListenersMap = new HashMap<Object,Object[]>();

            mDownloadProgress = new HashMap<String,Integer>();
            if(ReaderManager.mEditionProgress != null && ReaderManager.mEditionProgress.size() > 0){
                mDownloadProgress.putAll(ReaderManager.mEditionProgress);
            }


            mCancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // Both tags were set on the button in onBindViewHolder; any other view
                        // yields nulls and nothing happens.
                        RecyclerView.ViewHolder viewHolder = (RecyclerView.ViewHolder)v.getTag(R.id.savedItem_viewHolder);
                        Object savedContent = v.getTag(R.id.savedItem_content);
                        if(viewHolder instanceof DownloadingContentHolder){
                            if(savedContent instanceof EditionStub){
                                EditionStub edition = (EditionStub)savedContent;
                                // Only editions have a download to cancel. Any item tagged on a
                                // downloading row is still removed from the list.
                                ReaderManager.cancelEditionDownload(edition.mEditionGuid,edition.mPubGuid);
                            }
                            // The index is read before removal, because afterwards indexOf would
                            // no longer find the item.
                            int position = mSavedContent.indexOf(savedContent);
                            mSavedContent.remove(savedContent);
                            notifyItemRemoved(position);
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try{
            Object savedContent = mSavedContent.get(position);
            if(savedContent instanceof EditionStub){
                EditionStub edition = (EditionStub)savedContent;
                //Check if this edition is downloading or not
                if(ReaderManager.isDownloadingEdition(edition.mEditionGuid,edition.mPubGuid)){
                    return 1;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 matches the value returned by getItemViewType. If inflation fails here, the base
        // adapter creates the holder instead.
        if(viewType == 1){
            try{
                View savedItemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_reader_downloadingitem, parent, false);
                // The row keeps a long-click listener, while the holder constructor clears its
                // plain click listener.
                savedItemView.setOnLongClickListener(mArticleLongClickListener);
                DownloadingContentHolder sch = new DownloadingContentHolder(savedItemView,mArticleClickListener);
                return sch;
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return super.onCreateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        try{
            if(vh instanceof DownloadingContentHolder){

                DownloadingContentHolder viewHolder = (DownloadingContentHolder) vh;
                Object savedContent = mSavedContent.get(i);

                vh.itemView.setTag(R.id.savedContent_object,savedContent);
                vh.itemView.setTag(R.id.savedContent_position,i);
                loadText(viewHolder.titleTextView,getContentTitle(savedContent));

                String imageUrl = getContentImage(savedContent);
                String rootDir = getContentPath(savedContent);
                // The local thumbnail is named by the content directory plus a hash of the image
                // URL, the same scheme loadImage uses.
                String fileName = rootDir+ ReaderManager.hash(imageUrl);

                // The image view's tag records which source is being loaded: the remote URL when
                // no local file exists, otherwise the file path.
                if(!thumbnailExists(fileName)){
                    viewHolder.imageView.setTag(imageUrl);
                    application.mImageHandler.loadImage(viewHolder.imageView, imageUrl, true);
                } else{
                    viewHolder.imageView.setTag(fileName);
                    application.mImageHandler.loadBitmap(fileName, viewHolder.imageView);
                }

                // A row is selected when its position is a key in mSelected.
                if(mSelected.indexOfKey(i) >= 0){
                    viewHolder.titleTextView.setSelected(true);
                    viewHolder.itemView.setSelected(true);
                }else{
                    viewHolder.titleTextView.setSelected(false);
                    viewHolder.itemView.setSelected(false);
                }

                if(savedContent instanceof EditionStub){
                    EditionStub savedEdition = (EditionStub)savedContent;

                    viewHolder.cancelButton.setOnClickListener(mCancelClickListener);
                    viewHolder.cancelButton.setTag(R.id.savedItem_content,savedContent);
                    viewHolder.cancelButton.setTag(R.id.savedItem_viewHolder,viewHolder);

                    assignListener(savedEdition, viewHolder, i, viewHolder.cancelButton);

                    // Example: a stored value of 40 sets the text to "40%", keeps it visible and
                    // sets the bar to 40. A value of 95 or more hides the text but still sets the
                    // bar.
                    if(mDownloadProgress != null && mDownloadProgress.containsKey(savedEdition.mEditionGuid)){
                        Integer progress = (Integer)mDownloadProgress.get(savedEdition.mEditionGuid);

                        if(viewHolder.progressText != null){
                            viewHolder.progressText.setTextColor(0xffffffff);
                            viewHolder.progressText.setText((progress) + "%");
                            if(progress >= 95){
                                viewHolder.progressText.setVisibility(View.GONE);
                            }else{
                                viewHolder.progressText.setVisibility(View.VISIBLE);

                                if(viewHolder.progressBar != null){
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.progressText.getLayoutParams();
                                    int viewHeight = viewHolder.progressBar.getMeasuredHeight();
                                    int offset = Math.round(((float)progress/100f) * viewHeight);
                                }
                            }
                        }

                        if(viewHolder.progressBar != null){
                            viewHolder.progressBar.setProgress(progress);
                        }
                    }else{
                        if(viewHolder.progressText != null){
                            viewHolder.progressText.setTextColor(0xffffffff);
                            viewHolder.progressText.setText("0%");
                        }

                        viewHolder.progressBar.setProgress(0);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                    }
                }

            }else{
                super.onBindViewHolder(vh,i);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called on every bind of a downloading row. It refreshes the mapping so callbacks reach the
     * holder currently showing this edition, then calls downloadEdition again with the same
     * listener.
     */
    protected void assignListener(final EditionStub savedEdition, final DownloadingContentHolder viewHolder, final int position, final TextView actionButton){
        try{
            Listeners.EditionDownloadListener mDownloadListener = (Listeners.EditionDownloadListener)mDownloadListeners.get(savedEdition.mEditionGuid);
            if(mDownloadListener == null){
                mDownloadListener = new Listeners.EditionDownloadListener(){

                    @Override
                    public void editionInQueue() {
                        Log.w("Jordan","SavedContent: edition queued");
                    }

                    @Override
                    public void updateEditionProgress(Integer progress) {

                        try{
                            if(mDownloadListenersMap!= null){

                                // "this" is the anonymous listener, the same object used as the
                                // map key in assignListener.
                                Object[] downloadObject = mDownloadListenersMap.get(this);
                                final DownloadingContentHolder viewHolder = (DownloadingContentHolder)downloadObject[1];


                                final CircularProgressBar progressBar = viewHolder.progressBar;
                                if(progressBar != null){
                                    // View.post queues the update on the view's UI thread, so this
                                    // callback can be delivered from any thread.
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The colour is set before animating, so the bar is
                                            // drawn in the colour for the new value.
                                            application.mStyleHandler.setProgressColor(progressBar, progress);
                                            animateProgressBar(progressBar,progress);
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }

                                if(viewHolder.progressText != null){
                                    viewHolder.progressText.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                if(viewHolder.progressText instanceof TextView){

                                                    viewHolder.progressText.setText(String.valueOf(progress) + "%");
                                                    viewHolder.progressText.setVisibility(View.VISIBLE);

                                                }
                                            }catch (Exception ex){
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFinished() {


                        try{
                            if(mDownloadListenersMap!= null){
                                Object[] downloadObject = mDownloadListenersMap.get(this);
                                if(downloadObject != null){
                                    // The position is looked up from the saved item now; the row
                                    // is rebound so getItemViewType can switch it out of the
                                    // downloading layout.
                                    Object savedContent = downloadObject[0];
                                    int position = mSavedContent.indexOf(savedContent);


                                    Object thisfish = mSavedContent.get(position);
                                    notifyItemChanged(position);



                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFailed(final DownloaderException exception) {
                        try{
                            // The error name is logged only in debug builds.
                            if(Consts.isDebug){
                                Log.w("Jordan","Exception: "+exception.error().name());
                            }


                            if(mDownloadListenersMap!= null){
                                Object[] downloadObject = mDownloadListenersMap.get(this);
                                if(downloadObject != null){


                                    // The holder is the one mapped at the last bind, which is the
                                    // row currently showing this edition.
                                    final DownloadingContentHolder viewHolder = (DownloadingContentHolder)downloadObject[1];

                                    final CircularProgressBar progressBar = viewHolder.progressBar;
                                    if(progressBar  != null){
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    int toastCol = progressBar.getResources().getColor(R.color.red_dark);
                                                    if(exception != null){
                                                        // A cancelled request shows no toast. Any other
                                                        // error shows the translated download-failed
                                                        // message.
                                                        if(!exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                            Toast.makeText(progressBar.getContext(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                        // Unlike the finish callback, this rebinds the position stored at the last
                        // bind. It then drops the mapping, so later callbacks from this listener
                        // find none until the row is bound again.
                        int position = (Integer)downloadObject[2];
                        notifyItemChanged(position);
                        mDownloadListenersMap.remove(this);
                    }
                }
            }

            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        };
        // Cached only when newly created, so every later bind of this edition finds the same
        // instance.
        mDownloadListeners.put(savedEdition.mEditionGuid,mDownloadListener);
    }

    // An existing array is reused and overwritten, keeping exactly one entry per listener.
    Object[] downloadObject = mDownloadListenersMap.get(mDownloadListener);
    if(downloadObject == null){
        downloadObject = new Object[4];
    }

    downloadObject[0] =savedEdition;
    downloadObject[1] =viewHolder;
    // The position at bind time; it is used only by the failure callback.
    downloadObject[2] =position;
    downloadObject[3] =actionButton;

    mDownloadListenersMap.put(mDownloadListener,downloadObject);


    ReaderManager.downloadEdition(savedEdition,mDownloadListener);
}catch(Exception ex){
        ex.printStackTrace();
        }
        }



        @Override
        protected String getContentTitle(Object savedContent){
        String title = null;
        try{
        if(savedContent instanceof SavedReaderPage){
        SavedReaderPage savedReaderPage = (SavedReaderPage) savedContent;
        title = savedReaderPage.name;
        }else if(savedContent instanceof EditionStub){
        EditionStub savedEdition = (EditionStub) savedContent;
        title = savedEdition.mName;
        }
        }catch (Exception ex){
        ex.printStackTrace();
        }
        return title;
        }

    /**
     * Values below 50 animate the bar's "progress" property from its current value over 1000 ms
     * with deceleration. ObjectAnimator needs a float setProgress and a matching getter for this.
     * For example, 30 animates toward 30, while 70 jumps straight there.
     */
    protected void animateProgressBar(final CircularProgressBar progressBar, int progress){
        try{
            if(progress < 50){
                int animateTime = 1000;
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress );
                objectAnimator.setDuration(animateTime);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.start();
            }else{
                progressBar.setProgress(progress);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

        public class DownloadingContentHolder extends Adapter_Basic_SavedContent.SavedContentHolder {

            public TextView cancelButton;
            public CircularProgressBar progressBar;
            public TextView progressText;

            /**
             * Looks up the downloading layout's views, sizes the bar, sets its range to 0–100 and
             * applies the style colours.
             */
            public DownloadingContentHolder(View view, com.sollario.infinitypro.component.Listeners.Listener_SavedClickListener clickListener) {
                super(view,clickListener);

                try{

                    titleTextView = (TextView)view.findViewById(R.id.savedContent_title);
                    imageView = (ImageView)view.findViewById(R.id.savedContent_imageView);
                    progressBar = (CircularProgressBar)view.findViewById(R.id.editionContent_progressBar);
                    cancelButton  = (TextView)view.findViewById(R.id.cancel_btn);
                    divider = view.findViewById(R.id.savedContent_divider);

                    float scale = view.getContext().getResources().getDisplayMetrics().density;
                    // The stroke is 8 dp converted to pixels, for example 16 px at density 2.0.
                    progressBar.setStrokeWidth((int)(8 * scale));
                    progressBar.setShowRemaining(false);

                    int circleSize = (int)view.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circleSize, circleSize);
                    // The bar is resized to a square of the dimension's size and centred in its
                    // RelativeLayout parent.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                    progressBar.setLayoutParams(lp);

                    progressBar.setMax(100);
                    progressBar.setProgress(0);

                    progressText = (TextView)view.findViewById(R.id.editionContent_progressText);
                    if(progressText != null){
                        progressText.setTextColor(0xffffffff);
                    }


                    application.mStyleHandler.applyBackgroundSelected(view, false);

                    // In content-edition mode the divider and the selected title use the header
                    // background colour; otherwise the title uses a single tint colour.
                    if (application.mIsContentEdition) {


                        application.mStyleHandler.applyBackgroundSelected(view, false);
                        int alteredCol = application.mStyleHandler.getHeaderBackgroundColour();
                        application.mStyleHandler.applyBackgroundSelected(divider,alteredCol,true);

                        ColorStateList normalSelectedWhiteList = application.mStyleHandler.selectorText(mTintColour,alteredCol,alteredCol);
                        titleTextView.setTextColor(normalSelectedWhiteList);

                    } else {
                        titleTextView.setTextColor(mTintColour);
                    }

                    titleTextView.setTypeface(mTypeface);
                    cancelButton.setTypeface(mTypeface);

                    // Clears any click listener on the row, so a tap on a downloading row does
                    // nothing; only the long-click listener and the cancel button remain.
                    view.setOnClickListener(null);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }


        @Override
        protected void loadImage(ImageView imageView, String url) {

            try{

                if(savedReaderPage != null){

                    if(imageView != null){
                        try {
                            if (!TextUtils.isEmpty(url)) {
                                String SavedFilesRoot = application.getFilesDir() + "/pdfs/" + savedReaderPage.publicationGuid + "/" + savedReaderPage.editionGuid + "/";
                                // The prefix is the getImage template cut at its first "{"; for
                                // example "abc{EID}def" becomes "abc". A URL with that prefix is
                                // used as it is, and any other URL is replaced by a getImage link
                                // built for the page.
                                if (url.startsWith(ReaderManager.getString(R.string.urls_getImage).replaceAll("\\{.*", ""))) {
                                    String imageTag = url;
                                    imageView.setTag(imageTag);
                                    String fileName = SavedFilesRoot + ReaderManager.hash(url);
                                    File checkFile = new File(fileName);
                                    if (checkFile.exists()) {
                                        application.mImageHandler.loadImage(imageView, url, fileName);
                                    }else{
                                        super.loadImage(imageView,url);
                                    }
                                } else {
                                    // The link is built from the page's edition guid, the cover
                                    // size, the page number and the publication guid, in the same
                                    // way as in getContentImage.
                                    String link = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", savedReaderPage.editionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(savedReaderPage.pageNumber) + "&pguid=" + savedReaderPage.publicationGuid;
                                    String imageTag = link;
                                    imageView.setTag(imageTag);
                                    String fileName = SavedFilesRoot + ReaderManager.hash(link);
                                    File checkFile = new File(fileName);
                                    if (checkFile.exists()) {
                                        application.mImageHandler.loadImage(imageView, link, fileName);
                                    }else{
                                        super.loadImage(imageView,link);
                                    }
                                }
                            } else {
                                // An empty URL shows the blank drawable rather than loading
                                // anything.
                                imageView.setImageDrawable(mBlankImage);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }else{
                    super.loadImage(imageView,url);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        @Override
        protected String getContentImage(Object savedContent) {
            String path = null;
            try{
                String publicationGuid = "";
                String editionGuid = "";
                int pageNumber = 1;
                if (savedContent instanceof SavedReaderPage) {
                    // Stored in the field so that loadImage can use this page's guids and page
                    // number.
                    savedReaderPage = (SavedReaderPage) savedContent;

                    //we have the page 'guid' - use the right template
                    if (!TextUtils.isEmpty(savedReaderPage.thumbnailPageIdentifier)) {
                        path = mDefaultImage;
                        // Example: identifier "k7x" fills {PAGE_ID_0} with "k", {PAGE_ID_1} with
                        // "7" and {PAGE_ID} with "k7x". An identifier shorter than two characters
                        // throws, and the method returns null.
                        path = path.replace("{PAGE_ID_0}", savedReaderPage.thumbnailPageIdentifier.substring(0,1));
                        path = path.replace("{PAGE_ID_1}", savedReaderPage.thumbnailPageIdentifier.substring(1,2));
                        path = path.replace("{PAGE_ID}", savedReaderPage.thumbnailPageIdentifier);
                        return path;
                    }
                    // -1 marks a page without a number, which falls through to the page-1 URL
                    // below with empty guids.
                    if (savedReaderPage.pageNumber != -1) {
                        path = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", savedReaderPage.editionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(savedReaderPage.pageNumber) + "&pguid=" + savedReaderPage.publicationGuid;
                        return path;
                    }
                } else if (savedContent instanceof EditionStub) {
                    EditionStub savedEdition = (EditionStub) savedContent;
                    publicationGuid = savedEdition.mPubGuid;
                    editionGuid = savedEdition.mEditionGuid;
                }



                //image URL for the first page, built from the guids
                path = ReaderManager.getString(R.string.urls_getImage).replace("{EID}", editionGuid).replace("{HEIGHT}", ReaderManager.mEditionCoverSize) + "&pnum=" + Integer.toString(pageNumber) + "&pguid=" + publicationGuid;

            }catch (Exception ex){
                ex.printStackTrace();
                path = null;
            }
            return path;
        }


        public void blankAdapter(){
            try {
                // After this, assignListener throws and is caught for every bind, and each
                // listener callback skips its work because the map is null.
                mDownloadListeners = null;
                mDownloadListenersMap = null;
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
