/*
 * Shows reader bookmarks on two tabs, either only those of one edition or all of them, and hands a
 * tapped bookmark back to the caller as the activity result. setupToolbar reads the publication
 * and edition GUIDs from the intent extras. sortAdapterContents and saveChanges both compare
 * against mEditionGuid, which is set only there. sortAdapterContents loads bookmarks through
 * SavedContentIO, keeps only the current edition's when the first tab (or no tab, -1) is active,
 * and refreshes the adapter. saveChanges writes the adapter's list back to the bookmarks file,
 * merging in other editions' bookmarks so the edition tab does not drop them. Most overrides catch
 * and print exceptions instead of letting them propagate.
 */
package com.sollario.infinitypro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;

import java.util.ArrayList;

public class Activity_ReaderBookmarked extends Activity_Bookmarked
{
    /**
     * Filled in setupToolbar from the "PUBLICATIONGUID" and "eGuid" extras; each stays null when
     * its key is absent.
     */
    protected String mPublicationGuid;
    protected String mEditionGuid;

    /**
     * Passes the "edition" parcelable extra to the tracking handler, or null when there are no
     * extras; nothing is tracked when the application has no tracking handler.
     */
    @Override
    protected void trackPage()
    {
        EditionStub thisEdition = null;

        try
        {
            Bundle extras = getIntent().getExtras();

            if(extras != null)
            {
                thisEdition = extras.getParcelable("edition");
            }

            if(proApplication.mTrackingHandler != null)
            {
                proApplication.mTrackingHandler.trackViewReaderBookmarks(thisEdition);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs after the base class has built the views, so the inherited radio buttons exist; the
     * first tab is labelled for this edition's bookmarks, the second for all bookmarks.
     */
    @Override
    protected void setupViews()
    {
        super.setupViews();

        try
        {
            radioButton.setText(proApplication.getTranslatedString(R.string.reader_editionbookmarks));
            radioButton2.setText(proApplication.getTranslatedString(R.string.reader_allbookmarks));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected String getNoneAvailableText()
    {
        return proApplication.getTranslatedString(R.string.reader_bookmark_noneavailable);
    }

    /**
     * Left empty, so deleting bookmarks here sends no tracking event.
     */
    @Override
    protected void trackDeletion(Object deleteItem)
    {

    }

    @Override
    protected void setRotationLock()
    {

    }

    /**
     * Archive editions hide the tab group, so the tab choice cannot be changed there.
     */
    @Override
    protected void setRadioGroupVisibility()
    {
        try
        {
            if(proApplication.mIsArchiveEdition)
            {
                mRadioGroup.setVisibility(View.GONE);
            }
            else
            {
                mRadioGroup.setVisibility(View.VISIBLE);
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
        return proApplication.getTranslatedString(R.string.savedContent_delete_readerBookmarks);
    }

    @Override
    protected String getDeleteAllResource()
    {
        return proApplication.getTranslatedString(R.string.savedContent_confirmDeleteAll_body_readerBookmarks);
    }

    /**
     * Taps are ignored while editing. Otherwise a SavedReaderPage is returned under "editionPage"
     * with RESULT_OK and the activity closes; other item types do nothing.
     */
    @Override
    protected void clickedItem(int position)
    {
        try
        {
            if(!isEditing)
            {
                Object bookmarkItem = mBookmarkedAdapter.mSavedContent.get(position);

                if(bookmarkItem instanceof SavedReaderPage)
                {
                    SavedReaderPage readerPage = (SavedReaderPage)bookmarkItem;

                    Intent intent = new Intent();
                    intent.putExtra("editionPage", readerPage);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter()
    {
        try
        {
            mBookmarkedAdapter = getAdapter();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    protected Adapter_ReaderBookmarks getAdapter()
    {
        return new Adapter_ReaderBookmarks(proApplication);
    }

    /**
     * The old list and selection are cleared and any action mode is closed before reloading, so no
     * stale selection survives a tab switch.
     */
    @Override
    protected void sortAdapterContents()
    {
        ArrayList<SavedReaderPage> bookmarkedPages = null;
        ArrayList<SavedReaderPage> tempBooks = null;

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
                    // Runs right after the clear, so the subtitle always shows a count of 0.
                    mCurrentMode.setSubtitle(Integer.toString(mBookmarkedAdapter.mSelected.size()) + " " + proApplication.getTranslatedString(R.string.savedContent_toDelete));
                }
            }

            if(mCurrentMode != null)
            {
                mCurrentMode.finish();
            }

            // -1 means no tab has been picked yet and is treated like the edition tab.
            if(mCurrentTab == -1 || mCurrentTab == R.id.selectbookmarks_rb)
            {
                bookmarkedPages = SavedContentIO.loadReaderBookmarks(this);
                tempBooks = new ArrayList<SavedReaderPage>();

                // Matching ignores case. With mEditionGuid "abc" and stored bookmarks for "ABC",
                // "xyz" and "abc", two are kept; with nothing loaded the adapter gets an empty
                // list, not null.
                if(bookmarkedPages != null && bookmarkedPages.size() > 0)
                {
                    for(SavedReaderPage bookmarkedPage : bookmarkedPages)
                    {
                        if(mEditionGuid.equalsIgnoreCase(bookmarkedPage.editionGuid))
                        {
                            tempBooks.add(bookmarkedPage);
                        }
                    }
                }

                mBookmarkedAdapter.mSavedContent = tempBooks;
                mBookmarkedAdapter.notifyDataSetChanged();

                checkBookmarkNumbers();
            }
            else
            {
                // The all-bookmarks tab shows the loaded list as-is, which may be null;
                // checkBookmarkNumbers treats null like empty.
                mBookmarkedAdapter.mSavedContent = SavedContentIO.loadReaderBookmarks(this);
                mBookmarkedAdapter.notifyDataSetChanged();

                checkBookmarkNumbers();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies only when not on a phone: a null or empty list shows the none-available text and
     * hides the recycler, otherwise the reverse.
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
     * In the edition tab the adapter holds only this edition's remaining bookmarks, so the full
     * list is rebuilt from storage. Bookmarks of other editions are kept, and this edition's are
     * kept only if their pageIdentifier is still in the adapter. Stored [A/p1, A/p2, B/p1] with
     * adapter [A/p1] and edition A saves [A/p1, B/p1].
     */
    @Override
    protected void saveChanges()
    {
        try
        {
            ArrayList<SavedReaderPage> modifiedReaderBookmarks = null;
            ArrayList<SavedReaderPage> currentBookmarks = null;
            ArrayList<SavedReaderPage> mBookmarks = null;

            if(mCurrentTab == -1 || mCurrentTab == R.id.selectbookmarks_rb)
            {
                modifiedReaderBookmarks = new ArrayList<SavedReaderPage>();
                currentBookmarks = SavedContentIO.loadReaderBookmarks(this);
                mBookmarks = (ArrayList<SavedReaderPage>) mBookmarkedAdapter.mSavedContent;

                for(SavedReaderPage savedReaderPage : currentBookmarks)
                {
                    boolean addToSaved = false;

                    if(!savedReaderPage.editionGuid.equals(mEditionGuid))
                    {
                        addToSaved = true;
                    }
                    else
                    {
                        // An empty adapter list leaves addToSaved false, so every bookmark of this
                        // edition is dropped.
                        if(mBookmarks.size() > 0)
                        {
                            for(SavedReaderPage modifiedReaderPage : mBookmarks)
                            {
                                if(savedReaderPage.pageIdentifier.equals(modifiedReaderPage.pageIdentifier))
                                {
                                    addToSaved = true;
                                }
                            }
                        }
                    }

                    if(addToSaved)
                    {
                        modifiedReaderBookmarks.add(savedReaderPage);
                    }
                }
            }
            else
            {
                // In the all-bookmarks tab the adapter already holds every bookmark, so it is
                // written as-is.
                modifiedReaderBookmarks = (ArrayList<SavedReaderPage>) mBookmarkedAdapter.mSavedContent;
            }

            SavedContentIO.saveToFile(this, modifiedReaderBookmarks, "savedBookmarks.bodge");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The base toolbar is set up first so mTitle can be set. The GUIDs are then read for the later
     * filtering and saving.
     */
    @Override
    protected void setupToolbar()
    {
        super.setupToolbar();

        try
        {
            if(mTitle != null)
            {
                mTitle.setText(proApplication.getTranslatedString(R.string.reader_bookmarks));
            }

            final Bundle extras = getIntent().getExtras();

            if(extras != null)
            {
                if(extras.containsKey("PUBLICATIONGUID"))
                {
                    mPublicationGuid = extras.getString("PUBLICATIONGUID");
                }

                if(extras.containsKey("eGuid"))
                {
                    mEditionGuid = extras.getString("eGuid");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
