/*
 * Horizontal strip of page thumbnails backed by an InfinityThumbnailGroupAdapter. The adapter must
 * be given through setAdapter first. setThumbnails then pushes the folder, edition id, page groups
 * and paging flags into it and attaches it, and updateThumbnails highlights and scrolls to a
 * group. showThumbnails and hideThumbnails attach or detach the adapter through a Handler, while
 * the close button and setThumbnailTimeout hide the whole view. Each public method except
 * setTypeface prints and swallows its exceptions, so misuse shows up as nothing happening.
 */
package com.sollario.readersdk.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.io.File;
import java.util.ArrayList;

public class ThumbnailsView extends RelativeLayout {
    protected RecyclerView mThumbnails;
    protected TextView mThumbnailCloseBtn;
    /**
     * Bound to the Looper of the thread that runs init, so posted runners run on that thread.
     */
    protected Handler mHandler;
    protected Runnable mHideRunner;
    protected Runnable mShowRunner;
    protected String folderPath = null;
    protected String editionGuid = null;
    protected boolean isDoublePaged = false;
    protected boolean isReversePaged = false;
    protected Runnable mThumbnailRunnable;
    public Listeners.ThumbClickListener thumbClickListener;
    protected ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups;
    protected Typeface mCustomTypeface;
    protected LinearLayoutManager layoutManager;
    protected InfinityThumbnailGroupAdapter thumbnailGroupAdapter;
    /**
     * Starts at 0, not -1, so the first updateThumbnails call also refreshes item 0.
     */
    protected int previousPage;
    public Listeners.CloseThumbsClickedListener mCloseThumbsClickedListener;
    public ThumbnailsView(Context context) {
        super(context);

        init(context);
    }

    public ThumbnailsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ThumbnailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("NewApi")
    public ThumbnailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context){
        try {
            // In the layout editor nothing is created, so mHandler and both runners stay null and
            // showThumbnails and hideThumbnails do nothing.
            if (!isInEditMode()) {
                mHandler = new Handler();
                LayoutInflater.from(context).inflate(R.layout.widget_thumbnails, this, true);
                View v = findViewById(R.id.readerFragment_thumbnails);
                // If the id is not a RecyclerView, mThumbnails and the runners stay null, and the
                // methods that need the list skip their work or stop at their exception handler.
                if (v instanceof RecyclerView) {
                    mThumbnails = (RecyclerView) v;
                    layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    mThumbnails.setLayoutManager(layoutManager);
                    mHideRunner = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mThumbnails != null) {
                                    // Detaching the adapter empties the list but leaves this
                                    // view's visibility alone; thumbnailGroupAdapter is kept for
                                    // showThumbnails.
                                    mThumbnails.setAdapter(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };

                    mShowRunner = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mThumbnails != null && thumbnailGroupAdapter != null) {
                                    mThumbnails.setAdapter(thumbnailGroupAdapter);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                }
                v = findViewById(R.id.readerFragment_thumbnails_close);
                if (v instanceof TextView) {
                    mThumbnailCloseBtn = (TextView) v;
                    mThumbnailCloseBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Hides the view, then notifies the listener, which is called even
                                // when the view was already hidden.
                                if(getVisibility() == VISIBLE) {
                                    setVisibility(GONE);
                                }
                                if(mCloseThumbsClickedListener != null){
                                    mCloseThumbsClickedListener.closeClicked();
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void updateThumbnails(int page) {
        try {
            if(thumbnailGroupAdapter != null && mThumbnails != null) {
                // The same value serves as the adapter's selected group and as the position that
                // is refreshed and scrolled to.
                thumbnailGroupAdapter.selectedGroup = page;
                thumbnailGroupAdapter.notifyItemChanged(page);
                // The scroll is posted on the list's queue to run 100 ms later, after the change
                // notifications in this call.
                mThumbnails.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((RecyclerView) mThumbnails).getLayoutManager().scrollToPosition(page);
                    }
                }, 100);

                // Example: with previousPage 2 and page 5, items 5 and 2 refresh, and 5 becomes
                // the new previous.
                if(previousPage != -1) {
                    thumbnailGroupAdapter.notifyItemChanged(previousPage);
                }
                previousPage = page;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setThumbnailTimeout()
    {
        try
        {
            if (mThumbnails != null)
            {
                // The runnable is created once and reused, so removeCallbacks below can find the
                // pending one.
                if(mThumbnailRunnable == null) {
                    mThumbnailRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (getVisibility() == View.VISIBLE) {
                                    setVisibility(GONE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                }
                // Removing first restarts the countdown: calls at 0 s and 3 s hide the view at 7
                // s, not 4 s.
                mThumbnails.removeCallbacks(mThumbnailRunnable);
                mThumbnails.postDelayed(mThumbnailRunnable, 4000);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setAdapter(InfinityThumbnailGroupAdapter adapter){
        try {
            this.thumbnailGroupAdapter = adapter;
            // A null adapter throws here and is only printed, leaving the field null. Example: a
            // 120 px dimension reaches the adapter as "120".
            thumbnailGroupAdapter.mEditionCoverSize = Integer.toString(getResources().getDimensionPixelSize(R.dimen.editionCoverSize));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void setThumbnails(String folderPath, ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups, String editionGuid, boolean isDoublePaged, boolean isReversePaged) {
        try {
            // Does nothing until setAdapter has run. thumbClickListener is copied at this point,
            // so it must be set before this call; later changes do not reach the adapter.
            if(thumbnailGroupAdapter != null) {
                this.folderPath = folderPath;
                File folder = new File(folderPath);
                // Creates the folder and any parents if missing, and the result is ignored. A null
                // folderPath throws in the File constructor after it has been stored in
                // this.folderPath.
                folder.mkdirs();
                thumbnailGroupAdapter.rootDir = folderPath;
                thumbnailGroupAdapter.pageClickListener = thumbClickListener;

                this.editionGuid = editionGuid;
                thumbnailGroupAdapter.mEditionGuid = editionGuid;

                // The adapter is attached before the new groups and flags are set, and
                // notifyDataSetChanged at the end makes the list rebind with them.
                mThumbnails.setAdapter(thumbnailGroupAdapter);

                this.pageGroups = pageGroups;

                this.isDoublePaged = isDoublePaged;

                this.isReversePaged = isReversePaged;

                thumbnailGroupAdapter.pageGroups = this.pageGroups;

                thumbnailGroupAdapter.isDoublePaged = this.isDoublePaged;

                thumbnailGroupAdapter.isReversePaged = this.isReversePaged;

                thumbnailGroupAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideThumbnails() {
        try {
            if (mHandler != null && mHideRunner != null) {
                // Removing first keeps at most one pending hide. Show and hide use separate
                // runners, so a queued show is not cancelled and both run in the order they were
                // posted.
                mHandler.removeCallbacks(mHideRunner);
                mHandler.post(mHideRunner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showThumbnails() {
        try {
            if (mHandler != null && mShowRunner != null) {
                mHandler.removeCallbacks(mShowRunner);
                mHandler.post(mShowRunner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTypeface(Typeface typeFace) {
        mCustomTypeface = typeFace;
    }
}
