/*
 * Lists downloaded editions on one tab and saved reader pages on the other. sortAdapterContents
 * posts the loading to the recycler's message queue: the first tab (or -1) gets ReaderManager's
 * downloaded and downloading editions, the second gets the values of
 * SavedReaderContentIO.loadSavedPages. A tap either returns the item to the caller or, when opened
 * with "fromMenu", starts the reader activity directly. extraDeletion removes items through
 * ReaderManager. A SavedContentListener registered in setupToolbar and removed in onDestroy
 * refreshes the adapter when ReaderManager reports changes that match the current tab.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RadioButton;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Activity_ReaderSavedEditionsPro extends Activity_Bookmarked
{
    /**
     * The same instance must be passed to both add in setupToolbar and remove in onDestroy, or the
     * registration stays behind.
     */
    protected Listeners.SavedContentListener mSavedContentListener;
    /**
     * Set to true when the extras contain "fromMenu", whatever its value; chooses between
     * returning a result and launching the reader.
     */
    protected boolean isFromMain = false;

    @Override
    protected void setupComponents()
    {
        super.setupComponents();

        try
        {
            if(proApplication.mIsContentEdition && proApplication.isPhone)
            {
                // 10 dp converted to pixels, e.g. 20 at density 2.0, cast down to an int.
                int leftPadding = (int)(10 * getResources().getDisplayMetrics().density);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActionTitle()
    {
        return proApplication.getTranslatedString(R.string.reader_editSavedContent);
    }

    @Override
    protected String getDeleteAllResource()
    {
        return proApplication.getTranslatedString(R.string.reader_confirmDeleteAll_body_readerContent);
    }

    /**
     * Ignored while editing. A SavedReaderPage travels as "editionPage" and an EditionStub as
     * "edition". The Parcelable cast picks the putExtra(String, Parcelable) overload. Without
     * isFromMain the item is returned with RESULT_OK and the activity closes; with it the reader
     * is started and this screen stays on the back stack.
     */
    @Override
    protected void clickedItem(int position)
    {
        try
        {
            if(!isEditing)
            {
                Object savedObject = mBookmarkedAdapter.mSavedContent.get(position);

                if(savedObject instanceof SavedReaderPage)
                {
                    SavedReaderPage readerPage = (SavedReaderPage)savedObject;

                    if(!isFromMain)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("editionPage", readerPage);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        Intent readerIntent = new Intent(this, getReaderClass());
                        readerIntent.putExtra("editionPage", readerPage);
                        startActivity(readerIntent);
                    }
                }
                else if(savedObject instanceof EditionStub)
                {
                    EditionStub editionStub = (EditionStub)savedObject;

                    if(!isFromMain)
                    {
                        Intent intent = new Intent();
                        intent.putExtra("edition", (Parcelable)editionStub);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        Intent readerIntent = new Intent(this, getReaderClass());
                        readerIntent.putExtra("edition", (Parcelable)editionStub);
                        startActivity(readerIntent);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to choose which activity opens from the menu path.
     */
    protected Class getReaderClass()
    {
        return Activity_Reader.class;
    }

    /**
     * On larger screens the card image height comes from a dimension resource. The cast holds
     * because getAdapter is declared to return Adapter_SavedContentPro, including in overrides.
     */
    @Override
    protected void setupAdapter()
    {
        try
        {
            mBookmarkedAdapter = getAdapter();

            if(!proApplication.isPhone)
            {
                ((Adapter_SavedContentPro)mBookmarkedAdapter).mImageheight = getResources().getDimension(R.dimen.card_reader_img_height);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected Adapter_SavedContentPro getAdapter()
    {
        return new Adapter_SavedContentPro(proApplication);
    }

    /**
     * The tab is checked before posting, so each Runnable loads the source for the tab active at
     * call time. The posted work runs later on the main thread after the current message.
     */
    @Override
    protected void sortAdapterContents()
    {
        try
        {
            if(mBookmarkedAdapter.mSavedContent != null)
            {
                mBookmarkedAdapter.mSavedContent.clear();
            }

            if(mBookmarkedAdapter.mSelected != null)
            {
                mBookmarkedAdapter.mSelected.clear();

                if(mCurrentMode != null)
                {
                    mCurrentMode.setSubtitle(Integer.toString(mBookmarkedAdapter.mSelected.size()) + " " + proApplication.getTranslatedString(R.string.savedContent_toDelete));
                }
            }

            if(mCurrentMode != null)
            {
                mCurrentMode.finish();
            }

            if(mCurrentTab != -1 && mCurrentTab != R.id.selectbookmarks_rb)
            {
                mBookmarkedRecycler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            HashMap<String, SavedReaderPage> savedReaderPages = SavedReaderContentIO.loadSavedPages(proApplication);
                            // HashMap iteration order is not defined, so saved pages are shown in
                            // whatever order the map yields; keys are dropped and only the pages
                            // kept.
                            Set<Map.Entry<String, SavedReaderPage>> savedPagesSet = savedReaderPages.entrySet();
                            ArrayList<Object> savedPagesArray = new ArrayList<Object>();

                            for(Map.Entry<String, SavedReaderPage> item : savedPagesSet)
                            {
                                savedPagesArray.add(item.getValue());
                            }

                            // Only shrinks the list's capacity; contents are unchanged.
                            savedPagesArray.trimToSize();

                            mBookmarkedAdapter.mSavedContent = savedPagesArray;
                            mBookmarkedAdapter.notifyDataSetChanged();

                            checkBookmarkNumbers();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
            else
            {
                mBookmarkedRecycler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The view may have been cleared by the time the posted work runs, so
                            // loading is skipped then.
                            if(mBookmarkedRecycler != null)
                            {
                                ArrayList<Object> downloadedEditions = ReaderManager.getDownloadedAndDownloadingEditions();
                                mBookmarkedAdapter.mSavedContent = downloadedEditions;
                                mBookmarkedAdapter.notifyDataSetChanged();

                                checkBookmarkNumbers();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same empty-state switch as the bookmarks screen, only on non-phone devices: null or no items
     * shows the message and hides the recycler.
     */
    @Override
    protected void checkBookmarkNumbers()
    {
        try
        {
            if(!proApplication.isPhone)
            {
                if(mBookmarkedAdapter.mSavedContent == null || mBookmarkedAdapter.mSavedContent.size() <= 0)
                {
                    mBookmarkNoneAvailable.setVisibility(View.VISIBLE);
                    mBookmarkedRecycler.setVisibility(View.GONE);
                }
                else
                {
                    mBookmarkNoneAvailable.setVisibility(View.GONE);
                    mBookmarkedRecycler.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Edition tab (or -1): deletes the edition through ReaderManager and flags the application
     * that downloaded editions changed. Pages tab: deletes the page. Items of any other type in
     * either tab are left alone.
     */
    @Override
    protected void extraDeletion(Object objectToDelete)
    {
        try
        {
            if(mCurrentTab == -1 || mCurrentTab == R.id.selectbookmarks_rb)
            {
                if(objectToDelete instanceof EditionStub)
                {
                    EditionStub editionStub = (EditionStub)objectToDelete;
                    ReaderManager.deleteEdition(editionStub);
                    proApplication.mDownloadedEditionsModified = true;
                }
            }
            else
            {
                if(objectToDelete instanceof SavedReaderPage)
                {
                    SavedReaderPage readerPage = (SavedReaderPage)objectToDelete;

                    if(readerPage != null)
                    {
                        ReaderManager.deletePage(readerPage);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The listener list is a static field of ReaderManager, and the anonymous listener holds a
     * reference to this activity. Unregistering here, before super.onDestroy, keeps it from
     * outliving the screen.
     */
    @Override
    protected void onDestroy()
    {
        try
        {
            if(mBookmarkedAdapter != null)
            {
                ((Adapter_SavedContentPro)mBookmarkedAdapter).blankAdapter();
            }

            ReaderManager.mSavedContentListeners.remove(mSavedContentListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Left empty, so this screen writes no file of its own.
     */
    @Override
    protected void saveChanges()
    {

    }

    /**
     * Unlike the bookmarks screen, both tabs are always offered.
     */
    @Override
    protected void setRadioGroupVisibility()
    {
        try
        {
            mRadioGroup.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The buttons are found by the same ids that mCurrentTab is compared against: the first for
     * saved editions, the second for saved pages.
     */
    @Override
    protected void setupViews()
    {
        super.setupViews();

        try
        {
            RadioButton radioButton = (RadioButton)findViewById(R.id.selectbookmarks_rb);
            radioButton.setText(proApplication.getTranslatedString(R.string.reader_savedEditions));

            RadioButton radioButton2 = (RadioButton)findViewById(R.id.allbookmarks_rb);
            radioButton2.setText(proApplication.getTranslatedString(R.string.reader_savedPages));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getNoneAvailableText()
    {
        return proApplication.getTranslatedString(R.string.reader_downloads_noneavailable);
    }

    /**
     * The "fromMenu" flag is read before the base toolbar setup, then the title is set and the
     * change listener is registered.
     */
    @Override
    protected void setupToolbar()
    {
        try
        {
            Bundle extras = getIntent().getExtras();

            if(extras != null)
            {
                if(extras.containsKey("fromMenu"))
                {
                    isFromMain = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        super.setupToolbar();

        try
        {
            if(mTitle != null)
            {
                mTitle.setText(proApplication.getTranslatedString(R.string.reader_editions));
            }

            // The callbacks only call notifyDataSetChanged on the list already loaded; they do not
            // reload it. Page changes refresh only on the pages tab (not -1); edition changes
            // refresh on the editions tab or -1.
            mSavedContentListener = new Listeners.SavedContentListener()
            {
                @Override
                public void savedPagesChanged()
                {
                    try
                    {
                        if(mCurrentTab == R.id.allbookmarks_rb)
                        {
                            mBookmarkedAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void savedEditionsChanged()
                {
                    try
                    {
                        if (mCurrentTab == R.id.selectbookmarks_rb || mCurrentTab == -1)
                        {
                            mBookmarkedAdapter.notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            ReaderManager.mSavedContentListeners.add(mSavedContentListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports the saved-editions view when the application has a tracking handler.
     */
    @Override
    protected void trackPage()
    {
        try
        {
            if(proApplication.mTrackingHandler != null)
            {
                proApplication.mTrackingHandler.trackViewSavedEditions();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Left empty, so deletions here send no tracking event.
     */
    @Override
    protected void trackDeletion(Object deleteItem)
    {

    }

    @Override
    protected void setRotationLock()
    {

    }
}
