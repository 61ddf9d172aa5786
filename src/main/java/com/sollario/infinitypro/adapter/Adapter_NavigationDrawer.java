/*
 * Feeds a RecyclerView of navigation-drawer rows from mDrawerItems. Each DrawerItem type maps to
 * an integer view type, a layout and a holder; onCreateViewHolder applies one-time styling, and
 * onBindViewHolder fills in the title, colours, images, tags and click listeners. Because holders
 * are recycled, binding sets the per-item background and colours again each time. The caller sets
 * the public fields before the list binds; a value of -2 in the colour fields means "not set", so
 * a fallback is used instead. Each overridden method catches and prints any exception instead of
 * throwing it.
 */
package com.sollario.infinitypro.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.DrawerItem;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionItem;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.util.ArrayList;

public class Adapter_NavigationDrawer extends Adapter_Basic {

	/**
	 * Rows in display order; a position indexes straight into this list, and a null list reports
	 * zero items.
	 */
	public ArrayList<DrawerItem> mDrawerItems;
	/**
	 * Fallback fill for a section's colour strip when the section's own sectionColour is -2.
	 */
	public int mDefaultColour;
	/**
	 * Override for text, icon and divider colours. When it is -2, views take the style handler's
	 * tint colour, and a menu item's own textcolor and iconcolor are ignored.
	 */
	public int mDefaultTextColour;
	/**
	 * When false, section rows hide their colour strip instead of filling it.
	 */
	public boolean mShowSectionColor = true;
	
	public Adapter_NavigationDrawer(InfinityProApplication _application) {
		super(_application);
	}
	
	@Override
    public int getItemCount() {
        int amount = 0;

        try
        {
            if(mDrawerItems != null)
            {
                amount = mDrawerItems.size();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return amount;
    }

    @Override
    public int getItemViewType(int position) {
        // 2 is the default for any type not matched below. It also applies to SECTIONS_REORDER
        // when the platform id is not 493, so, for example, a reorder item on platform 100 gets 2
        // and inflates the generic card_drawer_other layout instead of the reorder layout.
        int viewType = 2;

        try {
            DrawerItem item = mDrawerItems.get(position);
            if(item.itemType == DrawerItem.TYPE.HEADER) {
                viewType = 0;
            } else if(item.itemType == DrawerItem.TYPE.SECTION) {
                viewType = 1;
            } else if(item.itemType == DrawerItem.TYPE.SUPPLEMENT) {
                viewType = 3;
            } else if (item.itemType == DrawerItem.TYPE.SECTIONS_REORDER) {
                if(application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
                {
                    viewType = 4;
                }
            } else if (item.itemType == DrawerItem.TYPE.DIVIDER) {
                viewType = 5;
            }else if(item.itemType == DrawerItem.TYPE.ICONLESS) {
                viewType = 6;
            } else if(item.itemType == DrawerItem.TYPE.HEADER_NO_TEXT) {
                viewType = 7;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // On any failure, such as a null list or an out-of-range position, the base adapter's
            // view type is returned instead.
            viewType = super.getItemViewType(position);
        }

        return viewType;
    }


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// This stays null if any step below throws, and that null is what gets returned.
		RecyclerView.ViewHolder holder = null;
		try
		{
			View v;
			if(viewType == 0)
			{
				v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_header, parent, false);
				// HeaderHolder extends DrawerHolder, so the shared DrawerHolder wiring further
				// down also runs for headers and looks up the title, icon and divider ids inside
				// the header layout.
				holder = new HeaderHolder(v);
				((HeaderHolder)holder).imageView = (ImageView) v.findViewById(R.id.drawer_header_image);

				View edition = v.findViewById(R.id.drawer_header_editionName);
				// The edition name view is optional in the header layout; it is wired and coloured
				// only when it exists as a TextView.
				if(edition instanceof TextView)
				{
					((HeaderHolder)holder).mEditionName = (TextView) v.findViewById(R.id.drawer_header_editionName);
                    if(mDefaultTextColour != -2)
                    {
                        ((HeaderHolder)holder).mEditionName.setTextColor(mDefaultTextColour);
                    }
                    else
                    {
                        ((HeaderHolder)holder).mEditionName.setTextColor(application.mStyleHandler.getTintColour());
                    }
				}
			}
			else if(viewType == 1)
			{
				v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_section, parent, false);
				// SectionHolder is also a DrawerHolder, so the title, icon and divider wiring
				// below applies to it too.
				holder = new SectionHolder(v);
				((SectionHolder)holder).sectionColour = v.findViewById(R.id.card_section_colour);
			}
			else if(viewType == 3)
			{
				v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_supplement, parent, false);
				holder = new SupplementHolder(v);
				((SupplementHolder)holder).imageView = (ImageView) v.findViewById(R.id.drawer_header_image);
				((SupplementHolder)holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);
			} else if(viewType == 4) {

				v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_sections_reorder, parent, false);
				// On phones the reorder row is a plain DrawerHolder with no edit button. Other
				// devices get a SectionsHeaderHolder whose edit button is styled here and then
				// resized and shown or hidden further down.
				if(application.isPhone)
				{
					holder = new DrawerHolder(v);
				}
				else
				{
					holder = new SectionsHeaderHolder(v);
					((SectionsHeaderHolder)holder).mEditButton = (TextView) v.findViewById(R.id.card_drawer_editSections);
					application.mStyleHandler.applyBackground(((SectionsHeaderHolder)holder).mEditButton, false, false);
					if(mDefaultTextColour != -2)
					{
						((SectionsHeaderHolder)holder).mEditButton.setTextColor(mDefaultTextColour);
					}
					else
					{
						((SectionsHeaderHolder)holder).mEditButton.setTextColor(application.mStyleHandler.getTintColour());
					}
					((SectionsHeaderHolder)holder).mEditButton.setTypeface(mTypeface);
					// The SectionsHeaderHolder block below sets the edit button's visibility again
					// for both platform cases, so this is not the final word.
					if(application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
					{
						((SectionsHeaderHolder)holder).mEditButton.setVisibility(View.VISIBLE);
					}
				}
			}
            else if(viewType == 5)
            {
                v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_divider, parent, false);
                holder = new DividerHolder(v);
            }
            else if(viewType == 6)
            {
                v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_arrow, parent, false);
                holder = new ArrowHolder(v);
            }
            else if(viewType == 7)
            {
                // Reuses the supplement layout but binds as a full-width image. Its divider takes
                // the override colour, or the tint when the override is -2.
                v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_supplement, parent, false);
                holder = new FullWidthImageHolder(v);
                ((FullWidthImageHolder)holder).imageView = (ImageView) v.findViewById(R.id.drawer_header_image);
                ((FullWidthImageHolder)holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);

                if(mDefaultTextColour != -2)
                {
                    if(((FullWidthImageHolder)holder).mDivider != null)
                    {
                        ((FullWidthImageHolder)holder).mDivider.setBackgroundColor(mDefaultTextColour);
                    }
                }
                else
                {

                    if(((FullWidthImageHolder)holder).mDivider != null)
                    {
                        ((FullWidthImageHolder)holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
                    }
                }

            }
            else
            {
                // Covers view type 2 and any other value not matched above.
                v =	LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_other, parent, false);
				holder = new DrawerHolder(v);
			}

			// Runs for DrawerHolder and all of its subclasses: header, section, sections-reorder
			// and generic rows. A divider id may be missing from a layout, which is why the
			// divider is null-checked before use.
			if(holder instanceof DrawerHolder)
			{
				((DrawerHolder) holder).titleTextView = (TextView) v.findViewById(R.id.card_drawer_title);
				((DrawerHolder) holder).imageView = (ImageView) v.findViewById(R.id.card_drawer_icon);
				((DrawerHolder) holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);

                // On platform 493, reorder rows always take the tint colour, and other rows are
                // recoloured only when an override is set. On every other platform, title and
                // divider always get the override colour or, failing that, the tint.
                if(application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
                {
                    if(viewType == 4)
                    {
                        ((DrawerHolder) holder).titleTextView.setTextColor(application.mStyleHandler.getTintColour());
						if( ((DrawerHolder) holder).mDivider != null)
						{
							( (DrawerHolder) holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
						}
                    }
                    else
                    {
                        if(mDefaultTextColour != -2)
                        {
                            ((DrawerHolder) holder).titleTextView.setTextColor(mDefaultTextColour);
                            if(((DrawerHolder) holder).mDivider != null)
                            {
                                ((DrawerHolder) holder).mDivider.setBackgroundColor(mDefaultTextColour);
                            }
                        }
                    }
                }
                else
                {
					if(mDefaultTextColour != -2)
					{
						((DrawerHolder) holder).titleTextView.setTextColor(mDefaultTextColour);
						if(((DrawerHolder) holder).mDivider != null)
						{
							( (DrawerHolder) holder).mDivider.setBackgroundColor(mDefaultTextColour);
						}
					}
					else
					{
						((DrawerHolder) holder).titleTextView.setTextColor(application.mStyleHandler.getTintColour());

						if( ((DrawerHolder) holder).mDivider != null)
						{
							( (DrawerHolder) holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
						}
					}
                }

				// On platform 493 the edit button is shown with 24sp text, the title also becomes
				// 24sp, and the divider is hidden. Elsewhere the button is hidden, both texts are
				// 12sp, and the divider is shown.
				if(holder instanceof  SectionsHeaderHolder)
				{
					if(application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
					{
						((SectionsHeaderHolder) holder).mEditButton.setTextSize(24);
						((SectionsHeaderHolder) holder).mEditButton.setVisibility(View.VISIBLE);
						( (SectionsHeaderHolder) holder).titleTextView.setTextSize(24);
						if(((DrawerHolder) holder).mDivider != null)
						{
							((DrawerHolder) holder).mDivider.setVisibility(View.GONE);
						}
					}
					else
					{
						((SectionsHeaderHolder) holder).mEditButton.setTextSize(12);
						((SectionsHeaderHolder) holder).mEditButton.setVisibility(View.GONE);
						( (SectionsHeaderHolder) holder).titleTextView.setTextSize(12);
						if(((DrawerHolder) holder).mDivider != null)
						{
							((DrawerHolder) holder).mDivider.setVisibility(View.VISIBLE);
						}
					}
				}

			}
			else if(holder instanceof ArrowHolder)
			{
				( (ArrowHolder) holder).titleTextView = (TextView) v.findViewById(R.id.card_drawer_title);
				((ArrowHolder) holder).arrow = (ImageView) v.findViewById(R.id.card_drawer_icon);
                ((ArrowHolder) holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);
				// Arrow rows follow the same rule: use the override colour when set, otherwise the
				// tint, for both title and divider.
				if(mDefaultTextColour != -2)
				{
					((ArrowHolder) holder).titleTextView.setTextColor(mDefaultTextColour);
                    if(((ArrowHolder) holder).mDivider != null)
                    {
                        ((ArrowHolder) holder).mDivider.setBackgroundColor(mDefaultTextColour);
                    }
				}
				else
				{
					((ArrowHolder) holder).titleTextView.setTextColor(application.mStyleHandler.getTintColour());
                    if(((ArrowHolder) holder).mDivider != null)
                    {
                        ((ArrowHolder) holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
                    }
				}
			}

			// Reorder and divider rows skip the styled background here; onBindViewHolder clears
			// them to transparent unless the item supplies its own bgcolor.
			if(viewType != 4 && viewType != 5)
			{
				//Set background
				application.mStyleHandler.applyBackground(v, false, false);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			holder = null;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		try
		{
			DrawerItem item = mDrawerItems.get(position);

			// Recycled holders keep old state, so the background is always reset: the item's
			// bgcolor, or when none is set the styled background (0, transparent, for reorder and
			// divider rows).
			if(item.menuItem != null && item.menuItem.bgcolor != -2)
			{
				holder.itemView.setBackgroundColor(item.menuItem.bgcolor);
			}
			else if(holder.getItemViewType() != 4 && holder.getItemViewType() != 5)
			{
				application.mStyleHandler.applyBackground(holder.itemView, false, false);
			}
			else
			{
				holder.itemView.setBackgroundColor(0);
			}

			if(holder instanceof DrawerHolder)
			{
				loadText(((DrawerHolder) holder).titleTextView, item.title, mTypeface, false);
				int image = item.image;
				// Both colours start as the tint. Per-item colours apply only under an override,
				// and iconcolor changes just the icon. Example: override black, textcolor red,
				// iconcolor -2 gives a red title and a red icon; if iconcolor is blue, the icon
				// turns blue and the title stays red.
				int itemColour = application.mStyleHandler.getTintColour();
				int textColour = application.mStyleHandler.getTintColour();

				if(mDefaultTextColour != -2)
                {
                    itemColour = mDefaultTextColour;
                    textColour = mDefaultTextColour;

                    if(item.menuItem != null)
                    {
                        if(item.menuItem.textcolor != -2)
                        {
                            itemColour = item.menuItem.textcolor;
                            textColour = item.menuItem.textcolor;
                        }

                        if(item.menuItem.iconcolor != -2)
                        {
                            itemColour = item.menuItem.iconcolor;
                        }
                    }
                }

				// An image value of 0 means there is no icon resource. Such rows are recoloured
				// only when an app config exists and the platform is not 493; otherwise they keep
				// the colour set when the holder was created.
				if(image != 0)
				{
					( (DrawerHolder) holder).imageView.setImageResource(image);
					( (DrawerHolder) holder).imageView.setColorFilter(itemColour, PorterDuff.Mode.SRC_ATOP);
					( (DrawerHolder) holder).titleTextView.setTextColor(textColour);
				}
                else if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId != 493))
				{
					( (DrawerHolder) holder).titleTextView.setTextColor(textColour);
				}
			}
			else if( holder instanceof ArrowHolder)
			{
				loadText(((ArrowHolder) holder).titleTextView, item.title, mTypeface, false);

				int textColour = application.mStyleHandler.getTintColour();

				// Arrow rows ignore iconcolor; a menu item's textcolor wins only while an override
				// is set.
				if(mDefaultTextColour != -2)
				{
					textColour = mDefaultTextColour;
					if(item.menuItem != null && item.menuItem.textcolor != -2){
						textColour = item.menuItem.textcolor;
					}
				}

				( (ArrowHolder) holder).titleTextView.setTextColor(textColour);
			}

			( holder).itemView.setOnClickListener(null);

			// Any listener from an earlier binding has just been cleared, so an item without a
			// clickListener leaves the row inert.
			if(item.clickListener != null)
			{
				if (holder instanceof  SectionsHeaderHolder)
				{
					// On platform 493 only the edit button reacts to taps in the reorder header;
					// elsewhere the whole row does.
					if(application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
					{
						((SectionsHeaderHolder) holder).mEditButton.setOnClickListener(item.clickListener);
					}
					else
					{
						holder.itemView.setOnClickListener(item.clickListener);
					}
				}
				else
				{
					holder.itemView.setOnClickListener(item.clickListener);

					// The tag tells the shared listener which Section or menu item was tapped.
					// SECTION items must be SectionItem instances, because otherwise the cast
					// throws and the rest of the bind is skipped.
					if(item.itemType == DrawerItem.TYPE.SECTION)
					{
						Section section = ((SectionItem)item).section;
						holder.itemView.setTag(section);
					}
					else if(item.itemType == DrawerItem.TYPE.ICONLESS)
					{
						if(item.menuItem != null)
						{
							holder.itemView.setTag(item.menuItem);
						}
					}

				}
			}

			if(holder instanceof HeaderHolder)
			{
				// Header items need a non-null menuItem; its meta field decides which default
				// edition's cover and name are shown.
				EditionStub eStub = ReaderManager.getDefaultEdition(item.menuItem.meta);

				if(eStub != null)
				{
                    InfinityProApplication application = InfinityProApplication.getInstance();
					// The cover URL comes from a string-resource template. Its {EID} placeholder
					// becomes the edition guid and {HEIGHT} becomes the navDrawer_editionImage
					// dimension in pixels, and the URL is stored as the image view's tag before
					// loading.
					String editionCover = application.getString(R.string.urls_getImage);
					editionCover = editionCover.replace("{EID}", eStub.mEditionGuid);
					editionCover = editionCover.replace("{HEIGHT}", Integer.toString(application.getResources().getDimensionPixelSize(R.dimen.navDrawer_editionImage)));
					((HeaderHolder)holder).imageView.setTag(editionCover);
					InfinityProApplication.mImageHandler.loadImage( ((HeaderHolder)holder).imageView, editionCover, false);

					if(((HeaderHolder)holder).mEditionName != null)
					{
						loadText(((HeaderHolder)holder).mEditionName, eStub.mName, mTypeface, false);
					}
				}
			} else if (holder instanceof SupplementHolder) {

				// A null or empty url skips the image load, but the row is still tagged with the
				// menu item's meta.
				if(!TextUtils.isEmpty(item.menuItem.url))
				{
					loadImage(( (SupplementHolder)holder).imageView, item.menuItem.url);
				}
				holder.itemView.setTag(item.menuItem.meta);
			} else if(holder instanceof SectionHolder) {

				SectionHolder sectionHolder = (SectionHolder) holder;
				SectionItem section = (SectionItem)item;
				// Example: a section whose sectionColour is -2 gets mDefaultColour on its strip,
				// while any other value is used as given.
				if(mShowSectionColor)
				{
					if(section.section.sectionColour != -2)
					{
						sectionHolder.sectionColour.setBackgroundColor(section.section.sectionColour);
					}
					else
					{
						sectionHolder.sectionColour.setBackgroundColor(mDefaultColour);
					}
				}
				else
				{
					//Hide the division if not coloured
					sectionHolder.sectionColour.setVisibility(View.GONE);
				}
			}
            else if(holder instanceof FullWidthImageHolder)
            {
                FullWidthImageHolder fullWidthImageHolder = (FullWidthImageHolder)holder;
                // The url is stored as the image view's tag before the image handler loads it;
                // this row type requires a non-null menuItem.
                fullWidthImageHolder.imageView.setTag(item.menuItem.url);
                InfinityProApplication.mImageHandler.loadImage( ((FullWidthImageHolder)holder).imageView, item.menuItem.url, false);
            }
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Holder for supplement rows. It is not a DrawerHolder, so it gets no title, icon or tint
	 * wiring.
	 */
	private static class SupplementHolder extends RecyclerView.ViewHolder
	{
		public ImageView imageView;
		public FrameLayout mDivider;

		public SupplementHolder(View v) {
			super(v);
		}
	}



	/**
	 * As a DrawerHolder it also gets title, icon and divider fields. Its own imageView hides the
	 * inherited one, so the header image and the card_drawer_icon lookup are kept in separate
	 * fields.
	 */
	private static class HeaderHolder extends DrawerHolder
	{
		public ImageView imageView;
		public TextView mEditionName;

		public HeaderHolder(View v) {
			super(v);
		}
	}

	/**
	 * Adds the colour strip view that binding fills or hides according to mShowSectionColor.
	 */
	private static class SectionHolder extends DrawerHolder
	{
		public View sectionColour;
		public SectionHolder(View v) {
			super(v);
		}
	}

	/**
	 * Base holder for text rows; onCreateViewHolder fills these fields after construction, not the
	 * constructor.
	 */
	private static class DrawerHolder extends RecyclerView.ViewHolder
	{
		public TextView titleTextView;
		public ImageView imageView;
        public FrameLayout mDivider;

		public DrawerHolder(View v) {
			super(v);
		}
	}

    /**
     * Holder for iconless rows; arrow holds the card_drawer_icon view, which binding never
     * changes.
     */
    private static class ArrowHolder extends RecyclerView.ViewHolder
    {
        public TextView titleTextView;
        public ImageView arrow;
        public FrameLayout mDivider;

        public ArrowHolder(View v) {
            super(v);
        }
    }

	/**
	 * Reorder header holder; the edit button's size, visibility and click target depend on the
	 * platform id.
	 */
	private static class SectionsHeaderHolder extends DrawerHolder
	{
		public TextView mEditButton;
		public SectionsHeaderHolder(View v) {
			super(v);
		}
	}


    /**
     * Divider rows have no views to bind.
     */
    private static class DividerHolder extends RecyclerView.ViewHolder
    {
        public DividerHolder(View v) {
            super(v);
        }
    }

	/**
	 * Full-width image row: it gets a divider colour at creation and loads its image from the menu
	 * item's url at binding.
	 */
	private static class FullWidthImageHolder extends RecyclerView.ViewHolder
	{
		public FrameLayout mDivider;
		public ImageView imageView;

		public FullWidthImageHolder(View v) {
			super(v);
		}
	}
}
