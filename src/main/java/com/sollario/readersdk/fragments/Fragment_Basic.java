package com.sollario.readersdk.fragments;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * Base reader fragment: inflates getLayout() and offers the menu, back and half-hour hooks that the
 * holder activities call.
 */
public class Fragment_Basic extends Fragment {

    public Application mApplication;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The application context outlives the fragment, so holding it does not keep the activity
        // alive.
        mApplication = (Application) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment without a layout of its own (0) builds its views itself.
        int layout = getLayout();
        if (layout != 0) {
            return inflater.inflate(layout, container, false);
        }
        // The support Fragment returns null here, so the fragment has no view unless a subclass
        // supplies one.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Subclasses return a layout resource id. 0 means none.
     */
    protected int getLayout() {
        return 0;
    }

    /**
     * The menu resource the host inflates for this fragment, -1 for none.
     */
    public int getMenuLayout() {
        return -1;
    }

    public void setupMenu(Menu menu) {
    }

    /**
     * @return true when the fragment handled the click
     */
    public boolean processMenuClick(IMenuItem item) {
        return false;
    }

    /**
     * @return false to keep the host from going back
     */
    public boolean canGoBack() {
        return true;
    }

    /**
     * Hook for long-lived screens to refresh their content; nothing by default.
     */
    public void onHalfHour() {
    }
}
