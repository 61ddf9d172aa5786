/*
 * Shows single-highlight edition cards by mapping view type 1 to the downloading layout and any
 * other type to the standard one.
 */
package com.sollario.infinitypro.adapter.edition;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;

public class Adapter_EditionContent_SingleHighlight extends Adapter_EditionContent_Basic {

    public Adapter_EditionContent_SingleHighlight(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected int getLayout(int viewType) {
        return viewType == 1 ? R.layout.card_edition_singlehighlightdownloading : R.layout.card_edition_singlehighlight;
    }
}
