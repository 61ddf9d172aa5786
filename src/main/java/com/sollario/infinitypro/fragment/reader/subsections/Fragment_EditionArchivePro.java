/*
 * Lists a publication's archive of editions and lets the user open one or download one. Every tap
 * goes through the application's payment check first. On success, a tap on the whole cell returns
 * the stub to the calling activity as the "edition" extra with RESULT_OK. A tap on the cell's
 * button does the same for an edition that is already downloaded; otherwise it starts a download
 * and refreshes that row. The list comes from ReaderManager's stub map, capped by the archive
 * limit in the app config, and on destroy the adapter is blanked and detached from the
 * RecyclerView.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionArchivePro;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.subsections.Fragment_EditionArchiveWithSelector;
import com.sollario.subscriptionservice.subscription.component.Listeners;

import java.util.ArrayList;

public class Fragment_EditionArchivePro extends Fragment_EditionArchiveWithSelector {

    /**
     * Captured when the fragment is constructed; several methods also call getInstance directly.
     */
    protected InfinityProApplication proApplication = InfinityProApplication.getInstance();

    @Override
    protected String getTranslatedString(int item){
        return proApplication.getTranslatedString(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            //TRACKING
            EditionStub trackingEdition = ReaderManager.getDefaultEdition(publicationGuid);
            // The publication's default edition is tracked; if there is none, the first listed
            // stub is used. Tracking is skipped when neither exists or when there is no tracking
            // handler.
            if (trackingEdition == null && getStubs() != null && getStubs().size() > 0) {
                trackingEdition = getStubs().get(0);
            }

            if (trackingEdition != null && proApplication.mTrackingHandler != null) {
                proApplication.mTrackingHandler.trackViewEditionArchive(trackingEdition);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected ArchiveAdapter getArchiveAdapter(){
        // The adapter is created outside the try, so a styling failure still returns it, with only
        // the fields set before the failure.
        Adapter_EditionArchivePro adapter = new Adapter_EditionArchivePro();
        try {
            InfinityProApplication app = InfinityProApplication.getInstance();

            //set up styling for cell
            adapter.mTypeface = app.mStyleHandler.mAppTypeface;
            adapter.mApplication = app;
            adapter.mTintColour = app.mStyleHandler.getTintColour();
            // Buttons inside each cell report to the listener from getButtonClickListener,
            // separate from the whole-cell itemClickListener.
            adapter.mButtonClickListener = getButtonClickListener();
        }catch(Exception e){
            e.printStackTrace();
        }
        return adapter;
    }

    protected View.OnClickListener getButtonClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Button views must carry the stub tag, and a recycler position tag, to be
                    // acted on; views without them are ignored.
                    if (!isAdded() || getActivity() == null || v == null || v.getTag(R.id.tag_editionStub) == null)
                        return;

                    if (v.getTag(R.id.tag_editionStub) instanceof EditionStub && v.getTag(R.id.tag_recyclerPosition) != null) {
                        InfinityProApplication app = InfinityProApplication.getInstance();
                        // The tagged position is passed to the payment check, and the position
                        // used afterwards is the one the check hands back to onSuccess.
                        final int position = (Integer) v.getTag(R.id.tag_recyclerPosition);
                        EditionStub stub = (EditionStub) v.getTag(R.id.tag_editionStub);
                        app.checkPaymentsMethod(getActivity(), stub, position, new Listeners.Listener_PaymentResponse() {
                            @Override
                            public void onSuccess(Object objectToPassBack, int downloadingPosition) {
                                try {
                                    // The payment callback can run after the fragment is detached,
                                    // so it checks again before selecting the edition.
                                    if (!isAdded() || getActivity() == null || objectToPassBack == null)
                                        return;

                                    onEditionSelected(true, (EditionStub) objectToPassBack, downloadingPosition);
                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    if (!isAdded() || getActivity() == null)
                                        return;


                                }catch(Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void setItemClickListener(){
        try {
            // Whole-cell clicks read the stub from the view's default tag rather than from the
            // keyed tags the button listener uses.
            itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!isAdded() || getActivity() == null || v == null || v.getTag() == null)
                            return;

                        //launch reader for selected cell
                        EditionStub stub = (EditionStub) v.getTag();

                        if (stub != null) {
                            InfinityProApplication app = InfinityProApplication.getInstance();
                            // -2 stands for no row position here, and onEditionSelected receives
                            // -2 whatever the callback returns.
                            app.checkPaymentsMethod(getActivity(), stub, -2, new Listeners.Listener_PaymentResponse() {
                                @Override
                                public void onSuccess(Object objectToPassBack, int downloadingPosition) {
                                    try {
                                        if (!isAdded() || getActivity() == null || objectToPassBack == null)
                                            return;

                                        onEditionSelected(false, (EditionStub) objectToPassBack, -2);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    try {
                                        if (!isAdded() || getActivity() == null)
                                            return;


                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Button taps return the stub only for an already downloaded edition and otherwise start a
     * download of it. Cell taps always return the stub to the calling activity and finish it.
     */
    protected void onEditionSelected(boolean isButtonClick, EditionStub stub, int position){
        try {
            if (isButtonClick){
                if (ReaderManager.isDownloadedEdition(stub.mEditionGuid)){
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("edition", (Parcelable) stub);
                    // The result is set before finish so that the caller receives the selected
                    // stub.
                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    getActivity().finish();
                }else{
                    //not downloaded, so downloading now.
                    downloadEdition(stub, position);
                }
            }else{
                //edition clicked;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("edition", (Parcelable) stub);
                getActivity().setResult(Activity.RESULT_OK, returnIntent);
                getActivity().finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void downloadEdition(final EditionStub stub, int position){
        try {
            // Only one edition downloads at a time. While ReaderManager reports a download in
            // progress, a translated warning toast is shown instead, posted to the UI thread when
            // this is called from another thread.
            if (ReaderManager.isDownloadingEdition()){
                //warn that another download is in progress
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(getActivity(), InfinityProApplication.getInstance().getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The runnable runs later on the UI thread, so the fragment may
                                // have been detached by then.
                                if (!isAdded() || getActivity() == null)
                                    return;

                                Toast.makeText(getActivity(), InfinityProApplication.getInstance().getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else{
                proApplication.downloadEdition(getActivity(), stub, null, false, false);
                // Refreshes only the row whose button started the download.
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<EditionStub> getStubs(){
        ArrayList<EditionStub> stubs = null;
        try {
            // The stubs are looked up under the publication GUID string resource unless the
            // publicationGuid field is non-empty. A non-empty field with no entry gives null, with
            // no fallback to the resource key.
            ArrayList<EditionStub> allStubs = ReaderManager.mEditionStubs.get(getString(R.string.publicationGuid));
            if (!TextUtils.isEmpty(publicationGuid)) {
                allStubs = ReaderManager.mEditionStubs.get(publicationGuid);
            }
            if (allStubs != null) {
                InfinityProApplication app = InfinityProApplication.getInstance();
                int stubSize = allStubs.size();
                // -1 means no cap, and a config value of -2 also leaves it uncapped; any other
                // value becomes the maximum count. For example, mArchive 5 with 12 stubs lists the
                // first 5, and mArchive 0 gives an empty list.
                int limit = -1;
                if (app.mAppConfig != null && app.mAppConfig.mContent != null && app.mAppConfig.mContent.mArchive != -2) {
                    limit = app.mAppConfig.mContent.mArchive;
                }
                int menuCount = 0;
                stubs = new ArrayList<>();
                for (EditionStub s : allStubs) {
                    if (menuCount >= stubSize) {
                        break;
                    } else if (limit != -1 && menuCount >= limit) {
                        break;
                    }

                    stubs.add(s);
                    menuCount++;
                }
            }
        }catch(Exception e){
            // A failure returns null, which callers such as onActivityCreated check for before
            // using the list.
            e.printStackTrace();
            stubs = null;
        }
        return stubs;
    }

    /**
     * Release any resources during onDestroy
     */
    @Override
    public void onDestroy(){
        try{
            if (recyclerView != null && recyclerView.getAdapter() != null){
                ((Adapter_EditionArchivePro)recyclerView.getAdapter()).blankAdapter();
                // The cast matches the adapter type built in getArchiveAdapter. Detaching it
                // removes the RecyclerView's reference before the superclass's onDestroy runs.
                recyclerView.setAdapter(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
