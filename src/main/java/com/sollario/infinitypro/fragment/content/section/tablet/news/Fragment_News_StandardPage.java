/*
 * News-style tablet section page. It inherits the magazine page's recycler padding step but uses
 * the panel standard layout and a news adapter.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.news;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_News;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.fragment.content.section.tablet.magazine.Fragment_Magazine_StandardPage;

public class Fragment_News_StandardPage extends Fragment_Magazine_StandardPage {

    @Override
    protected Adapter_SectionContent_Panel getAdapter() {
        //Setup our adapter to use white
        Adapter_SectionContent_News list = new Adapter_SectionContent_News(application);
        // The flag is set before the adapter is returned, so it is already in place when the
        // caller first uses the adapter.
        list.usesWhite = true;
        return list;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_section_panel_standardpage;
    }
}
