/*
 * Shows one card per AppConfig_SectionZone, each with the zone name, a zone-wide switch and a
 * nested list run by an Adapter_SectionsReorder. The first bind of a card view creates the nested
 * adapter and attaches its drag helper and layout manager. Every bind then refills the nested list
 * with the zone's sections whose id is nonzero. The zone switch sets every shown section's active
 * flag and reports the zone through sectionsChanged, while single-section changes go from the
 * nested adapter to the same mSectionsListener. That listener must be set before cards bind,
 * because it is copied into each new nested adapter.
 */
package com.sollario.mustachetest.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sollario.infinitypro.component.SimpleItemTouchHelperCallback;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

public class Adapter_SectionsZones extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Set by the caller; while null the list is empty.
     */
    public ArrayList<AppConfig_SectionZone> mZones;
    protected MustacheApplication mApplication;
    public Listeners.Listener_SectionReordering mSectionsListener;

    public class SectionsZonesViewHolder extends RecyclerView.ViewHolder {

        public TextView mSectionNameText;
        public RecyclerView mRecyclerView;
        public Adapter_SectionsReorder mAdapter;
        public SwitchCompat mSectionSwitch;
        /**
         * Kept so onBindViewHolder can detach and reattach it around a programmatic setChecked.
         */
        public CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

        public SectionsZonesViewHolder(View itemView) {
            super(itemView);
            try {
                mSectionNameText = (TextView)itemView.findViewById(R.id.sectionsZones_sectionName);
                mRecyclerView = (RecyclerView)itemView.findViewById(R.id.sectionsZones_recyclerView);
                mSectionSwitch = (SwitchCompat)itemView.findViewById(R.id.sectionsZones_sectionSwitch);

                // The instanceof check is false when findViewById returned null, so no listener is
                // built in that case.
                if (mSectionSwitch instanceof  SwitchCompat) {
                    mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                // Covers only the shown sections; sections with id 0 in
                                // mAvailableSections keep their flag. The zone is reported once,
                                // after the loop, rather than once per section.
                                int totalCount = mAdapter.getItemCount();
                                AppConfig_SectionConfig section;
                                for(int index = 0; index < totalCount; index++) {
                                    section = mAdapter.mSections.get(index);
                                    section.isActive = isChecked;
                                    mAdapter.notifyItemChanged(index);
                                }

                                if (mSectionsListener != null) {
                                    mSectionsListener.sectionsChanged(mAdapter.mSectionZone);
                                }
                            }
                            catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    mSectionSwitch.setOnCheckedChangeListener(mCheckedChangeListener);
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public Adapter_SectionsZones(MustacheApplication application) {
        mApplication = application;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            return new Adapter_SectionsZones.SectionsZonesViewHolder(view);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Overridable hook for a different card layout; viewType is not used here.
     */
    protected int getLayout(int viewType) {
        return R.layout.card_settings_sectionszones;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, int position) {
        try {
            if (_holder instanceof Adapter_SectionsZones.SectionsZonesViewHolder) {
                SectionsZonesViewHolder holder = (SectionsZonesViewHolder) _holder;

                AppConfig_SectionZone zone = mZones.get(position);
                if (zone != null) {
                    holder.mSectionNameText.setText(zone.mName);

                    // A recycled card already has its nested adapter, so the touch helper, drag
                    // listener and layout manager are attached once per card view, not once per
                    // bind.
                    RecyclerView.Adapter holdingAdapter = (RecyclerView.Adapter) holder.mRecyclerView.getAdapter();

                    if (holdingAdapter == null) {
                        holdingAdapter = new Adapter_SectionsReorder(mApplication);
                        holder.mAdapter = (Adapter_SectionsReorder) holdingAdapter;
                        Adapter_SectionsReorder adapter = holder.mAdapter;
                        adapter.mSectionsChangedListener = mSectionsListener;
                        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter, false, false);
                        final ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
                        touchHelper.attachToRecyclerView(holder.mRecyclerView);
                        // Closes over this card's touchHelper, so a press on a row's drag handle
                        // starts a drag within this card's list only.
                        adapter.mDragStartListener = new com.sollario.infinitypro.component.Listeners.OnStartDragListener() {
                            @Override
                            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                                try {
                                    if (touchHelper != null) {
                                        touchHelper.startDrag(viewHolder);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(_holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
                        holder.mRecyclerView.setAdapter(holdingAdapter);
                    }

                    if (holdingAdapter instanceof Adapter_SectionsReorder) {
                        Adapter_SectionsReorder adapter = (Adapter_SectionsReorder)holdingAdapter;
                        // A new list on each bind, so rows from a zone this card showed earlier
                        // are not kept. Example: available [A(id 5), B(id 0), C(id 7)] shows A and
                        // C.
                        adapter.mSections = new ArrayList<>();

                        for(AppConfig_SectionConfig section : zone.mAvailableSections) {
                            if (section.mSectionId != 0) {
                                adapter.mSections.add(section);
                            }
                        }

                        adapter.mSections.trimToSize();
                        adapter.mSectionZone = zone;

                        //Lets set section switch status
                        boolean areSwitchesActive = true;
                        for(AppConfig_SectionConfig section : adapter.mSections) {
                            // Fills the nested adapter's state map before notifying, so the
                            // rebind's setChecked calls match the stored states and are not
                            // reported. The map is not cleared, so names from a zone shown earlier
                            // stay in it.
                            adapter.mActiveSections.put(section.mName, section.isActive);
                            if (!section.isActive) {
                                areSwitchesActive = false;
                            }
                        }

                        // The listener is detached while setting the switch so that a programmatic
                        // check does not change every section and report the zone. The switch is
                        // checked only when every section is active.
                        holder.mSectionSwitch.setOnCheckedChangeListener(null);
                        holder.mSectionSwitch.setChecked(areSwitchesActive);
                        holder.mSectionSwitch.setOnCheckedChangeListener(holder.mCheckedChangeListener);

                        // The zone switch, like each row switch, is disabled when there is no
                        // connection.
                        holder.mSectionSwitch.setEnabled(StaticUtils.isConnected(_holder.itemView.getContext()));

                        // Rebinds every nested row against the new list and zone.
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int i = 0;
        try {
            if (mZones != null) {
                i = mZones.size();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return i;
    }
}
