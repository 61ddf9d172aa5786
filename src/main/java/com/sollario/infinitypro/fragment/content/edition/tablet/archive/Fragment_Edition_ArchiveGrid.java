/*
 * Shows the edition archive as a grid on tablets, keeping the phone archive fragment's flow but
 * replacing its list layout with a grid whose column count depends on orientation. assignViews
 * turns off pull-to-refresh and finds the publications title and close button. setupLayoutManager
 * then styles and wires those views, so it needs assignViews to have run first. On rotation,
 * onConfigurationChanged changes the span of the same grid manager instead of building a new one.
 */
package com.sollario.infinitypro.fragment.content.edition.tablet.archive;

import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.archive.Fragment_Edition_Archive;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Edition_ArchiveGrid extends Fragment_Edition_Archive {
	
	protected GridLayoutManager mGridLayoutmanager;

    protected TextView mPublicationSuggestion;
    protected Button mPublicationCloseBtn;

    @Override
    protected void assignViews(){
        super.assignViews();
        try {

            // The null check lets this work with layouts that have no swipe container; when one
            // exists, refresh-by-pull is disabled for the grid.
            if(mSwipeRefresh != null){
                mSwipeRefresh.setEnabled(false);
            }
            mPublicationSuggestion = (TextView) rootView.findViewById(R.id.publications_title);
            mPublicationCloseBtn = (Button) rootView.findViewById(R.id.publications_closebtn);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

	

	@Override
	public void setupLayoutManager(){
		try{
		    // The first span comes from the application for the current orientation; later
		    // rotations use the fixed table in onConfigurationChanged instead.
		    int spanCount = application.getSpanCount(getResources().getConfiguration().orientation);
            mGridLayoutmanager = new GridLayoutManager(getActivity(),spanCount);
			mRecyclerView.setLayoutManager(mGridLayoutmanager);

            if(mPublicationSuggestion != null && application.mStyleHandler.mAppTypeface != null){
                mPublicationSuggestion.setTypeface(application.mStyleHandler.mAppTypeface);
            }

            if(mPublicationCloseBtn != null) {
                if (application.mStyleHandler.mAppTypeface != null) {
                    mPublicationCloseBtn.setTypeface(application.mStyleHandler.mAppTypeface);
                }
                // The close button finishes the whole host activity, not just this fragment.
                mPublicationCloseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Skips clicks that arrive after the fragment has been detached, when
                            // getActivity() would return null.
                            if (isAdded() && getActivity() != null) {
                                getActivity().finish();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void applyTheme(){
        super.applyTheme();
		try{
			
			// The text colour comes from the style handler, so the title follows the app theme
			// each time applyTheme runs.
			if(mPublicationSuggestion instanceof TextView){
				((TextView)mPublicationSuggestion).setTextColor(application.mStyleHandler.getAppFontColour());
			}
            	
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void setGridViewSpacing(){
        try{
            // Offsets are given in dp and converted to pixels: at density 2.0, 32 becomes 64 px
            // vertical and 48 becomes 96 px horizontal, with any fraction cut off by the int cast.
            int vspacing = (int)(32 * getActivity().getResources().getDisplayMetrics().density);
            int hspacing = (int)(48 * getActivity().getResources().getDisplayMetrics().density);
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(hspacing,vspacing,false));
        }catch(Exception ex){
            ex.printStackTrace();
        }
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		try{
			int span;
            // Any orientation other than portrait takes the wider branch: extra-large tablets get
            // 4 columns in landscape and 3 in portrait, other tablets get 3 and 2.
            if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (StaticUtils.isXLargeTablet(application)) {
                    span = 4;
                } else {
                    span = 3;
                }
            } else {
                if (StaticUtils.isXLargeTablet(application)) {
                    span = 3;
                } else {
                    span = 2;
                }
            }

            mGridLayoutmanager.setSpanCount(span);
        }catch(Exception ex){
            ex.printStackTrace();
		}
	}

}
