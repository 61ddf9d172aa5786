/*
 * Provides the binding steps shared by all menu card holders: height, background, border and click
 * listener, run in that order, each guarded so that one failure does not stop the rest. Subclasses
 * call super.bindViewHolder first and then style their own child views, and some override a single
 * step. Density is read once per holder from MenuSingleton and turns configured sizes into pixels.
 * Clicks act through the MetaHelper that the adapter passes to addMetaHelper.
 */
package com.sollario.dynamicmenu.adapters.viewholders;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollario.dynamicmenu.MenuSingleton;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.config.IMenuBorder;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

/**
 * Parent ViewHolder type to hold MetaHelper and common configs
 */
public abstract class VH_Base extends RecyclerView.ViewHolder{
    protected MetaHelper mMetaHelper;
    /**
     * Stays 0 if the lookup throws, which makes every scaled size 0.
     */
    protected float mScreenDensity;

    public VH_Base(View itemView) {
        super(itemView);

        try {
            mScreenDensity = MenuSingleton.getInstance().getScreenDensity(itemView.getContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addMetaHelper(MetaHelper metaHelper){
        mMetaHelper = metaHelper;
    }

    /**
     * Base level item configuration, applies height, border, background and click listener
     * @param itemToBind
     */
    public void bindViewHolder(final IMenuItem itemToBind){
        try {
            applyHeight(itemToBind);
            // The border runs after the background because applyBorder replaces the background
            // with a layered drawable that includes the same colour.
            applyBackground(itemToBind);
            applyBorder(itemToBind);
            applyClickListener(itemToBind);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies the height to the itemView from the config
     * @param itemToBind
     */
    protected void applyHeight(IMenuItem itemToBind){
        try {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A height of 0 or less keeps the layout's height; 48 at density 2.0 becomes 96 px.
            if(itemToBind.getHeight() > 0){
                params.height = Math.round(itemToBind.getHeight() * mScreenDensity);
            }
            itemView.setLayoutParams(params);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies the background to the itemView from the config
     * @param itemToBind
     */
    protected void applyBackground(IMenuItem itemToBind){
        try {
            // Colour 0 is fully transparent and is treated as unset, keeping the existing
            // background.
            if(itemToBind.getBackgroundColor() != 0) {
                itemView.setBackgroundColor(itemToBind.getBackgroundColor());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adds any borders or shadows to the itemView from the config
     * @param itemToBind
     */
    protected void applyBorder(IMenuItem itemToBind){
        try {
            if (itemToBind.getSetting() != null && itemToBind.getSetting().getBorder() != null) {
                // The background colour is put under the stroke so that setting the border does
                // not drop the fill.
                Drawable item = getBorder(itemToBind.getSetting().getBorder(), new ColorDrawable(itemToBind.getBackgroundColor()));

                // setBackground exists from API 16; older devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    itemView.setBackground(item);
                } else {
                    itemView.setBackgroundDrawable(item);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Applies a click listener to the itemView that processes the item on click using the MetaHelper
     * @param itemToBind
     */
    protected void applyClickListener(final IMenuItem itemToBind){
        try {
            // The listener captures this bind's item, and each bind installs a new one, so a
            // reused view acts on its current item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        mMetaHelper.getActionHelper().performMenuItemAction(itemToBind, view);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Called by the adapter's onViewRecycled; it does nothing here and is overridden by holders
     * that show images or text.
     */
    public void recycleViewHolder(){

    }

    protected Drawable getBorder(IMenuBorder settings, Drawable backgroundColor){
        try{
            ShapeDrawable border = new ShapeDrawable();
            border.setShape(new RectShape());
            border.getPaint().setColor(settings.getColor());
            // Stroke width in pixels from the configured size; for example, 1 at density 3.0 gives
            // 3 px. The STROKE style draws only the rectangle's outline.
            border.getPaint().setStrokeWidth(Math.round(settings.getSize() * mScreenDensity));
            border.getPaint().setStyle(Paint.Style.STROKE);

            // Layer 0 is drawn first, so the border sits on top of the fill.
            Drawable[] layers = new Drawable[2];
            layers[0] = backgroundColor;
            layers[1] = border;

            return new LayerDrawable(layers);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Returned only on failure, in which case applyBorder sets no background drawable.
        return null;
    }
}
