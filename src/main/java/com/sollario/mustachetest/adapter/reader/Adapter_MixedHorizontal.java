/*
 * Supplies the horizontal pro adapter with this app's fragments: each time the parent asks, it
 * gets a new Fragment_MixedHorizontalPage for single pages and a new Fragment_MixedDPS for the DPS
 * view.
 */
package com.sollario.mustachetest.adapter.reader;

import android.support.v4.app.FragmentManager;

import com.sollario.infinitypro.adapter.reader.Adapter_HorizontalPro;
import com.sollario.mustachetest.fragment.reader.Fragment_MixedDPS;
import com.sollario.mustachetest.fragment.reader.Fragment_MixedHorizontalPage;
import com.sollario.readersdk.fragments.Fragment_Basic;

public class Adapter_MixedHorizontal extends Adapter_HorizontalPro {

    public Adapter_MixedHorizontal(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_Basic getHorizontalFragment() {
        return new Fragment_MixedHorizontalPage();
    }

    @Override
    protected Fragment_Basic getDPSFragment() {
        return new Fragment_MixedDPS();
    }
}
