/*
 * Adapts the inherited saved-bookmarks screen to the mixed style and chooses where a tapped saved
 * page goes. Colours and tab tints come from the mixed style handler under the "reader" header
 * key. The hint text is built by putting a translated fragment into a template. mIsFromMain is set
 * in setRadioGroupVisibility when the launching intent has a "fromMenu" extra. It decides the
 * first tab's label and whether loadSavedPage hands the page back to the caller or starts a
 * reader. When saved pages need a login, clickedItem opens the page from the login listener's
 * callback, and onActivityResult either runs or clears the application's after-login runner.
 */
package com.sollario.mustachetest.activity.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.sollario.infinitypro.activity.Activity_ReaderBookmarked;
import com.sollario.infinitypro.adapter.reader.Adapter_ReaderBookmarks;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_ReaderBookmarks;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;

public class Activity_Mixed_ReaderBookmarked extends Activity_ReaderBookmarked {

    /**
     * Application singleton used for the mixed style handler, translated strings, the login flag
     * and the after-login runner; the base class's proApplication is used alongside it for some
     * strings and the base style handler.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
    /**
     * True only when the launching intent has a "fromMenu" extra; stays false otherwise, including
     * when reading the extras throws.
     */
    protected boolean mIsFromMain = false;

    @Override
    protected void setupColours() {
        super.setupColours();
        // Replaces the navigation tint chosen by the base with the mixed header foreground colour
        // for the "reader" header.
        mNavTint = mMustacheApplication.getMixedStyleHandler().getHeaderForegroundColour("reader");
    }

    @Override
    protected void setRadioGroupVisibility() {
        try {
            //Check if this has been called from Settings menu
            Bundle extras = getIntent().getExtras();
            // Only the presence of the key matters; its value is never read.
            if (extras != null && extras.containsKey("fromMenu")) {
                mIsFromMain = true;
            } else {
                // From the menu, the base visibility handling is skipped entirely; otherwise it
                // runs only when this build flag is true, and when the flag is false this override
                // does nothing.
                boolean suppressBookmarksSelector = getResources().getBoolean(R.bool.buildFlag_disableReaderBookmarksSelector);
                if (suppressBookmarksSelector) {
                    super.setRadioGroupVisibility();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        try {
            if (mBookmarkHint != null) {
                mBookmarkHint.setVisibility(View.VISIBLE);
                String content = getResources().getString(R.string.savedcontent_hint);
                // The template's {CONTENT1} placeholder gets the translated idle hint;
                // onActionModeChanges swaps in the editing hint the same way, and fromHtml draws
                // any inline images through mImageGetter.
                content = content.replace("{CONTENT1}",mMustacheApplication.getTranslatedString(R.string.savedcontent_hint1));
                mBookmarkHint.setText(Html.fromHtml(content, mImageGetter, null));
                // applyTheme also sets this view's text colour, so whichever of the two runs last
                // decides it.
                mBookmarkHint.setTextColor(Color.BLACK);
            }
            //Localize
            if(mBookmarkNoneAvailable != null){
                mBookmarkNoneAvailable.setText(getNoneAvailableText());
            }

            //Prevent settings menu options appearing
            ImageView mSettingsButton = (ImageView) findViewById(R.id.savedContent_menu);
            if(mSettingsButton != null){
                // Hidden here, whereas the saved-editions screen attaches a popup settings menu to
                // this same view id.
                mSettingsButton.setVisibility(View.GONE);
            }

            // The first radio button's label depends on the entry point: from the menu it offers
            // the latest edition, otherwise it names edition bookmarks.
            if(mIsFromMain) {
                radioButton.setText(proApplication.getTranslatedString(R.string.action_openLatestEdition));
            }else{
                radioButton.setText(proApplication.getTranslatedString(R.string.reader_editionbookmarks));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTabColours() {
        try {
            mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader(radioButton, "reader");
            mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader(radioButton2, "reader");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActionModeChanges(boolean onActionModeCreated) {
        try {
            if (mBookmarkHint != null) {
                String content = getResources().getString(R.string.savedcontent_hint);
                if (onActionModeCreated) {
                    // Entering action mode shows the second hint fragment and leaving it restores
                    // the first; the template is read again each time because the current text no
                    // longer holds the placeholder.
                    content = content.replace("{CONTENT1}",mMustacheApplication.getTranslatedString(R.string.savedcontent_hint2));
                }else {
                    content = content.replace("{CONTENT1}", mMustacheApplication.getTranslatedString(R.string.savedcontent_hint1));
                }
                mBookmarkHint.setText(Html.fromHtml(content, mImageGetter, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_ReaderBookmarks getAdapter(){
        Adapter_Mixed_ReaderBookmarks adapter = new Adapter_Mixed_ReaderBookmarks(proApplication);
        try{
            // The tint is the base style handler's font colour, not the mixed one; if reading it
            // throws, the adapter is still returned with its default tint.
            int listItemTextColour = proApplication.mStyleHandler.getAppFontColour();
            adapter.mTintColour = listItemTextColour;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return adapter;
    }

    @Override
    protected void applyTheme(){
        super.applyTheme();
        try{
            int textcolour = mMustacheApplication.getMixedStyleHandler().getAppFontColour();
            if(mBookmarkNoneAvailable != null){mBookmarkNoneAvailable.setTextColor(textcolour);}
            if(mBookmarkHint != null){mBookmarkHint.setTextColor(textcolour);}
            if(mBookmarkNoneAvailable != null){mBookmarkNoneAvailable.setTextColor(textcolour);}
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void checkBookmarkNumbers(){
        try {
            // A null or empty list shows the empty-state text and hides the recycler, and one or
            // more items do the reverse.
            if (mBookmarkedAdapter.mSavedContent == null || mBookmarkedAdapter.mSavedContent.size() <= 0) {
                mBookmarkNoneAvailable.setVisibility(View.VISIBLE);
                mBookmarkedRecycler.setVisibility(View.GONE);
            } else {
                mBookmarkNoneAvailable.setVisibility(View.GONE);
                mBookmarkedRecycler.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void clickedItem(final int position){
        try{
            // Taps are ignored while editing, so selecting items never opens one.
            if(!isEditing) {
                Object savedItem = mBookmarkedAdapter.mSavedContent.get(position);
                if (savedItem instanceof SavedReaderPage) {
                    final SavedReaderPage savedReaderPage = (SavedReaderPage)savedItem;
                    // The stub carries only the edition and publication names and ids copied from
                    // the saved page.
                    final EditionStub editionStub = new EditionStub();
                    editionStub.mName = savedReaderPage.editionName;
                    editionStub.mEditionGuid = savedReaderPage.editionGuid;
                    editionStub.mPubGuid = savedReaderPage.publicationGuid;
                    editionStub.mPubName = savedReaderPage.publicationName;

                    // When saved content needs a login, the page opens from the listener's
                    // complete callback; otherwise it opens at once. Items that are not saved
                    // pages do nothing.
                    if(mMustacheApplication.mReaderSavedRequiresLogin){
                        mMustacheApplication.loadEdition(this, editionStub, new Listeners.Listener_SearchLoginComplete(){
                            @Override
                            public void complete(){
                                try{
                                    loadSavedPage(savedReaderPage, editionStub);
                                }catch(Exception ex){ex.printStackTrace();}
                            }
                        }, 0);
                    }else{
                        loadSavedPage(savedReaderPage, editionStub);
                    }
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    protected void loadSavedPage(SavedReaderPage savedReaderPage, EditionStub editionStub){
        try{
            // Without the menu flag, the page and stub go back to the caller as RESULT_OK extras
            // "editionPage" and "edition" and this screen finishes; with it, a reader is started
            // with the same extras and this screen is not finished.
            if(!mIsFromMain) {
                Intent intent = new Intent();
                intent.putExtra("editionPage", savedReaderPage);
                // The cast selects the Parcelable overload of putExtra for the stub.
                intent.putExtra("edition", (Parcelable) editionStub);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else{
                Intent reader = new Intent(this, getReaderClass());
                reader.putExtra("editionPage", savedReaderPage);
                //Important cast required here
                reader.putExtra("edition", (Parcelable)editionStub);
                startActivity(reader);
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The login asked by loadEdition in clickedItem: its pending page opens only after a
            // successful login, and is dropped otherwise.
            if (requestCode == 1008 && mMustacheApplication.mAfterLoginRunner != null) {
                if (resultCode == RESULT_OK) {
                    mMustacheApplication.mAfterLoginRunner.run();
                } else {
                    mMustacheApplication.mAfterLoginRunner = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reader opened when entered from the menu; subclasses can override it to open another reader.
     */
    protected Class getReaderClass(){return Activity_Mixed_Reader.class;}

    @Override
    protected int getLayout(){return R.layout.activity_mixed_bookmarked;}
}
