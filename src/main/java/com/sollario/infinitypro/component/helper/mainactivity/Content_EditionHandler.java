/*
 * Content controller for edition templates: loadTemplate maps a template name to a phone or tablet
 * edition fragment and hides the activity's social media container. Only the Archive_A template
 * turns on the navigation drawer. For it, completeSetup attaches a listener that opens the
 * publication selector inside Activity_FragmentHolderPro under request code 1685. When that
 * activity returns RESULT_OK, onActivityResult re-checks and refreshes the archive fragment.
 */
package com.sollario.infinitypro.component.helper.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.MainActivity;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_PubliationSelector;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.infinitypro.fragment.content.edition.phone.archive.Fragment_Edition_Archive;
import com.sollario.infinitypro.fragment.content.edition.phone.multipublication.Fragment_Edition_MultiPublication;
import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublication;
import com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight.Fragment_Edition_SinglePublicationHighlight;
import com.sollario.infinitypro.fragment.content.edition.tablet.archive.Fragment_Edition_ArchiveGrid;
import com.sollario.infinitypro.fragment.content.edition.tablet.multipublication.Fragment_Edition_MultiPublicationTablet;
import com.sollario.readersdk.utils.StaticUtils;

public class Content_EditionHandler extends ContentHandler {

    public Content_EditionHandler(MainActivity p_activity) {
        super(p_activity);
    }

    /**
     * Names match case-insensitively: Luna, Sirius, Vulcan and Archive_A. Any other name, or null,
     * ends in an exception caught just below; it only prints a trace and leaves mContentFragment
     * unchanged.
     */
    public void loadTemplate(String p_templateType) {
        try {
            if (p_templateType.equalsIgnoreCase("Luna")) {
                setupSinglePublicationFragment();

            }else if (p_templateType.equalsIgnoreCase("Sirius")) {
                setupSinglePublicationHighlightFragment();

            }else if (p_templateType.equalsIgnoreCase("Vulcan")) {
                setupMultiPublicationFragment();

            }else if (p_templateType.equalsIgnoreCase("Archive_A")) {
                setupArchiveFragment();

            }else{
                throw new Exception("### Fatal Error ### Unknown template: [" + p_templateType + "]");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshClicked() {
        // The cast expects a Fragment_Edition_Basic; any other content type throws and is caught,
        // so only the base refresh steps take effect.
        super.refreshClicked();
        try {
            ((Fragment_Edition_Basic)mContentFragment).refreshList();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupSinglePublicationFragment(){
        try{
            mActivity.mSocialMediaContainer.setVisibility(View.GONE);
            mContentFragment = new Fragment_Edition_SinglePublication();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupSinglePublicationHighlightFragment(){
        try{
            mActivity.mSocialMediaContainer.setVisibility(View.GONE);
            mContentFragment = new Fragment_Edition_SinglePublicationHighlight();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupMultiPublicationFragment(){
        try{
            mActivity.mSocialMediaContainer.setVisibility(View.GONE);
            // Vulcan uses a different fragment class on phones than on tablets.
            if(mApplication.isPhone) {
                mContentFragment = new Fragment_Edition_MultiPublication();
            }else{
                mContentFragment = new Fragment_Edition_MultiPublicationTablet();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupArchiveFragment(){
        try{
            // The only edition template that sets the flag, so only Archive_A gets a navigation
            // drawer in completeSetup.
            usesNavigationDrawer = true;
            mActivity.mSocialMediaContainer.setVisibility(View.GONE);
            if(mApplication.isPhone) {
                mContentFragment = new Fragment_Edition_Archive();
            }else{
                mContentFragment = new Fragment_Edition_ArchiveGrid();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void completeSetup() {
        super.completeSetup();
        try{
            // The base completeSetup created mNavigationHandler when the flag is set. The listener
            // is attached only once across repeated calls.
            if(usesNavigationDrawer) {
                if (mNavigationHandler.mSelectPublicationListener == null) {
                    mNavigationHandler.mSelectPublicationListener = new Listeners.Listener_SelectPublication() {
                        public void openPublicationSelector() {
                            try {
                                openPublicationSelectorType();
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

    protected void openPublicationSelectorType(){
        try{
            // Opens the selector fragment inside the holder activity. On phones it is full screen
            // with its own title. On tablets it is a dialog: 550 wide with rotation allowed on
            // extra-large tablets, and 450 by 450 otherwise.
            Intent i = new Intent(mActivity, Activity_FragmentHolderPro.class);
            i.putExtra("loadThisFragment", Fragment_PubliationSelector.class.getName());
            if(mApplication.isPhone) {
                i.putExtra("fragmentTitle", "EDITIONS");
            }else{
                i.putExtra("fragmentTitle", "Select your edition");
                i.putExtra("isDialog", true);
                if (StaticUtils.isXLargeTablet(mApplication)) {
                    i.putExtra("allowRotation", true);
                    i.putExtra("dialogWidth", 550);
                } else {
                    i.putExtra("dialogHeight", 450);
                    i.putExtra("dialogWidth", 450);
                }
            }
            // Request code 1685 is matched in onActivityResult; the drawer is closed after the
            // launch.
            mActivity.startActivityForResult(i, 1685);
            mNavigationHandler.mDrawerLayout.closeDrawers();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The base call forwards every result to the content fragment before this class's own
        // handling.
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1685) {
                try {
                    // Only a Fragment_Edition_Archive content fragment is re-checked for its
                    // publication and then refreshed.
                    if (mContentFragment instanceof Fragment_Edition_Archive) {
                        ((Fragment_Edition_Archive) mContentFragment).checkPublication();
                        ((Fragment_Edition_Archive) mContentFragment).refreshList();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
