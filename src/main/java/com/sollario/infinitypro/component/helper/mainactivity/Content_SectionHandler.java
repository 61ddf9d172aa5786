/*
 * Content controller for section-based templates: it always uses the navigation drawer and shows
 * sections in a tiled fragment (phone News_LongContent_A) or a paginated one. initialise, run from
 * the base constructor, registers listeners with the application's sections handler. Download
 * results replace mSections and reload the fragment; update notices set mNewContentAvailable and
 * show the new-content indicators; changed-section notices show a banner naming the sections.
 * onDestroy removes the listener-list entry added in initialise.
 */
package com.sollario.infinitypro.component.helper.mainactivity;

import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.MainActivity;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.content.section.Fragment_SectionsStub;
import com.sollario.infinitypro.fragment.content.section.Fragment_Sections_Paginated;
import com.sollario.infinitypro.fragment.content.section.Fragment_Sections_Tiled;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

public class Content_SectionHandler extends ContentHandler {
    /**
     * Sections last taken from the sections handler's mAvailableSections; null until sections are
     * available. jumpToSection searches this list by name.
     */
    public ArrayList<Section> mSections;
    /**
     * True from an updateAvailable notice until the next refresh, completed download or no-update
     * notice. The paginated fragment can show the banner only while it is set.
     */
    public boolean mNewContentAvailable = false;

    public Listeners.Listener_Sections mSectionsListener;
    public Listeners.Listener_SectionContentChanged mSectionContentListener;

    public int mDefaultTabColour;
    /**
     * Opens the reader with a null argument and closes the drawer, but only when a navigation
     * handler exists.
     */
    public View.OnClickListener mPaperClickListener;

    public Content_SectionHandler(MainActivity p_activity) {
        super(p_activity);
    }

    public void loadTemplate(String p_templateType) {
        try {
            // Every section template uses the drawer, whichever fragment is chosen.
            usesNavigationDrawer = true;
            if(mApplication.isPhone && p_templateType.equalsIgnoreCase("News_LongContent_A")) {
                mContentFragment = new Fragment_Sections_Tiled();

            }else{
                setupPaginatedFragment(p_templateType);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void completeSetup() {
        super.completeSetup();
        try {
            // The section-selected listener is attached once; a selection jumps only inside a
            // Fragment_SectionsStub.
            if (mNavigationHandler.mSectionListener == null) {
                mNavigationHandler.mSectionListener = new Listeners.Listener_SectionSelected() {
                    @Override
                    public void selectedSection(Section p_section) {
                        try {
                            if(mContentFragment instanceof  Fragment_SectionsStub){
                                ((Fragment_SectionsStub)mContentFragment).jumpToSection(p_section);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }
            // Gives the fragment the application and the current sections; mSections may still be
            // null if none were available when initialise ran.
            mContentFragment.application = mApplication;
            if (mContentFragment instanceof Fragment_SectionsStub) {
                ((Fragment_SectionsStub) mContentFragment).loadSections(mActivity.mToolbar, mSections);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshClicked() {
        super.refreshClicked();
        try{
            // The indicators and the flag are cleared before the application downloads the
            // sections again.
            hideNewContent();
            mNewContentAvailable = false;
            mApplication.downloadSections(true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void initialise(){
        // Runs from the base constructor. mSections and the listener fields have no field
        // initialisers, so the values assigned here survive subclass initialisation.
        super.initialise();
        try {
            mPaperClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    try{
                        if(mNavigationHandler != null){
                            mNavigationHandler.loadReader(null);
                            mNavigationHandler.mDrawerLayout.closeDrawers();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // Fills the sections handler's single content-changed slot, replacing any listener
            // stored there before.
            mSectionContentListener = new Listeners.Listener_SectionContentChanged() {
                @Override
                public void sectionsChanged(java.util.ArrayList<Section> p_sections) {
                    try {
                        if(p_sections != null && p_sections.size() > 0){
                            // The changed list is stored on the sections handler even when no
                            // banner text view exists.
                            mApplication.mSectionsHandler.mUpdatedContent = p_sections;
                            if(mActivity.mUpdatedContent.mUpdatedContentText != null){
                                // Builds the banner text: for sections A and B the builder holds "
                                // A, B", with no separator after the last name. The translated
                                // content_update string is then inserted in front.
                                StringBuilder sectionsThatHaveUpdated = new StringBuilder(" ");
                                int size = p_sections.size();
                                for (int i = 0; i < size; i++) {
                                    Section sec = p_sections.get(i);
                                    sectionsThatHaveUpdated.append(sec.name + (i == (size - 1) ? "" : ", "));
                                }
                                String translatedString = mApplication.getTranslatedString(R.string.content_update);
                                sectionsThatHaveUpdated.insert(0, translatedString);
                                mActivity.mUpdatedContent.mUpdatedContentText.setText(sectionsThatHaveUpdated.toString());
                                mActivity.mUpdatedContent.show();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mSectionsListener = new Listeners.Listener_Sections() {
                @Override
                public void downloadComplete(java.util.ArrayList<Section> p_sections, boolean p_cacheLoad) {
                    try {
                            // Takes the sections from mSectionsHandler.mAvailableSections rather
                            // than from the arguments, then moves the view work onto the UI
                            // thread.
                            mSections = mApplication.mSectionsHandler.mAvailableSections;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Stops the loading indicator, reloads the fragment with
                                        // the new sections, clears both update indicators,
                                        // rebuilds the drawer and clears the flag.
                                        mContentFragment.cancelLoading(true);
                                        if (mContentFragment instanceof Fragment_SectionsStub) {
                                            ((Fragment_SectionsStub) mContentFragment).loadSections(mActivity.mToolbar, mApplication.mSectionsHandler.mAvailableSections);
                                            ((Fragment_SectionsStub) mContentFragment).reloadSections();
                                        }
                                        mActivity.hideUpdateAvailable();
                                        hideNewContent();
                                        mNavigationHandler.setupNavigationDrawer();
                                        mNewContentAvailable = false;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void noUpdate() {
                    try {
                        mContentFragment.cancelLoading(true);
                        mActivity.hideUpdateAvailable();
                        hideNewContent();
                        mNewContentAvailable = false;
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                // A failed download only stops loading; the update flag and indicators keep their
                // state.
                @Override
                public void downloadFailed() {
                    try {
                        mContentFragment.cancelLoading(true);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void updateAvailable() {
                    try{
                        // The flag is set before the indicators are shown, so later
                        // newContentShowHide calls are allowed to show the banner.
                        mNewContentAvailable = true;
                        mActivity.showUpdateAvailable();
                        showNewContent();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // The content listener takes the single slot, while the sections listener is added to
            // a list; onDestroy removes only the list entry.
            mApplication.mSectionsHandler.mSectionContentListener = mSectionContentListener;
            mApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);

            // Picks up sections already downloaded so that completeSetup can show them at once.
            if (mApplication.mSectionsHandler.mAvailableSections != null) {
                mSections = mApplication.mSectionsHandler.mAvailableSections;
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void setupPaginatedFragment(String p_templateType){
        try{
            mContentFragment = new Fragment_Sections_Paginated();
            // Editorial templates on tablets use the thin toolbar.
            if(p_templateType.startsWith("Editorial_") && !mApplication.isPhone) {
                ((Fragment_Sections_Paginated)mContentFragment).usesThinToolBar = true;
            }
            if (mContentFragment instanceof Fragment_SectionsStub) {
                ((Fragment_SectionsStub) mContentFragment).mSectionNavigationListener = new Listeners.Listener_SectionNavigationListener() {
                    // When the fragment reports a section to ignore, the drawer is locked closed;
                    // otherwise it is unlocked.
                    @Override
                    public void sectionNavigated(String p_sectionName, boolean p_ignoreSection){
                        try{
                            if(!p_ignoreSection) {
                                mNavigationHandler.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                            }else{
                                mNavigationHandler.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };

                if (mContentFragment instanceof Fragment_Sections_Paginated) {
                    ((Fragment_Sections_Paginated) mContentFragment).mNewContent = new Listeners.Listener_NewContent() {
                        // Show and hide requests from the fragment are ignored unless an update is
                        // pending.
                        @Override
                        public void newContentShowHide(boolean p_show) {
                            try {
                                if(mNewContentAvailable) {
                                    if (p_show) {
                                        showNewContent();
                                    } else {
                                        hideNewContent();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void ContentConfigurationChanged(Configuration newConfig) {
        try{
            if(mContentFragment instanceof Fragment_SectionsStub) {
                // Tablet editorial paginated content handles the change inside the fragment. Every
                // other section fragment reloads its sections instead of doing the base full
                // content reload.
                if (mContentFragment instanceof Fragment_Sections_Paginated && !mApplication.isPhone && mApplication.mAppConfig != null && mApplication.mAppConfig.mTemplate.mGroup.mStandard.startsWith("Editorial_")) {
                    ((Fragment_Sections_Paginated) mContentFragment).onSpecificConfigurationChangesRequired(newConfig);
                } else {
                    ((Fragment_SectionsStub) mContentFragment).loadSections(mActivity.mToolbar, mApplication.mSectionsHandler.mAvailableSections);
                }
            }
        }catch (Exception ex){
           ex.printStackTrace();
        }
    }

    public void showNewContent(){
            try{
                if(mActivity.mNewContent != null) {
                    mActivity.mNewContent.show();
                }
            }catch (Exception ex){
               ex.printStackTrace();
            }
    }

    public void hideNewContent(){
        try{
            if(mActivity.mNewContent != null) {
                mActivity.mNewContent.hide();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void jumpToSection(String p_sectionName){
        try{
            Section sect = null;
            // Exact, case-sensitive name match over mSections; with duplicate names the last match
            // wins. A null mSections throws here and is caught.
            for(Section section:mSections){
                if(section.name.equals(p_sectionName)){
                    sect = section;
                }
            }
            if(sect != null){
                // Jumps only for paginated content that reports it needs a section change for that
                // section.
                if (mContentFragment instanceof Fragment_Sections_Paginated && ((Fragment_Sections_Paginated) mContentFragment).requiresSectionChange(sect)) {
                    ((Fragment_Sections_Paginated) mContentFragment).jumpToSection(sect);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

	public void onDestroy(){
        super.onDestroy();
        try{
            // Removes this instance's sections listener so that the sections handler stops
            // notifying this handler.
            if(mApplication.mSectionsHandler != null && mApplication.mSectionsHandler.mSectionsListeners != null){
                mApplication.mSectionsHandler.mSectionsListeners.remove(mSectionsListener);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
