/*
 * Extends the reader helper with this app's screens, bookmark handling, download prompts and
 * styling. Menu clicks and open calls build intents aimed at a fragment-holder activity or
 * dedicated activities, passing edition and publication guids as extras and a request code for the
 * result. Bookmarking toggles: `bookmarkPage` loads the stored list, and `isBookmarked` decides
 * whether `deleteBookmark` or `saveBookmark` runs; both end in `commitBookmarkChange`, which
 * writes the whole list back. Download state is checked through `ReaderManager`, which either
 * reattaches to a running zip download or prompts the user. The constructor reads the
 * content-edition flag once and may open the help screen the first time the reader is used.
 */
package com.sollario.infinitypro.component.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.InfinityReaderHelpActivity;
import com.sollario.infinitypro.activity.Activity_ReaderBookmarked;
import com.sollario.infinitypro.activity.Activity_ReaderSavedEditionsPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.feed.parser.Parser_EditionPageGroup;
import com.sollario.infinitypro.component.io.SavedContentIO;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionArchivePro;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_ReaderSections;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_SearchContainerPro;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class ES_ReaderHelper extends ReaderHelper {

    /**
     * Assigned only after the super constructor returns, so it is still null during that call;
     * both `getTranslatedString` overrides check for null because of this.
     */
    protected InfinityProApplication mApplication;
    protected static final String OPEN_SECTION = "openSection";
    /**
     * Told by `checkIsDownloading` to show progress (true) while the edition zip is downloading,
     * and to hide it (false) otherwise. It may be null and is checked before each call.
     */
    public Listeners.Listener_DisplayProgress mDisplayProgressListener;

    /**
     * Copied from the application once, in the constructor. When true, the archive, search and
     * sections intents add "allowCustomBackground".
     */
    protected boolean isContentEdition = false;

    /**
     * Order matters here: the base setup runs first, then the application and flag are read, and
     * only then can `shouldShowHelp` start the help activity. It does so on the first construction
     * ever.
     */
    public ES_ReaderHelper(FragmentActivity activity, com.sollario.readersdk.components.Listeners.Listener_Reader nReaderWorker, ViewGroup container) {
        super(activity, nReaderWorker, container);
        mApplication = InfinityProApplication.getInstance();
        isContentEdition = mApplication.mIsContentEdition;
        shouldShowHelp();
    }

    /**
     * The fragment holder hosts the sections, search and archive fragments. Each fragment is named
     * by class name in the "loadThisFragment" extra.
     */
    @Override
    protected Class getFragmentHolderClass() {
        return Activity_FragmentHolderPro.class;
    }

    /**
     * Each of these class getters is a hook that lets a subclass swap in another screen without
     * changing the open methods.
     */
    protected Class getSectionsClass() {
        return Fragment_ReaderSections.class;
    }

    @Override
    protected Class getSearchClass() {
        return Fragment_SearchContainerPro.class;
    }

    @Override
    protected Class getArchiveClass() {
        return Fragment_EditionArchivePro.class;
    }

    /**
     * A separate hook only for the archive. `openEditionArchive` builds its intent here, while
     * search and sections build theirs directly from `getFragmentHolderClass`.
     */
    protected Intent getArchiveIntent() {
        return new Intent(mActivity, getFragmentHolderClass());
    }

    protected Class getBookmarksClass() {
        return Activity_ReaderBookmarked.class;
    }

    protected Class getSavedContentClass() {
        return Activity_ReaderSavedEditionsPro.class;
    }

    protected Class getHelpClass() {
        return InfinityReaderHelpActivity.class;
    }

    /**
     * Request code 1987 is also used by `openBookmarks`. Any failure, such as a null stub or a
     * failed launch, is printed and swallowed, so nothing opens.
     */
    @Override
    public void openEditionArchive(EditionStub stubber) {
        try {
            Intent intent = getArchiveIntent();
            intent.putExtra("loadThisFragment", getArchiveClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_archive));
            intent.putExtra("allowRotation", true);
            if (isContentEdition) {
                intent.putExtra("allowCustomBackground", true);
            }
            intent.putExtra("PUBLICATIONGUID", stubber.mPubGuid);
            mActivity.startActivityForResult(intent, 1987);
            // Tracked only after `startActivityForResult` returns. If the launch throws, no
            // tracking event is sent.
            trackOpening("openArchive");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*--
    Opens the Pages Browser for this Edition
     */
    @Override
    public void openPagesBrowser(EditionStub stubber) {
        // The stub argument is ignored. The reader worker opens its own browser for whatever
        // edition it currently shows.
        try {
            mReader.openPagesBrowser();
            trackOpening("openPagesBrowser");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The stub is passed as `Serializable`, while `openBookmarks` passes it as `Parcelable`.
     * `EditionStub` must therefore be both, or the cast throws and is swallowed. The search starts
     * with an empty query and uses request code 1988.
     */
    @Override
    public void openEditionSearch(EditionStub stubber) {
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getSearchClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.str_search));
            intent.putExtra("allowRotation", true);
            if (isContentEdition) {
                intent.putExtra("allowCustomBackground", true);
            }
            intent.putExtra("edition", (Serializable) stubber);
            intent.putExtra("eGuid", stubber.mEditionGuid);
            intent.putExtra("query", "");
            mActivity.startActivityForResult(intent, 1988);
            trackOpening("openSearch");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the saved-editions list with no extras, under request code 1985.
     */
    @Override
    public void openSavedContent() {
        try {
            Intent intent = new Intent(mActivity, getSavedContentClass());
            mActivity.startActivityForResult(intent, 1985);
            trackOpening("openSavedContent");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*--
Opens the sections browser for the given edition, shown as a dialog on
tablets unless full screen is requested
 */
    public void openSections(EditionStub stubber, boolean showFullScreen) {
        // Phones, or callers passing `showFullScreen`, get no dialog extras. Extra-large tablets
        // get only a 550 width, and other tablets get a fixed 450 by 450. The result comes back
        // under request code 2000.
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getSectionsClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.drawer_sections));
            intent.putExtra("allowRotation", true);
            intent.putExtra("eGuid", stubber.mEditionGuid);
            intent.putExtra("PUBLICATIONGUID", stubber.mPubGuid);
            if (!mApplication.isPhone && !showFullScreen) {
                intent.putExtra("isDialog", true);
                if (StaticUtils.isXLargeTablet(mApplication)) {
                    intent.putExtra("dialogWidth", 550);
                } else {
                    intent.putExtra("dialogWidth", 450);
                    intent.putExtra("dialogHeight", 450);
                }
            }
            if (isContentEdition) {
                intent.putExtra("allowCustomBackground", true);
            }
            mActivity.startActivityForResult(intent, 2000);
            trackOpening("openSection");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Started without a request code and not tracked, unlike the other screens.
     */
    public void openHelp() {
        try {
            Intent intent = new Intent(mActivity, getHelpClass());
            mActivity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Opens the reader help the first time only
    public void shouldShowHelp() {
        try {
            SharedPreferences settings = mActivity.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
            boolean hasShown = settings.getBoolean("shownReaderHelp", false);

            if (!hasShown) {
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("shownReaderHelp", true);
                editor.apply();

                openHelp();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handled ids return true. Unknown ids, and any exception thrown inside a handled branch, fall
     * through to the base class handler.
     */
    @Override
    public boolean processMenuClick(IMenuItem item, EditionStub stubber) {
        try {
            int id = item.getItemId();
            if (id == R.id.action_readersections) {
                openSections(stubber, false);
                return true;
            } else if (id == R.id.action_print) {
                mReader.printPage();
                return true;
            } else if (id == R.id.action_bookmark) {
                bookmarkPage(stubber);
                return true;
            } else if (id == R.id.action_viewBookmarks) {
                openBookmarks(stubber);
                return true;
            } else if (id == R.id.action_showHelp) {
                openHelp();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.processMenuClick(item, stubber);
    }

    /**
     * Removes every bookmark whose name matches one of currentPages. The index list is sorted into
     * rising order, so it is walked backwards to keep the positions of the entries not yet
     * removed. A bookmark matching two current pages is listed twice, and the second removal then
     * hits the wrong entry.
     */
    protected void deleteBookmark(ArrayList<SavedReaderPage> currentPages, ArrayList<SavedReaderPage> bookmarks) {
        try {
            // Stays empty when nothing matched, so `commitBookmarkChange` skips the toast but
            // still saves the list.
            String toastMessage = "";

            ArrayList<Integer> toRemove = new ArrayList<Integer>();

            // Read once; the list is not changed during the scan, so every stored index is still
            // valid when removal starts.
            int bookmarkCount = bookmarks.size();

            //Loop over current pages to see if a match has been found (checking if this page is bookmarked)
            for (SavedReaderPage currentPage : currentPages) {
                //Loop over bookmarks checking if the current page matches and if so, marking it for removal
                for (int i = 0; i < bookmarkCount; i++) {
                    SavedReaderPage bookie = bookmarks.get(i);
                    if (bookie.name.equals(currentPage.name)) {
                        // Example: bookmarks named [A, B, C] with currentPages [C, A] give
                        // toRemove [2, 0]. Sorted, this becomes [0, 2], and removing index 2 and
                        // then 0 leaves [B].
                        toRemove.add(i);
                    }
                }
            }

            // Matching here is by page name. `saveBookmark` and `isBookmarked` match by edition
            // guid and page number instead.
            if (toRemove.size() > 0) {
                Collections.sort(toRemove);
                int lastRemoveIndex = toRemove.size() - 1;
                //Loop over all the indexes to remove, looping in revers so I don't get mixed up when removing from array
                for (int i = lastRemoveIndex; i >= 0; i--) {
                    bookmarks.remove(toRemove.get(i).intValue());
                }
                toastMessage = mApplication.getTranslatedString(R.string.reader_bookmark_removed);
            }

            // Called even when nothing was removed, so the list is written back in every case that
            // gets this far.
            commitBookmarkChange(toastMessage, bookmarks);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * `array` holds the pages to save, and `bookmarks` is the stored list loaded by
     * `bookmarkPage`, which is changed in place.
     */
    protected void saveBookmark(EditionStub mSelectedEdition, ArrayList<SavedReaderPage> array, ArrayList<SavedReaderPage> bookmarks) {
        try {
            //Loop over pages, if this page is not yet bookmarked, add it to the saved list
            for (SavedReaderPage thisPage : array) {
                boolean add = true;
                for (SavedReaderPage savedP : bookmarks) {
                    // A page counts as already saved when the edition guid matches ignoring case
                    // and the page number is equal. Such pages are skipped without any message.
                    if (savedP.editionGuid.equalsIgnoreCase(thisPage.editionGuid)
                            && savedP.pageNumber == thisPage.pageNumber) {
                        add = false;
                    }
                }
                if (add) {
                    bookmarks.add(thisPage);
                    // The thumbnail download starts only for newly added pages, keyed by page
                    // number, publication and edition.
                    ReaderManager.downloadPageThumbnail(thisPage.pageNumber, thisPage.publicationGuid, thisPage.editionGuid);
                }
            }

            // Runs once per call, with the edition and its own guid, even if every page was
            // skipped as a duplicate.
            SavedReaderContentIO.saveToFile(mActivity, mSelectedEdition, mSelectedEdition.mEditionGuid);

            trackBookmarks(mSelectedEdition);

            // The saved toast shows whenever this point is reached, including when no new page was
            // added.
            String toastMessage = mApplication.getTranslatedString(R.string.reader_bookmark_saved);
            commitBookmarkChange(toastMessage, bookmarks);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared end step for save and delete. It shows the toast if one is given, calls the typeface
     * hook, and writes the whole list to "savedBookmarks.bodge", replacing what was there.
     */
    protected void commitBookmarkChange(String toastMessage, ArrayList<SavedReaderPage> bookmarks) {
        try {
            if (!TextUtils.isEmpty(toastMessage)) {
                displayToast(toastMessage, false);
            }
            setBookmarkedTypeface();
            bookmarks.trimToSize();
            SavedContentIO.saveToFile(mActivity, bookmarks, "savedBookmarks.bodge");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void updateBookmarked(EditionStub editionStub) {
    }

    /**
     * Empty hook called after every bookmark change, meant for a subclass to restyle its bookmark
     * control.
     */
    protected void setBookmarkedTypeface() {

    }

    /**
     * Does nothing if the stored bookmarks load as null. In landscape double-page view with more
     * than one page shown, the user picks a side; otherwise all shown pages are toggled together.
     */
    protected void bookmarkPage(final EditionStub editionStub) {
        try {
            final ArrayList<SavedReaderPage> bookmarks = SavedContentIO.loadReaderBookmarks(mActivity);
            if (bookmarks != null) {
                final ArrayList<SavedReaderPage> array = getSavedReaderPages(editionStub);
                if (mReader.isDoublePaged()
                        && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        && array.size() > 1) {
                    // Cleared so only the page the user picks is saved. The listener captures this
                    // same list, along with `bookmarks`.
                    array.clear();
                    //Detect current pages on display, check if they are in the bookmark array
                    //if a bookmark is found, state the side on display as "delete"
                    String leftButton = "";
                    String rightButton = "";

                    // Checks the left page (`isSecondPage` false). A non-empty result labels the
                    // left button as delete and sets `leftSelected`.
                    ArrayList<SavedReaderPage> saved = isBookmarked(editionStub, false);

                    if (saved != null && saved.size() > 0) {
                        leftButton = mApplication.getTranslatedString(R.string.delete_Left);
                        leftSelected = true;
                    }

                    // Same check for the right page (`isSecondPage` true).
                    saved = isBookmarked(editionStub, true);

                    if (saved != null && saved.size() > 0) {
                        rightButton = mApplication.getTranslatedString(R.string.delete_Right);
                        rightSelected = true;
                    }

                    //Popup dialog letting the user pick the left or right page to bookmark
                    showSelectPageDialog(R.string.reader_dialog_selectPageBookmark_Message, new com.sollario.readersdk.components.Listeners.PageSelectedListener() {
                        @Override
                        public void leftPageSelected() {
                            try {

                                //If this page is already bookmarked, remove the bookmark, otherwise save it
                                ArrayList<SavedReaderPage> currentPages = isBookmarked(editionStub, false);

                                // Rechecked when the user chooses, not reused from the labels
                                // above. A bookmarked left page is deleted; otherwise its single
                                // page is added and saved.
                                if (currentPages != null) {
                                    deleteBookmark(currentPages, bookmarks);
                                } else {
                                    array.add(getSavedReaderPage(editionStub, false));
                                    saveBookmark(editionStub, array, bookmarks);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void rightPageSelected() {
                            try {

                                //If this page is already bookmarked, remove the bookmark, otherwise save it
                                ArrayList<SavedReaderPage> currentPages = isBookmarked(editionStub, true);

                                // Mirrors the left branch for the second page.
                                if (currentPages != null) {
                                    deleteBookmark(currentPages, bookmarks);
                                } else {
                                    array.add(getSavedReaderPage(editionStub, true));
                                    saveBookmark(editionStub, array, bookmarks);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, leftButton, rightButton, mContainer);
                } else {
                    //If these pages are already bookmarked, remove the bookmarks, otherwise save them
                    ArrayList<SavedReaderPage> currentPages = isBookmarked(editionStub);

                    if (currentPages != null) {
                        deleteBookmark(currentPages, bookmarks);
                    } else {
                        saveBookmark(editionStub, array, bookmarks);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends nothing unless both the tracking handler and the reader exist. It passes the reader's
     * current page number and index, plus `mPageSections`.
     */
    protected void trackBookmarks(EditionStub mSelectedEdition) {
        try {
            if (mApplication.mTrackingHandler != null && mReader != null) {
                mApplication.mTrackingHandler.trackReaderBookmark(mSelectedEdition, mReader.getPageNumber(), mReader.getPageIndex(), mPageSections);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored bookmarks that match one side's page by edition guid (ignoring case) and
     * page number. It returns null, never an empty list, for no matches, no stored bookmarks, no
     * page, or an error.
     */
    public ArrayList<SavedReaderPage> isBookmarked(EditionStub editionStub, boolean isSecondPage) {
        try {
            ArrayList<SavedReaderPage> bookmarks = SavedContentIO.loadReaderBookmarks(mActivity);
            if (bookmarks != null && bookmarks.size() > 0) {
                SavedReaderPage page = getSavedReaderPage(editionStub, isSecondPage);
                if (page != null) {
                    ArrayList<SavedReaderPage> bookies = new ArrayList<SavedReaderPage>();
                    for (SavedReaderPage bookmark : bookmarks) {
                        if (bookmark.editionGuid.equalsIgnoreCase(page.editionGuid)
                                && bookmark.pageNumber == page.pageNumber) {
                            bookies.add(bookmark);
                        }
                    }
                    if (bookies.size() <= 0)
                        bookies = null;
                    return bookies;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Collects matches for every page on display and returns them only when the match count equals
     * the page count. For example, pages 4 and 5 shown with only page 4 saved gives 1 against 2,
     * so it returns null.
     */
    public ArrayList<SavedReaderPage> isBookmarked(EditionStub editionStub) {
        try {
            ArrayList<SavedReaderPage> bookmarks = SavedContentIO.loadReaderBookmarks(mActivity);
            if (bookmarks != null && bookmarks.size() > 0) {
                ArrayList<SavedReaderPage> pages = getSavedReaderPages(editionStub);
                if (pages != null && pages.size() > 0) {
                    ArrayList<SavedReaderPage> bookies = new ArrayList<SavedReaderPage>();
                    for (SavedReaderPage currentPage : pages) {
                        for (SavedReaderPage bookmark : bookmarks) {
                            if (bookmark.editionGuid.equalsIgnoreCase(currentPage.editionGuid)
                                    && bookmark.pageNumber == currentPage.pageNumber) {
                                bookies.add(bookmark);
                            }
                        }
                    }
                    if (bookies.size() == pages.size())
                        return bookies;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Checks run in order: connectivity, then already downloaded, then already downloading. Each
     * failure shows its own toast instead of starting a download.
     */
    @Override
    public void downloadEdition(EditionStub stubber) {
        try {
            if (StaticUtils.isConnected(mActivity)) {
                if (!ReaderManager.isDownloadedEdition(stubber.mEditionGuid)) {
                    if (!ReaderManager.isDownloadingEdition(stubber.mEditionGuid, stubber.mPubGuid)) {
                        mReader.downloadEdition(stubber);
                    } else {
                        displayToast(getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
                    }
                } else {
                    displayToast(getTranslatedString(R.string.error_alreadyDownloadedEdition), false);
                }
            } else {
                displayToast(getTranslatedString(R.string.No_Internet_Connection), false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the stub as `Parcelable` and uses request code 1987, the same code the archive uses.
     */
    public void openBookmarks(EditionStub stubber) {
        try {
            Intent intent = new Intent(mActivity, getBookmarksClass());
            intent.putExtra("PUBLICATIONGUID", stubber.mPubGuid);
            intent.putExtra("eGuid", stubber.mEditionGuid);
            intent.putExtra("edition", (Parcelable) stubber);
            mActivity.startActivityForResult(intent, 1987);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Substitutes the guid into the "{EGUID}" token of the translated URL template. An empty guid,
     * or an exception, falls back to the base class URL.
     */
    @Override
    public String getEditionPagesUrl(String editionGuid) {
        try {
            if (!TextUtils.isEmpty(editionGuid))
                return mApplication.getTranslatedString(R.string.urls_editionPages).replace("{EGUID}", editionGuid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.getEditionPagesUrl(editionGuid);
    }

    /**
     * The base URL and edition guid are set on the parser. If that setup throws, the parser is
     * still returned without them.
     */
    @Override
    public EditionPageGroupParser getPageParser(String editionGuid) {
        Parser_EditionPageGroup epgp = new Parser_EditionPageGroup();
        try {
            epgp = new Parser_EditionPageGroup();
            epgp.mBaseUrl = mApplication.getTranslatedString(R.string.urls_editionPage);
            epgp.mEditionGuid = editionGuid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return epgp;
    }

    /**
     * The base styling runs first, and the app typeface then replaces whatever font it set.
     */
    @Override
    protected void applyTypeface(TextView textView) {
        super.applyTypeface(textView);
        try {
            textView.setTypeface(mApplication.mStyleHandler.mAppTypeface);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * After the base style, this applies the app background and font, then a text colour selector
     * built from the inverted tint and the normal tint.
     */
    @Override
    protected void applyStyle(TextView textView) {
        super.applyStyle(textView);
        try {
            mApplication.mStyleHandler.applyBackground(textView, true, false);
            mApplication.mStyleHandler.applyAppFont(textView);
            textView.setTextColor(mApplication.mStyleHandler.selectorText(mApplication.mStyleHandler.getInvertedTintColour(), mApplication.mStyleHandler.getTintColour()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called when the download button of `promptUserToDownload` is tapped. If it is null, the tap
     * only closes the dialog.
     */
    public Listeners.Listener_EditionDownloadPrompt mEditionDownloadPromptListener;

    /**
     * Posted to the UI thread so it can be called from a background thread. Title, message and
     * button texts come from the overridable getters below, and the message is parsed as HTML.
     */
    public void promptUserToDownload() {
        try {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mActivity != null) {
                            String alertTitle = getReaderDownloadTitle();
                            String alertMessage = getReaderDownloadText();
                            String alertNegative = getReaderCancelText();

                            AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                            alert.setTitle(alertTitle);
                            alert.setMessage(Html.fromHtml(alertMessage));

                            alert.setPositiveButton(getReaderDownloadButton(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        if (mActivity != null) {
                                            if (mEditionDownloadPromptListener != null)
                                                mEditionDownloadPromptListener.downloadEditionPrompt();
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            alert.setNegativeButton(alertNegative, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        if (mActivity != null) {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                            alert.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getReaderDownloadTitle() {
        return mApplication.getTranslatedString(R.string.reader_downloadedition);
    }

    /**
     * On anything that is not a phone, the resource text is replaced with a fixed text. Either
     * text is then passed through the application's string translation.
     */
    protected String getReaderDownloadText() {
        String text = mApplication.getResources().getString(R.string.reader_downloadedition_text);

        if (!StaticUtils.isPhone(mApplication)) {
            text = "tap 'download' to start downloading this edition in the background.  when downloaded, you can access the entire edition whilst offline.  you can access your downloaded editions at any time by opening the menu and selecting 'downloads'.";
        }

        return mApplication.getTranslatedString(
                text);
    }

    protected String getReaderDownloadButton() {
        return mApplication.getTranslatedString(R.string.Download);
    }

    protected String getReaderCancelText() {
        return mApplication.getTranslatedString(R.string.Cancel);
    }

    /**
     * If the edition zip is already downloading, a new stub listener is attached for its URL and
     * the download call is repeated with `mEditionDownloadListener`, so progress reaches this
     * reader, and progress is shown. Otherwise progress is hidden. If `showQuery` is set, this
     * either downloads progressively or prompts, but only for editions not yet downloaded. A null
     * edition does nothing.
     */
    @Override
    public void checkIsDownloading(boolean showQuery) {
        try {
            EditionStub mEdition = mReader.getEdition();
            if (mEdition != null) {
                String zipUrl = ReaderManager.getEditionZipUrl(mEdition.mEditionGuid, mEdition.mPubGuid);
                boolean isDownloading = ReaderManager.mDownloadManager.isDownloading(zipUrl);
                if (isDownloading) {
                    ZipDownloadStub packet = new ZipDownloadStub();
                    packet.mEditionStub = mEdition;
                    ReaderManager.mDownloadManager.addDownloadListener(zipUrl, packet);
                    ReaderManager.downloadEdition(mEdition, mEditionDownloadListener);
                    if (mDisplayProgressListener != null) {
                        mDisplayProgressListener.onVisibilityChanged(true);
                    }
                } else {
                    if (mDisplayProgressListener != null) {
                        mDisplayProgressListener.onVisibilityChanged(false);
                    }
                    if (showQuery) {
                        if (useProgressiveDownload) {
                            downloadProgressively();
                        } else {
                            if (!ReaderManager.isDownloadedEdition(mEdition.mEditionGuid)) {
                                promptUserToDownload();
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
     * Before `mApplication` is set, the input string is returned unchanged.
     */
    @Override
    protected String getTranslatedString(String input) {
        return mApplication != null ? mApplication.getTranslatedString(input) : input;
    }

    /**
     * Set to true by `bookmarkPage` when the left or right page already has a bookmark. They are
     * never reset in this class.
     */
    protected boolean leftSelected = false;
    protected boolean rightSelected = false;

    /**
     * Before `mApplication` is set, the resource id is resolved through the activity's own
     * resources instead.
     */
    @Override
    protected String getTranslatedString(int input) {
        return mApplication != null ? mApplication.getTranslatedString(input) : mActivity.getString(input);
    }

}
