/*
 * Extends the dynamic menu adapter with a bookmark row. Items whose action is "bookmarkPage" use
 * the card_menu_bookmark layout id as their view type and get a VH_Bookmark holder. After the base
 * bind, that holder's button text is updated from the reader helper, which must be set through
 * setReaderHelper before bookmark rows bind.
 */
package com.sollario.mustachetest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.dynamicmenu.adapters.Adapter_DynamicMenu;
import com.sollario.dynamicmenu.adapters.viewholders.VH_Base;
import com.sollario.dynamicmenu.helpers.MetaHelper;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.VH_Bookmark;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.components.helpers.ReaderHelper;

import java.util.ArrayList;

public class Adapter_Mixed_DynamicMenu extends Adapter_DynamicMenu
{
	private Context context;
	private Mixed_ReaderHelper readerHelper;

	public Adapter_Mixed_DynamicMenu(Context context, ArrayList<IMenuItem> menuItems, MetaHelper helper)
	{
		super(context, menuItems, helper);
		this.context  = context;
	}

	public void setReaderHelper(ReaderHelper helper)
	{
		// The cast requires a Mixed_ReaderHelper; any other ReaderHelper type throws
		// ClassCastException here.
		this.readerHelper = (Mixed_ReaderHelper) helper;
	}

	@Override
	public VH_Base onCreateViewHolder(ViewGroup parent, int viewType)
	{
		VH_Base viewHolder = super.onCreateViewHolder(parent,viewType);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// The view type is a layout resource id, so it can be inflated directly. This view is used
		// only for bookmark rows; other types keep the holder the base class made.
		View view = layoutInflater.inflate(viewType, parent, false);

		if(viewType == R.layout.card_menu_bookmark)
			viewHolder = new VH_Bookmark(view);

		// Every holder, base or bookmark, receives the adapter's metaHelper.
		viewHolder.addMetaHelper(this.metaHelper);

		return viewHolder;
	}

	@Override
	public int getItemViewType(int position)
	{
		try
		{
			IMenuItem item = getItem(position);

			// The action match ignores case, so "BookmarkPage" also selects the bookmark layout.
			if(item != null)
				if("bookmarkPage".equalsIgnoreCase(item.getAction()))
					return R.layout.card_menu_bookmark;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(VH_Base holder, int position)
	{
		super.onBindViewHolder(holder, position);

		if(holder instanceof VH_Bookmark)
		{
			VH_Bookmark bookmarkHolder = (VH_Bookmark)holder;
			bookmarkHolder.updateBookmarkButtonText(context, this.readerHelper);
		}
	}
}
