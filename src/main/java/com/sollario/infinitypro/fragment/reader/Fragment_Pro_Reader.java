/*
 * Adapts the SDK's infinity reader fragment to this app: it styles the thumbnail strip from the
 * application's typeface and tint, and builds a horizontal pager adapter whose listeners update
 * thumbnails, drop stale zoom entries and hide the thumbnails. A shared map,
 * ReaderManager.mEditionZooms, keyed by page-number string, records which pages are zoomed.
 * scaleUpdated writes to it, checkSelectedZoomState reads it to show or hide the action bar, and
 * updateAdapter and the fragment-destroyed listener remove entries from it. Printing and tracking
 * walk from the current horizontal page fragment to its vertical child. Most overrides catch and
 * print exceptions instead of propagating them.
 */
package com.sollario.infinitypro.fragment.reader;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Basic;
import com.sollario.infinitypro.adapter.reader.Adapter_HorizontalPro;
import com.sollario.infinitypro.adapter.reader.Adapter_ThumbnailGroup;
import com.sollario.infinitypro.adapter.reader.Adapter_VerticalPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_DPSPro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_HorizontalPagePro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;

public class Fragment_Pro_Reader extends Fragment_Infinity_Reader{

    /**
     * Application singleton providing style, tracking and edition flags; it stays null until
     * onCreateView runs, and most overrides below dereference it.
     */
    protected InfinityProApplication mProApplication;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before delegating, so any overridden hook the superclass calls while building
        // the view already finds it set.
        mProApplication = InfinityProApplication.getInstance();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	protected void setupViews(View view){
		super.setupViews(view);
		try{			
			// The thumbnail container may be absent from the inflated layout, so the typeface is
			// applied only when it exists.
			if (mThumbnailContainer != null) {
				mThumbnailContainer.setTypeface(mProApplication.mStyleHandler.mAppTypeface);
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    @Override
    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter(){
        Adapter_ThumbnailGroup _thumbnailGroupAdapter = null;
        try {
            //Highlight colour taken from the app tint, as a #RRGGBB string
            _thumbnailGroupAdapter = new Adapter_ThumbnailGroup();
            // Masking drops the alpha byte and %06X zero-pads to six hex digits, e.g. tint
            // 0xFF3366CC gives "#3366CC" and 0xFF00ABCD gives "#00ABCD"; if anything throws, the
            // method returns null.
            _thumbnailGroupAdapter.highlightColour = String.format("#%06X", (0xFFFFFF & mProApplication.mStyleHandler.getTintColour()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return _thumbnailGroupAdapter;
    }

    @Override
    protected boolean HasDoubleTapZooming(){
        // Double-tap zooming is turned off only for archive editions.
        return !mProApplication.mIsArchiveEdition;
    }

    protected InfinityHorizontalAdapter getPagerAdapter(){
		Adapter_HorizontalPro _Adapterhorizontal = null;
		try{
			_Adapterhorizontal = new Adapter_HorizontalPro(getChildFragmentManager());
			_Adapterhorizontal.verticalPageChangeListener = new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {}			
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageSelected(int position) {
					try{
						// Pager callbacks can arrive after the fragment is detached, so work is
						// skipped unless it is still attached to an activity; the other listeners
						// use the same guard.
						if(isAdded() && getActivity() != null){
							updateThumbnails(position);
						}				
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}
			};	
			_Adapterhorizontal.mFragmentDestroyedListener = new Listeners.Listener_FragmentDestroyed(){
				@Override
				public void fragmentDestroyed(int position) {
					try{
						if(isAdded() && getActivity() != null){
							// The zoom entry for a page is removed when its fragment is destroyed,
							// so the map keeps no entry for a page that is no longer live.
							String key = getPageNumber(position);
							ReaderManager.mEditionZooms.remove(key);
						}
					} catch (Exception ex){
						ex.printStackTrace();
					}
				}				
			};		
			
			_Adapterhorizontal.pageClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					try{
						if(isAdded() && getActivity() != null){
							// Tapping a page collapses the thumbnail strip.
							toggleThumbnails(false);
						}						
					} catch (Exception ex){
						ex.printStackTrace();
					}					
				}				
			};

            // Pinch-zoom events from the pages go to the same scale listener the base reader uses.
            _Adapterhorizontal.scaleChangeListener = scaleChangeListener;
			
		} catch (Exception ex){
			ex.printStackTrace();
			// On any failure the caller receives null instead of a partly configured adapter.
			_Adapterhorizontal = null;
		}
		
		return _Adapterhorizontal;
	}
	
	
	
	@Override
	protected void checkSelectedZoomState(int position){
		super.checkSelectedZoomState(position);
		try{
			ActionBar ab = ((Activity_Basic)getActivity()).getSupportActionBar();
			if(ab == null){
				return;
			}
			String key = getPageNumber(position);
			// The action bar is shown only when the selected page has no recorded zoom, so moving
			// onto a page left zoomed keeps the bar hidden.
			if(!ReaderManager.mEditionZooms.containsKey(key)){
				ab.show();
			} else {				
				ab.hide();
			}							
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
    public void downloadEdition(){
		try{
			if(ReaderManager.isDownloadingEdition()){
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingwarning), false);
			} else {
				// The first page's thumbnail is requested before the full edition download starts.
				ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);
				mProApplication.downloadEdition(getActivity(), mEdition, mEditionDownloadListener, true, false);
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingEdition), false);
			}			
		} catch (Exception ex){
			ex.printStackTrace();
		}		
	}
	
	@Override
	protected void trackPageChange(int pageNumber){
		super.trackPageChange(pageNumber);
		try{
			if(mProApplication.mTrackingHandler != null)
			{
				String pageNo = getPageNumber(pageNumber);
				// For an edition named "Monday" on page "5" this builds "Monday - page - 5 -
				// Monday".
				String pageName = mEdition.mName + " - page - " + pageNo + " - " + mEdition.mName;
				String sectionName = mEdition.mPubName + " " + mEdition.mName;
                mProApplication.mTrackingHandler.trackEditionPageChange(mEdition, pageNumber, pageName, pageNo, sectionName, mPageSections);
			}											
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void updateAdapter(){
		super.updateAdapter();
		try{
			// All zoom entries are cleared when the adapter is rebuilt, so an old entry cannot
			// hide the action bar on a page of the new adapter.
			ReaderManager.mEditionZooms.clear();
		} catch (Exception ex){
			ex.printStackTrace();
		}		
	}

    @Override
    protected void scaleUpdated(double value, Boolean isPinching, boolean fromDoubleTap) {
        super.scaleUpdated(value, isPinching, fromDoubleTap);
        try {
            if (isAdded()) {
                ActionBar ab = ((Activity_Basic)getActivity()).getSupportActionBar();
                double zoomScale;

                // Any orientation other than portrait uses the landscape threshold. For example,
                // scale 1.0 in portrait is not above 1.1, so the bar shows and the entry is
                // removed; in landscape 1.0 exceeds 0.75, so the bar hides and 1.0 is stored.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    zoomScale = 1.1;
                } else {
                    //Do landscape
                    zoomScale = 0.75;
                }

                // The key comes from the current horizontal page, not from any position argument,
                // so it matches the keys checkSelectedZoomState looks up.
                String actualPageNumber = getPageNumber(mHorizontalPageNumber);

                if (value > zoomScale) {
                    if (ab != null) {
                        ab.hide();
                    }
                    ReaderManager.mEditionZooms.put(actualPageNumber, value);
                } else {
                    if (ab != null) {
                        ab.show();
                    }
                    ReaderManager.mEditionZooms.remove(actualPageNumber);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void printPage(){
        try{
            //Should check what the current fragment and print that way
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            	// The cast assumes pageAdapter came from getPagerAdapter; a ClassCastException or
            	// a missing fragment falls through to the catch below.
            	Adapter_HorizontalPro hpa = (Adapter_HorizontalPro)pageAdapter;
            	
            	Fragment f = hpa.mFragments.get(mHorizontalPageNumber);
            	Adapter_VerticalPro va = null;
            	// Single pages and double-page spreads each keep their own vertical adapter, so
            	// both types are checked before reaching the vertical page.
            	if(f instanceof Fragment_HorizontalPagePro){
            		Fragment_HorizontalPagePro fhp = (Fragment_HorizontalPagePro)f;
            		va = (Adapter_VerticalPro)fhp.verticalAdapter;
            	} else if(f instanceof Fragment_DPSPro){
            		Fragment_DPSPro dps = (Fragment_DPSPro)f;
            		va = (Adapter_VerticalPro)dps.verticalAdapter;
            	}
            	
            	if(va != null){
            		// The vertical page is looked up by mVerticalPageNumber, and only a
            		// Fragment_VerticalPagePro can print itself.
            		Fragment instance = va.mFragments.get(mVerticalPageNumber);
            		if(instance instanceof Fragment_VerticalPagePro){            			
            			Fragment_VerticalPagePro vfp = (Fragment_VerticalPagePro)instance;
            			vfp.printPage();
            		}
            	}            	            	
            } else {
                //not supported
                ReaderManager.displayToast(getActivity(), getTranslatedString(R.string.error_printingNotSupported), false);
            }
            
            // Tracking runs whether or not a page was printed, including on devices below KitKat.
            if(mProApplication.mTrackingHandler != null){
                Integer pageIndex = mHorizontalPageNumber;
                String page = getPageNumber(pageIndex);

                mProApplication.mTrackingHandler.trackEditionPrintPage(page, pageIndex, mEdition, mPageSections);
            }                       
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void toggleUi(int orientation){
        //On phones, hide the action bar outside landscape when toolbars are to be hidden
        try{
            // On non-phone devices this override leaves the action bar untouched.
            if(isAdded() && ReaderManager.mIsPhone){
            	ActionBar ab = ((Activity_Basic)getActivity()).getSupportActionBar();
                if(orientation != Configuration.ORIENTATION_LANDSCAPE && mHideToolbars)
                {
                	if(ab != null){
                    	ab.hide();
                    }
                }
                else
                {
                	if(ab != null){
                    	ab.show();
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }	
	
}
