/*
 * Front-page variant of the news tablet page. It keeps the inherited layout and padding step but
 * returns the front-page news adapter, also set to white.
 */
package com.sollario.infinitypro.fragment.content.section.tablet.news;

import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_News_FrontPage;
import com.sollario.infinitypro.adapter.section.Adapter_SectionContent_Panel;

public class Fragment_News_FrontPage extends Fragment_News_StandardPage {

    @Override
    protected Adapter_SectionContent_Panel getAdapter() {
        Adapter_SectionContent_News_FrontPage list = new Adapter_SectionContent_News_FrontPage(application);
        list.usesWhite = true;
        return list;
    }
}
