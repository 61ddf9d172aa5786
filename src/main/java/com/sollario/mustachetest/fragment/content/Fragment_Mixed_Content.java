package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_Header;

/**
 * The content of the main screen: the sections pager of feed apps or the edition covers of
 * edition apps. MixedMainActivity drives it through these methods and hears back through
 * mUpdateListener.
 */
public abstract class Fragment_Mixed_Content extends Fragment_MustacheBasic {

    /**
     * Set by the owner and may be null; callers check before using it.
     */
    public Listeners.Listener_UpdateUi mUpdateListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The views are bound by now, so the content can hook itself up to them.
            init(getActivity());
        } catch (Exception ex) {
            // A failing init is only logged, so the content still appears, without its listeners.
            ex.printStackTrace();
        }
    }

    /**
     * Sets up the listeners of the content's own views.
     */
    public abstract void init(Activity context);

    /**
     * The edition content also calls this from nightModeNeedsUpdate.
     */
    public abstract void applyTheme();

    /**
     * Shows the content; getNewContent is true when it follows a refresh.
     */
    public abstract void loadContent(boolean getNewContent);

    /**
     * A drawer-menu item was tapped; true when the content handled it.
     */
    public abstract boolean handleMenuClick(View button);

    /**
     * The header's title; may be null.
     */
    public abstract String getHeaderTitle();

    /**
     * The key of the config header to show over the content, or null for none.
     */
    public abstract String getHeaderType();

    /**
     * Night mode switched. Content made of native views re-colours itself here.
     */
    public abstract void nightModeNeedsUpdate();

    /**
     * Implementations turn the config header's height into pixels and pass it to
     * updateForHeader(int).
     */
    public abstract void updateForHeader(AppConfig_Header header);

    /**
     * The header is topMargin pixels high.
     */
    public abstract void updateForHeader(int topMargin);
}
