/*
 * Plain panel tablet section page. It pairs the base panel adapter with the panel standard layout,
 * the same layout the news pages use.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.panel;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.fragment.content.section.tablet.Fragment_Section_Tablet;

public class Fragment_Panel_StandardPage extends Fragment_Section_Tablet {

    @Override
    protected Adapter_SectionContent_Panel getAdapter() {
        return new Adapter_SectionContent_Panel(application);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_section_panel_standardpage;
    }

}
