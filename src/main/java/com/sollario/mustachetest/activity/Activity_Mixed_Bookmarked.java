/*
 * Shows the bookmarked saved items in a RecyclerView. Tapping an item opens it as an Article, and
 * a long press starts a contextual action mode in which taps toggle items for deletion. onCreate
 * finds the views, builds the adapter on the application's bookmark list, wires the listeners and
 * action-mode callback, and picks a linear or grid layout manager. The isEditing flag,
 * mCurrentMode and the adapter's mSelected positions are shared by the click listener, the
 * callback and the deletion methods. Each deletion edits the shared list, notifies the adapter,
 * saves the list to a file and switches between the list and the empty-state views. Protected
 * hooks such as the text getters, extraDeletion and sortAdapterContents can be overridden by
 * subclasses.
 */
package com.sollario.mustachetest.activity;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Bookmarked;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.widget.CustomTypefaceSpan;

import java.util.ArrayList;

public class Activity_Mixed_Bookmarked extends Activity_HeaderWithToolbar {
    protected RecyclerView mBookmarkedRecycler;
    protected Adapter_Basic_SavedContent mBookmarkedAdapter;
    protected Listeners.Listener_SavedClickListener mArticleClickListener;
    protected View.OnLongClickListener mArticleLongClickListener;
    protected ActionMode.Callback mToolbarCallback;
    /**
     * Non-null only while the action mode is active: it is set in onCreateActionMode and cleared
     * in onDestroyActionMode.
     */
    protected ActionMode mCurrentMode;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RadioGroup mRadioGroup;
    protected TextView mBookmarkHint;
    protected ViewGroup mNoneAvailableContainer;
    protected TextView mBookmarkNoneAvailable;
    protected TextView mBookmarkNoneAvailableSuggestion;
    protected ImageView mNoneAvailableImage;

    protected RadioButton radioButton;
    protected RadioButton radioButton2;
    protected TextView mToolbarTitle;
    /**
     * Holds the checked radio button id, and stays -1 until the radio group reports a change.
     */
    protected int mCurrentTab = -1;
    /**
     * True from onCreateActionMode until onDestroyActionMode, and it decides whether a tap opens
     * an item or toggles its selection.
     */
    protected boolean isEditing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupViews must run before setupAdapter, because setupAdapter calls
        // checkBookmarkNumbers, which changes the visibility of the views found in setupViews.
        try {
            setupViews();
            setupAdapter();

            mArticleClickListener = new Listeners.Listener_SavedClickListener() {
                @Override
                public void clicked(int position) {
                    try {
                        if(isEditing) {
                            // mSelected works as a set of adapter positions. A key that is absent
                            // returns the default -1, so it is added with value 0. A key that is
                            // present is removed. For example, tapping position 3 twice selects it
                            // and then deselects it.
                            if (mBookmarkedAdapter.mSelected.get(position, -1) == -1) {
                                mBookmarkedAdapter.mSelected.append(position, 0);
                            } else {
                                mBookmarkedAdapter.mSelected.delete(position);
                            }

                            // The subtitle is set as plain text first, for example "2 " plus the
                            // translated label. updateSubtitle then reads it back and wraps it in
                            // the app typeface, so these two lines must stay in this order.
                            mCurrentMode.setSubtitle(Integer.toString(mBookmarkedAdapter.mSelected.size()) + " " + mApplication.getTranslatedString(R.string.savedContent_toDelete));
                            updateSubtitle();
                            // Rebinds only this row so that it can draw its new selected state.
                            mBookmarkedAdapter.notifyItemChanged(position);
                        } else {
                            clickedItem(position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mArticleLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        if(!isEditing) {
                            // mToolbarCallback is assigned further down in onCreate, after this
                            // listener is built. This works because the field is read when the
                            // long press happens, not when the listener is created.
                            mToolbar.startActionMode(mToolbarCallback);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returns false, so the long press is not reported as consumed.
                    return false;
                }
            };

            mToolbarCallback = new ActionMode.Callback() {
                // Called when the action mode is created; startActionMode() was called
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    try {
                        isEditing = true;

                        // Inflate a menu resource providing context menu items
                        MenuInflater inflater = getMenuInflater();
                        inflater.inflate(R.menu.toolbar_cab_saved, menu);
                        // The title is set as plain text first so that it can be read back as a
                        // CharSequence and wrapped in a typeface span covering its whole length.
                        mode.setTitle(getActionTitle());

                        CustomTypefaceSpan typeface = new CustomTypefaceSpan("", mApplication.mStyleHandler.mAppTypeface);
                        SpannableString actionTitle = new SpannableString(mode.getTitle());
                        actionTitle.setSpan(typeface, 0, actionTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        mode.setTitle(actionTitle);

                        // The mode is kept so that the click listener, updateSubtitle and the
                        // deletion methods can change its subtitle or finish it.
                        mCurrentMode = mode;

                        // At creation the mode has no subtitle, so updateSubtitle changes nothing
                        // until the first tap sets one.
                        updateSubtitle();
                        onActionModeChanges(true);
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                    return true;
                }

                // Called each time the action mode is shown. Always called after onCreateActionMode, but
                // may be called multiple times if the mode is invalidated.
                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false; // Return false if nothing is done
                }

                // Called when the user selects a contextual menu item
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case R.id.action_delete:
                                deleteSelected();
                                // Finishing the mode runs onDestroyActionMode, which resets
                                // isEditing and clears any remaining selection.
                                mode.finish(); // Action picked, so close the CAB
                                return true;
                            case R.id.action_delete_all:
                                // The mode stays open here. Only the dialog's positive button
                                // finishes it after deleteAll, so cancelling leaves the user in
                                // edit mode.
                                confirmDeleteAll();
                                return true;
                            default:
                                return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }

                // Called when the user exits the action mode
                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    try {
                        isEditing = false;

                        // Removes the first key each time until the set is empty, and notifies
                        // that row so it redraws as unselected. For example, with {2, 5} selected,
                        // row 2 is removed and notified, then row 5.
                        while (mBookmarkedAdapter.mSelected.size() > 0) {
                            int position = mBookmarkedAdapter.mSelected.keyAt(0);
                            mBookmarkedAdapter.mSelected.removeAt(0);
                            mBookmarkedAdapter.notifyItemChanged(position);
                        }

                        mCurrentMode = null;
                        onActionModeChanges(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            mBookmarkedAdapter.mArticleClickListener = mArticleClickListener;
            mBookmarkedAdapter.mArticleLongClickListener = mArticleLongClickListener;
            // mLayoutManager is still null at this point, so this call creates it; it must happen
            // before the manager is set on the recycler.
            onLayoutManagerUpdated(getResources().getConfiguration());
            mBookmarkedRecycler.setLayoutManager(mLayoutManager);
            mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);
            applyTheme();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the {CONTENT1} placeholder in the raw hint resource with the editing hint (hint2)
     * while the action mode is active, or with the normal hint (hint1) otherwise. The result is
     * rendered as HTML.
     */
    protected void onActionModeChanges(boolean onActionModeCreated){
        try{
            if(mBookmarkHint != null) {
                String hintTemp = getResources().getString(R.string.savedcontent_hint);

                if (onActionModeCreated) {
                    hintTemp = hintTemp.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint2));
                } else {
                    hintTemp = hintTemp.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                }

                mBookmarkHint.setText(Html.fromHtml(hintTemp));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On phones a vertical LinearLayoutManager is created once, and later calls leave it
     * unchanged. Otherwise a grid is used with 2 columns, or 3 on an extra-large tablet in
     * landscape. An existing grid only has its span count updated. For example, rotating an
     * extra-large tablet to landscape calls setSpanCount(3).
     */
    protected void onLayoutManagerUpdated(Configuration newConfig) {
        try {
            if(mApplication.isPhone) {
                if (mLayoutManager == null) {
                    LinearLayoutManager layoutManagerLocal = new LinearLayoutManager(this);
                    layoutManagerLocal.setOrientation(LinearLayoutManager.VERTICAL);
                    mLayoutManager = layoutManagerLocal;
                } else {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
                }
            } else {
                int columns = 2;

                if(mApplication.isXLargeTab && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    columns = 3;
                }

                if (mLayoutManager == null) {
                    GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
                    mLayoutManager = layoutManager;
                } else {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
                    gridLayoutManager.setSpanCount(columns);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the current action-mode subtitle in the app typeface span. A null or empty subtitle is
     * left as it is.
     */
    protected void updateSubtitle(){
        try{
            CustomTypefaceSpan typeface = new CustomTypefaceSpan("", mApplication.mStyleHandler.mAppTypeface);
            CharSequence subtitle = mCurrentMode.getSubtitle();
            if(!TextUtils.isEmpty(subtitle)) {
                SpannableString actionTitle = new SpannableString(subtitle);
                actionTitle.setSpan(typeface, 0, actionTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                mCurrentMode.setSubtitle(actionTitle);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provides the action-mode title; subclasses can override it.
     */
    protected String getActionTitle(){
        return mApplication.getTranslatedString(R.string.savedContent_delete_articles);
    }

    protected void setupAdapter() {
        try {
            mBookmarkedAdapter = new Adapter_Mixed_Bookmarked(mApplication);
            // The adapter gets the same list object the bookmark handler holds. Deletions through
            // the adapter therefore change the handler's list too, and checkBookmarkNumbers reads
            // that same list.
            mBookmarkedAdapter.mSavedContent = mApplication.mBookmarkHandler.mBookmarked;
            checkBookmarkNumbers();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the bookmark list is null or empty, the hint and recycler are hidden and the
     * empty-state container is shown. Otherwise it is the reverse. This runs after setup and after
     * every deletion.
     */
    protected void checkBookmarkNumbers(){
        try{
            if (mApplication.mBookmarkHandler.mBookmarked == null || mApplication.mBookmarkHandler.mBookmarked.size() <= 0) {
                mBookmarkHint.setVisibility(View.GONE);
                mNoneAvailableContainer.setVisibility(View.VISIBLE);
                mBookmarkedRecycler.setVisibility(View.GONE);
            } else {
                mBookmarkHint.setVisibility(View.VISIBLE);
                mNoneAvailableContainer.setVisibility(View.GONE);
                mBookmarkedRecycler.setVisibility(View.VISIBLE);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes in two passes. First it collects the objects at the selected positions, then it
     * removes each object by identity and looks up its current index just before removing it.
     * Removing by the stored positions would shift later rows. For example, with [A,B,C,D] and
     * positions 1 and 3 selected, B and D are collected. B is removed at index 1, giving [A,C,D],
     * and D is then found at index 2, which is the value passed to notifyItemRemoved.
     */
    protected void deleteSelected(){
        try{
            int selectedSize = mBookmarkedAdapter.mSelected.size();
            if(selectedSize > 0) {
                Object item;
                int position;
                ArrayList<Object> itemsToDelete = new ArrayList<>();

                // Store all the articles we're about to delete.
                for (int i = 0; i < selectedSize; i++) {
                    position = mBookmarkedAdapter.mSelected.keyAt(i);
                    // Null entries at a selected position are skipped and not deleted.
                    item = mBookmarkedAdapter.mSavedContent.get(position);

                    if(item != null) {
                        itemsToDelete.add(item);
                    }
                }

                if(itemsToDelete.size() > 0) {
                    // Delete all the selected articles
                    for(Object deleteItem : itemsToDelete) {
                        position = mBookmarkedAdapter.mSavedContent.indexOf(deleteItem);
                        mBookmarkedAdapter.mSavedContent.remove(deleteItem);
                        mBookmarkedAdapter.notifyItemRemoved(position);

                        // Each removed object is passed to the per-item hooks after the adapter
                        // has been notified.
                        extraDeletion(deleteItem);
                        trackDeletion(deleteItem);
                    }
                }

                // The selection is cleared before the mode can finish, so onDestroyActionMode has
                // no stale positions to notify. If no items are left, the action mode ends here.
                mBookmarkedAdapter.mSelected.clear();
                if(mBookmarkedAdapter.getItemCount() == 0) {
                    mCurrentMode.finish();
                }

                // Saves the changed list first, then updates the empty-state visibility from that
                // same list.
                saveChanges();
                checkBookmarkNumbers();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook called once for each deleted item by both deleteSelected and deleteAll. It does nothing
     * by default.
     */
    protected void extraDeletion(Object deletedArticle){
    }

    protected void trackDeletion(Object deletedArticle){
        try{
            if(deletedArticle instanceof Article) {

            } else {

            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation before clearing everything. Only the positive button runs deleteAll
     * and finishes the action mode. The negative button has no listener, so it only closes the
     * dialog.
     */
    protected void confirmDeleteAll(){
        try{
            new AlertDialog.Builder(this)
                .setTitle(mApplication.getTranslatedString(R.string.savedContent_confirmDeleteAll_title))
                .setMessage(mApplication.getTranslatedString(getDeleteAllResource()))
                .setPositiveButton(mApplication.getTranslatedString(R.string.str_yes), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            deleteAll();
                            mCurrentMode.finish();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(mApplication.getTranslatedString(R.string.str_cancel), null).show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the selection, runs the per-item hooks on every item while the list is still filled,
     * then empties it. The size is recorded before clear so the removed range covers every row,
     * for example notifyItemRangeRemoved(0, 4) for four items. The list is then saved and the
     * views updated.
     */
    protected void deleteAll(){
        try{
            mBookmarkedAdapter.mSelected.clear();
            int sizeTmp = mBookmarkedAdapter.mSavedContent.size();
            for(Object s : mBookmarkedAdapter.mSavedContent){
                extraDeletion(s);
                trackDeletion(s);
            }
            mBookmarkedAdapter.mSavedContent.clear();
            mBookmarkedAdapter.notifyItemRangeRemoved(0, sizeTmp);
            saveChanges();
            checkBookmarkNumbers();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the adapter's list, which is the shared bookmark list, to the saved-articles file.
     */
    protected void saveChanges(){
        try{
            // Save changes to file.
            SavedObjectsIO.saveToFile(this, mBookmarkedAdapter.mSavedContent, "savedArticles.bodge");
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the tapped item in the article viewer when not editing. Each non-null entry is cast to
     * Article, and null entries are ignored.
     */
    protected void clickedItem(int position){
        try{
            if(!isEditing) {
                Object objectAtLocation = mBookmarkedAdapter.mSavedContent.get(position);
                
                Article articleSelected;
                if(objectAtLocation != null){
                    articleSelected = (Article)objectAtLocation;

                    // Open article viewer
                    mApplication.loadSavedArticle(this, articleSelected);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Provides the resource id for the delete-all confirmation message; subclasses can override
     * it.
     */
    protected int getDeleteAllResource(){
        return R.string.savedContent_confirmDeleteAll_body_articles;
    }

    /**
     * Finds the views, and treats every view except the recycler as optional through null checks.
     * A radio group, if present, is hidden by default and sends check changes to
     * bookmarkedSelectionChanged. The hint starts with the normal (hint1) text, which matches
     * onActionModeChanges(false). The empty-state texts come from overridable getters, and the
     * settings button is hidden.
     */
    protected void setupViews() {
        try{
            mBookmarkedRecycler = (RecyclerView)findViewById(R.id.bookmarked_recyclerView);

            mRadioGroup = (RadioGroup)findViewById(R.id.bookmarked_rg);
            if(mRadioGroup != null) {
                setRadioGroupVisibility();

                mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        try {
                            bookmarkedSelectionChanged(checkedId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                radioButton = (RadioButton)findViewById(R.id.selectbookmarks_rb);
                radioButton2 = (RadioButton)findViewById(R.id.allbookmarks_rb);
            }

            mBookmarkHint = (TextView)findViewById(R.id.bookmark_hint);
            if(mBookmarkHint != null) {
                String hintTemp = getResources().getString(R.string.savedcontent_hint);
                hintTemp = hintTemp.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                mBookmarkHint.setText(Html.fromHtml(hintTemp));
            }

            mNoneAvailableContainer = (ViewGroup) findViewById(R.id.bookmark_noneAvailableContainer);
            if(mNoneAvailableContainer != null) {
                mBookmarkNoneAvailable = (TextView)findViewById(R.id.bookmark_noneAvailable);
                if(mBookmarkNoneAvailable != null) {
                    mBookmarkNoneAvailable.setText(getNoneAvailableText());
                }
                mBookmarkNoneAvailableSuggestion = (TextView)findViewById(R.id.bookmark_noneAvailableSuggestion);
                if(mBookmarkNoneAvailableSuggestion != null) {
                    mBookmarkNoneAvailableSuggestion.setText(getNoneAvailableSuggestionText());
                }

                mNoneAvailableImage = (ImageView)findViewById(R.id.bookmark_noneAvailableImage);
            }

            // Remove settings button
            ImageView mSettingsButton = (ImageView)findViewById(R.id.savedContent_menu);
            if(mSettingsButton != null) {
                mSettingsButton.setVisibility(View.GONE);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected String getNoneAvailableText(){
        return mApplication.getTranslatedString(R.string.savedcontent_noneavailable);
    }

    protected String getNoneAvailableSuggestionText(){
        return mApplication.getTranslatedString(R.string.savedcontent_noneavailableSuggestion);
    }

    /**
     * Hides the radio group by default; subclasses can override this.
     */
    protected void setRadioGroupVisibility(){
        try{
            mRadioGroup.setVisibility(View.GONE);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the checked id, lets sortAdapterContents reorder the data (it does nothing by
     * default), then sets the adapter again so every row is rebound.
     */
    protected void bookmarkedSelectionChanged(int checkedID){
        try{
            mCurrentTab = checkedID;
            sortAdapterContents();
            mBookmarkedRecycler.setAdapter(mBookmarkedAdapter);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void sortAdapterContents(){}

    /**
     * Only grid layouts respond to configuration changes. The span count is recalculated for the
     * new orientation, and the whole data set is rebound. Phone list layouts are left unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            if (mLayoutManager instanceof GridLayoutManager) {
                onLayoutManagerUpdated(newConfig);
                mBookmarkedAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_mixed_bookmarked;
    }

    @Override
    protected void trackPage(){
        super.trackPage();
        try{
            // The bookmarked-page view is tracked only when the application has tracking turned
            // on.
            if(mApplication.mUsesTracking){
                mApplication.mTrackingHelper.trackViewBookmarked();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the app bar and toolbar and sets the translated bookmarked title. The title goes on
     * both the support action bar and the toolbar's own toolbar_title view, when that view exists.
     */
    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        try{
            ActionBar ab = getSupportActionBar();
            if(ab != null){
                ab.setDisplayShowTitleEnabled(true);
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setTitle(mApplication.getTranslatedString(R.string.drawer_bookmarked));
            }

            if(mAppBarLayout != null){
                mAppBarLayout.setVisibility(View.VISIBLE);
            }

            if(mToolbar != null) {
                mToolbar.setVisibility(View.VISIBLE);

                mToolbarTitle = (TextView)mToolbar.findViewById(R.id.toolbar_title);
                if(mToolbarTitle != null) {
                    mToolbarTitle.setText(mApplication.getTranslatedString(R.string.drawer_bookmarked));
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        // The grey is read outside the try block and is used for every empty-state view below.
        int grey = getResources().getColor(R.color.FeedAppDefaultGrey);

        try {
            if (mRadioGroup != null) {
                if (radioButton != null) {
                    radioButton.setTypeface(mApplication.mStyleHandler.mAppTypeface);
                }

                if (radioButton2 != null) {
                    radioButton2.setTypeface(mApplication.mStyleHandler.mAppTypeface);
                }

                // The radio tabs are coloured from the "Default" header background and the
                // navigation tint, each paired with a darker variant produced by the style
                // handler.
                int headerBackgroundHighlightColour = mApplication.getMixedStyleHandler().getHeaderBackgroundColour("Default");
                int backgroundHighlightColour = mApplication.mStyleHandler.getDarkerColour(headerBackgroundHighlightColour);
                int backgroundHighlightColour2 = mApplication.mStyleHandler.getDarkerColour(mNavTint);

                if (radioButton != null) {
                    mApplication.mStyleHandler.applyTabColour(radioButton, backgroundHighlightColour, headerBackgroundHighlightColour, backgroundHighlightColour2, mNavTint);
                }

                if (radioButton2 != null) {
                    mApplication.mStyleHandler.applyTabColour(radioButton2, backgroundHighlightColour, headerBackgroundHighlightColour, backgroundHighlightColour2, mNavTint);
                }
            }

            if (mBookmarkHint != null) {
                mBookmarkHint.setTextColor(mApplication.getMixedStyleHandler().getAppFontColour());
                mBookmarkHint.setTypeface(mApplication.mStyleHandler.mAppTypeface);
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setTextColor(grey);
                mBookmarkNoneAvailable.setTypeface(mApplication.mStyleHandler.mAppTypeface, Typeface.BOLD);
            }

            if (mBookmarkNoneAvailableSuggestion != null) {
                mBookmarkNoneAvailableSuggestion.setTextColor(grey);
            }

            if (mNoneAvailableImage != null) {
                // Tints the empty-state image grey with SRC_ATOP, so the grey is drawn only over
                // the image's non-transparent pixels.
                mNoneAvailableImage.setColorFilter(grey, PorterDuff.Mode.SRC_ATOP);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
}
