/*
 * Shows each section as a reorderable row with a title, a drag handle and an on/off switch, and
 * keeps `mSections` in step with what the user does. Pressing the drag handle hands the row's
 * holder to the drag start listener. The item-touch callbacks then reach `onItemMove`, which
 * shifts the list, or `onItemDismiss`, which toggles the section's active flag instead of removing
 * it. The adapter and every holder share one map of last known active states by section name. Each
 * holder's switch listener compares against that map so that setting the switch while binding does
 * not report a change that already happened.
 */
package com.sollario.infinitypro.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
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
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Adapter_Settings_ReorderSections extends Adapter_Basic implements Listeners.ItemTouchHelperAdapter {

    /**********************************************************************************************
     * The list of sections.
     **********************************************************************************************/
    public ArrayList<Section> mSections;
    /**********************************************************************************************
     * The drag start listener.
     **********************************************************************************************/
    private final Listeners.OnStartDragListener mDragStartListener;
    /**********************************************************************************************
     * The colour for the setting text.
     **********************************************************************************************/
    public int mTextColour;
    /**********************************************************************************************
     * Listener for when the sections change.
     **********************************************************************************************/
    public Listeners.Listener_SectionsChanged mSectionsChangedListener;
    /**
     * Last known active state per section name. The adapter passes this one map by reference to
     * every holder, so an update made from any row is seen by all rows.
     */
    public HashMap<String, Boolean> mFirstTimeRepository;

    /**
     * The map starts empty; the drag start listener is fixed here, while the other public fields
     * are assigned after construction.
     */
    public Adapter_Settings_ReorderSections(InfinityProApplication _application, Listeners.OnStartDragListener _startDraglistener) {
        super(_application);
        mDragStartListener = _startDraglistener;
        this.mFirstTimeRepository = new HashMap<>();
    }

    /**********************************************************************************************
     * Creates a new holder to display the info we need.
     **********************************************************************************************/
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Return a new holder instance
        SettingsHolder vh = null;

        try {
            View v = null;

            // Only view type 0 inflates the reorder card; if any step below throws, the catch
            // returns null instead of a holder.
            if (viewType == 0)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_settings_section_reorder, parent, false);

            vh = new SettingsHolder(v);

            // Copied once per holder, so `mSectionsChangedListener` must be set before holders are
            // created; assigning it later does not reach holders that already exist.
            vh.mSectionsChangedListener = mSectionsChangedListener;

            //Find the views
            vh.titleTextView = (TextView) v.findViewById(R.id.setting_section_title);
            vh.imageView = (ImageView) v.findViewById(R.id.setting_dragHandle);
            vh.activeSwitch = (SwitchCompat) v.findViewById(R.id.settings_activeToggle);

            vh.titleTextView.setTextColor(mTextColour);

            // Builds a colour state list from the inverted tint and the tint, and applies it to
            // the switch thumb; `mutate()` keeps the tint from spreading to other drawables that
            // share the thumb's state.
            int tintColour = application.mStyleHandler.getTintColour();
            ColorStateList textList = application.mStyleHandler.selectorText(application.mStyleHandler.getInvertedTintColour(), tintColour, tintColour);
            Drawable thumb = DrawableCompat.wrap(vh.activeSwitch.getThumbDrawable().mutate());
            DrawableCompat.setTintList(thumb, textList);

            // Passed by reference rather than copied, so this holder and the adapter read and
            // write the same entries.
            vh.mFirstTimeRepository = this.mFirstTimeRepository;

            // Runs after `activeSwitch` is looked up, because `setupSwitch` only attaches its
            // listener when the switch is non-null.
            vh.setupSwitch();
        } catch (Exception e) {
            e.printStackTrace();
            vh = null;
        }

        //Return the holder
        return vh;
    }

    /**********************************************************************************************
     * Binds the section data to the view.
     **********************************************************************************************/
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            //Get the section
            final Section section = mSections.get(position);

            SettingsHolder articleHolder = (SettingsHolder) holder;

            //Load the section title
            loadText(articleHolder.titleTextView, section.name, mTypeface, false);

            //Set the listener on the drag handle to trigger the drag
            articleHolder.imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Only the initial finger-down starts a drag, so the rest of the gesture
                        // never calls `onStartDrag` again; the masked action ignores pointer-index
                        // bits.
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
                            mDragStartListener.onStartDrag(holder);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returning false leaves the touch unconsumed, so the handle view still
                    // receives its normal touch handling.
                    return false;
                }
            });

            // Must come before `setActiveStatus`, which reads `section.isActive`; the switch
            // listener also reads this field when `setChecked` fires it.
            articleHolder.section = section;

            articleHolder.setActiveStatus();

            // Removes any click listener this row held, so a plain tap on the row runs no code
            // from this adapter.
            articleHolder.itemView.setOnClickListener(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************************************
     * Returns the size of the section's list.
     **********************************************************************************************/
    @Override
    public int getItemCount() {
        int itemCount = 0;

        try {
            // A null list reports zero rows rather than throwing.
            if (mSections != null) {
                itemCount = mSections.size();
            }
        } catch (Exception e) {
            itemCount = 0;
            e.printStackTrace();
        }

        return itemCount;
    }

    /**********************************************************************************************
     * When the item is swiped left or right.
     **********************************************************************************************/
    @Override
    public void onItemDismiss(int position) {
        try {
            Section section = mSections.get(position);
            // A swipe flips the flag instead of removing the row, so the list size never changes
            // here.
            if (section.isActive)
                section.isActive = false;
            else
                section.isActive = true;

            // Rebinding sets the switch to the new state, which can also run the switch's checked
            // listener for this section.
            notifyItemChanged(position);

            if (mSectionsChangedListener != null) {
                mSectionsChangedListener.sectionsChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**********************************************************************************************
     * When the section is dragged.
     **********************************************************************************************/
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        try {
            // Moves the item one step at a time so the sections in between shift by one. Example:
            // from 1 to 3 in [A,B,C,D], swap(1,2) gives [A,C,B,D] and swap(2,3) gives [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) { Collections.swap(mSections, i, i + 1); }
            } else {
                for (int i = fromPosition; i > toPosition; i--) { Collections.swap(mSections, i, i - 1); }
            }

            // Only the section that lands at `toPosition` gets its `index` set; the sections that
            // shifted keep whatever index values they held before.
            notifyItemMoved(fromPosition, toPosition);
            Section s = mSections.get(toPosition);
            s.index = toPosition;

            if (mSectionsChangedListener != null) {
                mSectionsChangedListener.sectionsChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reports true even when a swap throws on an out-of-range position and the exception is
        // swallowed.
        return true;
    }

    /**********************************************************************************************
     * The view Holder class.
     **********************************************************************************************/
    private static class SettingsHolder extends RecyclerView.ViewHolder implements Listeners.ItemTouchHelperViewHolder {
        //Views
        public TextView titleTextView;
        public ImageView imageView;
        public HashMap<String, Boolean> mFirstTimeRepository;
        public Section section;
        public SwitchCompat activeSwitch;
        /**
         * All these fields are assigned by the adapter after construction, not by the constructor.
         */
        public Listeners.Listener_SectionsChanged mSectionsChangedListener;

        public SettingsHolder(View itemView) {
            super(itemView);
        }

        /**
         * Syncs the switch with `section.isActive` and gives the row a transparent background,
         * which also undoes the grey set by `onItemSelected`.
         */
        protected void setActiveStatus() {
            try {
                activeSwitch.setChecked(section.isActive);

                if (section.isActive) {
                }

                //Transparent background for tap effect
                this.itemView.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setupSwitch() {
            try {
                if (activeSwitch != null)

                {
                    // Reads `section` when the listener fires, not when it is attached, so the
                    // listener follows whatever section the holder was last bound to.
                    activeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            try {
                                // Takes the new state from the switch itself, so a programmatic
                                // `setChecked` during binding updates the section in the same way
                                // a tap does.
                                section.isActive = activeSwitch.isChecked();

                                //Check if the source of the button click is to first time the screen is being displayed and ignore if so
                                if (mFirstTimeRepository.get(section.name) != section.isActive) {
                                    if (mSectionsChangedListener != null) {
                                        // Reports the single section first, then the list as a
                                        // whole; both are skipped if no listener was copied into
                                        // this holder.
                                        mSectionsChangedListener.sectionChanged(section);
                                        mSectionsChangedListener.sectionsChanged();
                                    }

                                    //Update the state in the repository to the current state
                                    mFirstTimeRepository.put(section.name, section.isActive);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemSelected() {
            try {
                // Greys the row while it is being dragged or swiped; `onItemClear` restores it.
                this.itemView.setBackgroundColor(Color.LTGRAY);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemClear() {
            try {
                // Calls `setActiveStatus`, which resets the background to transparent and
                // re-applies the switch state from the section.
                setActiveStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
