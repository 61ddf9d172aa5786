/*
 * Shows a screen telling the user they already hold a subscription, with a button that opens a
 * link from a string resource. onCreateView looks up the header, hero, button, title and
 * description views, wires the button and colours the text. onActivityCreated then reads the
 * subscription config from the application, loads the header and hero images from a web address or
 * from the cached config assets folder, and tints the button. It relies on the view fields that
 * onCreateView sets, so the order matters. Each step catches and prints its own exceptions rather
 * than throwing them.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

public class Fragment_SubscriptionLogin_AlreadySubscribed extends Fragment_MustacheBasic {

	//==============================================================
	// Objects
	//==============================================================

	protected ImageView mHeaderImage;
	protected ImageView mHeroImage;
	protected Button mOpenGoogleButton;
	protected TextView mTitle;
	protected TextView mDescription;

	/**
	 * Set only in onActivityCreated when the application config has a subscriptions section; while
	 * it is null, setButtonStyle skips the tint.
	 */
	protected AppConfig_Subscriptions mSubscriptionsConfig;

	//==============================================================
	// Overrides
	//==============================================================

	@Override
	protected int getLayout() {
		return R.layout.fragment_subscription_alreadysubbed;
	}

	@SuppressWarnings("ConstantConditions")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Inflate Fragment
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try{

            //Header
            mHeaderImage = (ImageView) rootView.findViewById(R.id.subscriptionsLogin_headerImage);
            mHeroImage = (ImageView) rootView.findViewById(R.id.subscriptionsLogin_heroImage);

            //Button
            mOpenGoogleButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_button_toGoogle);
            // The null check lets a layout without this button still build. The click handler
            // catches its own exceptions, so a failed launch only prints a stack trace.
            if(mOpenGoogleButton != null){
                mOpenGoogleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            openGooglePlayStore();
                        }catch(Exception ex){ex.printStackTrace();}
                    }
                });
            }

            //Title Text
            mTitle = (TextView) rootView.findViewById(R.id.subscriptionsLogin_title_alreadySubscribed);
            // instanceof also acts as a null check, since null is never an instance, so a missing
            // view just goes uncoloured.
            if(mTitle instanceof TextView){
                ((TextView)mTitle).setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }

            //Description Text
            mDescription = (TextView) rootView.findViewById(R.id.subscriptionsLogin_description_alreadySubscribed);
            if(mDescription instanceof TextView){
                ((TextView)mDescription).setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
            }

        }catch(Exception ex){ex.printStackTrace();}

 		// Returned even if a lookup threw partway, in which case the later view fields stay null.
 		return rootView;
	}

	//==============================================================
	// Logic
	//==============================================================

	protected void openGooglePlayStore(){
		try{
			// ACTION_VIEW with the parsed address lets the system choose an app to open it. If no
			// app can handle it, startActivity throws ActivityNotFoundException, which is caught
			// and printed below.
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.urls_playStore_subscriptions)));
			startActivity(myIntent);
		}catch(Exception ex){ex.printStackTrace();}
	}


    //==============================================================
    // Overrides
    //==============================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try{

            // Both the root config and its subscriptions section may be null. If either is, no
            // images load and mSubscriptionsConfig keeps its earlier value, which is null on the
            // first run.
            if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSubscriptions != null){
                mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;

                //Header Image
                if(TextUtils.isEmpty(mSubscriptionsConfig.mHeaderImage)){
                    //N/A
                }else if(mSubscriptionsConfig.mHeaderImage.startsWith("http://") || mSubscriptionsConfig.mHeaderImage.startsWith("https://")){
                    mHeaderImage.setTag(mSubscriptionsConfig.mHeaderImage);
                    MustacheApplication.mImageHandler.loadImage(mHeaderImage, mSubscriptionsConfig.mHeaderImage, false);
                }else{
                    //Load from cache
                    String image = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeaderImage;
                    // Any other value is a file name under the cache directory. For example,
                    // "header.png" becomes mCacheDir + "/config/assets/header.png" and is loaded
                    // as a bitmap.
                    mHeaderImage.setTag(image);
                    MustacheApplication.mImageHandler.loadBitmap(image, mHeaderImage);
                }

                //Hero Image
                if(mHeroImage != null){
                    // An empty hero value hides the view with GONE, so it takes no layout space.
                    // An empty header value, by contrast, leaves the header view untouched.
                    if(TextUtils.isEmpty(mSubscriptionsConfig.mHeroImage)){
                        mHeroImage.setVisibility(View.GONE);
                    }else{
                        mHeroImage.setVisibility(View.VISIBLE);

                        if(mSubscriptionsConfig.mHeroImage.startsWith("http://") || mSubscriptionsConfig.mHeroImage.startsWith("https://")){
                            mHeroImage.setTag(mSubscriptionsConfig.mHeroImage);
                            MustacheApplication.mImageHandler.loadImage(mHeroImage, mSubscriptionsConfig.mHeroImage, false);
                        }else{
                            //Load from cache
                            String image = mMustacheApplication.mCacheDir + "/config/assets/" + mSubscriptionsConfig.mHeroImage;
                            mHeroImage.setTag(image);
                            MustacheApplication.mImageHandler.loadBitmap(image, mHeroImage);
                        }
                    }
                }
            }

            //Set Button Style
            setButtonStyle(mOpenGoogleButton, null);

        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Applies the configured tint with white text when a non-zero tint is set, then the typeface
     * if one is given. A null button does nothing. onActivityCreated passes a null typeface, so
     * there only the tint can change.
     */
    protected void setButtonStyle(Button button, Typeface buttonTypeface){
        try{
            if(button != null) {
                // A tint of 0 counts as unset. Since 0 is also fully transparent black in ARGB,
                // that colour can never be applied as a tint.
                if(mSubscriptionsConfig != null && mSubscriptionsConfig.mButtonTint != 0){
                    mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToGeneric(
                            button,
                            mSubscriptionsConfig.mButtonTint,
                            Color.WHITE);
                }

                if(buttonTypeface != null){
                    button.setTypeface(buttonTypeface);
                }
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

}
