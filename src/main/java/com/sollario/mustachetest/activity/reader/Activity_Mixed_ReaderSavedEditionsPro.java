/*
 * Adapts the inherited saved-content screen to the mixed style; its list can hold saved reader
 * pages and saved editions. applyTheme stores the "reader" header background colour, which the
 * settings dialog later paints behind its rows. The settings icon opens a dialog of flat buttons
 * built from the activity_savededitions menu resource. Each button is tagged with its MenuItem, so
 * processMenuClick can clear the app cache or open settings in a force-clear mode. Tapping an item
 * opens a page or an edition, sometimes behind a login whose result arrives in onActivityResult.
 * The inherited isFromMain decides whether the item goes back to the caller or a reader is
 * started.
 */
package com.sollario.mustachetest.activity.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sollario.infinitypro.activity.Activity_ReaderSavedEditionsPro;
import com.sollario.infinitypro.adapter.reader.Adapter_SavedContentPro;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.activity.Activity_Mixed_Reader;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_SavedContentPro;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.utils.StaticUtils;

public class Activity_Mixed_ReaderSavedEditionsPro extends Activity_ReaderSavedEditionsPro {

    //region Variables
    protected MustacheApplication mApplication = MustacheApplication.getInstance();
    /**
     * Found in setupViews; setupComponents attaches its click listener only if this has already
     * been assigned, and it stays null when the layout lacks the view.
     */
    protected ImageView mSettingsButton;
    protected int mTextcolour;
    /**
     * Set in applyTheme and used as the settings dialog background; it is zero, a fully
     * transparent colour, until applyTheme runs.
     */
    protected int mBackgroundColour;
    //endregion

    //region Overrides
    @Override
    protected void setupColours(){
        super.setupColours();
        // Replaces the base navigation tint; the same value later tints the settings icon and the
        // text of the settings dialog's buttons.
        mNavTint = mApplication.getMixedStyleHandler().getHeaderForegroundColour("reader");
    }

    @Override
    protected Adapter_SavedContentPro getAdapter(){
        Adapter_Mixed_SavedContentPro adapter = new Adapter_Mixed_SavedContentPro(proApplication);
        try{
            // The tint is the base style handler's font colour; if reading it throws, the adapter
            // is still returned with its default tint.
            int listItemTextColour = proApplication.mStyleHandler.getAppFontColour();
            adapter.mTintColour = listItemTextColour;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return adapter;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        try {
            mSettingsButton = (ImageView) findViewById(R.id.savedContent_menu);

            if (mBookmarkHint != null) {
                mBookmarkHint.setVisibility(View.VISIBLE);
                String content = getResources().getString(R.string.savedcontent_hint);
                // {CONTENT1} in the template gets the translated idle hint, and fromHtml draws any
                // inline images through mImageGetter.
                content = content.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                mBookmarkHint.setText(Html.fromHtml(content, mImageGetter, null));
            }

            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setText(getNoneAvailableText());
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void onActionModeChanges(boolean onActionModeCreated) {
        try {
            if (mBookmarkHint != null) {
                String content = getResources().getString(R.string.savedcontent_hint);
                if (onActionModeCreated) {
                    // Editing mode shows the second fragment and leaving it restores the first;
                    // the template is read again each time because the current text has lost the
                    // placeholder.
                    content = content.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint2));
                } else {
                    content = content.replace("{CONTENT1}", mApplication.getTranslatedString(R.string.savedcontent_hint1));
                }
                mBookmarkHint.setText(Html.fromHtml(content, mImageGetter, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupComponents(){
        super.setupComponents();

        try {
            // Skipped when the icon was not found, so the screen still works without a settings
            // menu.
            if (mSettingsButton != null) {
                mSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            showSettingsMenu(view);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception ex){ex.printStackTrace();}
    }

    protected void showSettingsMenu(View view) {
        try {
            // The PopupMenu only inflates and holds the menu resource and is never shown; its
            // items become buttons in a custom dialog instead.
            final PopupMenu popup = new PopupMenu(Activity_Mixed_ReaderSavedEditionsPro.this, view);
            popup.getMenuInflater().inflate(R.menu.activity_savededitions, popup.getMenu());
            final int length = popup.getMenu().size();
            // An empty menu opens nothing.
            if (length > 0) {
                //Now generate menu
                final Dialog dialog = new Dialog(this);
                // The dialog has no title bar and its window is anchored to the top-right corner.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                ScrollView scroller = new ScrollView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                scroller.setLayoutParams(layoutParams);
                scroller.setBackgroundColor(mBackgroundColour);
                LinearLayout v = new LinearLayout(this);
                v.setLayoutParams(layoutParams);
                v.setOrientation(LinearLayout.VERTICAL);
                // The scroller becomes the content first, then gets the filled button column, and
                // the dialog is shown only after both.
                dialog.setContentView(scroller);
                // Every button shares this listener, which runs the tagged item's action and then
                // closes the dialog.
                final View.OnClickListener mMenuClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            processMenuClick(v);
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                // Button text takes the navigation tint, the same colour used on the settings
                // icon.
                generateFakeMenuList(mNavTint, mMenuClickListener, v, length, popup.getMenu());
                scroller.addView(v);
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void processMenuClick(View v){
        try {
            Object tag = v.getTag();
            // Only views tagged by generateFakeMenuList carry a MenuItem; other views, and menu
            // ids other than the two below, do nothing.
            if (tag instanceof MenuItem) {
                MenuItem item = (MenuItem) tag;
                final int id = item.getItemId();
                if (id == R.id.action_clearAppCache) {
                    mApplication.mCacheHelper.clearCache(Activity_Mixed_ReaderSavedEditionsPro.this);
                } else if (id == R.id.action_clearEditions) {
                    AppConfig_MenuItem menuItem = new AppConfig_MenuItem();
                    // Clearing editions goes through showSettings with a synthetic menu entry
                    // whose action is "forceClear", and with no view.
                    menuItem.action="forceClear";
                    mApplication.showSettings(this, null, menuItem);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    protected void generateFakeMenuList(int textColour, View.OnClickListener clickListener, ViewGroup parentView, int length, Menu items){
        try {
            //Calculate button height
            float scale = StaticUtils.getScreenDensityScale(this);
            // Row height is 50 times the density scale, rounded: a scale of 2.0 gives 100 px and
            // 1.5 gives 75 px.
            int height = Math.round((50 * scale));

            //Theme
            Typeface typeFace = proApplication.mStyleHandler.mAppTypeface;
            // One layout params object is shared by every button: full width and the fixed height
            // above.
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            for (int i = 0; i < length; i++) {
                MenuItem current = items.getItem(i);
                // The borderless style gives flat rows, and clearing the transformation method
                // removes the default all-caps so titles keep their case.
                Button item = new Button(this, null, android.R.attr.borderlessButtonStyle);
                item.setTransformationMethod(null);
                item.setLayoutParams(rlp);
                item.setGravity(Gravity.CENTER_VERTICAL);
                item.setPadding(mApplication.fullMargin, mApplication.halfMargin, mApplication.fullMargin, mApplication.halfMargin);

                // The inflated title is used as a key for the translation lookup, not shown as it
                // is.
                String title = mApplication.getTranslatedString(current.getTitle().toString());
                item.setText(title);

                item.setOnClickListener(clickListener);
                // processMenuClick reads this tag back to choose the action.
                item.setTag(current);
                item.setTypeface(typeFace);
                item.setTextColor(textColour);
                parentView.addView(item);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    //region Theme
    @Override
    protected void applyTheme(){
        super.applyTheme();
        try{
            // Kept in a field so the settings dialog can use it as its background later.
            mBackgroundColour = mApplication.getMixedStyleHandler().getHeaderBackgroundColour("reader");
            mTextcolour = mApplication.getMixedStyleHandler().getAppFontColour();
            // The empty-state text first gets the base handler's font colour and then the mixed
            // one below; the later call decides the final colour.
            if(mBookmarkNoneAvailable != null){mBookmarkNoneAvailable.setTextColor(proApplication.mStyleHandler.getAppFontColour());}
            // SRC_ATOP recolours the icon's opaque pixels with the navigation tint and keeps its
            // transparent areas.
            if(mSettingsButton != null){mSettingsButton.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);}
            if (mBookmarkHint != null) {
                mBookmarkHint.setTextColor(mTextcolour);
            }
            if (mBookmarkNoneAvailable != null) {
                mBookmarkNoneAvailable.setTextColor(mTextcolour);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    //endregion

    //region Overrides
    @Override
    protected Class getReaderClass(){
        return Activity_Mixed_Reader.class;
    }

    @Override
    protected String getNoneAvailableText(){
        // The empty-state text, edit title and delete-all confirmation body all come through the
        // application's translation lookup.
        return mApplication.getTranslatedString(R.string.reader_downloads_noneavailable);
    }

    @Override
    protected String getActionTitle(){
        return mApplication.getTranslatedString(R.string.reader_editSavedContent);
    }

    @Override
    protected  String getDeleteAllResource(){
        return mApplication.getTranslatedString(R.string.reader_confirmDeleteAll_body_readerContent);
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
    protected  void clickedItem(final int position){
        try{
            // Taps while editing are ignored; saved pages and saved editions take separate paths,
            // and any other item type does nothing.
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

                    if(mApplication.mReaderSavedRequiresLogin){
                        mApplication.loadEdition(this, editionStub, new Listeners.Listener_SearchLoginComplete(){
                            @Override
                            public void complete(){
                                try{
                                    // After login the item is read again from the list at the same
                                    // position and opened only if it is still a saved page; the
                                    // stub built at tap time is reused.
                                    Object savedItem = mBookmarkedAdapter.mSavedContent.get(position);
                                    if (savedItem instanceof SavedReaderPage && editionStub instanceof EditionStub) {
                                        final SavedReaderPage savedReaderPage = (SavedReaderPage)savedItem;
                                        loadSavedPage(savedReaderPage, editionStub);
                                    }
                                }catch(Exception ex){ex.printStackTrace();}
                            }
                        }, 0);
                    }else{
                        loadSavedPage(savedReaderPage, editionStub);
                    }
                } else if (savedItem instanceof EditionStub) {
                    final EditionStub edition = (EditionStub) savedItem;
                    // Editions pass the same login check and then open through loadSavedEdition,
                    // either from the callback or at once.
                    if(mApplication.mReaderSavedRequiresLogin){
                        mApplication.loadEdition(this, edition, new Listeners.Listener_SearchLoginComplete(){
                            @Override
                            public void complete(){
                                try{
                                    loadSavedEdition(edition);
                                }catch(Exception ex){ex.printStackTrace();}
                            }
                        }, 0);
                    }else{
                        loadSavedEdition(edition);
                    }
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    protected void loadSavedEdition(EditionStub edition){
        try {
            try {
                // isFromMain comes from the base class, not from the bookmarks screen's own
                // mIsFromMain. When it is false the edition goes back as a RESULT_OK extra and
                // this screen finishes; otherwise a reader is started with it.
                if (!isFromMain) {
                    Intent intent = new Intent();
                    //Important cast required here
                    intent.putExtra("edition", (Parcelable) edition);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent reader = new android.content.Intent(this, getReaderClass());
                    //Important cast required here
                    reader.putExtra("edition", (Parcelable) edition);
                    startActivity(reader);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }catch(Exception e){e.printStackTrace();}
    }

    protected void loadSavedPage(SavedReaderPage savedReaderPage, EditionStub editionStub){
        try{
            // Makes the same choice as loadSavedEdition, but the saved page also travels, under
            // "editionPage".
            if(!isFromMain) {
                Intent intent = new Intent();
                intent.putExtra("editionPage", savedReaderPage);
                intent.putExtra("edition", (Parcelable) editionStub);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else{
                Intent reader = new android.content.Intent(this, getReaderClass());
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
        try{
            // For request code 1008, success runs any pending after-login runner, while any other
            // result clears it without running it.
            if(requestCode == 1008) {
                if(resultCode == RESULT_OK){
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner.run();
                    }
                }else{
                    //Cancelled
                    if (mApplication.mAfterLoginRunner != null) {
                        mApplication.mAfterLoginRunner = null;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        // Uses the same layout as the mixed bookmarks screen.
        return R.layout.activity_mixed_bookmarked;
    }
    //endregion
}
