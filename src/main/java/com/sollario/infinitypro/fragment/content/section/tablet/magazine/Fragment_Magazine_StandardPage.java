/*
 * Magazine-style tablet section page. It supplies the magazine adapter and, on mid-size tablets
 * running API 19 or lower, moves the recycler view's content down by the item offset.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.magazine;

import android.os.Build;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Magazine;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.fragment.content.section.tablet.Fragment_Section_Tablet;
import com.sollario.readersdk.utils.StaticUtils;

public class Fragment_Magazine_StandardPage extends Fragment_Section_Tablet {

    @Override
    protected void modifyRecyclerView() {
        try {
            // Phones and extra-large tablets are skipped. Only the remaining tablets on old API
            // levels get the extra top padding.
            if(!application.isPhone && !StaticUtils.isXLargeTablet(application)) {
                //On v19 and below add the item offset to the top padding
                if(Build.VERSION.SDK_INT <= 19) {
                    // getDimension returns pixels as a float and the cast truncates it, so a 16 px
                    // top padding plus an 8.5 px offset gives 24 px. The other three sides are
                    // read back so that setPadding keeps them.
                    int padT = mRecyclerView.getPaddingTop() + (int)getResources().getDimension(R.dimen.item_offset);
                    int padB = mRecyclerView.getPaddingBottom();
                    int padL = mRecyclerView.getPaddingLeft();
                    int padR = mRecyclerView.getPaddingRight();
                    mRecyclerView.setPadding(padL,padT,padR, padB);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_SectionContent_Panel getAdapter() {
        return new Adapter_SectionContent_Magazine(application);
    }
}
