/*
 * Shows the configured publications in a vertical list and lets the user pick one. The pick is
 * stored in shared preferences and the host activity finishes with RESULT_OK. Views are found in
 * onCreateView and wired in onActivityCreated, which builds an adapter from the publication
 * config. On phones that adapter also gets a first edition per publication, taken from
 * ReaderManager's stub map. The adapter's click listener hands the tapped view to
 * onPublicationSelected, which reads the publication from the view's tag, while the close button
 * finishes the activity without setting a result.
 */
package com.sollario.infinitypro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_PublicationSelector;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

public class Fragment_PubliationSelector extends Fragment_Basic {

    public RecyclerView mPublicationRecyclerView;
    protected TextView mPublicationText;
    protected Button mPublicationCloseBtn;

    public Adapter_PublicationSelector mPublicationSelectorAdapter;

    /**
     * Stays null unless the app config and its styles are present; a null typeface with NORMAL
     * gives the widgets the default typeface.
     */
    protected Typeface mTypeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view comes from the base class; the lookups below expect it to contain the
        // recycler view, close button and title.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mPublicationRecyclerView = (RecyclerView) view.findViewById(R.id.publications_recyclerView);
            mPublicationCloseBtn = (Button) view.findViewById(R.id.publications_closebtn);
            mPublicationText = (TextView) view.findViewById(R.id.publications_title);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (application.mAppConfig != null && application.mAppConfig.mStyles != null) {
                mTypeface = application.mStyleHandler.mAppTypeface;
            }
            if (mPublicationCloseBtn != null) {
                mPublicationCloseBtn.setTypeface(mTypeface, Typeface.NORMAL);
                mPublicationCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isAdded() && getActivity() != null) {
                                // Finishing without setResult leaves the result as
                                // RESULT_CANCELED, so the caller can tell a close from a pick.
                                getActivity().finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            if (mPublicationText != null) {
                mPublicationText.setTypeface(mTypeface, Typeface.NORMAL);
            }


            // If the recycler view was not found this throws, and the catch skips building the
            // adapter, so the list stays empty.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mPublicationRecyclerView.setLayoutManager(mLayoutManager);
            ArrayList<AppConfig_Publication> publicationList = application.mAppConfig.mContent.mPublications;
            ArrayList<EditionStub> editionList = null;

            // On tablets editionList stays null and the adapter receives no editions.
            if (application.isPhone) {
                //If phone, take the first edition of each publication
                editionList = new ArrayList<>();
                for (AppConfig_Publication publication : publicationList) {
                    // Publications with no stubs loaded, or an empty stub list, get a null entry, so
                    // editionList lines up with publicationList by index.
                    ArrayList<EditionStub> edList = ReaderManager.mEditionStubs.get(publication.mPublicationGuid);
                    editionList.add(edList != null && edList.size() > 0 ? edList.get(0) : null);
                }
            }

            mPublicationSelectorAdapter = new Adapter_PublicationSelector(application);
            mPublicationSelectorAdapter.mIsPhone = application.isPhone;
            mPublicationSelectorAdapter.mPublicationList = publicationList;
            mPublicationSelectorAdapter.mEditionlist = editionList;
            mPublicationSelectorAdapter.mPublicationClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only views the adapter has tagged reach onPublicationSelected, which
                        // casts the tag to AppConfig_Publication.
                        if (v != null && v.getTag() != null) {
                            onPublicationSelected(v);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            mPublicationRecyclerView.setAdapter(mPublicationSelectorAdapter);
            // Declares that adapter changes never resize the RecyclerView itself, so it can skip a
            // full relayout on item updates.
            mPublicationRecyclerView.setHasFixedSize(true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The view's tag must be an AppConfig_Publication; any other type throws a ClassCastException
     * that is caught, leaving the activity open and the preferences unchanged.
     */
    protected void onPublicationSelected(View v) {
        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
            if (sharedPref != null) {
                AppConfig_Publication pub = (AppConfig_Publication) v.getTag();
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("prefsFilePublication", pub.mPublicationGuid);
                editor.putString("prefsFilePublicationName", pub.mPublicationName);
                // commit() writes synchronously, so both keys are stored before RESULT_OK is set
                // and the activity finishes.
                editor.commit();

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_publications;
    }

}
