/*
 * Front-page variant of the panel tablet page. The layout is the same, but getAdapter returns the
 * front-page panel adapter.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.panel;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel_FrontPage;

public class Fragment_Panel_FrontPage extends Fragment_Panel_StandardPage {
    @Override
    protected Adapter_SectionContent_Panel getAdapter() {
        return new Adapter_SectionContent_Panel_FrontPage(application);

    }
}
