package com.sollario.infinitypro.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.PressedEffectStateListDrawable;

/**
 * Bottom bar of an edition screen with downloads, subscriptions and settings buttons. The
 * screen that shows it sets mActivity, which the buttons open their screens from.
 */
public class BottomToolBar extends LinearLayout {
	public Activity mActivity;
	protected InfinityProApplication mProApplication;
	protected View mRootView;
	protected View mDownloadsContainer, mSubscriptionsContainer, mSettingsContainer;
	protected ImageView mDownloadsButton, mSubscriptionsButton, mSettingsButton;
	protected TextView mDownloadsTitle, mSubscriptionsTitle, mSettingsTitle;
	/**
	 * From the first attribute of BottomToolBarAttrs; titles stay hidden unless it is set.
	 */
	protected boolean mDisplayTitles;

	public BottomToolBar(Context context) {
		super(context);
		init(context, null);
	}

	public BottomToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public BottomToolBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public BottomToolBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context, attrs);
	}

	/**
	 * Runs from every constructor. In the layout editor it returns at once, so the bar previews
	 * empty there. Any exception is printed and stops the setup: views found by then stay set, the
	 * rest stay null, and later buttons get no listener.
	 */
	protected void init(Context context, AttributeSet attrs) {
		try {
			if (isInEditMode()) {
				return;
			}
			if (attrs != null) {
				// Recycled right after the one value is read, as a TypedArray must not be used
				// once recycled.
				TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomToolBarAttrs, 0, 0);
				mDisplayTitles = typedArray.getBoolean(0, false);
				typedArray.recycle();
			}

			mProApplication = InfinityProApplication.getInstance();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Attaches the layout to this bar so the lookups below find its views. Subclasses swap
			// it through getLayout. It must contain bottomToolbar_root, or the lookups throw and
			// no button gets a listener. Any other view it lacks stays null, and every later use
			// checks for that.
			inflater.inflate(getLayout(), this, true);
			mRootView = findViewById(R.id.bottomToolbar_root);

			mDownloadsContainer = mRootView.findViewById(R.id.bottomToolbar_downloadsContainer);
			mDownloadsButton = (ImageView) mRootView.findViewById(R.id.bottomToolbar_downloads);
			mDownloadsTitle = (TextView) mRootView.findViewById(R.id.bottomToolbar_downloadsTitle);
			mSubscriptionsContainer = mRootView.findViewById(R.id.bottomToolbar_subscriptionsContainer);
			mSubscriptionsButton = (ImageView) mRootView.findViewById(R.id.bottomToolbar_subscriptions);
			mSubscriptionsTitle = (TextView) mRootView.findViewById(R.id.bottomToolbar_subscriptionsTitle);
			mSettingsContainer = mRootView.findViewById(R.id.bottomToolbar_settingsContainer);
			mSettingsButton = (ImageView) mRootView.findViewById(R.id.bottomToolbar_settings);
			mSettingsTitle = (TextView) mRootView.findViewById(R.id.bottomToolbar_settingsTitle);

			int titleVisibility = mDisplayTitles ? View.VISIBLE : View.GONE;
			for (TextView title : new TextView[]{mDownloadsTitle, mSubscriptionsTitle, mSettingsTitle}) {
				if (title != null) {
					title.setVisibility(titleVisibility);
				}
			}

			if (mDownloadsContainer != null) {
				setDownloadsClickListener();
			}
			// A null usesPayments counts as no payments, so the container is hidden.
			if (mSubscriptionsContainer != null) {
				// The subscriptions button only shows in apps that take payments.
				if (Boolean.TRUE.equals(mProApplication.usesPayments)) {
					setSubscriptionsClickListener();
				} else {
					mSubscriptionsContainer.setVisibility(View.GONE);
				}
			}
			if (mSettingsContainer != null) {
				setSettingsClickListener();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected int getLayout() {
		return R.layout.widget_bottomtoolbar;
	}

	/**
	 * Each button reads mActivity at the moment of the tap, so it may be set after the bar is
	 * built. A failure in the opened screen is printed, not thrown.
	 */
	protected void setDownloadsClickListener() {
		mDownloadsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mProApplication.showDownloads(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void setSubscriptionsClickListener() {
		mSubscriptionsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mProApplication.showSubscriptions(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void setSettingsClickListener() {
		mSettingsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					mProApplication.showSettings(mActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Colours the bar from the style handler: white on black when there is none.
	 */
	public void applyTheme() {
		int tint = Color.WHITE;
		int background = Color.BLACK;
		try {
			if (mProApplication != null && mProApplication.mStyleHandler != null) {
				tint = mProApplication.mStyleHandler.getTintColour();
				background = mProApplication.mStyleHandler.getHeaderBackgroundColour();
			}
			applyTheme(tint, background);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs init to have found the buttons. Each call wraps whatever drawable a button holds,
	 * including the wrapper set by an earlier call. mutate gives the button its own drawable
	 * state, so the colour filter does not reach other views using the same resource.
	 */
	public void applyTheme(int tint, int background) {
		try {
			setBackgroundColor(background);
			for (ImageView button : new ImageView[]{mDownloadsButton, mSubscriptionsButton, mSettingsButton}) {
				if (button != null && button.getDrawable() != null) {
					button.getDrawable().mutate().setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
					button.setImageDrawable(new PressedEffectStateListDrawable(button.getDrawable(), background, tint));
				}
			}
			for (TextView title : new TextView[]{mDownloadsTitle, mSubscriptionsTitle, mSettingsTitle}) {
				if (title != null) {
					title.setTextColor(tint);
					// Titles keep their own typeface when the style handler gives none.
					if (mProApplication.mStyleHandler != null && mProApplication.mStyleHandler.mAppTypeface != null) {
						title.setTypeface(mProApplication.mStyleHandler.mAppTypeface);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
