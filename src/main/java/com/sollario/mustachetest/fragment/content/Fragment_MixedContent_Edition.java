package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Consts;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Archive;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_ArchiveGrid;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_MultiPublication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_MultiPublicationTablet;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Pluto_Phone;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_Pluto_Tablet;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SaturnContainer;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublication;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublicationHighlight;
import com.sollario.mustachetest.object.config.AppConfig_Header;

/**
 * The main screen of edition apps. It shows the edition fragment of the template configured for
 * the device type (Templates.Phone or Templates.Tablet), as infinitypro's Content_EditionHandler
 * does: Luna, Sirius, Vulcan, Archive_A or Rainbow, Saturn, and LaLib (Pluto).
 */
public class Fragment_MixedContent_Edition extends Fragment_Mixed_Content {

    protected static final String TAG = Fragment_MixedContent_Edition.class.getSimpleName();

    protected Fragment mEditionFragment;
    /**
     * -1 means no header height has arrived yet. A real height is replayed to the edition fragment
     * once it is created.
     */
    protected int mHeaderHeight = -1;
    /**
     * Set when loadContent runs before this fragment is added; init clears it and loads again.
     */
    protected boolean mContentPending = false;

    public Fragment_MixedContent_Edition() {
    }

    /**
     * Content asked for before the fragment was added is shown now.
     */
    @Override
    public void init(Activity context) {
        // init runs from onActivityCreated, when isAdded is already true, so the pending load now
        // goes through.
        if (mContentPending) {
            mContentPending = false;
            loadContent(false);
        }
    }

    /**
     * The edition fragment for a template name (any case), or null for a name no fragment shows.
     */
    public static Fragment getEditionFragment(String template, boolean isPhone) {
        // A null or empty template, as with no config, gives null and loadContent logs it.
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        if (template.equalsIgnoreCase("Luna")) {
            return new Fragment_MixedEdition_SinglePublication();
        } else if (template.equalsIgnoreCase("Sirius")) {
            return new Fragment_MixedEdition_SinglePublicationHighlight();
        } else if (template.equalsIgnoreCase("Vulcan")) {
            return isPhone ? new Fragment_MixedEdition_MultiPublication() : new Fragment_MixedEdition_MultiPublicationTablet();
        } else if (template.equalsIgnoreCase("Archive_A") || template.equalsIgnoreCase("Rainbow")) {
            return isPhone ? new Fragment_MixedEdition_Archive() : new Fragment_MixedEdition_ArchiveGrid();
        } else if (template.equalsIgnoreCase(Consts.TEMPLATE_SATURN)) {
            return new Fragment_MixedEdition_SaturnContainer();
        } else if (template.equalsIgnoreCase(Consts.TEMPLATE_PLUTO)) {
            return isPhone ? new Fragment_MixedEdition_Pluto_Phone() : new Fragment_MixedEdition_Pluto_Tablet();
        }
        return null;
    }

    /**
     * Shows the template's edition fragment the first time; a refresh builds a new content
     * fragment, so later calls leave the shown one as it is. The activity may ask before this
     * fragment is added; it is then shown from init.
     */
    @Override
    public void loadContent(boolean getNewContent) {
        try {
            if (!isAdded()) {
                mContentPending = true;
            } else if (mEditionFragment == null) {
                String template = null;
                if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mTemplates != null) {
                    // Phones read Templates.Phone and other devices Templates.Tablet. Without a
                    // config the template stays null.
                    template = mMustacheApplication.isPhone ? mMustacheApplication.mAppConfigRoot.mTemplates.mPhone
                            : mMustacheApplication.mAppConfigRoot.mTemplates.mTablet;
                }

                mEditionFragment = getEditionFragment(template, mMustacheApplication.isPhone);

                if (mEditionFragment != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.contentEditions_fragment, mEditionFragment);
                    // commitAllowingStateLoss means a load that arrives after the state was saved
                    // does not throw, but this change may be lost on restore.
                    transaction.commitAllowingStateLoss();

                    // Passes on a header height that arrived before the edition fragment existed.
                    if (mHeaderHeight != -1) {
                        updateForHeader(mHeaderHeight);
                    }

                    // The listener may be null and is then skipped.
                    if (mUpdateListener != null) {
                        mUpdateListener.updateRequired();
                    }
                } else {
                    Log.e(TAG, "Unknown edition template: [" + template + "]");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme() {
        try {
            // Saturn's container is themed whether or not it is added. The basic edition fragments
            // are themed only once added.
            if (mEditionFragment instanceof Fragment_MixedEdition_SaturnContainer) {
                ((Fragment_MixedEdition_SaturnContainer) mEditionFragment).applyContentTheme();
            } else if (mEditionFragment instanceof Fragment_Edition_Basic && mEditionFragment.isAdded()) {
                ((Fragment_Edition_Basic) mEditionFragment).applyTheme();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The drawer of an edition app holds no sections for the covers to jump to.
     */
    @Override
    public boolean handleMenuClick(View button) {
        return false;
    }

    @Override
    public String getHeaderTitle() {
        try {
            // The default publication's name, or null when there is none or the lookup throws.
            AppConfig_Publication publication = mMustacheApplication.getDefaultInfinityPublication();
            if (publication != null) {
                return publication.mPublicationName;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The "home" header when the config has one; otherwise none, and MixedMainActivity builds the
     * edition toolbar itself.
     */
    @Override
    public String getHeaderType() {
        try {
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mHeaders != null
                    && mMustacheApplication.mAppConfigRoot.mHeaders.containsKey("home")) {
                return "home";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The covers are native views, so the theme is applied again.
     */
    @Override
    public void nightModeNeedsUpdate() {
        applyTheme();
    }

    @Override
    public void updateForHeader(AppConfig_Header header) {
        try {
            // The header height times the density scale, rounded: 56 at a scale of 2.0 gives 112
            // pixels. A null header is caught and logged.
            updateForHeader(Math.round(header.mHeight * mScreenDensityScale));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The edition fragment moves its content below the header.
     */
    @Override
    public void updateForHeader(int topMargin) {
        try {
            // Stored even when no edition fragment listens yet, so loadContent can replay it.
            mHeaderHeight = topMargin;
            if (mEditionFragment instanceof Listeners.Listener_HeaderChanged) {
                ((Listeners.Listener_HeaderChanged) mEditionFragment).headerLoaded(topMargin);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Results of screens the covers opened (login, purchase, archive) come back through the
     * activity and are handed on to them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (mEditionFragment != null) {
                // Passed on whether or not the edition fragment has been added.
                mEditionFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_content_editions;
    }
}
