/*
 * Connects a host activity and its reader to the side screens and data loading for one edition.
 * Menu clicks pass through processMenuClick to methods that start a fragment holder activity with
 * a fragment class name and a request code. onActivityResult turns the extras that come back into
 * jumpToPage or setEdition calls on the reader. loadContent gets the edition's page-group JSON
 * from the network or the permanent cache and parses it on a pooled executor into mPageGroups and
 * mTotalPages, which page saving, the page-number spinner and progressive download then read.
 * downloadSections loads the section list the same way, and both methods replace the shared
 * mEditionPagesListener and mDownloadListener, so callbacks report to whichever listener was
 * stored last.
 */
package com.sollario.readersdk.components.helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.readersdk.R;
import com.sollario.readersdk.activity.FragmentHolderActivity;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.DownloadErrorHolder;
import com.sollario.readersdk.components.downloads.ProgressiveDownloader;
import com.sollario.readersdk.components.downloads.RequestQueueSingleton;
import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchive;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionPages;
import com.sollario.readersdk.fragments.subsections.Fragment_SavedEditions;
import com.sollario.readersdk.fragments.subsections.popovers.Fragment_ReaderPopover;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderSearchContainer;
import com.sollario.readersdk.utils.StaticUtils;
import com.soldebex.pdf.PDFViewCtrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses change the screens, translation and styling by overriding the protected hooks. Most
 * methods catch every exception and print its stack trace, so a failure shows only in the log and
 * the caller gets nothing back, or gets null or false.
 */
public class ReaderHelper {
    /**
     * These keys are compared only inside trackOpening's switch, which maps each one to its own
     * tracking-listener method.
     */
    protected static final String OPEN_SAVED = "openSavedContent";
    protected static final String OPEN_ARCHIVE = "openArchive";
    protected static final String OPEN_SEARCH = "openSearch";
    protected static final String OPEN_PAGES = "openPagesBrowser";
    /**
     * Set inside the download failure callback on the thread that runs it, then read by the
     * Runnable that callback posts to the UI thread.
     */
    private String mErrorString;
    protected FragmentActivity mActivity;
    protected Listeners.Listener_Reader mReader;

    public EditionStub mEditionStub;
    protected String mEditionUrl;
    protected String mSectionsLink;
    /**
     * Three levels deep. The outer index is the reader position that jumpToPage passes on, and
     * each group holds lists of ReaderPage. It is replaced only when the parser reports a non-null
     * result, so a null result keeps the previous groups.
     */
    public ArrayList<ArrayList<ArrayList<ReaderPage>>> mPageGroups;
    public int mTotalPages;
    /**
     * Rebuilt only when the contents array has at least one entry, so an empty or missing array
     * leaves the previous sections in place.
     */
    protected ArrayList<InfinityReaderSection> mPageSections;

    public String sectionString;

    /**
     * Both page buttons dismiss through this field rather than through a local, so it must point
     * at the dialog currently on screen.
     */
    private AlertDialog mSelectPageDialog;
    protected ViewGroup mContainer;

    public Listeners.EditionDownloadListener mEditionDownloadListener;
    public Listeners.Listener_ReaderMenuUpdateMonitor mReaderMenuUpdateMonitor;
    public Listeners.PhotoVideoSpinnerDisplayListener contentLoadedSpinner;

    protected Listeners.CompleteFailedListener mEditionPagesListener;
    /**
     * Handed as-is to every ProgressiveDownloader created in downloadProgressively.
     */
    protected Listeners.ProgressiveDownloadListener mInternalProgressiveListener;

    protected RequestQueueSingleton.DownloadListener mDownloadListener;
    public Listeners.ProgressiveDownloadListener mProgressDownloadListener;
    /**
     * A non-null value means a progressive download was started for the current edition.
     * loadContent cancels it and clears it, and downloadProgressively starts a new one only while
     * it is null.
     */
    public ProgressiveDownloader mProgressiveDownloader;
    public boolean useProgressiveDownload = false;
    public boolean mReaderUsesSinglePdfEdition = false;

    /**
     * Page labels for a spread are split on this and trimmed. For example, "4 & 5" becomes "4" for
     * the left page and "5" for the right page.
     */
    public static final String PAGE_SEPARATOR = "&";

    /**
     * The container is used as the parent when the page-select dialog layout is inflated from
     * downloadPage and sharePage.
     */
    public ReaderHelper(FragmentActivity activity, Listeners.Listener_Reader reader, ViewGroup container) {
        mActivity = activity;
        mReader = reader;
        mContainer = container;
    }

    /**
     * Every open method and loadArticlePopover start this activity and name the fragment to show
     * in the "loadThisFragment" extra, so overriding these getters swaps screens without changing
     * the intent-building code.
     */
    protected Class getFragmentHolderClass() {
        return FragmentHolderActivity.class;
    }

    protected Class getArticlePopoverClass() {
        return Fragment_ReaderPopover.class;
    }

    protected Class getArchiveClass() {
        return Fragment_EditionArchive.class;
    }

    protected Class getSearchClass() {
        return Fragment_ReaderSearchContainer.class;
    }

    protected Class getPagesBrowserClass() {
        return Fragment_EditionPages.class;
    }

    protected Class getSavedEditionsClass() {
        return Fragment_SavedEditions.class;
    }

    /**
     * Result code 1987 is handled together with 1985 in onActivityResult, where the returned
     * extras may carry either a saved page or an edition.
     */
    public void openEditionArchive(EditionStub editionStub) {
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getArchiveClass().getName());
            intent.putExtra("fragmentTitle", "Archive");
            // Tracking runs only after the activity start returns without throwing, so a failed
            // launch is never counted.
            mActivity.startActivityForResult(intent, 1987);

            trackOpening(OPEN_ARCHIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the edition along with its guid and an empty query. Results with code 1988 go through
     * loadNonStub, which needs "eGuid" and "position" to jump.
     */
    public void openEditionSearch(EditionStub editionStub) {
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getSearchClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.str_search));
            // The cast picks the Serializable overload of putExtra. loadArticlePopover casts the
            // same type to Parcelable instead.
            intent.putExtra("edition", (Serializable) editionStub);
            intent.putExtra("eGuid", editionStub.mEditionGuid);
            intent.putExtra("query", "");

            mActivity.startActivityForResult(intent, 1988);

            trackOpening(OPEN_SEARCH);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Includes the reader's current page count. Results with code 1989 are handled by loadNonStub.
     */
    public void openPagesBrowser(EditionStub editionStub) {
        try {
            Intent newIntent = new Intent(mActivity, getFragmentHolderClass());
            newIntent.putExtra("loadThisFragment", getPagesBrowserClass().getName());
            newIntent.putExtra("fragmentTitle", editionStub.mName);
            newIntent.putExtra("eGuid", editionStub.mEditionGuid);
            newIntent.putExtra("pubGuid", editionStub.mPubGuid);
            newIntent.putExtra("pageCount", mReader.getPageCount());
            mActivity.startActivityForResult(newIntent, 1989);

            trackOpening(OPEN_PAGES);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Results with code 1985 are handled in the same branch as the archive's 1987.
     */
    public void openSavedContent() {
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getSavedEditionsClass().getName());
            intent.putExtra("fragmentTitle", getTranslatedString(R.string.reader_editions));
            mActivity.startActivityForResult(intent, 1985);

            trackOpening(OPEN_SAVED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no tracking listener is registered. An unknown key matches no case and is
     * dropped without effect.
     */
    protected void trackOpening(String whatIsOpening) {
        try {
            if (ReaderManager.mTrackingListener != null) {
                switch (whatIsOpening) {
                    case OPEN_SAVED:
                        ReaderManager.mTrackingListener.openSavedContent();
                        break;
                    case OPEN_ARCHIVE:
                        ReaderManager.mTrackingListener.openArchive();
                        break;
                    case OPEN_PAGES:
                        ReaderManager.mTrackingListener.openPagesBrowser();
                        break;
                    case OPEN_SEARCH:
                        ReaderManager.mTrackingListener.openSearch();
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each branch first asks the app's resources whether an id with that name exists, and only
     * then compares it with the library's R.id constant. Reading a missing R.id field throws
     * NoSuchFieldError, which is caught, so the click counts as unhandled. The first match returns
     * true; no match, or any exception, returns false.
     */
    public boolean processMenuClick(IMenuItem item, EditionStub stubber) {
        try {

            int id = item.getItemId();
            String packageName = mActivity.getPackageName();

            int identifier = mActivity.getResources().getIdentifier("action_readerarchive", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_readerarchive) {
                    openEditionArchive(stubber);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_dledition", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_dledition) {
                    downloadEdition(stubber);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_dlpage", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_dlpage) {
                    downloadPage(stubber);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_search", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_search) {
                    openEditionSearch(stubber);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_pages", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_pages) {
                    openPagesBrowser(stubber);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_mySavedEditions", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_mySavedEditions) {
                    openSavedContent();
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_shareEdition", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_shareEdition) {
                    // Sharing the whole edition uses the first page of a spread, so "4 & 5" gives
                    // "4". The last argument is true here, while sharePage passes false.
                    String pageNumber = mReader.getPageNumber().split(PAGE_SEPARATOR)[0].trim();
                    ReaderManager.doShare(mActivity, stubber, pageNumber, true);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_sharePage", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_sharePage) {
                    sharePage(stubber);
                    return true;
                }
            }

            identifier = mActivity.getResources().getIdentifier("action_todayspaper", "id", packageName);
            if (identifier != 0) { /* The resource exists... */
                if (id == R.id.action_todayspaper) {
                    mReader.loadTodaysPaper();
                    return true;
                }
            }
        } catch (NoSuchFieldError nsfe) {
            nsfe.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Hands off to the reader only when the device is connected and the edition is neither
     * downloaded nor already downloading. Every other case shows a short toast instead.
     */
    public void downloadEdition(EditionStub stubber) {
        try {
            if (StaticUtils.isConnected(mActivity)) {
                if (!ReaderManager.isDownloadedEdition(stubber.mEditionGuid)) {
                    if (!ReaderManager.isDownloadingEdition(stubber.mEditionGuid, stubber.mPubGuid))
                        mReader.downloadEdition(stubber);
                    else
                        displayToast(getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
                } else
                    displayToast(getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
            } else
                displayToast(getTranslatedString(R.string.No_Internet_Connection), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns its input by default. It is used for the dialog button labels and for "Cancel", so a
     * subclass can localise them.
     */
    protected String getTranslatedString(String input) {
        //Subclasses may override this to translate the string
        return input;
    }

    protected String getTranslatedString(int input) {
        return mActivity.getString(input);
    }

    /**
     * Toasts are shown straight away on the main looper. From any other thread the toast is posted
     * to the UI thread, and mActivity is checked again when the post runs.
     */
    protected void displayToast(final String message, final boolean isLong) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper())
                Toast.makeText(mActivity, message, (isLong) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mActivity != null)
                                Toast.makeText(mActivity, message, (isLong) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inflates a two-button layout into the dialog. A null or empty label falls back to the left
     * or right string resource. Each button calls the listener and then dismisses, while Cancel
     * only dismisses and never calls the listener.
     */
    public void showSelectPageDialog(int messageResource, final Listeners.PageSelectedListener listener, String leftButtonString, String rightButtonString, ViewGroup container) {
        try {
            if (mActivity != null) {
                LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
                ViewGroup buttonsView = (ViewGroup) layoutInflater.inflate(R.layout.dialog_select_page, container, false);
                TextView buttonLeft = (TextView) buttonsView.findViewById(R.id.left);
                TextView buttonRight = (TextView) buttonsView.findViewById(R.id.right);

                if (!TextUtils.isEmpty(leftButtonString)) {
                    buttonLeft.setText(getTranslatedString(leftButtonString));
                } else {
                    buttonLeft.setText(getTranslatedString(R.string.left));
                }

                if (!TextUtils.isEmpty(rightButtonString)) {
                    buttonRight.setText(getTranslatedString(rightButtonString));
                } else {
                    buttonRight.setText(getTranslatedString(R.string.right));
                }

                buttonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mActivity != null) {
                                listener.leftPageSelected();
                                mSelectPageDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                buttonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (mActivity != null) {
                                listener.rightPageSelected();
                                mSelectPageDialog.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });

                // Must be assigned before show so the button handlers above find the dialog when a
                // click arrives.
                mSelectPageDialog = new AlertDialog.Builder(mActivity)
                        .setTitle(getTranslatedString(R.string.reader_dialog_selectPage_Title))
                        .setMessage(getTranslatedString(messageResource))
                        .setView(buttonsView)
                        .setNegativeButton(getTranslatedString("Cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    if (mActivity != null)
                                        dialog.dismiss();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).create();
                mSelectPageDialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the left page and then the right page of the current view. Entries with an empty
     * edition guid are dropped, so the list holds at most two pages. Returns null when there is no
     * reader, when mPageGroups is null or empty, or when an exception occurs.
     */
    public ArrayList<SavedReaderPage> getSavedReaderPages(EditionStub mEdition) {
        try {
            ArrayList<SavedReaderPage> list = new ArrayList<>();

            if (mReader != null && mPageGroups != null) {
                int pageCount = mPageGroups.size();

                if (pageCount > 0) {
                    SavedReaderPage readerPage = getSavedReaderPage(mEdition, false);
                    if (readerPage != null && !TextUtils.isEmpty(readerPage.editionGuid))
                        list.add(readerPage);

                    readerPage = getSavedReaderPage(mEdition, true);
                    if (readerPage != null && !TextUtils.isEmpty(readerPage.editionGuid))
                        list.add(readerPage);

                    list.trimToSize();
                    return list;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns a blank SavedReaderPage, not null, when the reader has no page at the current
     * position. Callers tell the blank one apart by its empty editionGuid.
     */
    public SavedReaderPage getSavedReaderPage(EditionStub mEdition, boolean isSecondPage) {
        SavedReaderPage savedReaderPage = null;
        try {
            savedReaderPage = new SavedReaderPage();
            int pageIndex = mReader.getPageIndex();
            ReaderPage readerPage = mReader.getReaderPage(pageIndex, mReader.getVerticalPageIndex(), isSecondPage);
            if (readerPage != null) {
                String pageNumber = mReader.getPageNumber();
                String[] origin = pageNumber.split(PAGE_SEPARATOR);

                // For the second page of "4 & 5" there are two parts, so index 1 gives "5". A
                // single label such as "7" uses index 0 even when the second page is asked for.
                int pageIndexer = (isSecondPage && origin.length > 1) ? origin.length - 1 : 0;
                pageNumber = origin[pageIndexer].trim();

                savedReaderPage = new SavedReaderPage();
                savedReaderPage.name = mEdition.mName + " " + getTranslatedString(R.string.str_page) + " " + pageNumber;
                savedReaderPage.pageIdentifier = readerPage.pageIdentifier;
                savedReaderPage.thumbnailPageIdentifier = readerPage.thumbnailPageIdentifier;
                savedReaderPage.pdfUrl = readerPage.pdfUrl;
                savedReaderPage.preview = readerPage.preview;
                savedReaderPage.suggestDpsMode = readerPage.suggestDpsMode;
                savedReaderPage.viewId = readerPage.viewId;
                savedReaderPage.pageCount = readerPage.pageCount;
                savedReaderPage.editionName = mEdition.mName;
                savedReaderPage.editionGuid = mEdition.mEditionGuid;
                savedReaderPage.publicationGuid = mEdition.mPubGuid;
                savedReaderPage.publicationName = mEdition.mPubName;
                savedReaderPage.sectionString = readerPage.sectionString;
                // The trimmed label must parse as an integer. Otherwise parseInt throws and the
                // exception is caught below.
                savedReaderPage.pageNumber = Integer.parseInt(pageNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return savedReaderPage;
    }

    /**
     * In landscape with a double-paged reader and two pages on screen, the user picks one page in
     * a dialog. In every other case all collected pages are downloaded at once.
     */
    public void downloadPage(final EditionStub editionStub) {
        try {
            final ArrayList<SavedReaderPage> array = getSavedReaderPages(editionStub);

            if (mReader.isDoublePaged() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && array.size() > 1) {
                // Emptied so that only the page picked in the dialog is added and downloaded. The
                // list is final so the anonymous listener can add to it.
                array.clear();
                showSelectPageDialog(R.string.reader_dialog_selectPageDownload_Message, new Listeners.PageSelectedListener() {
                    @Override
                    public void leftPageSelected() {
                        try {
                            if (mActivity != null) {
                                // The page is rebuilt from the reader's current position when the
                                // button is clicked, not taken from the entries collected earlier.
                                array.add(getSavedReaderPage(editionStub, false));
                                doPageDownload(editionStub, array);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void rightPageSelected() {
                        try {
                            if (mActivity != null) {
                                array.add(getSavedReaderPage(editionStub, true));
                                doPageDownload(editionStub, array);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, null, null, mContainer);
            } else {
                doPageDownload(editionStub, array);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The saved map is keyed by page name. A page counts as already saved when an entry has the
     * same edition guid, compared ignoring case, and the same page number. Each new page is added
     * to the map, the map is persisted, and a thumbnail is requested.
     */
    public void doPageDownload(EditionStub mEdition, ArrayList<SavedReaderPage> array) {
        try {
            HashMap<String, SavedReaderPage> pages = SavedReaderContentIO.loadSavedPages(mActivity);

            String message;
            boolean positiveResult = false;

            for (SavedReaderPage thisPage : array) {
                if (!TextUtils.isEmpty(thisPage.editionGuid)) {
                    boolean add = true;
                    Set<Map.Entry<String, SavedReaderPage>> entrySet = pages.entrySet();
                    for (Map.Entry<String, SavedReaderPage> entry : entrySet) {
                        SavedReaderPage savedReaderPage = entry.getValue();
                        // The loop keeps going after a match, but once add is false it stays
                        // false.
                        if (savedReaderPage.editionGuid.equalsIgnoreCase(thisPage.editionGuid) && savedReaderPage.pageNumber == thisPage.pageNumber)
                            add = false;
                    }

                    if (add) {
                        // Added before addDownloadPage so the map written to file already includes
                        // this page.
                        pages.put(thisPage.name, thisPage);
                        addDownloadPage(mEdition, thisPage, pages);

                        positiveResult = true;
                        // Requests the thumbnail again, this time with the page's own publication
                        // and edition guids instead of the stub's.
                        ReaderManager.downloadPageThumbnail(thisPage.pageNumber, thisPage.publicationGuid, thisPage.editionGuid);
                    }
                }
            }

            // Starts as the "already downloaded" message and is replaced only when at least one
            // page was added.
            message = getTranslatedString(R.string.error_alreadyDownloadedPage);
            if (positiveResult)
                message = getTranslatedString(R.string.reader_downloadingPage);

            displayToast(message, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the edition stub to a file named by its guid, then rewrites the whole page map,
     * including pages added earlier in the same loop, to "savedEditionPages.bodge".
     */
    protected void addDownloadPage(EditionStub mEdition, SavedReaderPage thisPage, HashMap<String, SavedReaderPage> pages) {
        try {
            ReaderManager.downloadPageThumbnail(thisPage.pageNumber, mEdition.mPubGuid, mEdition.mEditionGuid);
            SavedReaderContentIO.saveToFile(mActivity, mEdition, mEdition.mEditionGuid);
            SavedReaderContentIO.saveToFile(mActivity, pages, "savedEditionPages.bodge");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing without extras. Codes 1987 and 1985 prefer a saved page over an edition, then
     * try loadNonStub. Code 785 comes from the article popover. The remaining codes in the last
     * branch go straight to loadNonStub.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Bundle extras = null;
            if (data != null) {
                extras = data.getExtras();
            }

            if (extras != null) {
                if (requestCode == 1987 || requestCode == 1985) {
                    // Both extras are read, but a saved page takes precedence over an edition.
                    EditionStub editionStub = extras.getParcelable("edition");
                    Serializable savedPage = extras.getSerializable("editionPage");

                    if (savedPage instanceof SavedReaderPage) {
                        SavedReaderPage mSavedPage = (SavedReaderPage) savedPage;
                        // The stored stub is loaded by the saved page's guid. If no stub is found,
                        // nothing happens.
                        EditionStub stub = SavedReaderContentIO.loadEdition(mActivity, mSavedPage.editionGuid);
                        if (stub != null) {
                            // The same edition, compared ignoring case, only moves the reader to
                            // the page. A different edition is loaded and opened at that page.
                            if (stub.mEditionGuid.equalsIgnoreCase(mEditionStub.mEditionGuid))
                                mReader.jumpToPage(stub.mEditionGuid, mSavedPage.pageNumber, 0);
                            else
                                mReader.setEdition(stub, mSavedPage.pageNumber);
                        }
                    } else if (editionStub != null) {
                        // A page value of -1 passes no target page along with the edition.
                        mReader.setEdition(editionStub, -1);
                    } else
                        loadNonStub(data);
                } else if (requestCode == 785) {//internal uri
                    String packetOne = data.getStringExtra("parentPage");

                    if (packetOne != null) {
                        if (Consts.isDebug)
                            Log.w("ReaderDebug", "Requested internal uri: " + packetOne);
                        // "parentPage" is a 1-based number made 0-based before jumping, so "12"
                        // jumps to 11. Passing null as the guid leaves the edition unchanged.
                        int page = Integer.parseInt(packetOne.toString()) - 1;
                        mReader.jumpToPage(null, page, 0);
                    }
                } else if (requestCode == 1988 || requestCode == 1990 || requestCode == 1989 || requestCode == 2000) {
                    loadNonStub(data);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both extras are required. A missing "position" defaults to -1 and is skipped, while position
     * 0 is still a valid jump.
     */
    protected void loadNonStub(Intent data) {
        try {
            String editionGuid = data.getExtras().getString("eGuid", "");
            int position = data.getExtras().getInt("position", -1);
            if (!TextUtils.isEmpty(editionGuid) && position != -1) {
                mReader.jumpToPage(editionGuid, position, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new handler on each call. A uri starting with "{" is treated as a JSON object and
     * its "tracking" value is split on "_". Any other uri opens the dialler for "tel:", an email
     * intent when it contains "@", or a browser view otherwise.
     */
    public Listeners.UriClickHandler getUriClickHandler() {
        return new Listeners.UriClickHandler() {
            @Override
            public void handleUri(EditionStub editionStub, int pageNum, String uri, PDFViewCtrl pdfViewCtrl) {
                try {
                    if (Consts.isDebug)
                        Log.w(ReaderHelper.class.getSimpleName(), "Attempting to handle: " + uri);
                    if (uri.startsWith("{")) {
                        JSONObject rootObject = new JSONObject(uri);
                        if (rootObject != null){
                            // optString returns "" for a missing key, which splits into one part
                            // and is ignored. "mo_123" opens the popover with id "123", and
                            // "ll_..." follows "target". Any other prefix does nothing.
                            String[] splitId = rootObject.optString("tracking").split("_");
                            if (splitId.length > 1) {

                                if (splitId[0].equals("mo"))
                                    loadArticlePopover(editionStub, splitId[1]);
                                else if (splitId[0].equals("ll")) {
                                    String target = rootObject.optString("target");
                                    // The link is tracked before the intent is started, so it is
                                    // counted even if no app can handle the intent.
                                    trackExternalLink(editionStub, pageNum, target);
                                    Intent i;
                                    // "tel:" is checked first. After that, any target containing
                                    // "@" is sent as an email address.
                                    if (target.startsWith("tel:")) {
                                        i = new Intent(Intent.ACTION_DIAL, Uri.parse(target));
                                        mActivity.startActivity(i);
                                    } else if (target.contains("@")) {
                                        i = new Intent(Intent.ACTION_SEND);
                                        String[] emailAddr = new String[]{target};
                                        i.putExtra(Intent.EXTRA_EMAIL, emailAddr);
                                        i.setType("text/html");
                                        mActivity.startActivity(i);
                                    } else {
                                        if (target.startsWith("http://") == false && target.startsWith("https://") == false) {
                                            target = "http://" + target;
                                        }

                                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                                        mActivity.startActivity(i);
                                    }
                                }
                            }
                        }

                    } else {
                        Intent i;
                        if (uri.startsWith("tel:")) {
                            i = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            mActivity.startActivity(i);
                        } else if (uri.contains("@")) {
                            i = new Intent(Intent.ACTION_SEND);
                            String[] emailAddr = new String[]{uri};
                            i.putExtra(Intent.EXTRA_EMAIL, emailAddr);
                            i.setType("text/html");
                            mActivity.startActivity(i);
                        } else {
                            String s = uri;
                            if (uri.startsWith("http://") == false && uri.startsWith("https://") == false)
                                s = "http://" + uri;

                            i = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
                            mActivity.startActivity(i);
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * The starting id selects the article to open. The edition travels as a Parcelable under the
     * "editionGuid" key, and the cache path uses the same files/pdfs/<pub>/<edition>/ layout as
     * the progressive downloader. Tablets show it as a dialog, and its result comes back with code
     * 785.
     */
    protected void loadArticlePopover(EditionStub editionStub, String id) {
        try {
            Intent intent = new Intent(mActivity, getFragmentHolderClass());
            intent.putExtra("loadThisFragment", getArticlePopoverClass().getName());
            intent.putExtra("fragmentTitle", mActivity.getString(R.string.reader_popover_close));
            intent.putExtra("startingId", id);
            intent.putExtra("editionGuid", (Parcelable) editionStub);
            intent.putExtra("removeBackArrow", true);
            intent.putExtra("cachePath", mActivity.getFilesDir().toString() + "/pdfs/" + editionStub.mPubGuid + "/" + editionStub.mEditionGuid + "/");
            if (StaticUtils.isTablet(mActivity))
                intent.putExtra("isDialog", true);
            else
                intent.putExtra("colouredActionBar", true);

            mActivity.startActivityForResult(intent, 785);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing when no tracking listener is registered.
     */
    protected void trackExternalLink(EditionStub edition, int pageNum, String link) {
        try {
            if (ReaderManager.mTrackingListener != null)
                ReaderManager.mTrackingListener.trackExternalLink(edition, pageNum, link);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirrors downloadPage's choice between the two pages but shares a page label instead of
     * saving pages. Left uses the first part of the label and right uses the second. With one
     * page, or outside the double-page landscape case, the whole label is shared.
     */
    protected void sharePage(final EditionStub stubber) {
        try {
            final ArrayList<SavedReaderPage> array = getSavedReaderPages(stubber);
            if (mReader.isDoublePaged() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && array.size() > 1) {
                showSelectPageDialog(R.string.reader_dialog_selectPageShare_Message, new Listeners.PageSelectedListener() {
                    @Override
                    public void leftPageSelected() {
                        try {
                            String pageNumber = mReader.getPageNumber().split(PAGE_SEPARATOR)[0].trim();
                            ReaderManager.doShare(mActivity, stubber, pageNumber, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void rightPageSelected() {
                        try {
                            String pageNumber = mReader.getPageNumber().split(PAGE_SEPARATOR)[1].trim();
                            ReaderManager.doShare(mActivity, stubber, pageNumber, false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, null, null, mContainer);
            } else {
                String pageNumber = mReader.getPageNumber();
                ReaderManager.doShare(mActivity, stubber, pageNumber, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the placeholders in the URL template resource. PLATFORMID becomes "3" on a phone and
     * "1" otherwise. Returns null if any replace throws, for example when the guid or app id is
     * null.
     */
    public String getEditionPagesUrl(String editionGuid) {
        String url = null;
        try {
            url = mActivity.getString(R.string.urls_editionPages);
            url = url.replace("{APP_ID}", ReaderManager.mAppId);
            url = url.replace("{EGUID}", editionGuid);
            url = url.replace("{PLATFORMID}", (ReaderManager.mIsPhone) ? "3" : "1");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return url;
    }

    /**
     * A new parser is created for each parse. Subclasses can override this to pick a parser by
     * edition guid.
     */
    public EditionPageGroupParser getPageParser(String editionGuid) {
        return new EditionPageGroupParser();
    }

    /**
     * Stores the stub and listener, stops any progressive download, resets zooms, sets the title,
     * and then loads the page-group JSON. It goes to the network when connected, the edition is
     * not downloaded and the connection is not slow. Otherwise it reads the permanent cache, and
     * downloads anyway if no cache entry exists.
     */
    public void loadContent(EditionStub editionStub, Listeners.CompleteFailedListener listener) {
        try {
            mEditionStub = editionStub;
            mEditionPagesListener = listener;

            // Cancelled and cleared so that the old edition's downloader stops and
            // downloadProgressively can start a new one for this edition.
            if (mProgressiveDownloader != null) {
                mProgressiveDownloader.cancel();
                mProgressiveDownloader = null;
            }

            // Zoom state is reset for each edition loaded.
            ReaderManager.mEditionZooms = new HashMap<>();

            if (mActivity != null && mActivity.getActionBar() != null) {
                if (mEditionStub.mName != null) {
                    mActivity.getActionBar().setDisplayShowTitleEnabled(true);
                    mActivity.getActionBar().setTitle(mEditionStub.mName);
                }
            }

            mDownloadListener = new RequestQueueSingleton.DownloadListener() {
                @Override
                public void onSuccess(String url, boolean fromCache, Cache.Entry cacheEntry) {
                    try {
                        parseDownloadedEdition(cacheEntry);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAddedToDownloadQueue() {
                }

                @Override
                public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
                    // The message is chosen by connectivity at the moment of failure. The toast is
                    // posted to the UI thread, and the listener stored at that moment is told that
                    // loading failed.
                    try {
                        mErrorString = getTranslatedString(R.string.error_pdfNotAvailable);
                        if (!StaticUtils.isConnected(mActivity))
                            mErrorString = getTranslatedString(R.string.reader_notAvailableOffline);

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(mActivity, mErrorString, Toast.LENGTH_LONG).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                        if (mEditionPagesListener != null)
                            mEditionPagesListener.failed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mEditionUrl = getEditionPagesUrl(mEditionStub.mEditionGuid);
            if (Consts.isDebug) Log.d(getClass().getSimpleName(), "" + mEditionUrl);

            //If we are connected, and haven't downloaded the edition, and not on slow connection
            if (StaticUtils.isConnected(mActivity) && !ReaderManager.isDownloadedEdition(mEditionStub.mEditionGuid) && !NetworkHandler.isSlowConnection) {
                if (contentLoadedSpinner != null)
                    contentLoadedSpinner.showSpinner();

                // This request passes true as its second argument, while the cache-miss fallback
                // below uses the overload without it.
                RequestQueueSingleton.getInstance().download(mEditionUrl, true, mDownloadListener);
            } else {//Either have downloaded edition, or not connected, or slow connection
                // Used when the edition is already downloaded, the device is offline or the
                // connection is slow, so a stored copy avoids a request.
                Cache.Entry cacheEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionUrl);
                if (cacheEntry != null) {
                    parseDownloadedEdition(cacheEntry);
                } else { // no perm cache entry available, so download it
                    if (contentLoadedSpinner != null)
                        contentLoadedSpinner.showSpinner();
                    RequestQueueSingleton.getInstance().download(mEditionUrl, mDownloadListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the bytes with the charset from the response headers, marks the entry good, and
     * parses on the shared thread-pool executor. On success it stores the total and the groups and
     * then calls complete. On failure it hides the spinner, shows a toast and calls failed.
     */
    protected void parseDownloadedEdition(final Cache.Entry cacheEntry) {
        try {
            String result = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));

            // Called before parsing and for cache entries too, whether or not the parse later
            // succeeds.
            RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, cacheEntry);

            EditionPageGroupParser parser = getPageParser(mEditionStub.mEditionGuid);
            // Double-page grouping needs a double-paged reader, landscape orientation and a
            // multi-PDF edition. For example, portrait gives false whatever the reader's setting.
            parser.isDoublePaged = mReader.isDoublePaged() && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mReaderUsesSinglePdfEdition;
            parser.listener = new Listeners.EditionParserListener() {
                @Override
                public void editionParsed(ArrayList<ArrayList<ArrayList<ReaderPage>>> _pageGroups, int totalPages) {
                    try {
                        mTotalPages = totalPages;

                        if (_pageGroups != null)
                            mPageGroups = _pageGroups;

                        if (mEditionPagesListener != null) {
                            mEditionPagesListener.complete();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionParseFailed() {
                    try {
                        if (contentLoadedSpinner != null)
                            contentLoadedSpinner.hideSpinner();

                        ReaderManager.displayToast(mActivity, getTranslatedString(R.string.Unexpected_Error), false);
                        if (mEditionPagesListener != null)
                            mEditionPagesListener.failed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            parser.executeOnExecutor(ReaderThreadPoolManager.getInstance().getExecutor(), new String[]{result});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs mEditionStub, which loadContent sets, because the link is the contents URL resource
     * followed by the edition guid. It replaces the shared listener fields, so a later loadContent
     * callback reports to this method's listener.
     */
    public void downloadSections(final Listeners.CompleteFailedListener listener) {
        try {
            mEditionPagesListener = listener;
            mSectionsLink = mActivity.getString(R.string.urls_editioncontents) + mEditionStub.mEditionGuid;

            mDownloadListener = new RequestQueueSingleton.DownloadListener() {
                @Override
                public void onSuccess(String url, boolean fromCache, Cache.Entry cacheEntry) {
                    try {
                        parseSections(url, fromCache, cacheEntry);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAddedToDownloadQueue() {
                    //Do nothing
                }

                @Override
                public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
                    try {
                        if (mEditionPagesListener != null)
                            mEditionPagesListener.failed();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // With no usable connection it falls back to the permanent cache. If there is no cache
            // entry, the listener is told it failed at once.
            if (StaticUtils.isConnected(mActivity) && !NetworkHandler.isSlowConnection)
                RequestQueueSingleton.getInstance().download(mSectionsLink, mDownloadListener);
            else {
                //Check in the cache
                Cache.Entry cacheEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mSectionsLink);
                if (cacheEntry != null) {
                    parseSections(mSectionsLink, true, cacheEntry);
                } else {
                    if (listener != null)
                        listener.failed();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the entry good only when it came fresh from the network. Each entry needs an integer
     * "page" (default -1) and a non-empty "name", so {"contents":[{"page":3,"name":"Sport"}]}
     * gives one section on page 3. complete is still called when the body or the contents array is
     * empty.
     */
    protected void parseSections(String url, boolean fromCache, Cache.Entry cacheEntry) {
        try {
            String result = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));

            if (!TextUtils.isEmpty(result)) {
                JSONObject rootObject = new JSONObject(result);
                if (rootObject != null) {
                    if (!fromCache)
                        RequestQueueSingleton.getInstance().fileWasGood(url, cacheEntry);

                    JSONArray contentArray = rootObject.optJSONArray("contents");
                    if (contentArray != null ) {
                        int length = contentArray.length();
                        if (length > 0) {
                            mPageSections = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject sectionObject = contentArray.optJSONObject(i);
                                if (sectionObject != null) {
                                    int pageNumber = sectionObject.optInt("page", -1);
                                    String sectionName = sectionObject.optString("name", "");
                                    if (pageNumber != -1 && !sectionName.equals("")) {
                                        InfinityReaderSection readerSection = new InfinityReaderSection();
                                        readerSection.sectionName = sectionName;
                                        readerSection.pageNumber = pageNumber;
                                        mPageSections.add(readerSection);
                                    }
                                }
                            }
                            mPageSections.trimToSize();
                        }
                    }
                }
            }

            if (mEditionPagesListener != null)
                mEditionPagesListener.complete();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list is filled on global layout, once the view is laid out, rather than straight after
     * inflation. The button reads the spinner's selected label, jumps to it and closes the dialog.
     */
    public void openPageNumberSpinner() {
        try {
            LayoutInflater li = LayoutInflater.from(mActivity);
            View promptsView = li.inflate(R.layout.view_reader_pagenumber, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(promptsView).show();
            final Spinner mSpinner = (Spinner) promptsView.findViewById(R.id.spinnerView);
            Button mButton = (Button) promptsView.findViewById(R.id.spinnerButton);

            ViewTreeObserver vto = promptsView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener stays registered and fires on every layout pass. The tag check
                    // in updateSpinnerContent limits the rebuild to the first pass and to
                    // orientation changes.
                    updateSpinnerContent(mSpinner);
                }
            });

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Object itemAtPosition = mSpinner.getSelectedItem();
                        if (itemAtPosition instanceof String)
                            handleSpinnerClick((String) itemAtPosition);

                        alertDialog.dismiss();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // A subclass hook that styles the dialog button. It does nothing by default.
            applyStyle(mButton);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the first number of the label, so "4 & 5" gives 4. That is a page number, which
     * jumpToPage maps to a reader position.
     */
    protected void handleSpinnerClick(String selectedItem) {
        try {
            int pageIndex = Integer.parseInt(selectedItem.split(PAGE_SEPARATOR)[0].trim());
            jumpToPage(pageIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The spinner's tag stores the orientation the list was built for. Labels come from each
     * reader position, and empty labels and repeats of the label just before are skipped. For
     * example, "1", "2 & 3", "2 & 3", "4" gives "1", "2 & 3", "4".
     */
    protected void updateSpinnerContent(Spinner mSpinner) {
        try {
            Object tag = mSpinner.getTag();
            int orientation = mActivity.getResources().getConfiguration().orientation;

            // Only rebuild the list when there is none yet or the orientation has changed
            if (tag == null || (tag instanceof Integer && (Integer) tag != orientation)) {
                mSpinner.setTag(orientation);
                ArrayList<String> pages = new ArrayList<>();
                int total = mReader.getPageCount();

                String currentPageNumber;
                String lastPageNumber = null;
                for (int i = 0; i < total; i++) {
                    currentPageNumber = mReader.getPageNumber(i);
                    if (!TextUtils.isEmpty(currentPageNumber))
                        if (!currentPageNumber.equalsIgnoreCase(lastPageNumber))
                            pages.add(currentPageNumber);
                    // Also updated for empty labels, so "2", "", "2" lists "2" twice.
                    lastPageNumber = currentPageNumber;
                }
                pages.trimToSize();
                loadSpinnerAdapter(mSpinner, pages);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both the closed view and the drop-down rows inflate a fresh row and pass the text view
     * through the applyTypeface hook. The selection is set from the reader's current page index.
     */
    protected void loadSpinnerAdapter(Spinner mSpinner, final ArrayList<String> pages) {
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, R.layout.view_pagenumber, pages) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // If inflation throws, the row stays null and null is returned.
                    View row = null;
                    try {
                        LayoutInflater inflater = mActivity.getLayoutInflater();
                        row = inflater.inflate(R.layout.view_pagenumber, parent, false);
                        TextView make = (TextView) row.findViewById(R.id.text1);
                        applyTypeface(make);
                        make.setText(pages.get(position));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return row;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View row = null;
                    try {
                        LayoutInflater inflater = mActivity.getLayoutInflater();
                        row = inflater.inflate(R.layout.view_pagenumber, parent, false);
                        TextView make = (TextView) row.findViewById(R.id.text1);
                        applyTypeface(make);
                        make.setText(pages.get(position));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return row;
                }
            };

            mSpinner.setAdapter(adapter);
            mSpinner.setSelection(mReader.getPageIndex());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches every ReaderPage for a pageNum equal to the number and uses the outer index of the
     * first group that holds it. For example, if group 0 holds "1" and group 1 holds "2" and "3",
     * asking for 3 jumps to position 1. With no match the number itself is used as the position,
     * and with no groups nothing happens.
     */
    protected void jumpToPage(int pageIndex) {
        try {
            String pageNum = Integer.toString(pageIndex);
            int length = mPageGroups.size();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    ArrayList<ArrayList<ReaderPage>> pageGroup = mPageGroups.get(i);
                    for (ArrayList<ReaderPage> pages : pageGroup) {
                        for (ReaderPage page : pages) {
                            if (pageNum.equalsIgnoreCase(page.pageNum)) {
                                pageIndex = i;
                                mReader.jumpToPage(mEditionStub.mEditionGuid, pageIndex, 0);
                                return;
                            }
                        }
                    }
                }

                //We didn't find a match, let's just jump to the page
                mReader.jumpToPage(mEditionStub.mEditionGuid, pageIndex, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A subclass hook for the spinner rows' text. It does nothing by default.
     */
    protected void applyTypeface(TextView textView) {

    }

    /**
     * A subclass hook for the page-number dialog's button. It does nothing by default.
     */
    protected void applyStyle(TextView mButton) {

    }

    /**
     * Does nothing without a current edition. If the download manager reports the edition's zip as
     * downloading, a ZipDownloadStub for this edition is registered as a listener on that URL.
     * Otherwise, when both showQuery and useProgressiveDownload are set, a progressive download is
     * tried.
     */
    public void checkIsDownloading(boolean showQuery) {
        try {
            final EditionStub mEdition = mEditionStub;
            if (mEdition != null) {
                String zipUrl = ReaderManager.getEditionZipUrl(mEdition.mEditionGuid, mEdition.mPubGuid);
                boolean isDownloading = ReaderManager.mDownloadManager.isDownloading(zipUrl);

                if (isDownloading) {
                    // Already downloading, so register a listener for this edition's zip
                    ZipDownloadStub packet = new ZipDownloadStub();
                    packet.mEditionStub = mEdition;
                    ReaderManager.mDownloadManager.addDownloadListener(zipUrl, packet);
                } else if (showQuery && useProgressiveDownload) {
                    downloadProgressively();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts only when there is an edition, the device is connected, the edition is neither
     * downloading nor downloaded, no downloader exists yet and page groups are loaded. The page-1
     * thumbnail is requested first.
     */
    public void downloadProgressively() {
        try {
            final EditionStub mEdition = mEditionStub;
            if (mEdition != null && StaticUtils.isConnected(mActivity) && !ReaderManager.isDownloadingEdition(mEdition.mEditionGuid, mEdition.mPubGuid) && !ReaderManager.isDownloadedEdition(mEdition.mEditionGuid) && mProgressiveDownloader == null && mPageGroups.size() > 0) {
                //Let's start downloading!
                ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);

                mProgressiveDownloader = new ProgressiveDownloader();
                mProgressiveDownloader.editionGuid = mEdition.mEditionGuid;
                mProgressiveDownloader.mApplication = mActivity.getApplication();
                // The downloader gets a reference to the same page-group list the helper holds.
                mProgressiveDownloader.pageGroups = mPageGroups;
                mProgressiveDownloader.publicationGuid = mEdition.mPubGuid;
                // Uses the same files/pdfs/<pub>/<edition>/ folder layout as the article popover's
                // cache path.
                mProgressiveDownloader.folderPath = mActivity.getFilesDir() + "/pdfs/" + mEdition.mPubGuid + "/" + mEdition.mEditionGuid + "/";
                mProgressiveDownloader.mListener = mInternalProgressiveListener;
                mProgressiveDownloader.downloadPages();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
