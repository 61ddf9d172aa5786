/*
 * Shows supplements: the first edition of each configured publication other than the current one,
 * using the archive list behaviour inherited from Fragment_EditionArchivePro. getStubs reads the
 * publication list from the app config and looks up each publication's editions in
 * ReaderManager.mEditionStubs. If the config is missing or empty, or the lookup throws, it falls
 * back to the parent's stubs. When the arguments carry a "fromMenu" key, a tap first goes through
 * the application's payment check, and only on success opens Activity_Reader with the edition.
 * Otherwise the parent's click handling is kept. Rows are drawn by Adapter_EditionSupplements,
 * which is given the app typeface.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionSupplements;
import com.sollario.infinitypro.object.config.AppConfig_Content;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_EditionSupplements extends Fragment_EditionArchivePro
{
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Tracking runs after the parent's setup, and its failure is caught so a missing
            // application or handler cannot break the fragment's creation.
            InfinityProApplication application = InfinityProApplication.getInstance();

            //Log Event
            if (application.mTrackingHandler != null) application.mTrackingHandler.trackViewEditionSupplements();
        }
        catch (Exception e) {e.printStackTrace();}
    }

    @Override
    protected void setItemClickListener()
    {
        Bundle bundle = getArguments();

        // Only the presence of the "fromMenu" key matters, not its value; without it the inherited
        // listener is installed instead.
        if (bundle != null && bundle.containsKey("fromMenu"))
        {
            itemClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The tag set on each row view is expected to be its EditionStub; an
                        // untagged view or a detached fragment makes the tap do nothing.
                        if (isAdded() && getActivity() != null && v != null && v.getTag() != null)
                        {
                            final InfinityProApplication application = InfinityProApplication.getInstance();

                            EditionStub tappedStub = (EditionStub) v.getTag();

                            if(tappedStub != null)
                            {
                                // The payment check receives the tapped stub and the fixed value
                                // -2. On success, the object it hands back (not tappedStub) is
                                // what gets opened, so the check decides which edition reaches the
                                // reader.
                                application.checkPaymentsMethod(getActivity(), tappedStub, -2, new Listeners.Listener_PaymentResponse()
                                {
                                    @Override
                                    public void onSuccess(Object object, int resultCode)
                                    {
                                        try
                                        {
                                            // The fragment may have been detached while the
                                            // payment flow ran, so attachment is re-checked before
                                            // starting an activity.
                                            if (isAdded() && getActivity() != null) onEditionClicked((EditionStub)object);
                                        }
                                        catch (Exception e) {e.printStackTrace();}
                                    }

                                    @Override
                                    public void onFailure()
                                    {
                                        try
                                        {
                                            if (isAdded()) getActivity();
                                        }
                                        catch (Exception e) {e.printStackTrace();}
                                    }
                                });
                            }
                        }
                    }
                    catch (Exception ex) {ex.printStackTrace();}
                }
            };
        }
        else super.setItemClickListener();
    }


    /**
     * Open a supplement
     */
    protected void onEditionClicked(EditionStub tappedStub)
    {
        try
        {
            // The cast to Parcelable needs EditionStub to implement it; otherwise the
            // ClassCastException is caught and no reader opens.
            Intent readerApp = new Intent(getActivity(), Activity_Reader.class);
            readerApp.putExtra("edition", (Parcelable) tappedStub);
            startActivity(readerApp);
        }
        catch (Exception ex) {ex.printStackTrace();}
    }

    @Override
    protected ArrayList<EditionStub> getStubs()
    {
        ArrayList<EditionStub> stubs = null;

        try
        {
            InfinityProApplication application = InfinityProApplication.getInstance();

            if (application != null && application.mAppConfig != null)
            {
                AppConfig_Content content = application.mAppConfig.mContent;

                // An empty list returned from this branch is kept as the result; the parent's
                // stubs are used only when the config has no publications or an exception is
                // thrown.
                if (content != null && content.mPublications != null && content.mPublications.size() > 0)
                {
                    ArrayList<AppConfig_Publication> publications = content.mPublications;
                    stubs = new ArrayList<>();
                    HashMap<String, ArrayList<EditionStub>> downloadedStubs = ReaderManager.mEditionStubs;
                    String pubGuid = application.getPublicationGuid();

                    for (AppConfig_Publication publication : publications)
                    {
                        // The comparison ignores case, so the current publication is skipped even
                        // if its GUID differs from the config only in letter case.
                        if (!publication.mPublicationGuid.equalsIgnoreCase(pubGuid))
                        {
                            // Only publications whose editions are already in the ReaderManager
                            // map appear; one with no entry or an empty list is left out.
                            ArrayList<EditionStub> stubList = downloadedStubs.get(publication.mPublicationGuid);

                            // Only element 0 of each publication's list is taken. For example,
                            // three other publications with 5, 0 and 2 stored editions yield two
                            // stubs.
                            if (stubList != null && stubList.size() > 0) stubs.add(stubList.get(0));
                        }
                    }

                    // Releases the spare capacity of the list, since its size is final here.
                    stubs.trimToSize();

                    return stubs;
                }
            }
        }
        catch (Exception ex) {ex.printStackTrace();}

        // A partly built list is discarded when an exception breaks the loop, and the parent's
        // list is used instead.
        stubs = super.getStubs();

        return stubs;
    }

    @Override
    protected ArchiveAdapter getArchiveAdapter()
    {
        Adapter_EditionSupplements supplementsAdapter = new Adapter_EditionSupplements();

        try
        {
            InfinityProApplication application = InfinityProApplication.getInstance();

            // If the application or style handler is unavailable, the exception is caught and the
            // adapter is returned without a typeface.
            supplementsAdapter.mTypeface = application.mStyleHandler.mAppTypeface;
        }
        catch (Exception ex) {ex.printStackTrace();}

        return supplementsAdapter;
    }
}
