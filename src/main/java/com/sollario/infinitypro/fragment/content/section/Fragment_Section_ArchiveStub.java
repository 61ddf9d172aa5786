/*
 * Abstract base for fragments that list edition stubs of a publication. It holds the edition list,
 * toolbar, publication guid and the ready and section-navigation listeners. Subclasses supply
 * theming, layout-manager setup and cancellation of edition loading.
 */
package com.sollario.infinitypro.fragment.content.section;

import android.support.v7.widget.Toolbar;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

public abstract class Fragment_Section_ArchiveStub extends Fragment_Basic {
    protected ArrayList<EditionStub> mEditionList;
    protected Toolbar mToolbar;
    public String publicationGuid;
    public Listeners.Listener_ContentFragmentReady mReadyListener;
    public Listeners.Listener_SectionNavigationListener mSectionNavigationListener;

    public abstract void applyTheme();
    public abstract void setupLayoutManager();
    public abstract void cancelEditionLoading(boolean cancel);
}
