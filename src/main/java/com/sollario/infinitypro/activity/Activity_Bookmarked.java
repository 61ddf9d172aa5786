/*
 * Shows the user's saved bookmarks in a grid and lets them delete some or all of them. setupViews
 * finds and styles the views. setupComponents then builds an adapter that holds the same list
 * object as proApplication.mBookmarkHandler.mBookmarked, plus the tap and long-press listeners and
 * an action-mode callback. A long press starts the action mode and sets isEditing. While editing,
 * each tap toggles that row's position in the adapter's mSelected, and the mode's subtitle shows
 * the count. Deleting removes items from the shared list, notifies the adapter, runs the per-item
 * hooks and tracking, then writes the list to file. The grid's span count is recomputed from the
 * device type and orientation whenever the configuration changes.
 */
package com.sollario.infinitypro.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.adapter.Adapter_Bookmarked;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.widget.CustomTypefaceSpan;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

/**
 * Several protected methods here are hooks with empty or default bodies: onActionModeChanges,
 * extraDeletion, getActionTitle, getDeleteAllResource, getNoneAvailableText,
 * setRadioGroupVisibility and sortAdapterContents.
 */
public class Activity_Bookmarked extends Activity_BasicTitleToolbar {
    protected RecyclerView mBookmarkedRecycler;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected Adapter_Basic_SavedContent mBookmarkedAdapter;
    protected Listeners.Listener_SavedClickListener mArticleClickListener;
    protected View.OnLongClickListener mArticleLongClickListener;
    protected ActionMode.Callback mToolbarCallback;
    protected int mCurrentTab = -1;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode. updateSubtitle,
     * deleteSelected and the delete-all dialog all dereference it, and their catch blocks absorb
     * the failure if it is null.
     */
    protected ActionMode mCurrentMode;
    /**
     * Decides what a tap does: it toggles selection while true and opens the article while false.
     */
    protected boolean isEditing = false;
    protected TextView mBookmarkHint;
    protected TextView mBookmarkNoneAvailable;
    protected RadioGroup mRadioGroup;
    protected RadioButton radioButton;
    protected RadioButton radioButton2;

    @Override
    protected void setupComponents() {
        super.setupComponents();

        try {
            //Setup Main Adapter
            setupAdapter();

            //Create Click Listener
            mArticleClickListener = new Listeners.Listener_SavedClickListener() {
                @Override
                public void clicked(int position) {
                    try {
                        if (isEditing) {
                            // A lookup default of -1 means the position is not selected. The
                            // stored value 0 only marks presence, so a second tap on the same row
                            // deletes the key and unselects it.
                            if (mBookmarkedAdapter.mSelected.get(position, -1) == -1) {
                                mBookmarkedAdapter.mSelected.append(position, 0);
                            } else {
                                mBookmarkedAdapter.mSelected.delete(position);
                            }
                            // With three rows selected, the subtitle reads "3 " followed by the
                            // translated text. updateSubtitle then rewraps that text with the app
                            // typeface.
                            mCurrentMode.setSubtitle(Integer.toString(mBookmarkedAdapter.mSelected.size())
                                    + " " + proApplication.getTranslatedString(R.string.savedContent_toDelete));
                            updateSubtitle();
                            // Rebinds only the tapped row so that its selected look updates.
                            mBookmarkedAdapter.notifyItemChanged(position);
                        } else {
                            clickedItem(position);
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            //Create Long Click Listener
            mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The guard stops a second action mode from starting while one is already
                        // active.
                        if(!isEditing) {
                            mToolbar.startActionMode(mToolbarCallback);
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            };

            //Create Action Mode
            mToolbarCallback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    try {
                        // Set first so that taps count as selections as soon as the mode exists.
                        isEditing = true;
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.toolbar_cab_saved, menu);
                        // The plain title is set, then read back and wrapped in a SpannableString
                        // whose typeface span covers its whole length, then set again.
                        mode.setTitle(getActionTitle());
                        CustomTypefaceSpan span = new CustomTypefaceSpan("", proApplication.mStyleHandler.mAppTypeface);
                        SpannableString titleString = new SpannableString(mode.getTitle());
                        titleString.setSpan(span, 0, titleString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mode.setTitle(titleString);
                        // Stored before updateSubtitle, which reads mCurrentMode. The subtitle is
                        // still empty at this point, so updateSubtitle leaves it unchanged.
                        mCurrentMode = mode;
                        updateSubtitle();
                        onActionModeChanges(true);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returns true even when setup threw, so the mode still starts.
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework that the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean handled = false;
                    try {
                        int itemId = item.getItemId();
                        // Delete acts on the current selection and ends the mode at once.
                        // Delete-all only opens a confirmation dialog, so the mode stays open
                        // until the user answers Yes.
                        if (itemId == R.id.action_delete) {
                            deleteSelected();
                            mode.finish();
                            handled = true;
                        } else if (itemId == R.id.action_delete_all) {
                            confirmDeleteAll();
                            handled = true;
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    return handled;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    try {
                        //Clear all selections
                        isEditing = false;
                        // Drains the selection from index 0: read the key, remove the entry,
                        // refresh that row. The key must be read before removeAt, or the row to
                        // refresh would be lost. The loop stops when the selection is empty.
                        while (mBookmarkedAdapter.mSelected.size() > 0) {
                            int index = mBookmarkedAdapter.mSelected.keyAt(0);
                            mBookmarkedAdapter.mSelected.removeAt(0);
                            mBookmarkedAdapter.notifyItemChanged(index);
                        }
                        // Cleared after the selection drain, so later taps and subtitle updates no
                        // longer refer to the finished mode.
                        mCurrentMode = null;
                        onActionModeChanges(false);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            //Assign Listeners
            mBookmarkedAdapter.mArticleClickListener = mArticleClickListener;
            // Both fields are read by the adapter at event time. The long-press listener reads
            // mToolbarCallback only when it fires, so that callback existing only after this
            // listener was created does not matter.
            mBookmarkedAdapter.mArticleLongClickListener = mArticleLongClickListener;

            //Create Layout Manager
            onLayoutManagerUpdated(getResources().getConfiguration());

            //Update Recycler
            mBookmarkedRecycler.setLayoutManager(mLayoutManager);
            // The layout manager is attached before the adapter.
            mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called with true when the action mode starts and false when it ends. It is empty here.
     */
    protected void onActionModeChanges(boolean showOverview) {}

    /**
     * Phones use 2 spans in portrait and 3 in landscape. Extra-large tablets take their count from
     * proApplication.getSpanCount. Other tablets use 3 in portrait and 4 in landscape. For
     * example, a phone rotated to landscape goes from 2 to 3 columns.
     */
    protected void onLayoutManagerUpdated(Configuration configuration) {
        try {
            //Work out span count
            int spanCount = 3;
            if(proApplication.isPhone){
                //Phone Layout
                if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    spanCount = 2;
                } else {
                    spanCount = 3;
                }
            } else {
                //Tablet Layout
                if(StaticUtils.isXLargeTablet(this)) {
                    // Reads the orientation from the current resources, not from the configuration
                    // parameter.
                    spanCount = proApplication.getSpanCount(getResources().getConfiguration().orientation);
                } else {
                    if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        spanCount = 3;
                    } else {
                        spanCount = 4;
                    }
                }
            }

            //Create / Update Layout Manager
            if (mLayoutManager == null) {
                mLayoutManager = new GridLayoutManager(this, spanCount);
            } else {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
                gridLayoutManager.setSpanCount(spanCount);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void updateSubtitle() {
        try {
            //Create Typeface Span for subtitle
            CustomTypefaceSpan span = new CustomTypefaceSpan("", proApplication.mStyleHandler.mAppTypeface);
            // A null or empty subtitle is left as it is. If there is no active mode, the null
            // dereference is caught and logged.
            CharSequence subtitle = mCurrentMode.getSubtitle();
            if (!TextUtils.isEmpty(subtitle)) {
                SpannableString subtitleString = new SpannableString(subtitle);
                subtitleString.setSpan(span, 0, subtitleString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mCurrentMode.setSubtitle(subtitleString);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This is the action-mode title. It can be overridden to name a different kind of content.
     */
    protected String getActionTitle() {
        return proApplication.getTranslatedString(R.string.savedContent_delete_articles);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_bookmarked;
    }

    protected void setupAdapter() {
        try {
            //Create Adapter
            mBookmarkedAdapter = new Adapter_Bookmarked(proApplication);

            //Update Contents
            mBookmarkedAdapter.mSavedContent = proApplication.mBookmarkHandler.mBookmarked;

            //Check bookmark count
            checkBookmarkNumbers();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void checkBookmarkNumbers() {
        try {
            // Only non-phone layouts switch between the empty message and the grid. On phones,
            // setupViews hides the message outright.
            if(!proApplication.isPhone) {
                // A null list counts as empty, the same as a list of size zero.
                if (proApplication.mBookmarkHandler.mBookmarked == null || proApplication.mBookmarkHandler.mBookmarked.size() <= 0) {
                    mBookmarkNoneAvailable.setVisibility(View.VISIBLE);
                    mBookmarkedRecycler.setVisibility(View.GONE);
                } else {
                    mBookmarkNoneAvailable.setVisibility(View.GONE);
                    mBookmarkedRecycler.setVisibility(View.VISIBLE);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void deleteSelected() {
        try {
            final int length = mBookmarkedAdapter.mSelected.size();
            if (length > 0) {
                // Works in two passes. It first collects the selected objects by position, then
                // removes them by identity. Removing by index in a single loop would shift later
                // positions. For example, with rows 1 and 3 of A to E selected, it collects B and
                // D. B is removed at index 1, then D is found at index 2 and removed there.
                final ArrayList<Object> deletedItems = new ArrayList<>();
                int index;
                for (int i = 0; i < length; i++) {
                    index = mBookmarkedAdapter.mSelected.keyAt(i);
                    Object savedContent = mBookmarkedAdapter.mSavedContent.get(index);
                    // Null entries are not collected, so they are neither removed nor tracked.
                    if(savedContent != null){
                        deletedItems.add(savedContent);
                    }
                }

                if(deletedItems.size() > 0) {
                    for (Object deletedContent : deletedItems) {
                        // The index is looked up again before each removal, so the notification
                        // uses the position that stands after earlier removals.
                        index = mBookmarkedAdapter.mSavedContent.indexOf(deletedContent);
                        mBookmarkedAdapter.mSavedContent.remove(deletedContent);
                        mBookmarkedAdapter.notifyItemRemoved(index);
                        // extraDeletion runs before trackDeletion for each removed object.
                        extraDeletion(deletedContent);
                        trackDeletion(deletedContent);
                    }
                }
                // Cleared because the stored positions no longer match the shortened list.
                mBookmarkedAdapter.mSelected.clear();
                // Ends the mode when nothing is left to select. Its destroy callback then finds
                // the selection already empty.
                if(mBookmarkedAdapter.getItemCount() == 0) {
                    mCurrentMode.finish();
                }
                // Persists the list only after all removals, then refreshes the empty-state view.
                saveChanges();
                checkBookmarkNumbers();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs once per deleted object. It is empty here.
     */
    protected void extraDeletion(Object object) {}

    protected void trackDeletion(Object object)
    {
        try {
            // Only Article objects are reported, and nothing is sent when there is no tracking
            // handler.
            if(object instanceof Article){
                Article article = (Article)object;
                if(proApplication.mTrackingHandler != null) {
                    proApplication.mTrackingHandler.trackDeleteArticle(article);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void confirmDeleteAll() {
        try{
            // Choosing Yes deletes everything and ends the action mode. Choosing No just closes
            // the dialog and leaves the mode and the selection as they were.
            new AlertDialog.Builder(this)
                    .setTitle(proApplication.getTranslatedString(R.string.savedContent_confirmDeleteAll_title))
                    .setMessage(getDeleteAllResource())
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                deleteAll();
                                mCurrentMode.finish();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }})
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void deleteAll() {
        try {
            // The selection is cleared first so that no stale positions outlive the items.
            mBookmarkedAdapter.mSelected.clear();
            // The size is captured before the clear so that notifyItemRangeRemoved(0, n) covers
            // all n rows that were removed.
            final int newSize = mBookmarkedAdapter.mSavedContent.size();
            // The hooks see every item before the list is emptied.
            for(Object savedContent : mBookmarkedAdapter.mSavedContent) {
                extraDeletion(savedContent);
                trackDeletion(savedContent);
            }

            mBookmarkedAdapter.mSavedContent.clear();
            mBookmarkedAdapter.notifyItemRangeRemoved(0, newSize);
            saveChanges();
            checkBookmarkNumbers();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Not wrapped in try, so any failure propagates to its callers, deleteSelected and deleteAll,
     * whose catch blocks log it.
     */
    protected void saveChanges() {
        //Save Changes
        SavedContentIO.saveToFile(this, mBookmarkedAdapter.mSavedContent, "savedArticles.bodge");
    }

    protected void clickedItem(int position)
    {
        try {
            // Repeats the editing check, so a direct call made while editing does nothing.
            if (!isEditing) {
                // An entry that is not an Article throws ClassCastException here, which the catch
                // logs.
                Article clickedArticle = (Article)mBookmarkedAdapter.mSavedContent.get(position);
                if(clickedArticle != null) {
                    proApplication.loadSavedArticle(this, clickedArticle);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getDeleteAllResource() {
        return proApplication.getTranslatedString(R.string.savedContent_confirmDeleteAll_body_articles);
    }

    @Override
    protected void setupViews() {
        // The base views are set up first, then this screen's views are looked up.
        super.setupViews();

        try {
            //Setup Recycler
            mBookmarkedRecycler = findViewById(R.id.bookmarked_recyclerView);

            //Setup Tab System
            mRadioGroup = findViewById(R.id.bookmarked_rg);
            // The radio group is optional in the layout. By default it is hidden, and any
            // checked-change forwards the checked button id to bookmarkedSelectionChanged.
            if(mRadioGroup != null) {
                setRadioGroupVisibility();
                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        try {
                            bookmarkedSelectionChanged(i);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            //Style Tabs
            radioButton = findViewById(R.id.selectbookmarks_rb);
            radioButton.setTypeface(proApplication.mStyleHandler.mAppTypeface);
            radioButton2 = findViewById(R.id.allbookmarks_rb);
            radioButton2.setTypeface(proApplication.mStyleHandler.mAppTypeface);
            applyTabColours();

            //Update Background
            final LinearLayout container = findViewById(R.id.bookmarked_container);
            if (container != null) {
                // Content editions use the style handler's body colour. Other editions use the
                // reader background resource.
                if (proApplication.mIsContentEdition) {
                    container.setBackgroundColor(proApplication.mStyleHandler.getAppBodyColour());
                } else {
                    container.setBackgroundColor(getResources().getColor(R.color.reader_backgrounds));
                }
            }

            //Setup Hint
            mBookmarkHint = findViewById(R.id.bookmark_hint);
            if(mBookmarkHint != null) {
                mBookmarkHint.setVisibility(View.VISIBLE);
                // The hint template's {CONTENT1} to {CONTENT3} placeholders are filled with three
                // strings. The result is parsed as HTML, and mImageGetter resolves its inline
                // images.
                String htmlContent = getResources().getString(R.string.savedcontent_hint);
                htmlContent = htmlContent.replace("{CONTENT1}", getResources().getString(R.string.savedcontent_hint1));
                htmlContent = htmlContent.replace("{CONTENT2}", getResources().getString(R.string.savedcontent_hint2));
                htmlContent = htmlContent.replace("{CONTENT3}", getResources().getString(R.string.savedcontent_hint3));
                mBookmarkHint.setText(Html.fromHtml(htmlContent, mImageGetter, null));
                mBookmarkHint.setTypeface(proApplication.mStyleHandler.mAppTypeface);

                // Content editions tint the hint with mNavTint. Other editions get the headline
                // colour.
                if(proApplication.mIsContentEdition) {
                    mBookmarkHint.setTextColor(mNavTint);
                } else {
                    proApplication.mStyleHandler.applyHeadlineColour(mBookmarkHint);
                }
            }

            //Setup None Available
            mBookmarkNoneAvailable = findViewById(R.id.bookmark_noneAvailable);
            if(mBookmarkNoneAvailable != null) {
                // On tablets the empty message gets its text, colour and font. On phones it stays
                // hidden, and checkBookmarkNumbers never shows it there.
                if(!proApplication.isPhone) {
                    //Set Text
                    mBookmarkNoneAvailable.setText(getNoneAvailableText());

                    //Colour
                    proApplication.mStyleHandler.applyHeadlineColour(mBookmarkNoneAvailable);

                    //Font
                    mBookmarkNoneAvailable.setTypeface(proApplication.mStyleHandler.mAppTypeface);
                } else {
                    mBookmarkNoneAvailable.setVisibility(View.GONE);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void applyTabColours() {
        try {
            //Get Colours
            final int base = proApplication.mStyleHandler.getHeaderBackgroundColour();
            final int darker = proApplication.mStyleHandler.getDarkerColour(base);
            final int textColor = proApplication.mStyleHandler.getHeaderForegroundColour();
            final int darkerTextColor = proApplication.mStyleHandler.getDarkerColour(textColor);

            // The tab colours are applied only when all four values are non-zero. If any is 0, the
            // buttons keep their existing styling.
            if (base != 0 && textColor != 0 && darker != 0 && darkerTextColor != 0) {
                proApplication.mStyleHandler.applyTabColour(radioButton, darker, base, darkerTextColor, textColor);
                proApplication.mStyleHandler.applyTabColour(radioButton2, darker, base, darkerTextColor, textColor);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getNoneAvailableText()
    {
        return proApplication.getTranslatedString(R.string.savedcontent_noneavailable);
    }

    protected void setRadioGroupVisibility() {
        try {
            mRadioGroup.setVisibility(View.GONE);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the checked id in mCurrentTab, then refreshes the grid through sortAdapterContents.
     */
    protected void bookmarkedSelectionChanged(int currentBox)
    {
        try {
            mCurrentTab = currentBox;
            sortAdapterContents();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void sortAdapterContents() {
        try {
            // Setting the same adapter again makes the RecyclerView rebind every row. Overrides
            // can reorder the list first.
            mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        try {
            if (mTitle != null) {
                String title = proApplication.getTranslatedString(R.string.drawer_bookmarked);
                mTitle.setText(title);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            //Update Layout
            if (mLayoutManager instanceof GridLayoutManager) {
                onLayoutManagerUpdated(newConfig);
                mBookmarkedAdapter.notifyDataSetChanged();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPage()
    {
        // The base page tracking runs first, then the bookmarked-view event is sent if a tracking
        // handler exists.
        super.trackPage();
        try {
            if(proApplication.mTrackingHandler != null) {
                proApplication.mTrackingHandler.trackViewBookmarked();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected Html.ImageGetter mImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable image = null;

            try {
                int id;
                // Only the two known image names map to drawables. Any other source returns null,
                // so no image is drawn for it.
                if(source.equals("trash.jpg")){
                    id = R.drawable.ic_delete_white;
                } else if(source.equals("trash_all.jpg")){
                    id = R.drawable.ic_delete_sweep_white;
                } else {
                    return null;
                }

                image = getResources().getDrawable(id);
                // Draws the image at half its intrinsic size. Integer division runs before
                // Math.round, so a 25 by 25 drawable becomes 12 by 12.
                image.setBounds(0, 0, Math.round(image.getIntrinsicWidth() / 2), Math.round(image.getIntrinsicHeight() / 2));
            } catch (Exception ex) {
                ex.printStackTrace();
                image = null;
            }

            return image;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        try {
            // The guard covers the case where the adapter was never built. Otherwise the adapter
            // is set again so that the grid rebinds against the shared list on every resume.
            if(mBookmarkedAdapter != null){
                sortAdapterContents();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
