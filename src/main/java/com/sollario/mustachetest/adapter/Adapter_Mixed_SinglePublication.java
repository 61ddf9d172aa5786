/*
 * Reuses the single-publication edition adapter, changing only the page it creates: the factory
 * override makes every publication item a Fragment_MixedEdition_SinglePublicationItem.
 */
package com.sollario.mustachetest.adapter;

import android.support.v4.app.FragmentManager;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Single;
import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublicationItem;
import com.sollario.mustachetest.fragment.content.editions.Fragment_MixedEdition_SinglePublicationItem;

public class Adapter_Mixed_SinglePublication extends Adapter_EditionContent_Single {

    public Adapter_Mixed_SinglePublication(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment_Edition_SinglePublicationItem getPublicationItemFrag() {
        return new Fragment_MixedEdition_SinglePublicationItem();
    }
}
