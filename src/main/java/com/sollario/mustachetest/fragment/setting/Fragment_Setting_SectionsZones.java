/*
 * Shows the app's configured section zones in a vertical list and lets the user switch sections on
 * and off, while keeping at least one section active. Each toggle the adapter reports runs
 * verifySections; if it fails, the change is undone with resetSectionZone or resetSection and one
 * error dialog is shown. The layout and the adapter are chosen from the same phone or tablet
 * template test, in getLayout and in onActivityCreated. A connectivity receiver is registered in
 * onActivityCreated and removed in onDestroy; it refreshes the list on network changes and warns
 * when the device goes offline.
 */
package com.sollario.mustachetest.fragment.setting;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.receiver.NetworkChangeReceiver;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_SectionsZones;
import com.sollario.mustachetest.adapter.Adapter_SectionsZones_Neptune;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Setting_SectionsZones extends Fragment_MustacheBasic {

    public boolean mIsLoadedAsFragment = false;
    /**
     * Set while an error dialog is on screen and cleared when it is dismissed, so repeated
     * failures raise only one dialog.
     */
    protected Boolean hasErrored = false;
    /**
     * Sampled once in onActivityCreated; the network callbacks below do not update it.
     */
    protected boolean isOnline = false;

    protected Adapter_SectionsZones mAdapter;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    /**
     * Stays null unless the application's handler is a MixedSectionsHandler, and while it is null
     * verifySections reports every selection as invalid.
     */
    protected MixedSectionsHandler mSectionsHandler;
    protected NetworkChangeReceiver mNetworkChangeReceiver;
    protected Listeners.Listener_NetworkChanged mNetworkListener;

    public Fragment_Setting_SectionsZones(){
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Stays null if the inflated layout has no settings_recyclerView; onActivityCreated
            // then skips all list setup but still registers the network receiver.
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.settings_recyclerView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            isOnline = StaticUtils.isConnected(getActivity());

            if(mRecyclerView != null){
                //Layout Manager
                mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                mRecyclerView.setLayoutManager(mLayoutManager);

                // Both branches of the template switch do nothing. Any non-content edition with
                // a template configured for this device gets the Neptune adapter, matching getLayout().
                if(!mMustacheApplication.mIsContentEdition && mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mTemplates != null) {
                    // Phone and tablet configs name their own template, and isPhone picks which
                    // one applies.
                    String template = mMustacheApplication.isPhone ? mMustacheApplication.mAppConfigRoot.mTemplates.mPhone : mMustacheApplication.mAppConfigRoot.mTemplates.mTablet;

                    // A null template uses the basic adapter, matching the fallback layout in
                    // getLayout().
                    switch (template != null ? template : "") {
                        case "Neptune":
                            break;
                        default:
                            break;
                    }
                    mAdapter = template != null ? new Adapter_SectionsZones_Neptune(mMustacheApplication) : new Adapter_SectionsZones(mMustacheApplication);
                } else
                    mAdapter = new Adapter_SectionsZones(mMustacheApplication);

                if(mMustacheApplication.mSectionsHandler instanceof MixedSectionsHandler)
                    mSectionsHandler = (MixedSectionsHandler)mMustacheApplication.mSectionsHandler;

                // The adapter works on the config's own zone list, not a copy, so the resets below
                // change the application's section objects. If mAppConfigRoot is null this throws,
                // and the outer catch skips both attaching the adapter and registering the
                // receiver.
                mAdapter.mZones = mMustacheApplication.mAppConfigRoot.mSectionZones;
                mAdapter.mSectionsListener = new com.sollario.mustachetest.component.Listeners.Listener_SectionReordering() {
                    @Override
                    public void sectionsChanged(AppConfig_SectionZone sectionZone) {
                        try{
                            // Validation runs after the adapter has already applied the toggle; if
                            // no section is left active, the zone's first section is switched back
                            // on and the user is told why.
                            boolean isValid = verifySections();
                            if(!isValid){
                                 resetSectionZone(sectionZone);
                                 showErrorMessage(mMustacheApplication.getTranslatedString(R.string.error_sectionSelectionMinimum));
                            }

                            // The handler is flagged whether or not the change was reverted; the
                            // instanceof check also guards against a null handler.
                            if(mSectionsHandler instanceof MixedSectionsHandler){
                                mSectionsHandler.mSectionsChanged = true;
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void sectionChanged(AppConfig_SectionConfig section) {
                        try{
                            // Unlike the zone case, here the toggled section itself is
                            // reactivated.
                            boolean isValid = verifySections();
                            if(!isValid){
                                resetSection(section);
                                showErrorMessage(mMustacheApplication.getTranslatedString(R.string.error_sectionSelectionMinimum));
                            }

                            if(mSectionsHandler instanceof MixedSectionsHandler){
                                mSectionsHandler.mSectionsChanged = true;
                            }
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };

                mRecyclerView.setAdapter(mAdapter);
            }

            // Runs on every activity creation; an existing receiver instance is reused but
            // registered again.
            setupNetworkChangeReceiver();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-activates the first available section of the given zone and refreshes it
     */
    protected void resetSectionZone(AppConfig_SectionZone sectionZone){
        try{
            if(mAdapter != null && sectionZone != null){
                AppConfig_SectionZone test;
                // Loops up to the adapter's item count and reads mZones at the same index, so row
                // positions are assumed to follow the zone list order.
                int total = mAdapter.getItemCount();

                for(int t = 0; t < total; t++){
                    test = mAdapter.mZones.get(t);
                    // Zones with zero or one available section are left as they are. For a
                    // matching zone at row 2 with sections A and B, A is set active and only row 2
                    // is redrawn.
                    if(test != null && test.equals(sectionZone) && test.mAvailableSections != null && test.mAvailableSections.size() > 1){
                        test.mAvailableSections.get(0).isActive = true;
                        mAdapter.notifyItemChanged(t);
                        break;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Re-activates the given section and refreshes every zone that contains it
     */
    protected void resetSection(AppConfig_SectionConfig section){
        try{
            if(mAdapter != null && section != null){
                section.isActive = true; //Reset the section itself...
                int totalZones = mAdapter.getItemCount();
                AppConfig_SectionZone test;

                // Every zone that holds a section with the same id is redrawn, because the inner
                // break only ends that zone's scan; a section shared by zones 0 and 3 refreshes
                // both rows.
                for(int z = 0; z < totalZones; z++){
                    test = mAdapter.mZones.get(z);
                    if(test != null && test.mAvailableSections != null && test.mAvailableSections.size() > 0){
                        for (AppConfig_SectionConfig currSection : test.mAvailableSections) {
                            if(currSection.mSectionId == section.mSectionId){
                                mAdapter.notifyItemChanged(z);
                                break;
                            }
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupNetworkChangeReceiver(){
        try{
            if (mNetworkChangeReceiver == null)
                mNetworkChangeReceiver = new NetworkChangeReceiver();

            // Both callbacks redraw every row so items can reflect the new connectivity, then pass
            // the status on.
            mNetworkListener = new Listeners.Listener_NetworkChanged() {
                @Override
                public void online(boolean isWifi) {
                    try {
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();

                        notifyOnlineStatus(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void offline() {
                    try {
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();

                        notifyOnlineStatus(false);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mNetworkChangeReceiver.mNetworkListener = mNetworkListener;

            //Register receiver for connectivity changes
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The receiver is registered on the activity, so onDestroy unregisters it through
            // getActivity() as well.
            getActivity().registerReceiver(mNetworkChangeReceiver, intentFilter);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void notifyOnlineStatus(boolean _isOnline){
        try{
            // Only going offline produces a message, and only while the fragment is attached,
            // since the dialog needs a live activity.
            if (isAdded() && !_isOnline) {
                showErrorMessage(mMustacheApplication.getTranslatedString(R.string.error_sectionReorderingOffline));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void showErrorMessage(String errorMessage){
        try {
            synchronized (hasErrored) {
                // A call made while the dialog is up is dropped, so its message is lost rather
                // than queued.
                if(!hasErrored) {
                    hasErrored = true;

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                    dialogBuilder.setMessage(errorMessage);

                    dialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try{
                                dialogInterface.dismiss();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Runs for every dismissal, whether by OK, back or a touch outside, and so
                    // re-enables the next error dialog.
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            hasErrored = false;
                        }
                    });

                    dialogBuilder.show();
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if(mNetworkChangeReceiver != null) {
                // unregisterReceiver throws if the receiver is not registered; the catch makes
                // sure super.onDestroy still runs.
                getActivity().unregisterReceiver(mNetworkChangeReceiver);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    protected boolean verifySections() {
        // Turns true as soon as any zone has an active section. The break leaves only the inner
        // loop, so later zones are still scanned but cannot change the result.
        boolean isValid = false;

        try {
            // With no handler or no zones the answer is false. A zone with a null section list
            // throws, and the catch ends the scan with whatever was found so far.
            if (mSectionsHandler != null && mAdapter.getItemCount() > 0) {
                for (AppConfig_SectionZone currSectionZone : mAdapter.mZones) {
                    for (AppConfig_SectionConfig configuredSection : currSectionZone.mAvailableSections) {
                        if (configuredSection.isActive) {
                            isValid = true;
                            break;
                        }
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return isValid;
    }

    @Override
    public boolean canGoBack() {
        boolean handled = false;
        try {
            // Leaving is allowed only when at least one section is active; otherwise the user sees
            // the minimum-selection message and stays on the screen.
            handled = verifySections();
            if(!handled){
                showErrorMessage(mMustacheApplication.getTranslatedString(R.string.error_sectionSelectionMinimum));
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // If the check itself throws, the base class decides whether back navigation may
            // proceed.
            handled = super.canGoBack();
        }

        return handled;
    }

    @Override
    protected int getLayout() {
        try {
            if(!mMustacheApplication.mIsContentEdition && mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mTemplates != null) {
                String template = mMustacheApplication.isPhone ? mMustacheApplication.mAppConfigRoot.mTemplates.mPhone : mMustacheApplication.mAppConfigRoot.mTemplates.mTablet;

                // A null template throws here, and the catch falls through to the basic layout
                // below.
                switch (template) {
                    case "Neptune":
                        break;
                    default:
                        break;
                }
                return R.layout.fragment_setting_sectionszones_neptune;
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return R.layout.fragment_setting_sectionszones;
    }
}
