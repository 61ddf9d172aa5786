/*
 * Bottom toolbar that builds its own set of up to five tabs: downloads, subscriptions, settings,
 * supplements and archive. init replaces the base initialisation completely. It inflates the
 * layout from getLayout, wires each container that exists to the shared navigation listener
 * through a tagged menu item, and hides tabs that the configuration rules out. While doing this it
 * counts the visible tabs to set the root's weight sum. applyTheme reads the style handler's
 * colours and fonts and applies them to the titles, icons and backgrounds that init found, so it
 * only has an effect after init has run.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.widget.BottomToolBar;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabItem;

public class SupplementsBottomToolbar extends BottomToolBar {

	protected ImageView mSupplementsButton;
	protected ImageView mArchiveButton;
	protected TextView mSupplementsTitle;
	protected TextView mArchiveTitle;
	/**
	 * Assigned in init and used by every theming call; it stays null in edit mode.
	 */
	protected MustacheApplication mApplication;
	protected View mSupplementsContainer;
	protected View mArchiveContainer;

	public SupplementsBottomToolbar(Context context) {
		super(context);
	}

	public SupplementsBottomToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SupplementsBottomToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle );
	}

	public SupplementsBottomToolbar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes );
	}

	@Override
	protected void init(Context context, AttributeSet attrs){
		try {
			// In the layout editor nothing is inflated and every field stays null.
			if(isInEditMode() == false){
				// Counts the tabs that will be shown. Downloads, settings and archive count
				// whenever their container exists. Subscriptions and supplements count only when
				// they are visible.
				int viewSize = 0;

				//Check whether titles are displayed
				if (attrs != null) {
					TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomToolBarAttrs, 0, 0);
					// Attribute index 0 of the styleable holds the flag, and it defaults to false
					// when it is not set.
					mDisplayTitles = typedArray.getBoolean(0, false);
					typedArray.recycle();
				}

				mApplication = MustacheApplication.getInstance();
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Attaches the inflated layout to this view, so the lookups below search it.
				inflater.inflate(getLayout(), this, true);

				mRootView = (View)findViewById(R.id.bottomToolbar_root);

				//DOWNLOADS
				mDownloadsContainer = mRootView.findViewById(R.id.bottomToolbar_downloadsContainer);
				if(mDownloadsContainer != null){
					mDownloadsButton = (ImageView)mRootView.findViewById(R.id.bottomToolbar_downloads);
					AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
					item.mAction = "mydownloads"; 
					mDownloadsContainer.setTag(R.id.tag_navigationMenu_tab, item);
					mDownloadsContainer.setOnClickListener(mApplication.mNavigationHelper.mNavigationClickListener);
					mDownloadsTitle = (TextView)findViewById(R.id.bottomToolbar_downloadsTitle);

					// Titles are only ever turned on here; when titles are off, this tab's title
					// keeps whatever visibility the layout gives it.
					if(mDownloadsTitle != null)
						if(mDisplayTitles)
							mDownloadsTitle.setVisibility(View.VISIBLE);

					viewSize++;
				}

				//SUBSCRIPTION
				mSubscriptionsContainer = mRootView.findViewById(R.id.bottomToolbar_subscriptionsContainer);
				if(mSubscriptionsContainer != null){
					mSubscriptionsButton = (ImageView)mRootView.findViewById(R.id.bottomToolbar_subscriptions);
					AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
					item.mAction = "subscriptions";
					mSubscriptionsContainer.setTag(R.id.tag_navigationMenu_tab, item);
					mSubscriptionsContainer.setOnClickListener(mApplication.mNavigationHelper.mNavigationClickListener);
					mSubscriptionsTitle = (TextView)findViewById(R.id.bottomToolbar_subscriptionsTitle);

					if(mSubscriptionsTitle != null)
						if(mDisplayTitles)
							mSubscriptionsTitle.setVisibility(View.VISIBLE);

					// Without payments the tab is hidden and left out of viewSize, though its
					// listener is still attached.
					if(mApplication.usesPayments == false) {
						mSubscriptionsContainer.setVisibility(View.GONE);
					} else {
						mSubscriptionsContainer.setVisibility(View.VISIBLE);
						viewSize++;
					}
				}

				//SETTINGS
				mSettingsContainer = mRootView.findViewById(R.id.bottomToolbar_settingsContainer);
				if(mSettingsContainer != null){
					mSettingsButton = (ImageView)mRootView.findViewById(R.id.bottomToolbar_settings);
					AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
					item.mAction = "settings";
					mSettingsContainer.setTag(R.id.tag_navigationMenu_tab, item);
					mSettingsContainer.setOnClickListener(mApplication.mNavigationHelper.mNavigationClickListener);
					mSettingsTitle = (TextView)findViewById(R.id.bottomToolbar_settingsTitle);

					if(mSettingsTitle != null)
						if(mDisplayTitles)
							mSettingsTitle.setVisibility(View.VISIBLE);

					viewSize++;
				}


				//Display supplements if has supplements
				boolean displaySupplementsButton = false;
				if(mApplication != null) {
					if (mApplication.mZoneHelper != null && mApplication.mZoneHelper.hasZones()) {
						AppConfig_Zone zone = mApplication.mZoneHelper.getSelectedZone();

						if (zone != null && zone.mSupplements != null && zone.mSupplements.size() > 0) {
							displaySupplementsButton = true;
						}
					} else if (mApplication.mAppConfigRoot != null
							&& mApplication.mAppConfigRoot.mReader != null
							&& mApplication.mAppConfigRoot.mReader.mPublications != null
							&& mApplication.mAppConfigRoot.mReader.mPublications.size() > 0) {
						displaySupplementsButton = true;
					}
				}

				//SUPPLEMENTS
				mSupplementsContainer = mRootView.findViewById(R.id.bottomToolbar_supplementsContainer);
				// Buttons and titles here are looked up inside the container, not from the root.
				if(mSupplementsContainer != null){
					mSupplementsButton = (ImageView)mSupplementsContainer.findViewById(R.id.bottomToolbar_supplements);
					AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
					item.mAction = "supplements";
					mSupplementsContainer.setTag(R.id.tag_navigationMenu_tab, item);
					mSupplementsContainer.setOnClickListener(mApplication.mNavigationHelper.mNavigationClickListener);
					mSupplementsTitle = (TextView)mSupplementsContainer.findViewById(R.id.bottomToolbar_supplementsTitle);
					// Unlike the first three tabs, the title is also hidden explicitly when titles
					// are off.
					if(mSupplementsTitle != null){
						if(mDisplayTitles)
							mSupplementsTitle.setVisibility(View.VISIBLE);
						else
							mSupplementsTitle.setVisibility(View.GONE);
					}

					if(displaySupplementsButton) {
						mSupplementsContainer.setVisibility(View.VISIBLE);
						viewSize++;
					}
					else
						mSupplementsContainer.setVisibility(View.GONE);
				}

				//ARCHIVE
				mArchiveContainer = mRootView.findViewById(R.id.bottomToolbar_archiveContainer);
				if(mArchiveContainer != null){
					mArchiveButton = (ImageView)mArchiveContainer.findViewById(R.id.bottomToolbar_archive);
					AppConfig_MenuTabItem item = new AppConfig_MenuTabItem();
					item.mAction = "archive";
					mArchiveContainer.setTag(R.id.tag_navigationMenu_tab, item);
					mArchiveContainer.setOnClickListener(mApplication.mNavigationHelper.mNavigationClickListener);
					mArchiveTitle = (TextView)mArchiveContainer.findViewById(R.id.bottomToolbar_archiveTitle);
					if(mArchiveTitle != null){
						if(mDisplayTitles)
							mArchiveTitle.setVisibility(View.VISIBLE);
						else
							mArchiveTitle.setVisibility(View.GONE);
					}

					// Archive counts even if something else hides it later.
					viewSize++;
				}

				// Example: all five containers present, payments off and supplements shown gives
				// 1+0+1+1+1 = 4; in landscape the count becomes 6.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					viewSize += 2;
				}

				// The weight sum is only applied when the root is a LinearLayout; any other root
				// keeps its own layout rules.
				if(mRootView instanceof LinearLayout) {
					((LinearLayout)mRootView).setWeightSum(viewSize);
				}
			}
		} catch (Exception e) {
			// An exception stops setup at that step, so later tabs may be left unwired and the
			// weight sum unset.
			e.printStackTrace();
		}
	}

	@Override
	public void applyTheme(){
		// These fallbacks are used when the application has no style handler.
		int tint = Color.WHITE;
		int background = Color.BLACK;

		try {
			if(mApplication.mStyleHandler != null) {
				tint = mApplication.mStyleHandler.getTintColour();
				background = mApplication.mStyleHandler.getHeaderBackgroundColour();
			}

			// Always passes on to the two-argument version, using either the style colours or the
			// fallbacks.
			applyTheme(tint, background);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void applyTheme(int tint, int background){
		try {
			// The typeface and title colours are only applied when titles are displayed.
			if(mDisplayTitles) {
				Typeface font = mApplication.mStyleHandler.mAppTypeface;

				if (mDownloadsTitle != null) {
					mDownloadsTitle.setTypeface(font);
					mDownloadsTitle.setTextColor(mApplication.mStyleHandler.selectorText(tint, background));
				}

				if (mSubscriptionsTitle != null) {
					mSubscriptionsTitle.setTypeface(font);
					mSubscriptionsTitle.setTextColor(mApplication.mStyleHandler.selectorText(tint, background));
				}

				if (mSettingsTitle != null) {
					mSettingsTitle.setTypeface(font);
					mSettingsTitle.setTextColor(mApplication.mStyleHandler.selectorText(tint, background));
				}

				if (mSupplementsTitle != null) {
					mSupplementsTitle.setTypeface(font);
					mSupplementsTitle.setTextColor(mApplication.mStyleHandler.selectorText(tint, background));
				}

				if (mArchiveTitle != null) {
					mArchiveTitle.setTypeface(font);
					mArchiveTitle.setTextColor(mApplication.mStyleHandler.selectorText(tint, background));
				}
			}

			if(mDownloadsButton != null) {
				// mutate() gives this drawable its own state, so the colour filter does not tint
				// other drawables loaded from the same resource.
				mDownloadsButton.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
				// The tinted drawable is wrapped so that it shows a pressed effect built from the
				// background and tint colours.
				mDownloadsButton.setImageDrawable(new PressedEffectStateListDrawable(mDownloadsButton.getDrawable(), background, tint));
			}

			if(mSubscriptionsButton != null) {
				mSubscriptionsButton.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
				mSubscriptionsButton.setImageDrawable(new PressedEffectStateListDrawable(mSubscriptionsButton.getDrawable(), background, tint));
			}

			if(mSettingsButton != null) {
				mSettingsButton.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
				mSettingsButton.setImageDrawable(new PressedEffectStateListDrawable(mSettingsButton.getDrawable(), background, tint));
			}

			if(mSupplementsContainer != null && mSupplementsButton != null) {
				mSupplementsButton.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
				mSupplementsButton.setImageDrawable(new PressedEffectStateListDrawable(mSupplementsButton.getDrawable(), background, tint));
			}

			if(mArchiveContainer != null && mArchiveButton != null) {
				mArchiveButton.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
				mArchiveButton.setImageDrawable(new PressedEffectStateListDrawable(mArchiveButton.getDrawable(), background, tint));
			}

			mApplication.mStyleHandler.applyBackground(mDownloadsContainer, false, false);
			mApplication.mStyleHandler.applyBackground(mSubscriptionsContainer, false, false);
			mApplication.mStyleHandler.applyBackground(mSettingsContainer, false, false);
			mApplication.mStyleHandler.applyBackground(mSupplementsContainer, false, false);
			mApplication.mStyleHandler.applyBackground(mArchiveContainer, false, false);
			// The root gets the plain background colour after the containers have been styled.
			mRootView.setBackgroundColor(background);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayout(){
		// The layout must contain bottomToolbar_root and the container ids that init looks up.
		return R.layout.widget_bottomtoolbar_supplements;
	}

}
