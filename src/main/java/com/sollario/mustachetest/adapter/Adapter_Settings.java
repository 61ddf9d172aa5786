/*
 * Renders settings rows from AppConfig_MenuItem entries in three kinds. Type settingsHeader is a
 * header (view type 1), app-version, dev-version and push-token are version rows (view type 2),
 * and anything else is a basic row. getItemViewType sets the kind, getLayout and
 * onCreateViewHolder turn it into a layout and holder class, and onBindViewHolder sets text,
 * colours, selection and, from meta, an icon or version text. The caller must set mItems and
 * mApplication before binding, and set mItemClickListener before holders are created. The click
 * listener can read the row's item from the metaItem tag.
 */
package com.sollario.mustachetest.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.component.helper.ImageHandler;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import java.util.ArrayList;

public class Adapter_Settings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/** Inflater used to inflate views.*/
	protected LayoutInflater mLayoutInflater;
	/** ImageHandler.*/
	protected ImageHandler mImageHandler;
	/** What should happen when clicking on Menu Item. */
    public View.OnClickListener mItemClickListener;

    public ArrayList<AppConfig_MenuItem> mItems;

    public MustacheApplication mApplication;

    /** Currently selected item. Used for selection style.*/
    public AppConfig_MenuItem mSelectedItem;

    /**
     * mHighlightColour is overwritten with the default grey on every bind.
     * mInvertedHighlightColour is used for the highlighted text states and keeps whatever value
     * the caller assigned, 0 by default.
     */
    public int mHighlightColour;
    public int mInvertedHighlightColour;

    public Adapter_Settings(Context context) {
    	try {
    		mLayoutInflater = LayoutInflater.from(context);
    		// Read from a static field of MustacheApplication, not from the context.
    		mImageHandler = MustacheApplication.mImageHandler;
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    }
    
    @Override
    public int getItemViewType(int position) {
    	try {
    		AppConfig_MenuItem currentItem = mItems.get(position);
    		// Calling equalsIgnoreCase on the literal means a null type falls through to the basic
    		// row instead of throwing.
    		if ("settingsHeader".equalsIgnoreCase(currentItem.type)) {
    			return 1; 	//Header Item
    		}
    		else if ("app-version".equalsIgnoreCase(currentItem.type) || "dev-version".equalsIgnoreCase(currentItem.type)
                    || "push-token".equalsIgnoreCase(currentItem.type)) {
    			return 2; 	//Version Item.
    		}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	// The base adapter returns 0 here, which getLayout maps to the basic row.
    	return super.getItemViewType(position);
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SettingViewHolder holder = null;
		try {
			//Creates View Depending on type: Normal, Header, Version.
			View root = mLayoutInflater.inflate(getLayout(viewType), parent, false);
			// Attached only when the view is created, so a listener assigned later does not reach
			// holders that already exist.
			if (mItemClickListener != null) {
				root.setOnClickListener(mItemClickListener);
			}
			
			//Create View Holder to pass as return.
			if (viewType == 1) {
				holder = new SettingsHeaderViewHolder(root);
			}
			else if (viewType == 2) {
				holder = new SettingsVersionViewHolder(root);
			}
			else {
				holder = new SettingViewHolder(root);
			}

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return holder;
    }

    protected int getLayout(int viewType) {
        return viewType == 1 ? R.layout.card_setting_header : viewType == 2 ? R.layout.card_setting_version : R.layout.card_setting_basic;
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
		try {
            // Reads resources through mApplication, so it must be set before the first bind.
            mHighlightColour = mApplication.getResources().getColor(R.color.FeedAppDefaultGrey);
            AppConfig_MenuItem item = mItems.get(position);
            if (item != null) {
				if (_holder instanceof SettingViewHolder) {
					SettingViewHolder holder = (SettingViewHolder)_holder;

					holder.mTitle.setText(item.text);
					
	            	//Attach item to view, so when click listener called we have the item.
	            	holder.itemView.setTag(R.id.metaItem, item);
	            	
	            	//Setting up basic Item style.
	            	if (holder instanceof SettingsHeaderViewHolder || holder instanceof SettingsVersionViewHolder) {
	            		// Header and version rows use flat colours. A textcolor of 0 counts as
	            		// unset and becomes black, so an item with textcolor 0 and bgcolor
	            		// 0xFFEEEEEE shows black text on light grey.
	            		holder.mTitle.setTextColor(item.textcolor != 0 ? item.textcolor : Color.BLACK);
	            		holder.itemView.setBackgroundColor(item.bgcolor);
	            	}
	            	else {
						// Basic rows get a state selector: the item's background colour normally,
						// and the grey highlight for the other states.
						Drawable backgroundSelector = mApplication.getMixedStyleHandler().selectorBackgroundColor(item.bgcolor, mHighlightColour, mHighlightColour, mHighlightColour);

	            		// setBackground only exists from API 16, so older devices use the
	            		// deprecated setBackgroundDrawable.
	            		if (Build.VERSION.SDK_INT<16) {
	            			holder.itemView.setBackgroundDrawable(backgroundSelector);
	            		}
	            		else{
	            			holder.itemView.setBackground(backgroundSelector);
	            		}

						ColorStateList textColourSelector = mApplication.getMixedStyleHandler().selectorText(item.textcolor != 0 ? item.textcolor : Color.BLACK, mInvertedHighlightColour, mInvertedHighlightColour, mInvertedHighlightColour);
	            		((SettingViewHolder)holder).mTitle.setTextColor(textColourSelector);
	            	}
	            	
            		boolean isSelected = false;
            		// A row shows as selected only when it is the very instance held in
            		// mSelectedItem and its action is neither donothing nor none. Example: the
            		// selected item has action "none", so it stays unselected.
            		if (item == mSelectedItem && !item.action.equals("donothing") && !item.action.equals("none")) {
            			isSelected = true;
            		}
            		
            		holder.itemView.setSelected(isSelected);
					
	            	// meta holds the icon source for header rows and the displayed text for
	            	// version rows; basic rows ignore it.
	            	if (!TextUtils.isEmpty(item.meta)) {
	            		if (holder instanceof SettingsHeaderViewHolder) {
	            			SettingsHeaderViewHolder headerHolder = (SettingsHeaderViewHolder)holder;
	            			
	            			headerHolder.mIcon.setTag(item.meta);
	            			// A nonzero iconcolor selects the loadImage overload that takes the
	            			// colour.
	            			if (item.iconcolor != 0) {
	            				mImageHandler.loadImage(headerHolder.mIcon, item.meta, item.iconcolor);
	            			}
	            			else {
	            				mImageHandler.loadImage(headerHolder.mIcon, item.meta, false);
	            			}	            			
	            		}
	            		else if (holder instanceof SettingsVersionViewHolder) {
	            			SettingsVersionViewHolder versionHolder = (SettingsVersionViewHolder)holder;
	            			versionHolder.mVersion.setText(item.meta);
	            			versionHolder.mVersion.setTextColor(item.textcolor != 0 ? item.textcolor : Color.BLACK);
	            		}
	            	}
	            	
	            	
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    @Override
    public int getItemCount() {
        int i = 0;
        try {
            if (mItems != null) {
                i = mItems.size();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return i;
    }


	/**
	 * Version row: adds the second text view that shows meta.
	 */
	protected static class SettingsVersionViewHolder extends SettingViewHolder {
		public TextView mVersion;

		public SettingsVersionViewHolder(View root) {
			super(root);
			try {
				mVersion = (TextView) root.findViewById(R.id.version);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Header row: adds the icon loaded from meta.
	 */
	protected static class SettingsHeaderViewHolder extends SettingViewHolder {
		public ImageView mIcon;

		public SettingsHeaderViewHolder(View root) {
			super(root);
			try {
				mIcon = (ImageView) root.findViewById(R.id.settingHeader_image);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Base holder shared by all three kinds, so onBindViewHolder can set the title for each kind
	 * and then use instanceof for the extras.
	 */
	protected static class SettingViewHolder extends RecyclerView.ViewHolder {
		public TextView mTitle;

		public SettingViewHolder(View root) {
			super(root);
			try {
				mTitle = (TextView) root.findViewById(R.id.title);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
