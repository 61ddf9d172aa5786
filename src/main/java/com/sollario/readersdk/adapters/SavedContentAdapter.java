/*
 * Shows saved reader pages and editions in a RecyclerView, where each row is either a saved item
 * with a two-step delete control or an edition still downloading with a progress bar.
 * getItemViewType picks the layout by asking ReaderManager whether an edition is downloading,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills the title and
 * thumbnail and wires the shared click listeners through view tags. Downloading rows get one
 * EditionDownloadListener per edition guid, and its callbacks find the row's current views through
 * mDownloadListenersMap. Deletions are reported to mDeletionListener, and mApplication must be set
 * before a download failure can show its message.
 */
package com.sollario.readersdk.adapters;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SavedContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final String TAG = SavedContentAdapter.class.getSimpleName();

    /**
     * Source of translated strings for getTranslatedString; nothing in this class assigns it.
     */
    public Application mApplication;
    /**
     * Rows in display order, each a SavedReaderPage or an EditionStub; any other object binds with
     * an empty title and a page-1 thumbnail link built from empty guids.
     */
    public ArrayList<Object> mSavedItems;
    /**
     * Edition guid to its download listener, so rebinding a row reuses the same listener instead
     * of creating another one.
     */
    protected HashMap<String,Object> mDownloadListeners = new HashMap<>();
    /**
     * Keyed by listener. The value is {EditionStub, ProgressBar, Integer position, Button}, and
     * assignListener keeps that order. The callbacks read index 1 for the bar and look up index 0
     * in the list for the row to refresh.
     */
    protected HashMap<Object,Object[]> mDownloadListenersMap = new HashMap<>();
    /**
     * Items whose delete confirmation is open; binding checks it so a recycled row shows the same
     * state.
     */
    public ArrayList<Object> mMarkedForDeletion = new ArrayList<>();
    public Listeners.DeletedSavedContentListener mDeletionListener;

    protected ImageLoader mImageLoader;
    /**
     * While true, saved rows show the delete toggle and ignore item clicks and long clicks.
     */
    public boolean mEditMode;

    /**
     * First step of deletion: hides the toggle, shows the confirm and cancel buttons, and marks
     * the item. The holder and the item come from tags set in onBindViewHolder.
     */
    protected View.OnClickListener mRemoveClickListener =  new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            try {
                SavedItem savedItem = (SavedItem) v.getTag(R.id.savedItem_viewHolder);
                savedItem.toggleButton.setVisibility(View.GONE);
                savedItem.confirmationContainer.setVisibility(View.VISIBLE);
                Object savedContent = (Object)v.getTag(R.id.savedItem_content);
                mMarkedForDeletion.add(savedContent);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    /**
     * Second step of deletion: drops the item from both lists and passes the row's former index to
     * mDeletionListener.
     */
    protected View.OnClickListener mDeleteClickListener =  new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            try {
                Object savedContent = (Object)v.getTag(R.id.savedItem_content);

                //Remove
                int indexOf = mSavedItems.indexOf(savedContent);
                // The adapter is not notified here, so the deletion listener receives the old
                // index and the item.
                mSavedItems.remove(savedContent);
                mMarkedForDeletion.remove(savedContent);

                //Call deleted method
                if(mDeletionListener != null) {
                    mDeletionListener.deleteItem(savedContent, indexOf);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    public View.OnLongClickListener mLongClickListener;
    public View.OnClickListener mItemClickListener;
    /**
     * One handler for both row kinds, told apart by the holder stored in the view tag. Saved rows
     * only undo the delete mark, and only in edit mode. Downloading rows stop the edition download
     * and drop the row.
     */
    protected View.OnClickListener mCancelClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v)
        {
            try {
                BasicItem basicItem = (BasicItem) v.getTag(R.id.savedItem_viewHolder);
                Object savedContent = (Object)v.getTag(R.id.savedItem_content);
                if(basicItem instanceof SavedItem){
                    if(mEditMode) {
                        SavedItem savedItem = (SavedItem) basicItem;
                        savedItem.toggleButton.setVisibility(View.VISIBLE);
                        savedItem.confirmationContainer.setVisibility(View.GONE);
                        mMarkedForDeletion.remove(savedContent);
                    }
                }else if(basicItem instanceof DownloadingItem){
                    if(savedContent instanceof EditionStub) {
                        EditionStub editionStub = (EditionStub) savedContent;
                        ReaderManager.cancelEditionDownload(editionStub.mEditionGuid, editionStub.mPubGuid);
                    }
                    //Remove
                    int indexOf = mSavedItems.indexOf(savedContent);
                    mSavedItems.remove(savedContent);
                    // Unlike delete, cancel refreshes the list itself by notifying the removal at
                    // the index read before it.
                    notifyItemRemoved(indexOf);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    public SavedContentAdapter(){
        super();
        try {
            // One ImageLoader from the shared request queue serves every thumbnail request in the
            // network branch of binding.
            mImageLoader = RequestQueueSingleton.getInstance().getImageLoader();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while mSavedItems is null, so the list shows nothing until a list is assigned.
        int size = 0;
        try {
            if (mSavedItems != null) {
                size = mSavedItems.size();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return size;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        try{
            if (holder instanceof DownloadingItem) {
                DownloadingItem downloadingItem = (DownloadingItem) holder;
                downloadingItem.cancelButton.getTag(R.id.savedItem_content);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position)
    {
        try {
            // A SavedReaderPage supplies its own page number; an EditionStub keeps page 1, so it
            // uses its first page as the thumbnail.
            Object savedItemObject = mSavedItems.get(position);
            BasicItem basicItem = ((BasicItem)viewHolder);

            int pageNumber = 1;
            String contentUrl = "";
            String contentTitle = "";
            String contentGuid = "";
            String pubGuid = "";
            if(savedItemObject instanceof SavedReaderPage){
                SavedReaderPage savedReaderPage = (SavedReaderPage) savedItemObject;
                contentTitle = savedReaderPage.name;
                contentUrl = savedReaderPage.preview;
                pubGuid = savedReaderPage.publicationGuid;
                contentGuid = savedReaderPage.editionGuid;
                pageNumber = savedReaderPage.pageNumber;
            }else if(savedItemObject instanceof EditionStub){
                EditionStub editionStubStub = (EditionStub) savedItemObject;
                contentTitle = editionStubStub.mName;
                pubGuid = editionStubStub.mPubGuid;
                contentGuid = editionStubStub.mEditionGuid;
            }

            // The cache file is filesDir/pdfs/<pubGuid>/<contentGuid>/<hash of link>. For pub "P"
            // and edition "E" that gives .../pdfs/P/E/ followed by the hash.
            String localPath = viewHolder.itemView.getContext().getFilesDir().toString() + "/pdfs/";
            localPath += pubGuid + "/";
            localPath += contentGuid + "/";
            // The link includes cover size, edition guid, page number and publication guid, so a
            // change to any of them gives another hash and so another cache file.
            String link = "https://images.reader.example/get_image.aspx?h=" + ReaderManager.mEditionCoverSize + "&eid=" +  contentGuid  + "&pnum=" + Integer.toString(pageNumber)+"&pguid="+pubGuid;

            basicItem.contentTitle.setText(contentTitle);
            basicItem.imageView.setDefaultImageResId(R.drawable.thumb);
            basicItem.imageView.setErrorImageResId(R.drawable.thumb);
            // The image is kept hidden until a bitmap is set, so a recycled row does not flash the
            // previous row's image.
            basicItem.imageView.setVisibility(View.INVISIBLE);

            if (URLUtil.isValidUrl(link)) {
                localPath +=  ReaderManager.hash(link);
                // A cached file is decoded and faded in; otherwise the image is fetched over the
                // network, and the observer makes the view visible when the bitmap arrives.
                if (thumbnailExists(localPath)) {
                    try {
                        Bitmap bitmap = (Bitmap) BitmapFactory.decodeFile(localPath);
                        basicItem.imageView.setLocalImageBitmap(bitmap);
                        basicItem.imageView.startAnimation(AnimationUtils.loadAnimation(basicItem.imageView.getContext(), android.R.anim.fade_in));
                        basicItem.imageView.setVisibility(View.VISIBLE);
                    } catch (OutOfMemoryError ex) {
                        if(Consts.isDebug) {
                            Log.e("PagesAdapter", "OutOfMemory error for:" + localPath);
                        }
                    }
                } else {
                    basicItem.imageView.setResponseObserver(new Listeners.ResponseObserver() {
                        @Override
                        public void onSuccess(final VolleyImageView imageView, final Bitmap bitmap) {
                            if(imageView != null) {
                                // The bitmap and visibility change are posted, so they run on the
                                // thread that owns the view.
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            if(imageView != null) {
                                                imageView.setLocalImageBitmap(bitmap);
                                                imageView.setVisibility(View.VISIBLE);
                                            }
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                        @Override
                        public void onError(VolleyImageView imageView, VolleyError error) {

                        }
                    });
                    basicItem.imageView.setImageUrl(link, mImageLoader);
                }
            }

            // Each button carries the bound item and its holder in tags, because the click
            // listeners are shared by every row and read the row from the clicked view.
            basicItem.cancelButton.setOnClickListener(mCancelClickListener);
            basicItem.cancelButton.setTag( R.id.savedItem_content, savedItemObject);
            basicItem.cancelButton.setTag( R.id.savedItem_viewHolder, basicItem);
            if(basicItem instanceof SavedItem) {
                SavedItem savedItem = (SavedItem)basicItem;
                savedItem.deleteButton.setOnClickListener(mDeleteClickListener);
                savedItem.deleteButton.setTag( R.id.savedItem_content, savedItemObject);
                savedItem.deleteButton.setTag(R.id.savedItem_viewHolder, savedItem);

                savedItem.toggleButton.setOnClickListener(mRemoveClickListener);
                savedItem.toggleButton.setTag( R.id.savedItem_content, savedItemObject);
                savedItem.toggleButton.setTag( R.id.savedItem_viewHolder, savedItem);

                // In edit mode the row keeps its delete mark: a marked item shows the
                // confirmation, an unmarked one shows the toggle. Clicks on the row itself are
                // turned off and its content tag is cleared.
                if(mEditMode) {
                    boolean marked = mMarkedForDeletion.contains(savedItemObject);
                    savedItem.toggleButton.setVisibility(marked ? View.GONE : View.VISIBLE);
                    savedItem.confirmationContainer.setVisibility(marked ? View.VISIBLE : View.GONE);
                    savedItem.itemView.setOnClickListener(null);//Disable view click
                    savedItem.itemView.setOnLongClickListener(null);//Disable long click
                    savedItem.itemView.setTag( R.id.savedItem_content, null);
                }else{
                    // Outside edit mode the row passes clicks and long clicks to the outside
                    // listeners, which read the item from the itemView tag set below.
                    savedItem.itemView.setOnClickListener(mItemClickListener);
                    savedItem.itemView.setOnLongClickListener(mLongClickListener);
                    savedItem.toggleButton.setVisibility(View.GONE);
                    savedItem.confirmationContainer.setVisibility(View.GONE);
                    savedItem.itemView.setTag( R.id.savedItem_content, savedItemObject);
                }
            }else if(basicItem instanceof DownloadingItem) {
                DownloadingItem downloadingItem = (DownloadingItem)basicItem;
                //Existing download - assign listener
                if (savedItemObject instanceof EditionStub) {
                    EditionStub editionStub = (EditionStub) savedItemObject;
                    // Binding a downloading row attaches the current progress bar to the edition's
                    // download listener and starts the download through ReaderManager.
                    assignListener(editionStub, downloadingItem.progressBar, position, downloadingItem.cancelButton);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns whether a file exists at the path, and false if checking throws.
     */
    protected boolean thumbnailExists(String localPath) {

        boolean fileExists = true;
        try{

            File imgFile = new File(localPath);
            fileExists = imgFile.exists();
        }catch(Exception ex){
            if(Consts.isDebug){
                Log.w("ThumbsAdapter", "File doesn't exist for: ["+localPath+"]");
            }
            fileExists = false;
        }
        return fileExists;
    }

    /**
     * Looks up or creates the edition's single listener by guid, then stores the latest edition,
     * progress bar, position and button for it in mDownloadListenersMap. The callbacks read that
     * entry, so their updates reach whichever views were bound last for the edition.
     */
    protected void assignListener(final EditionStub savedEdition, final ProgressBar progressBar, final int position, final Button actionButton){
        try {
            //Attempt to get exiting listener reference
            Listeners.EditionDownloadListener listener = (Listeners.EditionDownloadListener) mDownloadListeners.get(savedEdition.mEditionGuid);

            //No listener for this edition guid, create a new one
            if (listener == null) {

                //Create the listener that will update the progress bar
                listener = new Listeners.EditionDownloadListener() {

                    @Override
                    public void editionInQueue() {

                    }

                    @Override
                    public void updateEditionProgress(final Integer progress) {
                        try{
                            // The bar comes from the map, not the captured argument, so progress
                            // follows the row the edition is bound to now.
                            final ProgressBar progressBar = (ProgressBar) mDownloadListenersMap.get(this)[1];
                            if (progressBar != null) {
                                progressBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            // The first progress update turns off the
                                            // indeterminate state so the bar shows the actual
                                            // percentage.
                                            progressBar.setIndeterminate(false);
                                            progressBar.setProgress(progress);
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFinished() {
                        try{
                            Object[] packet = mDownloadListenersMap.get(this);
                            if(packet != null) {
                                // The position is looked up in the current list, so rows added or
                                // removed since the last bind do not shift it.
                                Object editionStub = packet[0];
                                int position = mSavedItems.indexOf(editionStub);
                                if(position >= 0) {
                                    // Rebinding this row asks getItemViewType again, so the row
                                    // can switch to the saved layout once the edition no longer
                                    // counts as downloading.
                                    notifyItemChanged(position);
                                }
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFailed(final DownloaderException exception) {
                        try{
                            if (Consts.isDebug) {
                                // A debug log of the failure's error name; the tag string is fixed
                                // text.
                                Log.w("Jordan", "Exception: " + exception.error().name());
                            }

                            final Object[] packet = mDownloadListenersMap.get(this);
                            if(packet != null) {
                                final ProgressBar progressBar = (ProgressBar) packet[1];
                                if (progressBar != null) {
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            try{
                                                // On failure both drawables are tinted red, and a
                                                // toast is shown unless the failure is a
                                                // cancellation, which the user started.
                                                int desiredColour = progressBar.getResources().getColor(R.color.red_dark);
                                                progressBar.getIndeterminateDrawable().setColorFilter(desiredColour, android.graphics.PorterDuff.Mode.MULTIPLY);
                                                progressBar.getProgressDrawable().setColorFilter(desiredColour, android.graphics.PorterDuff.Mode.MULTIPLY);
                                                //Show error message
                                                if(exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                    Toast.makeText(progressBar.getContext(), getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                }
                                            }catch(Exception ex){
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                int position = mSavedItems.indexOf(packet[0]);

                                //Notify row change
                                if(position >= 0) {
                                    notifyItemChanged(position);
                                }

                                //Remove listener
                                mDownloadListenersMap.remove(this);
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };
                mDownloadListeners.put(savedEdition.mEditionGuid, listener);
            }

            //Attempt to get reference to object packet, if null create new array
            Object[] packet = mDownloadListenersMap.get(listener);
            if(packet == null){
                // The four slots are filled in the order the callbacks read them: item, bar,
                // position, button.
                packet = new Object[4];
            }

            //Assign objects to packet
            packet[0] = savedEdition;
            packet[1] = progressBar;
            packet[2] = position;
            packet[3] = actionButton;

            //Update map with new packet, use listener as key
            mDownloadListenersMap.put(listener, packet);

            //Start the download with the listener
            ReaderManager.downloadEdition(savedEdition,  listener);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        try {
            View itemView = null;

            // Type 0 is the default from RecyclerView, used for saved rows; type 1 is a
            // downloading row. Holder fields are filled here after construction, not in the holder
            // constructors.
            if(viewType == 0 || viewType == 2){

                if(viewType == 0) {
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reader_saveditem, parent, false);
                    viewHolder = new SavedItem(itemView);
                }

                SavedItem savedItem = (SavedItem)viewHolder;

                savedItem.toggleButton = (ImageButton) itemView.findViewById(R.id.savedContent_toggleDelete);
                savedItem.confirmationContainer = (ViewGroup) itemView.findViewById(R.id.confirmationContainer);
                savedItem.deleteButton = (Button) itemView.findViewById(R.id.delete_btn);

            }else if(viewType == 1){
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reader_downloadingitem, parent, false);
                viewHolder = new DownloadingItem(itemView);

                DownloadingItem downloadingItem = (DownloadingItem)viewHolder;
                downloadingItem.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);

                // Download bars get their tint once when created; a failure later tints that bar
                // red.
                applyProgressColour(downloadingItem.progressBar);
            }

            BasicItem basicItem = (BasicItem)viewHolder;

            basicItem.imageView = (VolleyImageView) itemView.findViewById(R.id.savedContent_imageView);
            basicItem.contentTitle = (TextView) itemView.findViewById(R.id.savedContent_title);
            basicItem.cancelButton = (Button) itemView.findViewById(R.id.cancel_btn);
        }catch(Exception ex){
            ex.printStackTrace();
            viewHolder = null;
        }
        return viewHolder;
    }

    /**
     * MULTIPLY tints both the determinate and the indeterminate drawable, so the bar has one
     * colour in either mode.
     */
    protected void applyProgressColour(ProgressBar progressBar){
        try {
            int desiredColour = progressBar.getResources().getColor(R.color.blue_light_newsday);
            progressBar.getProgressDrawable().setColorFilter(desiredColour, android.graphics.PorterDuff.Mode.MULTIPLY);
            progressBar.getIndeterminateDrawable().setColorFilter(desiredColour, android.graphics.PorterDuff.Mode.MULTIPLY);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        try {
            Object savedItem = mSavedItems.get(position);
            if (savedItem instanceof EditionStub) {
                EditionStub editionStub = (EditionStub) savedItem;
                // An EditionStub whose download ReaderManager still reports as active gets the
                // downloading layout (1); every other item falls back to the default type.
                if(ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)){
                    return 1;
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    //Return the translated string
    protected String getTranslatedString(int input){
        // Reads through mApplication, so a null application makes this throw.
        return mApplication.getString(input);
    }

    /**
     * The views common to both layouts. The fields are assigned by onCreateViewHolder, not by the
     * constructor.
     */
    public class BasicItem extends RecyclerView.ViewHolder {
        public TextView contentTitle;
        public VolleyImageView imageView;
        public Button cancelButton;
        public BasicItem(View view){
            super(view);
        }
    }

    /**
     * Holder for a row still downloading; its progress bar is handed to the edition's download
     * listener when the row is bound.
     */
    public class DownloadingItem extends BasicItem {
        public ProgressBar progressBar;
        public DownloadingItem(View view){
            super(view);
        }
    }

    /**
     * Holder for a saved row: the toggle opens the confirmation container, which holds the delete
     * button.
     */
    public class SavedItem extends BasicItem {
        public ImageButton toggleButton;
        public ViewGroup confirmationContainer;
        public Button deleteButton;
        public SavedItem(View view){
            super(view);
        }
    }
}
