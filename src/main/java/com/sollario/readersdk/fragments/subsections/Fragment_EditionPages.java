/*
 * Shows an edition's pages as a grid of thumbnails and hands the page the user taps back to the
 * launching activity. onCreate reads the edition guid, publication guid and page count from the
 * arguments. Once the activity exists, setupViews builds the thumbnail adapter from those values
 * and points it at a per-edition folder under the app's files directory. The number of columns
 * depends on screen size and orientation and is recomputed when the configuration changes. A tap
 * stores an OK result and closes the activity.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityPagesThumbnailsAdapter;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_EditionPages extends Fragment_Basic {
	
	//Variables
	protected String eGuid = null;
	protected String pubGuid = null;
	/**
	 * Stays 0 when the argument is missing or empty, and also when it is not numeric: parseInt
	 * then throws into the catch, after eGuid and pubGuid have already been read.
	 */
	protected int pageCount = 0;
	protected GridView gridView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			//Get arguments
			Bundle bundle = getArguments();
			
			//Read arguments
			if(bundle != null){
				eGuid = bundle.getString("eGuid");
				pubGuid = bundle.getString("PUBLICATIONGUID");
				String pageCountStr = bundle.getString("pageCount");
				
				if(!TextUtils.isEmpty(pageCountStr)){
					// The count arrives as a String extra, so a Bundle holding an int under this
					// key would not be seen by getString.
					pageCount = Integer.parseInt(pageCountStr);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.v3_grid_frag, container, false);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			
			// Runs here rather than in onCreateView because setupViews needs getView() and
			// getActivity(), and both are available at this point.
			setupViews();
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	
	}
	
	
	private void setupViews(){
		try {
			
			//GridView to display edition pages
			gridView = (GridView) getView().findViewById(R.id.grid);
			
			//Set the number of columns based on the devices orientation
			setGVOrientation();
			
			//Initialize Adapter
			InfinityPagesThumbnailsAdapter adapter = getAdapter();
			adapter.pubGuid = pubGuid;
			// Example: files dir "/data/x/files", pubGuid "P", eGuid "E" gives
			// "/data/x/files/pdfs/P/E/", with a trailing slash.
			adapter.rootDir = getActivity().getFilesDir().toString() + "/pdfs/" + pubGuid + "/" + eGuid + "/";

			//Bind the data within the adapter to the gridview
			gridView.setAdapter(adapter);
			

			//Listener for grid item clicks
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            try {
		          		
		            	clickedItem(position);
		            	
		            } catch (Exception ex){
		                ex.printStackTrace();
		            }
		        }
		    });
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * A subclass can override this to return its own adapter; setupViews still assigns pubGuid and
	 * rootDir on whatever is returned.
	 */
	protected InfinityPagesThumbnailsAdapter getAdapter(){
		return new InfinityPagesThumbnailsAdapter(getActivity(), eGuid, pageCount);
	}


	
	/**
	 * Page clicked on by the user
	 * 
	 * @param position
	 */
	protected void clickedItem(int position){
		// The grid position is zero-based, so the result holds position + 1: the first thumbnail
		// reports page 1. finishActivity sits in finally, so the activity closes even if setting
		// the result throws.
		try {
			//Create intent
        	Intent returnIntent = new Intent();
        	
        	//Add position and edition guid extra's to the intent
        	returnIntent.putExtra("position", position + 1);
        	returnIntent.putExtra("eGuid", eGuid);
        	
        	
        	//Set fragment result to pass back
        	getActivity().setResult(Activity.RESULT_OK, returnIntent);

		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		finally{
			
			//Finish activity
        	finishActivity();
		}
	}
	
	
	
	/**
	 * Column table: portrait gives 3 for seven-inch, 4 for extra-large and 2 otherwise; landscape
	 * gives 4, 5 and 3. The seven-inch check is tested first, so it wins if both checks are true.
	 */
	private void setGVOrientation(){
		try {
			boolean isMidTab = StaticUtils.isSevenInch(getActivity());
			boolean isXLargeTab = StaticUtils.isXLargeTablet(getActivity());
			
			
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				int number;
				if(isMidTab){
					number=3;
				}
				else{
					number=isXLargeTab?4:2;
				}
		        gridView.setNumColumns(number);
		    } 
			else {
				//Landscape
				int number;
				if(isMidTab){
					number=4;
				}
				else{
					number=isXLargeTab?5:3;
				}
				
				gridView.setNumColumns(number);
		    }
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Finish launched activity
	 */
	protected void finishActivity(){
		try {
			getActivity().finish();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// gridView is null until setupViews has run, so a configuration change before then leaves
		// the columns alone.
		try {
			//Ensure activity has been created and elements set-up
			if(gridView != null){
				
				//Reset grid view columns for the new orientation
				setGVOrientation();
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
