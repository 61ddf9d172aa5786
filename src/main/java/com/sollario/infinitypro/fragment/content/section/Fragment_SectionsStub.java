/*
 * Abstract content fragment contract for showing a list of sections. Callers hand it a toolbar and
 * sections through loadSections. They can also ask it to reload the sections or jump to one
 * section.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.support.v7.widget.Toolbar;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.content.Fragment_Content;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;

public abstract class Fragment_SectionsStub extends Fragment_Content {
    /**
     * Current section list as last supplied through loadSections.
     */
    protected ArrayList<Section> mSections;
    public Listeners.Listener_SectionNavigationListener mSectionNavigationListener;

    public abstract void loadSections(Toolbar toolbar, ArrayList<Section> sections);
    public abstract void reloadSections();
    public abstract void jumpToSection(Section section);
}
