/*
 * Feeds a list of menu items into a RecyclerView, choosing a card layout and view holder for each
 * item from its type string. getItemViewType returns a layout resource id as the view type, so
 * onCreateViewHolder can inflate that id directly and pick the matching holder class. Binding and
 * recycling are handed to the holder. Every holder gets the adapter's MetaHelper, which the
 * holders use for images, fonts, translations and click actions. Exceptions are printed and
 * swallowed rather than thrown.
 */
package com.sollario.dynamicmenu.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Article;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Base;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Image;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Normal;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Search;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Section;
import com.sollario.dynamicmenu.adapters.viewholders.VH_SectionHeader;
import com.sollario.dynamicmenu.adapters.viewholders.VH_SettingsHeader;
import com.sollario.dynamicmenu.adapters.viewholders.VH_SettingsVersion;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;
import java.util.Locale;

public class Adapter_DynamicMenu extends RecyclerView.Adapter<VH_Base> {
    private Context context;
    private ArrayList<IMenuItem> items;
    protected MetaHelper metaHelper;

    public Adapter_DynamicMenu(Context context, ArrayList<IMenuItem> items, MetaHelper metaHelper){
        this.context = context;
        this.items = items;
        this.metaHelper = metaHelper;
    }

    /**
     * Swaps only the list reference; no change notification is sent from here.
     */
    public void updateData(ArrayList<IMenuItem> items){
        this.items = items;
    }

    /**
     * resourceID is the view type from getItemViewType, so it is already a layout id.
     */
    @Override
    public VH_Base onCreateViewHolder(ViewGroup viewGroup, int resourceID) {
        try {
            // Inflated without attaching, because RecyclerView adds the view to the parent itself.
            View view = LayoutInflater.from(context).inflate(resourceID, viewGroup, false);
            VH_Base vh;
            // Each known layout maps to one holder class; any other id, card_menu_normal included,
            // gets VH_Normal.
            if(resourceID == R.layout.card_menu_search) {
                vh = new VH_Search(view);
            }else if(resourceID == R.layout.card_menu_image) {
                vh = new VH_Image(view);
            }else if(resourceID == R.layout.card_menu_section){
                vh = new VH_Section(view);
            }else if(resourceID == R.layout.card_menu_headline){
                vh = new VH_Article(view);
            }else if(resourceID == R.layout.card_menu_section_header){
                vh = new VH_SectionHeader(view);
            }else if(resourceID == R.layout.card_menu_setting_header){
                vh = new VH_SettingsHeader(view);
            }else if(resourceID == R.layout.card_menu_setting_version){
                vh = new VH_SettingsVersion(view);
            }else {
                vh = new VH_Normal(view);
            }
            // Set before the holder is returned, because binding and click handling read
            // mMetaHelper.
            vh.addMetaHelper(metaHelper);
            return vh;
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Reached only after an exception during inflation or construction.
        return null;
    }

    @Override
    public void onBindViewHolder(VH_Base holder, int position) {
        try {
            holder.bindViewHolder(items.get(position));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        try{
            IMenuItem item = getItem(position);
            // Lower-casing with Locale.US keeps the match independent of the device locale; for
            // example, "Section", "SECTION" and "sections" all reach the section card.
            switch(item.getType().toLowerCase(Locale.US)){
                case "normal":
                    return R.layout.card_menu_normal;
                case "sections":
                case "section":
                    return R.layout.card_menu_section;
                case "sectionheader":
                    return R.layout.card_menu_section_header;
                case "article":
                    return R.layout.card_menu_headline;
                case "settingsheader":
                    return R.layout.card_menu_setting_header;
                // These three settings-value types share one layout.
                case "app-version":
                case "dev-version":
                case "push-token":
                    return R.layout.card_menu_setting_version;
                case "search":
                    return R.layout.card_menu_search;
                case "image":
                    return R.layout.card_menu_image;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        // Unknown types, a null type and a failed lookup all fall back to the normal card.
        return R.layout.card_menu_normal;
    }

    @Override
    public void onViewRecycled(VH_Base holder) {
        // The holder then clears its own state, such as an image or title, before it is reused.
        super.onViewRecycled(holder);
        try {
            holder.recycleViewHolder();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public IMenuItem getItem(int position){
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items!= null ? items.size() : 0;
    }

    public ArrayList<IMenuItem> getItems() {
        return items;
    }
}
