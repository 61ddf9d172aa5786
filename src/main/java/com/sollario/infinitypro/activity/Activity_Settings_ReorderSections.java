/*
 * Shows the application's sections in a vertical RecyclerView so the user can drag them into a new
 * order, using Adapter_Settings_ReorderSections and an ItemTouchHelper. The adapter works on the
 * sections handler's own list. It reports changes through a listener that notifies the sections
 * handler and, when one exists, the tracking handler. The back button is refused while the handler
 * reports no available sections.
 */
package com.sollario.infinitypro.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Toast;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Settings_ReorderSections;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.SimpleItemTouchHelperCallback;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

/**
 * Displays companion sections list to allow a user to reorder sections
 */
public class Activity_Settings_ReorderSections extends Activity_BasicTitleToolbar {
    //region Views
    protected RecyclerView mSettingsRecyclerView;
    //endregion

    //region Components
    protected Adapter_Settings_ReorderSections mSettingsAdapter;
    protected Listeners.Listener_SectionsChanged mSectionsChangedListener;
    protected Listeners.OnStartDragListener mStartDragListener;
    protected ItemTouchHelper mTouchHelper;
    //endregion

    @Override
    protected void setupViews()
    {
        try
        {
            mSettingsRecyclerView = (RecyclerView) findViewById(R.id.settingsActivity_recyclerView);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupComponents()
    {
        try
        {
            // Forwards drag starts to mTouchHelper, which is created further down. The adapter
            // receives this listener before the helper exists, so a drag can start only once setup
            // has finished.
            mStartDragListener = new Listeners.OnStartDragListener() {
                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    try {
                        mTouchHelper.startDrag(viewHolder);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };

            mSettingsAdapter = new Adapter_Settings_ReorderSections(proApplication, mStartDragListener);
            // Assigns the handler's list itself, not a copy, so any change the adapter makes to
            // this list is made to mSectionsHandler.mSections.
            mSettingsAdapter.mSections = this.proApplication.mSectionsHandler.mSections;
            // Records each section's starting active flag keyed by name. If several sections share
            // a name, the last one's flag is kept.
            for(Section section : mSettingsAdapter.mSections)
            {
                mSettingsAdapter.mFirstTimeRepository.put(section.name, section.isActive);
            }
            mSettingsAdapter.mTextColour = proApplication.mStyleHandler.getAppFontColour();
            // Adapter callbacks: sectionsChanged notifies the sections handler with true, and
            // sectionChanged reports a single section to tracking when a tracking handler exists.
            mSectionsChangedListener = new Listeners.Listener_SectionsChanged() {
                @Override
                public void sectionsChanged() {
                    try {
                        proApplication.mSectionsHandler.notifySectionsChanged(true);
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void sectionChanged(Section section) {
                    try {
                        if (proApplication.mTrackingHandler != null) {
                            proApplication.mTrackingHandler.trackContentSectionChanged(section);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            mSettingsAdapter.mSectionsChangedListener = mSectionsChangedListener;

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mSettingsRecyclerView.setLayoutManager(linearLayoutManager);

            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mSettingsAdapter, false, false); //Drags are started explicitly through mStartDragListener
            mTouchHelper = new ItemTouchHelper(callback);
            // Binds the helper's touch handling to this RecyclerView, so startDrag from
            // mStartDragListener can move its rows.
            mTouchHelper.attachToRecyclerView(mSettingsRecyclerView);
            mSettingsRecyclerView.setAdapter(mSettingsAdapter); //Implicit OnAttachedToRecyclerView()
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void trackPage() {
        super.trackPage();
        try {
            // The reorder screen view is reported only when a tracking handler exists.
            if ((proApplication.mTrackingHandler != null)) {
                proApplication.mTrackingHandler.trackViewSectionsReorder();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        try {
            //Only leave the screen while at least one section is available
            ArrayList<Section> sections = proApplication.mSectionsHandler.mAvailableSections;
            // A null or empty available list blocks navigation. A long toast with the translated
            // minimum-selection message is shown instead.
            if (sections != null && sections.size() > 0) {
                super.onBackPressed();
            } else {
                String minSections = proApplication.getTranslatedString(R.string.error_sectionSelectionMinimum);
                Toast.makeText(this, minSections, Toast.LENGTH_LONG).show();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_settings_reordersections;
    }
}
