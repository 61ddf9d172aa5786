/*
 * A launch screen built from mAppConfigRoot.mCustomLaunchScreen. It applies a background color,
 * optional selection text and an optional banner, then adds one button per configured action and
 * an optional bottom button. Each button carries its action string as its tag, and onClick matches
 * that tag case-insensitively against loadfeeds, ejournal, settings and supplements to choose a
 * handler. The banner and icons are read from the config assets folder under the application's
 * cache directory.
 */
package com.sollario.mustachetest.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.infinitypro.component.PressedEffectStateListDrawable;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchButton;
import com.sollario.mustachetest.object.config.AppConfig_CustomLaunchScreen;
import com.sollario.readersdk.components.Listeners;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mg2.MG2_Service;

public class Activity_CustomLauncher extends Activity_Basic implements View.OnClickListener {
	protected TextView mLaunchText;
	protected ImageView mBannerImage;
	protected ViewGroup mButtonContainer;
	protected ViewGroup mBottomContainer;
	/**
	 * Ends in a slash, and config file names are appended directly: an icon named a.png resolves
	 * to mCacheDir + /config/assets/a.png.
	 */
	protected String mAssetLocation;
	protected AppConfig_CustomLaunchScreen mLaunchScreen;

	protected MG2_Service mg2Service;

	/**
	 * Both sizes come from the same dimen resource, so icons are square. getPressedDrawable uses
	 * them as the drawable bounds.
	 */
	protected int mIconWidth;
	protected int mIconHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			mIconWidth = getResources().getDimensionPixelSize(R.dimen.item_doubleOffset);
			mIconHeight = getResources().getDimensionPixelSize(R.dimen.item_doubleOffset);

			mAssetLocation = mApplication.mCacheDir + "/config/assets/";
			mLaunchScreen = mApplication.mAppConfigRoot.mCustomLaunchScreen;
			mRootView.setBackgroundColor(mLaunchScreen.mBackgroundColour);

			mLaunchText = (TextView)findViewById(R.id.customLauncher_selectionText);
			if( mLaunchText instanceof TextView )
			{
				// An empty selection text hides the view. Font size and color are applied only
				// when text is shown and a font is configured.
				if( !mLaunchScreen.mSelectionText.isEmpty() )
				{
					mLaunchText.setText(mLaunchScreen.mSelectionText);
					if( mLaunchScreen.mFont != null )
					{
						mLaunchText.setTextSize(mLaunchScreen.mFont.mSize);
						mLaunchText.setTextColor(mLaunchScreen.mFont.mColour);
					}
				}
				else
				{
					mLaunchText.setVisibility(View.GONE);
				}
			}

			mBannerImage = (ImageView)findViewById(R.id.customLauncher_headerImage);
			if( mBannerImage instanceof ImageView )
			{
				if( mLaunchScreen != null && !TextUtils.isEmpty(mLaunchScreen.mBannerImage) )
				{
					// The tag records the full path being loaded into this view, and loadBitmap
					// receives that same path.
					mBannerImage.setTag(mAssetLocation + mLaunchScreen.mBannerImage);
					MustacheApplication.mImageHandler.loadBitmap(mAssetLocation + mLaunchScreen.mBannerImage, mBannerImage);
				}
				else
				{
					mBannerImage.setVisibility(View.GONE);
				}
			}

			mg2Service = (MG2_Service)mApplication.mSubscriptionsHelper.mServices.get("MG2");

			// The buttons are built after the text and banner, and handleReceivedPushes runs last,
			// so a push in the launch intent is handled once the screen is set up.
			setupActions();
			handleReceivedPushes();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds one button per mActions entry to the button container, all sharing one LayoutParams
	 * with a bottom margin of item_offset. It then puts mActionButton, if set, alone in the bottom
	 * container with no margin. setAllCapps is always false, so button text keeps its configured
	 * case. A button that fails to build comes back null and is skipped.
	 */
	protected void setupActions() {
		try {
			if( mLaunchScreen != null )
			{
				int buttonPadding = getResources().getDimensionPixelSize(R.dimen.item_offset);
				boolean setAllCapps = false;
				MixedStyleHandler mixedStyleHandler = mApplication.getMixedStyleHandler();

				if( mLaunchScreen.mActions != null && mLaunchScreen.mActions.size() > 0) {
					mButtonContainer = (ViewGroup) findViewById(R.id.customLauncher_buttonContainer);

					if (mButtonContainer != null) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						layoutParams.bottomMargin = buttonPadding;

						for (AppConfig_CustomLaunchButton button : mLaunchScreen.mActions) {
							Button actionButton = createActionButton(setAllCapps, layoutParams, button, buttonPadding, mixedStyleHandler);
							if (actionButton != null) {
								mButtonContainer.addView(actionButton);
							}
						}
					}
				}

				if( mLaunchScreen.mActionButton != null )
				{
					mBottomContainer = (ViewGroup) findViewById(R.id.customLauncher_bottomContainer);

					if( mBottomContainer != null ) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

						Button actionButton = createActionButton(setAllCapps, layoutParams, mLaunchScreen.mActionButton, buttonPadding, mixedStyleHandler);
						if( actionButton != null ) {
							mBottomContainer.addView(actionButton);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one button: text if it is non-empty, text colors from the mixed style handler when
	 * one exists (else the plain font color), font size, an optional tinted left icon, and
	 * horizontal padding. Its action string becomes the tag, with this activity as the click
	 * listener. It returns null if any step throws, for example when button.mFont is null.
	 */
	protected Button createActionButton(boolean setAllCapps, ViewGroup.LayoutParams layoutParams, AppConfig_CustomLaunchButton button, int buttonPadding, MixedStyleHandler mixedStyleHandler) {
		try {
			Button launchButton = new Button(this);
			launchButton.setAllCaps(setAllCapps);
			launchButton.setLayoutParams(layoutParams);

			if (!TextUtils.isEmpty(button.text)) {
				launchButton.setText(button.text);
			}

			// The shown code never sets bgColor as the button background. It is passed only as the
			// second color to selectorText and getPressedDrawable.
			int selectedBackColor = button.bgColor;

			if (mixedStyleHandler != null) {
				mixedStyleHandler.applyBackground(launchButton, true, false);
				ColorStateList textColor = mixedStyleHandler.selectorText(button.mFont.mColour, selectedBackColor);
				if (textColor != null) {
					launchButton.setTextColor(textColor);
				}
			} else {
				launchButton.setTextColor(button.mFont.mColour);
			}
			launchButton.setTextSize(button.mFont.mSize);

			if (!TextUtils.isEmpty(button.icon)) {

				// decodeFile returns null when the file cannot be decoded. The icon is attached
				// only when getPressedDrawable returns non-null.
				Bitmap bitmap = BitmapFactory.decodeFile(mAssetLocation + button.icon);

				Drawable buttonDrawable = getPressedDrawable(bitmap, button.mFont.mColour, selectedBackColor);

				if (buttonDrawable != null) {
					launchButton.setCompoundDrawables(buttonDrawable, null, null, null);
				}

				// Icon padding is set only when an icon name is configured.
				launchButton.setCompoundDrawablePadding(buttonPadding);
			}
			launchButton.setPadding(buttonPadding, 0, buttonPadding, 0);
			launchButton.setTag(button.action);
			launchButton.setOnClickListener(this);
			return launchButton;
		}
		catch (Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Wraps the bitmap for compat tinting and tints it with foreColor in SRC_ATOP mode, so opaque
	 * pixels take the color and transparency stays. It then mutates the drawable so the tint does
	 * not spread to drawables sharing its state, and wraps it in PressedEffectStateListDrawable
	 * with the background color. Bounds are set here because setCompoundDrawables uses the
	 * drawable's existing bounds. Returns null on any exception.
	 */
	protected Drawable getPressedDrawable(Bitmap icon, final int foreColor, int backgroundColor)
	{
		Drawable buttonDrawable = null;
		try {
			Drawable drawable = DrawableCompat.wrap(new BitmapDrawable(icon));
			DrawableCompat.setTint(drawable, foreColor);
			DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
			drawable = drawable.mutate();
			buttonDrawable = new PressedEffectStateListDrawable(drawable, backgroundColor, foreColor);
			if( buttonDrawable != null )
			{
				buttonDrawable.setBounds(0, 0, mIconWidth, mIconHeight);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buttonDrawable;
	}

	/**
	 * Only closes the launcher with RESULT_OK and leaves the next step to the activity that
	 * started it; no feeds are loaded here.
	 */
	protected void loadFeeds()
	{
		try {
			setResult(Activity.RESULT_OK);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * If the config is already loaded, opens the publication named by the publicationGuid string
	 * resource. Otherwise it shows a loading dialog and waits on the config helper; success and
	 * failure both dismiss the dialog and call loadPublication, which uses the default publication
	 * instead of the resource GUID.
	 */
	protected void loadEdition()
	{
		try {
			if (mApplication.mAppConfigRoot != null) {
				mApplication.loadPublication(this, getString(R.string.publicationGuid));
			} else {
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage(mApplication.getTranslatedString(R.string.str_loading));
				mApplication.mConfigHelper.mConfigCompletionListeners.add(new Listeners.CompleteFailedListener() {
					@Override
					public void complete() {
						try {
							dialog.dismiss();
							loadPublication();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void failed() {
						try {
							dialog.dismiss();
							loadPublication();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});
				dialog.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when there is no default publication.
	 */
	protected void loadPublication()
	{
		try {
			AppConfig_Publication publication = mApplication.getDefaultInfinityPublication();
			if (publication != null) {

				mApplication.loadPublication(this, publication.mPublicationGuid);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void loadSettings()
	{
		try {
			mApplication.showSettings(this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void loadSupplements()
	{
		try {
			mApplication.showSupplements(this, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_custom_launcher;
	}

	/**
	 * super runs first, so the base class offers the result to the purchase helper before these
	 * request codes are checked. Any other code, or any result other than RESULT_OK, is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if( requestCode == 1008 )
			{
				if( resultCode == Activity.RESULT_OK && mApplication.mAfterLoginRunner != null )
				{
					mApplication.mAfterLoginRunner.run();
				}
			}
			else if( requestCode == 1018 )
			{
				if( resultCode == Activity.RESULT_OK )
				{
					loadSupplements();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only String tags are dispatched, and unknown actions do nothing. Matching ignores
			// case, so LoadFeeds and loadfeeds act the same.
			Object object = v.getTag();
			if( object instanceof String )
			{
				String action = object.toString();

				if( action.equalsIgnoreCase("loadfeeds") )
				{
					loadFeeds();
				}
				else if( action.equalsIgnoreCase("ejournal") )
				{
					loadEdition();
				}
				else if( action.equalsIgnoreCase("settings") )
				{
					loadSettings();
				}
				else if( action.equalsIgnoreCase("supplements") )
				{
					loadSupplements();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
