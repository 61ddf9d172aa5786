/*
 * Shows sections as a grid of tiles in a RecyclerView inside a swipe-to-refresh layout.
 * onCreateView finds both views. onActivityCreated wires tile clicks to open Activity_Sections,
 * wires pull-to-refresh to a section download, and builds the adapter and grid. It then pushes any
 * sections already supplied and signals the ready listener. Sections may arrive through
 * loadSections before or after the adapter exists, and either order ends with the adapter holding
 * the list. cancelLoading drives the refresh spinner.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Sections;
import com.sollario.infinitypro.adapter.Adapter_Sections_Tiled;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.widget.MultiSwipeRefreshLayout;

import java.util.ArrayList;

public class Fragment_Sections_Tiled extends Fragment_SectionsStub {

    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    protected MultiSwipeRefreshLayout mSwipeRefresh;
    protected RecyclerView mSectionTilingView;
    protected Adapter_Sections_Tiled mSectionsAdapter;
    protected GridLayoutManager mLayoutManager;
    protected View.OnClickListener mSectionClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view comes from the base class; only the two child views are looked up here.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefresh = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.sectionTiling_swipeRefreshLayout);
        mSectionTilingView = (RecyclerView) rootView.findViewById(R.id.sectionTiling_recyclerView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            mSectionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Object tag = v.getTag();
                        if (tag instanceof Section) {
                            // The adapter is expected to tag each tile view with its Section; taps
                            // on untagged views do nothing.
                            loadSection((Section) tag);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // Pulling starts a fresh section download; the spinner is turned off later
                        // through cancelLoading(true).
                        application.downloadSections(true);
                        if (application.mTrackingHandler != null) {
                            application.mTrackingHandler.trackContentRefreshPulled();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            if (mSwipeRefresh != null) {
                mSwipeRefresh.setSwipeableChildren(R.id.sectionTiling_recyclerView);
                mSwipeRefresh.setOnRefreshListener(mRefreshListener);
            }

            mSectionsAdapter = new Adapter_Sections_Tiled(application);
            // The adapter gets the listener so that the tiles it binds open their section on tap.
            mSectionsAdapter.mSectionClickListener = mSectionClickListener;


            // Any orientation other than portrait gives 3 columns, for example landscape;
            // onConfigurationChanged applies the same rule on rotation.
            int gridColumns = 2;
            Configuration config = getResources().getConfiguration();
            if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
                gridColumns = 3;
            }
            mLayoutManager = new GridLayoutManager(getActivity(), gridColumns);
            mSectionTilingView.setLayoutManager(mLayoutManager);
            // Tells RecyclerView that adapter changes do not alter the list's own size, so it can
            // skip relayouts of the parent.
            mSectionTilingView.setHasFixedSize(true);

            int offset = getResources().getDimensionPixelSize(R.dimen.item_offset);
            // The same item_offset pixel size is used for both offset arguments.
            RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(offset, offset, false);
            mSectionTilingView.addItemDecoration(itemDecoration);

            mSectionTilingView.setAdapter(mSectionsAdapter);

            // Delivers sections that loadSections(toolbar, sections) stored before the adapter
            // existed; it does nothing if none were supplied yet.
            loadSections();

            // Fires only after the grid and adapter are set up. An exception earlier in this block
            // skips it.
            if (mReadyListener != null) {
                mReadyListener.ready();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadSection(Section section) {
        try {
            Intent i = new Intent(getActivity(), Activity_Sections.class);
            // The receiving activity gets only the section id, under the "section" key.
            i.putExtra("section", section.sectionId);
            startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadSections(Toolbar toolbar, ArrayList<Section> sections) {
        try {
            this.mToolbar = toolbar;
            mSections = sections;
            loadSections();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadSections() {
        try {
            // The adapter is null before onActivityCreated and the list is null until a caller
            // supplies it; either case leaves the grid unchanged.
            if ((mSectionsAdapter != null) && (mSections != null)) {
                // The adapter shares this list reference, and the full refresh redraws every tile.
                mSectionsAdapter.mSections = mSections;
                mSectionsAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void cancelLoading(boolean cancel) {
        try {
            if (mSwipeRefresh != null) {
                // Inverted flag: cancel=true hides the spinner, cancel=false shows it.
                mSwipeRefresh.setRefreshing(!cancel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait gets 2 columns; every other orientation gets 3, matching the choice
                // made when the grid was built.
                mLayoutManager.setSpanCount(2);
            } else {
                mLayoutManager.setSpanCount(3);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void jumpToSection(Section section) {
        try {
            // Same path as tapping that section's tile.
            loadSection(section);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reloadSections() {
        try {
            // Does not touch the grid. It only asks the application's registered listener to close
            // the section activity, and does nothing if none is registered.
            if (application.mCloseSectionActivityListener != null) {
                application.mCloseSectionActivityListener.killSectionActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_sections_tiled;
    }
}
