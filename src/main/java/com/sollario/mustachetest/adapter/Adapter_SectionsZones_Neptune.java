/*
 * Same zones list as Adapter_SectionsZones, but each zone card is inflated from the neptune card
 * layout.
 */
package com.sollario.mustachetest.adapter;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

public class Adapter_SectionsZones_Neptune extends Adapter_SectionsZones {

    public Adapter_SectionsZones_Neptune(MustacheApplication application) {
        super(application);
    }

    @Override
    protected int getLayout(int viewType) {
        return R.layout.card_settings_sectionszones_neptune;
    }
}
