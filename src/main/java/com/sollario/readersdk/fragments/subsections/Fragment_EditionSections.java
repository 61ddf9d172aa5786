/*
 * Lists an edition's sections and returns the chosen section's page number and edition guid as the
 * activity's OK result, then closes the activity. onCreateView only finds the RecyclerView.
 * onActivityCreated reads a parcelable edition under "eGuid" and a parcelable section list under
 * "sections", then setupViews wires a vertical list whose single click listener maps a tapped row
 * back to its section.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.SectionAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.InfinityReaderSection;
import com.sollario.readersdk.fragments.Fragment_Basic;

import java.util.ArrayList;

public class Fragment_EditionSections extends Fragment_Basic{
	
	//Variables
	protected EditionStub mEdition;
	protected ArrayList<InfinityReaderSection> pageSections; 
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected View.OnClickListener itemClickListener;
    protected SectionAdapter sectionAdapter;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reader_archive, container, false);
        
        try {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return rootView;
    }
    
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // When the activity is already finishing, nothing is read and no adapter is attached.
            if (!getActivity().isFinishing()) {
                //Get fragment arguments
                Bundle extras = getArguments();

                if (extras != null) {
                    mEdition = extras.getParcelable("eGuid");

                    // Sections are read only when an edition is present; otherwise pageSections
                    // stays null and the adapter is given null.
                    if(mEdition != null) {
                        pageSections = extras.getParcelableArrayList("sections");
                    }
                }

                setupViews();

            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Setup the section view
     */
    protected void setupViews(){
        try {
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            itemClickListener = new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // Expects each row's tag to be its Integer index into pageSections. A
                        // missing or non-Integer tag throws into the catch, so no result is set.
                        int position = (Integer) view.getTag();
                        InfinityReaderSection readerSection = pageSections.get(position);

                        Intent returnIntent = new Intent();
                        // The section's pageNumber is passed through unchanged, with no offset
                        // applied.
                        returnIntent.putExtra("position", readerSection.pageNumber);
                        returnIntent.putExtra("eGuid", mEdition.mEditionGuid);

                        //Set fragment result to pass back
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);

                        //Finish activity
                        getActivity().finish();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };

            // The same listener instance is shared by all rows and handed to the adapter before it
            // is attached.
            sectionAdapter = new SectionAdapter();
            sectionAdapter.itemClickListener = itemClickListener;
            sectionAdapter.sections = pageSections;
            recyclerView.setAdapter(sectionAdapter);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
