/*
 * Builds the tablet multi-publication edition screen: next to the main publication grid from its
 * parent, it shows a list of supplements, one edition stub for each other publication in the app
 * config. loadEditions builds mSupplements from ReaderManager's cached edition stubs and
 * prefetches their covers on Wi-Fi, and loadContent then hands that list to the supplements
 * adapter. The supplements list shares the main adapter's button listener and uses the layout
 * manager from setupLayoutManager. The supplements list scrolls horizontally in portrait and
 * vertically in landscape. Its "more" button opens a separate activity that hosts the full
 * supplements fragment.
 */
package com.sollario.infinitypro.fragment.content.edition.tablet.multipublication;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_MultiPublication;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.multipublication.Fragment_Edition_MultiPublication;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionSupplements;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Fragment_Edition_MultiPublicationTablet extends Fragment_Edition_MultiPublication {
	protected HorizontalDivider mSupplementsDivider;
	/**
	 * mSupplementArchive is the container holding every supplement view, and NoContentAvailable
	 * hides it along with the core archive.
	 */
	protected View mSupplementArchive, mCoreArchive;
	
	protected RecyclerView mSupplementsRecyclerView;
	protected Adapter_EditionContent_Basic mSupplementsAdapter;
	protected RecyclerView.LayoutManager mSupplementsLayoutManager;
	
	/**
	 * mSupplements holds the first cached stub of each non-main publication and is rebuilt by
	 * loadSupplements; it stays null until that runs with at least two publications.
	 */
	protected ArrayList<EditionStub> mSupplements;
	
	protected View	mSupplementArchiveButton;
	protected View mSupplementKeylineTop;
	protected View mSupplementKeylineBottom;

    @Override
    protected void assignViews(){
        super.assignViews();
        try {
            mCoreArchive = rootView.findViewById(R.id.editionContent_coreContent);
            mSupplementArchive = rootView.findViewById(R.id.editionContent_supplementArchiveContent);
            // Supplement subviews are looked up only inside their container, so a layout without
            // it leaves every supplement field null and the later steps skip them.
            if(mSupplementArchive != null){
                mSupplementArchiveButton = mSupplementArchive.findViewById(R.id.editionContent_supplementmoreButton);
                mSupplementsRecyclerView  = (RecyclerView)mSupplementArchive.findViewById(R.id.editionContent_supplementrecyclerView);
                mSupplementsDivider = (HorizontalDivider)mSupplementArchive.findViewById(R.id.editionContent_supplementhorizontalDivider);

                mSupplementKeylineTop = mSupplementArchive.findViewById(R.id.editionContent_supplementkeylineTop);
                mSupplementKeylineBottom = mSupplementArchive.findViewById(R.id.editionContent_supplementkeylineBottom);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initializeFragment(){
        super.initializeFragment();
        try {
            if(mHorizontalDivider != null) {
                mHorizontalDivider.hideBars();
            }
            if(mSupplementArchiveButton != null){
                mSupplementArchiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            showSupplements();
                        }catch(Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }

            // The supplements divider hides its bars like the main one and gets the translated
            // supplements title.
            if(mSupplementsDivider != null){
                mSupplementsDivider.hideBars();
                mSupplementsDivider.mTitle.setText(application.getTranslatedString(R.string.reader_supplements));
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        try {
            if (mSupplementsRecyclerView != null) {
                // This uses the manager built by setupLayoutManager; the adapter itself is created
                // lazily by setupSupplementsAdapter.
                mSupplementsRecyclerView.setLayoutManager(mSupplementsLayoutManager);
                mSupplementsRecyclerView.setHasFixedSize(true);
                setupSupplementsAdapter();
                mSupplementsRecyclerView.setAdapter(mSupplementsAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
	protected void setupSupplementsAdapter(){
		try{
			// The adapter is built once, so later calls keep the same instance, listeners and
			// list.
			if(mSupplementsAdapter == null) {
				mSupplementsAdapter = getSupplementsAdapter();
				mSupplementsAdapter.mSavedClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Passing the supplements RecyclerView lets the shared saved-click
							// handler act on this list rather than the main one.
							onSavedClicked(v, mSupplementsRecyclerView);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				};
				// Reusing the main adapter's button listener makes buttons act the same in both
				// lists; this needs mEditionsAdapter to be non-null at this point.
				mSupplementsAdapter.mButtonClickListener = mEditionsAdapter.mButtonClickListener;
			}
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

    /**
     * Subclasses can override this to supply a different adapter type for the supplements list.
     */
    protected Adapter_EditionContent_Basic getSupplementsAdapter(){
        return new Adapter_EditionContent_MultiPublication(application);
    }
	

	
	@Override
	public void setupLayoutManager(){
		try {
            if (mRecyclerView != null) {
                // The column count comes from the application for the current orientation, and the
                // grid scrolls vertically.
                int columns = application.getMultiEditionSpanCount(getResources().getConfiguration().orientation);
                mLayoutManager = new GridLayoutManager(getActivity(), columns);
                ((GridLayoutManager) mLayoutManager).setOrientation(RecyclerView.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
            if (mSupplementsRecyclerView != null) {
                mSupplementsLayoutManager = new LinearLayoutManager(getActivity());
                // Portrait shows the supplements as a horizontal strip; landscape shows them as a
                // vertical column.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((LinearLayoutManager) mSupplementsLayoutManager).setOrientation(RecyclerView.HORIZONTAL);
                } else {
                    ((LinearLayoutManager) mSupplementsLayoutManager).setOrientation(RecyclerView.VERTICAL);
                }
                mSupplementsRecyclerView.setLayoutManager(mSupplementsLayoutManager);
            }
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void loadEditions(){
		super.loadEditions();
		try {
		    loadSupplements();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	protected void loadSupplements(){
		try{
		    if(application != null && application.mAppConfig != null && application.mAppConfig.mContent != null) {
                ArrayList<AppConfig_Publication> publications = application.mAppConfig.mContent.mPublications;

                // Supplements exist only when two or more publications are configured; with one,
                // mSupplements keeps its earlier value.
                if (publications != null && publications.size() > 1) {
                    mSupplements = new ArrayList<>();

                    HashMap<String, ArrayList<EditionStub>> managedPublications = ReaderManager.mEditionStubs;
                    String mainPublicationGuid = application.getPublicationGuid();

                    for (AppConfig_Publication publication : publications) {
                        // The main publication is excluded by a case-insensitive guid comparison.
                        if (!publication.mPublicationGuid.equalsIgnoreCase(mainPublicationGuid)) {
                            // Publications with no cached stubs are skipped, so the list can be
                            // shorter than the number of other publications: with 4 publications,
                            // the main one plus 3 others of which one has no stubs, it holds 2
                            // entries.
                            ArrayList<EditionStub> editions = managedPublications.get(publication.mPublicationGuid);
                            if (editions != null && editions.size() > 0) {
                                mSupplements.add(editions.get(0));
                            }
                        }
                    }
                    //Trim list to minimise space in array
                    mSupplements.trimToSize();

                    if (mSupplements != null) {
                        int listL1 = mSupplements.size();
                        if (listL1 > 0) {
                            // Covers are prefetched only on Wi-Fi, with one image request per
                            // supplement.
                            boolean connectedViaWifi = StaticUtils.isConnectedWifi(getActivity());
                            if (connectedViaWifi) {
                                //Prefetch the cover image of each supplement
                                for (EditionStub eddie : mSupplements) {
                                    // Each request carries the cover height from ReaderManager,
                                    // the edition guid, page number 1 and the publication guid.
                                    String url = "https://edition.publisher.example/get_image.aspx?h=" + ReaderManager.mEditionCoverSize + "&eid=" + eddie.mEditionGuid + "&pnum=" + Integer.toString(1) + "&pguid=" + eddie.mPubGuid;
                                    InfinityProApplication.mImageHandler.makeImageRequest(url);
                                }
                            }
                        }

                    }
                }
            }
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void refreshList(){
		super.refreshList();
		try{
            if(application != null && application.mAppConfig != null && application.mAppConfig.mContent != null) {
                ArrayList<AppConfig_Publication> publications = application.mAppConfig.mContent.mPublications;

                if (publications != null && publications.size() > 1) {
                    int listL1 = publications.size();
                    // Starting at index 1 downloads editions for every configured publication
                    // after the first; this goes by position in the list, whereas loadSupplements
                    // goes by guid.
                    for (int i = 1; i < listL1; i++) {
                        AppConfig_Publication appConfigPublication = publications.get(i);
                        ReaderManager.downloadEditions(appConfigPublication.mPublicationGuid);
                    }
                }
            }
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void checkPublication(){
		super.checkPublication();
	}
	
	
	
	@Override
	public void onResume(){
		super.onResume();
		try{

			// Rebinding on resume redraws supplement rows whose state may have changed while the
			// fragment was paused.
			if(mSupplementsAdapter != null) {
				mSupplementsAdapter.notifyDataSetChanged();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void loadContent(){
		super.loadContent();
		try{
			updateSupplements();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	
	protected void updateSupplements(){
		try{
			if(mSupplementsAdapter != null) {
				if(mSupplements != null) {

					// The adapter receives the list object itself, so a new list built by a later
					// loadSupplements reaches the adapter only when this method runs again.
					mSupplementsAdapter.mEditionList = mSupplements;
					mSupplementsAdapter.notifyDataSetChanged();

				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void NoContentAvailable(boolean isNoContent) {
		try {
			// The four containers switch together: true hides the core archive, primary edition
			// and supplements and shows the no-content view, and false does the reverse.
			if(isNoContent) {
				
				if(mCoreArchive != null){
					mCoreArchive.setVisibility(View.GONE);
				}
                if(mPrimaryEditionContainer != null){
			    	mPrimaryEditionContainer.setVisibility(View.GONE);
                }
                if(mSupplementArchive != null){
			    	mSupplementArchive.setVisibility(View.GONE);
                }
				if(mNoContentContainer != null){
					mNoContentContainer.setVisibility(View.VISIBLE);
				}
				
			} else {
				
				if(mCoreArchive != null){
					mCoreArchive.setVisibility(View.VISIBLE);
				}
                if(mPrimaryEditionContainer != null){
			    	mPrimaryEditionContainer.setVisibility(View.VISIBLE);
                }
                if(mSupplementArchive != null){
			    	mSupplementArchive.setVisibility(View.VISIBLE);
                }
				if(mNoContentContainer != null){
					mNoContentContainer.setVisibility(View.GONE);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void applyTheme(){
		super.applyTheme();
		try{

			if(mSupplementsAdapter != null){
				mSupplementsAdapter.notifyDataSetChanged();
			}

			// A transparent archive background lets the screen's own background show through
			// behind both lists.
			mArchiveContent.setBackgroundColor(Color.TRANSPARENT);
		
			if(mSupplementsDivider != null){
			    mSupplementsDivider.applyTheme();
            }

            if(mSupplementKeylineTop != null){
                // Both keylines around the supplements take the theme tint colour.
                mSupplementKeylineTop.setBackgroundColor(application.mStyleHandler.getTintColour());
            }

            if(mSupplementKeylineBottom != null){
                mSupplementKeylineBottom.setBackgroundColor(application.mStyleHandler.getTintColour());
            }

            // The field is a plain View, so typeface and text colour are applied only when the
            // layout supplies a TextView (a Button included).
            if(mSupplementArchiveButton instanceof TextView){
                ((TextView)mSupplementArchiveButton).setTypeface(mTypeface);

                if(application.mStyleHandler != null){
                    int headerBg = application.mStyleHandler.getHeaderForegroundColour();
                    int tintColour = application.mStyleHandler.getTintColour();

                    ((TextView)mSupplementArchiveButton).setTypeface(mTypeface);
                    ((TextView)mSupplementArchiveButton).setTextColor(application.mStyleHandler.selectorText(headerBg, tintColour));
                }
            }
			
		}catch(Exception ex){
			ex.printStackTrace();
	    }
	}
	
	
	@Override
	protected void setGridViewSpacing(){
		try{
			// The dimension is read in pixels and cut to an int; both lists get this horizontal
			// offset and no vertical offset.
			int spacing = (int)getResources().getDimension(R.dimen.edition_multi_side);
			if(mRecyclerView != null) {
				mRecyclerView.addItemDecoration(new ItemOffsetDecoration(spacing, 0, false));
			}
			if(mSupplementsRecyclerView != null) {
				mSupplementsRecyclerView.addItemDecoration(new ItemOffsetDecoration(spacing, 0, false));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_multipublication;
    }
	
	protected void showSupplements(){
		try{
			// The holder activity learns from the extras which fragment class to load (passed by
			// class name), which title to show, and that it was opened from the menu.
			Intent reader = new Intent(getActivity(), Activity_FragmentHolderPro.class);
			reader.putExtra("loadThisFragment", Fragment_EditionSupplements.class.getName());
			reader.putExtra("fragmentTitle", application.getTranslatedString(R.string.reader_supplements));
			reader.putExtra("fromMenu", true);
			getActivity().startActivity(reader);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
