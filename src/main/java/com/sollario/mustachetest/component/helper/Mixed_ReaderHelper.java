/*
 * Extends the inherited reader helper with this app's screen and fragment classes, and changes how
 * it handles menu clicks, links tapped in PDF pages, article popovers, download prompts, page
 * jumps and the page spinner. A tapped link is either a plain string or a JSON object, and each is
 * sent on by its content or by its "type" field, often as a page jump through
 * mReaderToolsListener. The double-page setting is kept in a private preferences file:
 * loadDpsSetting works out the state for the current orientation and writes it back through
 * saveDpsSetting. When front-cover labels are on, updateSpinnerContent shows page numbers two
 * lower than the real pages and handleSpinnerClick adds the two back, so the two methods must keep
 * the same offset.
 */
package com.sollario.mustachetest.component.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.infinitypro.component.helper.ES_ReaderHelper;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_FragmentHolderPro;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderArticlePopups;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderBookmarked;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderHelpScreen;
import com.sollario.mustachetest.activity.reader.Activity_Mixed_ReaderSavedEditionsPro;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.mustachetest.fragment.reader.singlepdf.Fragment_SinglePdfReaderContainer;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_EditionArchivePro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_ReaderPopover;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_Mixed_SearchContainerPro;
import com.sollario.mustachetest.fragment.reader.subsection.Fragment_ReaderSectionsThumbnails;
import com.sollario.readersdk.components.Consts;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.soldebex.pdf.Annot;
import com.soldebex.pdf.PDFDoc;
import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.Page;
import com.soldebex.pdf.Rect;

import java.util.ArrayList;

import org.json.JSONObject;

public class Mixed_ReaderHelper extends ES_ReaderHelper{

    /**
     * Set to true when a popover screen is launched and reset to false by a runnable posted three
     * seconds later. While it is true, loadArticlePopover does nothing, so several taps within
     * three seconds open only one popover.
     */
    public boolean isPopoverOpened = false;
    /**
     * Set in the constructor from MustacheApplication.getInstance(). The same object is also
     * stored in the inherited mApplication, so both fields refer to one application.
     */
    protected MustacheApplication mustacheApplication;

    /**
     * Receives pageJump calls, with the page as a string, from the link handler. When it is null,
     * links that target a page are ignored.
     */
    public Listeners.Listener_ReaderTools mReaderToolsListener;

    public Mixed_ReaderHelper(FragmentActivity activity, com.sollario.readersdk.components.Listeners.Listener_Reader readerListener, ViewGroup appHolder) {
        super(activity, readerListener, appHolder);

        mustacheApplication = MustacheApplication.getInstance();
        mApplication = mustacheApplication;
        if(mustacheApplication != null) {
            // Copies the application's single-PDF flag into the inherited field so the base class
            // sees it. If getInstance returned null, the inherited default stays in place.
            mReaderUsesSinglePdfEdition = mustacheApplication.mReaderUsesSinglePdfEdition;
        }
    }

    /**
     * This getter and the ones after it give the inherited helper the app's own activity and
     * fragment classes to launch for each reader screen.
     */
    @Override
    protected Class getFragmentHolderClass(){
        return Activity_Mixed_FragmentHolderPro.class;
    }

    @Override
    protected Class getSectionsClass() {
        return Fragment_ReaderSectionsThumbnails.class;
    }

    @Override
    protected Class getSearchClass() {
        return Fragment_Mixed_SearchContainerPro.class;
    }

    @Override
    protected Class getArchiveClass() {
        return Fragment_Mixed_EditionArchivePro.class;
    }

    @Override
    protected Intent getArchiveIntent() {
        Intent archiveIntent = null;
        try {
            // The result can be null: if the superclass throws, or returns null so that putExtra
            // throws, the catch sets archiveIntent to null. Callers must handle a null intent.
            archiveIntent = super.getArchiveIntent();

            //Check some flag, on if we should show our edition filter
            if(!mActivity.getResources().getBoolean(R.bool.buildFlag_disableReaderArchiveFilter)) {
                // The archive screen gets "showSelector" unless the build-flag resource turns the
                // filter off.
                archiveIntent.putExtra("showSelector", true);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            archiveIntent = null;
        }
        return archiveIntent;
    }

    @Override
    protected Class getBookmarksClass() {
        return Activity_Mixed_ReaderBookmarked.class;
    }

    @Override
    protected Class getSavedContentClass() {
        return Activity_Mixed_ReaderSavedEditionsPro.class;
    }

    @Override
    protected Class getHelpClass() {
        return Activity_Mixed_ReaderHelpScreen.class;
    }

    @Override
    protected Class getArticlePopoverClass(){
        return Fragment_Mixed_ReaderPopover.class;
    }

    @Override
    protected void loadArticlePopover(final EditionStub editionStub, String id){

        try {
            // The guard is checked and set before the intent is built. A second tap that arrives
            // before the delayed reset is dropped, not queued.
            if(!isPopoverOpened) {
                isPopoverOpened = true;

                Intent intent = new Intent(mActivity, Activity_Mixed_ReaderArticlePopups.class);
                intent.putExtra("loadThisFragment", getArticlePopoverClass().getName());
                intent.putExtra("fragmentTitle", "");
                intent.putExtra("startingId", id);
                intent.putExtra("editionGuid", (Parcelable) editionStub);
                // The cache path is the app's files directory plus "/pdfs/", the publication guid,
                // then the edition guid, ending in a slash.
                intent.putExtra("cachePath", mActivity.getFilesDir().toString() + "/pdfs/" + editionStub.mPubGuid + "/" + editionStub.mEditionGuid + "/");

                // Tablets show the popover as a dialog. Phones get a full screen with a coloured
                // action bar instead.
                if(StaticUtils.isTablet(mActivity)) {
                    intent.putExtra("isDialog", true);
                } else {
                    intent.putExtra("colouredActionBar", true);
                }

                // Request code 785 identifies this popover when the activity result comes back.
                mActivity.startActivityForResult(intent, 785);

                //Allow the popover to be opened again after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isPopoverOpened = false;
                    }
                }, 3000);
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public boolean processMenuClick(IMenuItem item, EditionStub editionStub) {
        // Items handled here return true at once and skip the superclass. Unmatched items, and any
        // exception thrown while handling a matched item, fall through to super.processMenuClick,
        // whose result is returned.
        boolean retVal = true;
        try{
            switch (item.getItemId()) {
                case R.id.action_togglePageMode:
                    //Toggle DPS view
                    mReader.setDoublePaged(!mReader.isDoublePaged(), mActivity.getResources().getConfiguration().orientation);
                    return retVal;
                case R.id.action_openSupplementsView:
                case R.id.action_openSupplements:
                    mustacheApplication.showSupplements(mActivity);
                    return retVal;
                case R.id.action_contactUs:
                    String emailAddress = mActivity.getString(R.string.settings_feedback_emailAddress);
                    String title = mApplication.getTranslatedString(R.string.feedback_title_reader);

                    //Swap out from our current URL, which may be a config file override
                    if(!TextUtils.isEmpty(item.getUrl())){
                        emailAddress = item.getUrl();
                    }

                    //Check if we have a meta tag, if so use it for our feedback cover sheet
                    if(item.getMeta() != null && item.getMeta().length > 1 && !TextUtils.isEmpty(item.getMeta()[1])){
                        title = mApplication.getTranslatedString(item.getMeta()[1]);
                    }
                    mustacheApplication.sendFeedback(mActivity, emailAddress, title, "");
                    return retVal;
                default:
                    break;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        retVal = super.processMenuClick(item, editionStub);
        return retVal;
    }

    @Override
    public void openSections(EditionStub stubber, boolean bRefresh) {
        //Always open the sections with the flag set
        super.openSections(stubber, true);
    }

    @Override
    public com.sollario.readersdk.components.Listeners.UriClickHandler getUriClickHandler() {
        //For us - let's use a simple listener to open the object in the browser
        return new com.sollario.readersdk.components.Listeners.UriClickHandler() {
            @Override
            public void handleUri(EditionStub editionStub, int page, String uri, PDFViewCtrl pdfViewCtrl) {
                try {
                    if(Consts.isDebug) {
                        Log.w("MixedPDF_Vertical: ", "Attempting to handle: " + uri);
                    }

                    if(!uri.startsWith("{")) {
                        //Could be a page number?
                        if (TextUtils.isDigitsOnly(uri)) {
                            //See if we have a pagejumper here
                            if(mReaderToolsListener != null){
                                mReaderToolsListener.pageJump(uri);
                            }
                        }else if(uri.startsWith("tel:")){
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                            mActivity.startActivity(intent);
                        }else if(uri.contains("@")){
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{uri});
                            intent.setType("text/html");
                            mActivity.startActivity(intent);
                        }else {
                            if (!uri.startsWith("http://") && !uri.startsWith("https://"))
                                uri = "http://" + uri;
                            Intent interstitialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            mActivity.startActivity(interstitialIntent);
                        }
                    }else{
                        JSONObject o = new JSONObject(uri);
                        if(o != null){
                            String type = o.optString("type");
                            String target = o.optString("target");
                            // An ARTICLE link opens the native popover using the "file" field as
                            // the article id. If "file" is "NO_AUDIO", the "tracking" field is
                            // used instead, and an empty id opens nothing.
                            if(type.equalsIgnoreCase("ARTICLE")){
                                //Let's try to handle it! - only with our native article handler!
                                String articleId = o.optString("file");
                                if("NO_AUDIO".equalsIgnoreCase(articleId)){
                                    articleId = o.optString("tracking");
                                }

                                if(!TextUtils.isEmpty(articleId)) {
                                    loadArticlePopover(editionStub, articleId);
                                }
                            }else if(type.equalsIgnoreCase("VIDEO")) {
                                //Great! Let's instead load the YouTube app!
                                String videoId = "/v/";
                                // The video id is the text after "/v/", up to the first "?" or the
                                // end of the string. For example, ".../v/abc123?rel=0" gives
                                // "abc123". If "/v/" is missing, indexOf returns -1 and extraction
                                // starts at index 2.
                                int startPos = target.indexOf(videoId)+videoId.length();
                                if(target.contains("?")){
                                    int endPos = target.indexOf("?");
                                    videoId = target.substring(startPos, endPos);
                                }else{
                                    videoId = target.substring(startPos);
                                }

                                String youtubePackage = "com.google.android.youtube";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
                                // The vnd.youtube URI set in the constructor is kept when the
                                // YouTube app is installed. Otherwise it is replaced by a web
                                // watch URL with the same id.
                                if(UpdatedStaticUtils.isAppInstalled(mustacheApplication, youtubePackage))
                                    intent.setData(Uri.parse("vnd.youtube:" + videoId));
                                else
                                    intent.setData(Uri.parse("http://youtube.com/watch?v="+videoId));

                                // The activity is started from the application context, not the
                                // activity, which is why FLAG_ACTIVITY_NEW_TASK is set.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mApplication.startActivity(intent);
                            }else if(type.equalsIgnoreCase("VIDEOCLOSE")) {
                                // This branch works on page 1 of the document, whatever page was
                                // tapped.
                                PDFDoc doc = pdfViewCtrl.getDoc();

                                Page p = doc.getPage(1);

                                //Convert our absolute values from our object to a rect
                                PS_AtexHandler.AtexObject atexObject = PS_AtexHandler.AtexObject.fromString(uri);
                                // The rect is built from the object's origin and size. For
                                // example, xpos 10, ypos 20, width 30 and height 40 give the rect
                                // (10, 20, 40, 60).
                                Rect closeRect = new Rect(atexObject.xpos, atexObject.ypos, atexObject.xpos + atexObject.width, atexObject.ypos + atexObject.height);

                                //Remove the link off our page, plus the 'x' image to return to video
                                for (int n=0; n < p.getNumAnnots(); ++n) {
                                    Annot annot = p.getAnnot(n);

                                    // An annotation is removed when intersectRect reports that its
                                    // rect meets closeRect.
                                    if (annot.getRect().intersectRect(annot.getRect(), closeRect)) {
                                        p.annotRemove(n);
                                        // Removing an annotation shifts the later ones down one
                                        // index. Decrementing n makes the loop look at the same
                                        // index again, so the next annotation is not skipped.
                                        n--;
                                    }
                                }

                                // The view is redrawn so the removed annotations disappear from
                                // the screen.
                                pdfViewCtrl.update();
                            }else if(type.equalsIgnoreCase("VIMEO")){
                                // For VIMEO the target is the video id itself, placed into the
                                // player URL.
                                String videoId = target;

                                String vimeoPackage = "com.vimeo.android.videoapp";
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://player.vimeo.com/video/"+videoId));
                                if(UpdatedStaticUtils.isAppInstalled(mustacheApplication, vimeoPackage)) {
                                    // The intent is limited to the Vimeo app only when that app is
                                    // installed. Otherwise any app that handles the URL can open
                                    // it.
                                    intent.setPackage(vimeoPackage);
                                }

                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mApplication.startActivity(intent);
                            }else {
                                //Check if we have an obj ID here
                                String objIdentifier = o.optString("tracking");
                                // A tracking value with an underscore, such as "12_34", splits
                                // into more than one part and is sent as an external-link event. A
                                // value like "abc" stays one part and is not tracked.
                                String[] trackingObjects = objIdentifier.split("_");

                                //More than one part means a tracked object, send our interactive tracking event now
                                if (trackingObjects.length > 1) {
                                    trackExternalLink(editionStub, page, target);
                                }

                                // The target is checked in the same order as plain links, but
                                // digit targets are tested after tel and email.
                                if (target.startsWith("tel:")) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(target));
                                    mActivity.startActivity(intent);
                                } else if (target.contains("@")) {
                                    Intent i = new Intent(Intent.ACTION_SEND);
                                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{target});
                                    i.setType("text/html");
                                    mActivity.startActivity(i);
                                }else if(TextUtils.isDigitsOnly(target)){
                                    if(mReaderToolsListener != null){
                                        mReaderToolsListener.pageJump(target);
                                    }
                                } else {
                                    if ("none".equalsIgnoreCase(target)) {
                                        // "pnum" is zero-based, so 4 becomes page 5. The jump is
                                        // skipped when the tapped page is already 5.
                                        int pnum = o.optInt("pnum", -1) + 1; //Add 1 as it's zero indexed
                                        if (pnum > -1 && pnum != page) {
                                            //Our destination is a page, jump to it!
                                            if (mReaderToolsListener != null) {
                                                mReaderToolsListener.pageJump(String.valueOf(pnum));
                                            }
                                        }
                                    } else if (!target.startsWith("http://") && !target.startsWith("https://")) {
                                        target = "http://" + target;
                                    }

                                    Intent interstitialIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                                    mActivity.startActivity(interstitialIntent);
                                }
                            }
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    protected static final String FILE_SETTINGS_READER = "readerSettingsFile";
    protected static final String FLAG_ALREADY_SET_FROM_DEFAULT = "alreadySetFromDefault";
    protected static final String FLAG_DPS_ORIENTATION = "dpsOrientation";
    protected static final String FLAG_SET_DPS = "shouldSetDps";
    /**
     * Returns false on every path. The real results go to fragmentListener as isDoublePaged and
     * shouldSetDps.
     */
    public boolean loadDpsSetting(Listeners.Listener_ReaderSettings fragmentListener){
        try{
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences(FILE_SETTINGS_READER, Context.MODE_PRIVATE);

            //Grab our DPS orientation, this is the orientation when the page was DPS'd
            int dpsOrientation = sharedPreferences.getInt(FLAG_DPS_ORIENTATION, 0);
            int currOrientation = mActivity.getResources().getConfiguration().orientation;

            boolean shouldSetDps = false;
            // With no saved state, the reader is double-paged in landscape and single-paged in
            // portrait.
            boolean isDoublePaged = (currOrientation == Configuration.ORIENTATION_LANDSCAPE);

            //Check if we've changed orientation (first run will be = 0)
            if(dpsOrientation != 0) {
                //Grab our setting
                shouldSetDps = sharedPreferences.getBoolean(FLAG_SET_DPS, false);

                //Check our orientation vs what DPS setting we had
                if(dpsOrientation != currOrientation){
                    // The saved choice is inverted after a rotation. For example, true saved in
                    // landscape and now loaded in portrait gives false.
                    shouldSetDps = !shouldSetDps;
                }
                isDoublePaged = shouldSetDps;
            }else if(mustacheApplication.mReaderDpsByDefault){
                //First time the user has loaded the reader, see if we need to force a default state
                boolean alreadySetByDefault = sharedPreferences.contains(FLAG_ALREADY_SET_FROM_DEFAULT);

                //If we've not set this, let's go ahead
                if(!alreadySetByDefault){
                    // On the first run with DPS-by-default on, portrait gets true and landscape
                    // gets false. The marker flag below means this happens only once.
                    shouldSetDps = (currOrientation == Configuration.ORIENTATION_PORTRAIT);

                    //Commit this to our settings file
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean(FLAG_ALREADY_SET_FROM_DEFAULT, true);
                    editor.commit();
                    isDoublePaged = shouldSetDps;
                }
            }

            // The result is always written back with the current orientation, so the next load
            // compares against this orientation.
            saveDpsSetting(isDoublePaged);

            //Also let our caller know
            if(fragmentListener != null){
                fragmentListener.setDoublePaged(isDoublePaged);
                fragmentListener.setShouldDoublePage(shouldSetDps);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Stores the flag together with the current orientation, which loadDpsSetting uses to detect a
     * rotation. commit writes synchronously.
     */
    public void saveDpsSetting(boolean toggledPageMode){
        try{
            //Save our most recent setting
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences(FILE_SETTINGS_READER, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(FLAG_SET_DPS, toggledPageMode);
            editor.putInt(FLAG_DPS_ORIENTATION, mActivity.getResources().getConfiguration().orientation);
            editor.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void commitBookmarkChange(String successMessage, ArrayList<SavedReaderPage> bookmarkedPages){
        // The superclass commits the bookmark change first. Then the menu monitor, if one is set,
        // is told to refresh, for example so bookmark items can change.
        super.commitBookmarkChange(successMessage, bookmarkedPages);
        try {
            if(mReaderMenuUpdateMonitor != null){
                mReaderMenuUpdateMonitor.readerMenuUpdateRequired();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void promptUserToDownload() {
        try {
            // No prompt is shown when there is no activity or no network.
            boolean showPrompt = !(mActivity == null || !mApplication.isNetworkAvailable());

            // The configured frequency is used only when the whole config chain is present.
            // Otherwise the else branch falls back to the settings flag, and if showPrompt is
            // already false the &= keeps it false.
            if(showPrompt && (mustacheApplication != null && mustacheApplication.mAppConfigRoot != null && mustacheApplication.mAppConfigRoot.mReader != null && mustacheApplication.mAppConfigRoot.mReader.mDownloadPromptFrequency != null)){
                switch(mustacheApplication.mAppConfigRoot.mReader.mDownloadPromptFrequency){
                    case NEVER:
                        showPrompt = false;
                        break;
                    case ALWAYS:
                        super.promptUserToDownload();
                        break;
                    default:
                        //Only prompt once per edition
                        SharedPreferences sharedPreferences = mApplication.getSharedPreferences(FILE_SETTINGS_READER + "_Prompts", Context.MODE_PRIVATE);
                        // The once-per-edition record is keyed by edition guid in a separate
                        // "_Prompts" preferences file. apply saves it asynchronously after the
                        // prompt is shown.
                        if(!sharedPreferences.contains(mReader.getEdition().mEditionGuid)){
                            super.promptUserToDownload();
                            sharedPreferences.edit().putBoolean(mReader.getEdition().mEditionGuid, true).apply();
                        }
                        break;
                }
            }else{
                showPrompt &= (mustacheApplication != null && mustacheApplication.mAppConfigRoot != null && mustacheApplication.mAppConfigRoot.mSettings.mShowEditionDownloadPrompt);
                if(showPrompt) {
                    super.promptUserToDownload();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void jumpToPage(int pageNumberToJumpTo){
        try {
            // The single-PDF reader is given the number directly as a page index, with 0 as the
            // third argument. Other readers, or an exception here, fall back to the superclass
            // jump.
            if (mReader instanceof Fragment_SinglePdfReaderContainer) {
                //Default PageNumber to being a page index, not the numeric label on the page
                mReader.jumpToPage(mReader.getEdition().mEditionGuid,pageNumberToJumpTo,0);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.jumpToPage(pageNumberToJumpTo);
    }

    @Override
    protected void handleSpinnerClick(String spinnerValue){
        try {
            if (!mustacheApplication.mReaderUsesFrontCoverLabel) {
                super.handleSpinnerClick(spinnerValue);
            } else {
                // Only the text before "&" is used. For example, "3 & 4" gives "3", which jumps to
                // page 5. This reverses the minus two applied in updateSpinnerContent.
                String pageNumberStr = spinnerValue.split("&")[0].trim();

                if (pageNumberStr.equalsIgnoreCase(getTranslatedString(R.string.reader_label_frontCover))) {
                    //Load page one, the front cover
                    jumpToPage(1);
                } else if (pageNumberStr.equalsIgnoreCase(getTranslatedString(R.string.reader_label_insideFrontCover))) {
                    //Load page two, the inside front cover
                    jumpToPage(2);
                } else {
                    //Add two on, the first should be the front cover and then the inside front page
                    int pageIndex = (Integer.parseInt(pageNumberStr) + 2);
                    jumpToPage(pageIndex);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void updateSpinnerContent(Spinner mSpinner){
        try {
            if (!mustacheApplication.mReaderUsesFrontCoverLabel) {
                super.updateSpinnerContent(mSpinner);
            } else {
                // The tag holds the orientation used for the last build. The list is rebuilt only
                // when the tag is null or a different Integer, so a tag of another type is never
                // rebuilt.
                Object spinnerRendered = mSpinner.getTag();
                int orientation = mActivity.getResources().getConfiguration().orientation;

                //Only rebuild when the spinner is new or the orientation has changed
                if (spinnerRendered == null || ((spinnerRendered instanceof Integer) && (Integer) spinnerRendered != orientation)) {
                    mSpinner.setTag(orientation);

                        ArrayList<String> currentSpinnerValues = new ArrayList<>();
                        // The page count is halved for double-paged layouts that are not in
                        // portrait, and the result is rounded. For example, 15 pages give 7.5,
                        // which rounds to 8 entries.
                        int spinnerItemsSize = (int) Math.round(Math.ceil(mReader.getPageCount()) / (mReader.isDoublePaged() && orientation != Configuration.ORIENTATION_PORTRAIT ? 2 : 1));
                        String currentSpinnerValue = null;
                        for (int i = 0; i < spinnerItemsSize; i++) {
                            // Labels can hold two pages joined by "&". Pages 1 and 2 become the
                            // translated cover labels, and later pages drop by two. For example,
                            // "5 & 6" becomes "3 & 4", and "2 & 3" becomes the inside-cover label
                            // "& 1".
                            String pageNumberString = mReader.getPageNumber(i);

                            //Trim our spinner value so it's ONLY the page number
                            String[] pageNumberStrings = pageNumberString.split("&");

                            String spinnerCurrentPage = pageNumberStrings[0].trim();
                            int pageNumInt = Integer.parseInt(spinnerCurrentPage);
                            if (pageNumInt == 1) {
                                //Load page one, the front cover (using translation)
                                spinnerCurrentPage = getTranslatedString(R.string.reader_label_frontCover);
                            } else if (pageNumInt == 2) {
                                //If we have a page two, then
                                spinnerCurrentPage = getTranslatedString(R.string.reader_label_insideFrontCover);
                            } else {
                                //Now here - we know we have an inside front cover, so we need to remove 2 from the current PageNum value to get it's true physical page in the edition - starting from page 1
                                spinnerCurrentPage = Integer.toString(pageNumInt - 2);
                            }

                            if (pageNumberStrings.length > 1) {
                                //Convert our second page to its offset
                                String spinnerSecondPage = pageNumberStrings[1].trim();
                                int pageNumSecondInt = Integer.parseInt(spinnerSecondPage) - 2; //Remove a page from this too (to match)
                                spinnerCurrentPage += " & " + Integer.toString(pageNumSecondInt);
                            }

                            //We shouldn't have reverting page labels, but just in case
                            if (!TextUtils.isEmpty(spinnerCurrentPage) && !spinnerCurrentPage.equalsIgnoreCase(currentSpinnerValue)) {
                                currentSpinnerValues.add(spinnerCurrentPage);
                            }

                            //Chuck our old spinner value in
                            currentSpinnerValue = spinnerCurrentPage;
                        }

                        //Trim our spinner values
                        currentSpinnerValues.trimToSize();

                        //Now we can load these into the adapter/UI
                        loadSpinnerAdapter(mSpinner, currentSpinnerValues);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
