/*
 * Lists the sections of one zone as rows that can be reordered by dragging a handle and switched
 * active or inactive, either with a switch or by swiping. A caller must set mSections,
 * mSectionZone, mSectionsChangedListener and mDragStartListener before rows bind. mSections holds
 * the same section objects as mSectionZone.mAvailableSections, so a section's isActive or mIndex
 * change shows in both lists, while order changes are applied to each list separately. Each change
 * is reported to mSectionsChangedListener. mActiveSections is shared by every row holder and keeps
 * the last reported state per section name, so a rebind does not report the same state twice.
 */
package com.sollario.mustachetest.adapter;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.Adapter_Basic;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedSectionsHandler;
import com.sollario.mustachetest.object.config.AppConfig_SectionConfig;
import com.sollario.mustachetest.object.config.AppConfig_SectionZone;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Adapter_SectionsReorder extends Adapter_Basic implements Listeners.ItemTouchHelperAdapter {

    public int mTextColour = Color.BLACK;
    /**
     * Keyed by section name and shared with every holder as mFirstTimeRepository. A holder only
     * reports a switch change when the new state differs from the stored one, and then stores the
     * new state.
     */
    public HashMap<String,Boolean> mActiveSections = new HashMap<>();
    protected HashMap<String,Object> mMappedSections;

    public Listeners.OnStartDragListener mDragStartListener;
    /**
     * Visible rows. Every entry is also in mSectionZone.mAvailableSections, but that list can hold
     * more entries, so the same section can sit at different indices in the two lists.
     */
    public ArrayList<AppConfig_SectionConfig> mSections;
    public AppConfig_SectionZone mSectionZone;

    private static class SettingsHolder extends RecyclerView.ViewHolder implements Listeners.ItemTouchHelperViewHolder {
        public ImageView imageView;
        public TextView titleTextView;
        public SwitchCompat activeSwitch;

        public AppConfig_SectionConfig section;
        public HashMap<String,Boolean> mFirstTimeRepository; //Used to alleviate selected toggle from re-selecting when adapter is moved/changed. Where adapter is rebound.

        public com.sollario.mustachetest.component.Listeners.Listener_SectionReordering mSectionsChangedListener;

        public SettingsHolder(View itemView) {
            super(itemView);
        }

        /**
         * Brings the switch in line with section.isActive and disables it when there is no
         * connection. It also clears the grey drag highlight, which is why onItemClear calls it.
         * If setChecked changes the switch state, the listener from setupSwitch fires; the
         * mFirstTimeRepository check there keeps a rebind from being reported as a user change.
         */
        protected void setActiveStatus() {
            try {
                activeSwitch.setChecked(section.isActive);
                activeSwitch.setEnabled(StaticUtils.isConnected(itemView.getContext()));
                if (section.isActive) {
                }

                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        public void setupSwitch() {
            try {
                if (activeSwitch != null) {
                    // Set once when the holder is created. The listener reads the holder's section
                    // field, so it always acts on whichever section was bound most recently.
                    activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            try {
                                section.isActive = activeSwitch.isChecked();
                                if (mFirstTimeRepository != null) {
                                    // Example: "News" is stored as true and the user turns it off.
                                    // isActive becomes false, which differs from the stored value,
                                    // so the listener is called and false is stored. A later
                                    // rebind with setChecked(false) matches the stored value and
                                    // reports nothing.
                                    if (mFirstTimeRepository.get(section.mName) != section.isActive) {
                                        if (mSectionsChangedListener != null) {
                                            mSectionsChangedListener.sectionChanged(section);
                                        }
                                        mFirstTimeRepository.put(section.mName, section.isActive);
                                    }
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onItemSelected() {
            try {
                itemView.setBackgroundColor(Color.LTGRAY);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onItemClear() {
            try {
                setActiveStatus();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    public com.sollario.mustachetest.component.Listeners.Listener_SectionReordering mSectionsChangedListener;

    /**
     * Takes mMappedSections from the application singleton's sections handler, which must be a
     * MixedSectionsHandler for the cast to succeed.
     */
    public Adapter_SectionsReorder(InfinityProApplication application) {
        super(application);

        MixedSectionsHandler sectionsHandler = (MixedSectionsHandler) MustacheApplication.getInstance().mSectionsHandler;
        mMappedSections = sectionsHandler.mMappedSections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SettingsHolder viewHolder = null;
        try {
            View view = null;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_settings_section_reorder, parent, false);
            }

            viewHolder = new SettingsHolder(view);
            // The listener is copied when the holder is created, so it must be assigned before the
            // first holders exist; assigning it later does not reach existing holders.
            viewHolder.mSectionsChangedListener = mSectionsChangedListener;
            viewHolder.titleTextView = (TextView) view.findViewById(R.id.setting_section_title);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.setting_dragHandle);
            viewHolder.activeSwitch = (SwitchCompat) view.findViewById(R.id.settings_activeToggle);

            viewHolder.titleTextView.setTextColor(mTextColour);

            // Every holder gets the same map instance, so a state stored by one row is visible to
            // all of them.
            viewHolder.mFirstTimeRepository = mActiveSections;

            viewHolder.setupSwitch();
        }
        catch(Exception ex) {
            ex.printStackTrace();
            viewHolder = null;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            AppConfig_SectionConfig section = mSections.get(position);
            SettingsHolder settingsHolder = (SettingsHolder) holder;
            loadText(settingsHolder.titleTextView, section.mName, mTypeface, false);

            // Drag is only armed while connected. Otherwise the touch listener is cleared, so a
            // recycled holder does not keep one armed from an earlier bind.
            if (StaticUtils.isConnected(holder.itemView.getContext())) {
                settingsHolder.imageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                // The drag starts on the first touch of the handle, with no long
                                // press. Returning false leaves the event unconsumed.
                                mDragStartListener.onStartDrag(holder);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return false;
                    }
                });
            }
            else {
                settingsHolder.imageView.setOnTouchListener(null);
            }

            // Must be set before setActiveStatus, which reads it and may fire the switch listener
            // that also uses it.
            settingsHolder.section = section;

            settingsHolder.setActiveStatus();
            settingsHolder.itemView.setOnClickListener(null);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until mSections has been assigned.
        int size = 0;
        try {
            if (mSections != null) {
                size = mSections.size();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return size;
    }

    @Override
    public void onItemDismiss(int position) {
        try {
            AppConfig_SectionConfig section = mSections.get(position);
            section.isActive = !section.isActive;
            notifyItemChanged(position);

            if (mSectionsChangedListener != null) {
                mSectionsChangedListener.sectionChanged(section);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            if (StaticUtils.isConnected(MustacheApplication.getInstance())) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        // mAvailableSections is swapped at the positions the same sections hold
                        // there, since Adapter_SectionsZones drops sections with id 0 from
                        // mSections and the indices of the two lists can differ.
                        swapSections(i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        swapSections(i, i - 1);
                    }
                }

                notifyItemMoved(fromPosition, toPosition);

                // Only the moved section gets a new mIndex. It is set first to its visible
                // position, and then the matching entry in mAvailableSections is given its
                // position in that full list.
                AppConfig_SectionConfig section = mSections.get(toPosition);
                section.mIndex = toPosition;

                int fullIndex = mSectionZone.mAvailableSections.indexOf(section);
                AppConfig_SectionConfig fullSection = mSectionZone.mAvailableSections.get(fullIndex);
                fullSection.mIndex = fullIndex;

                if (mSectionsChangedListener != null) {
                    mSectionsChangedListener.sectionChanged(fullSection);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns true in every case, including offline and after a caught exception.
        return true;
    }

    /**
     * Looks up both positions in the full list before swapping mSections, because after that swap
     * mSections.get(i) would return the other section. Example: full [A, X(id 0), B, C] and
     * visible [A, B, C]. swapSections(0,1) finds fullI=0 and fullJ=2, giving visible [B, A, C] and
     * full [B, X, A, C], so X keeps its place. If a section is not found, indexOf returns -1 and
     * Collections.swap throws, which onItemMove's catch handles.
     */
    private void swapSections(int i, int j) {
        int fullI = mSectionZone.mAvailableSections.indexOf(mSections.get(i));
        int fullJ = mSectionZone.mAvailableSections.indexOf(mSections.get(j));
        Collections.swap(mSections, i, j);
        Collections.swap(mSectionZone.mAvailableSections, fullI, fullJ);
    }
}
