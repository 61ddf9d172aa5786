/*
 * A login screen variant that adds a subscribe section beside the inherited login form.
 * onCreateView finds the section container and only then looks up the title, description and
 * buttons; if the layout has no container, those fields stay null and all later setup skips them.
 * onActivityCreated resolves a typeface and wires the subscribe button to either an external
 * purchase URL or the in-app purchase flow. It also offers the first free edition. The overridden
 * login and log-out style hooks show or hide the section and resize the hero image.
 * onActivityResult closes with RESULT_OK after purchase flow 1012, and getLayout picks the legacy
 * or current layout from an application flag.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.FontCache;

import java.util.ArrayList;

public class Fragment_SubscriptionsLogin_WithSubscribe extends Fragment_SubscriptionLogin
{
    protected ViewGroup mSubscribeContainer;
    protected TextView mSubscribeTitle, mSubscribeDescription;
    protected Button mSubscribeButton, mFreeEditionButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //Very Important line for layout to get inflated.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            // The container gates the other lookups, so a layout without it behaves like a plain
            // login screen with no subscribe views.
            mSubscribeContainer = (ViewGroup)rootView.findViewById(R.id.subscriptionsLogin_subscribeContainer);
            if(mSubscribeContainer != null)
            {
                mSubscribeTitle = (TextView) rootView.findViewById(R.id.subscriptionsLogin_subscribeTitle);
                mSubscribeDescription = (TextView) rootView.findViewById(R.id.subscriptionsLogin_subscribeDescription);
                mSubscribeButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_subscribeButton);
                mFreeEditionButton = (Button) rootView.findViewById(R.id.subscriptionsLogin_freeEditionButton);
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }

        // The root view is returned even if a lookup threw, so the inherited login view still
        // shows.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The typeface starts as the app typeface whenever config and settings exist, and is
        // replaced when mFont2 names a font. For example, settings present with an empty mFont2
        // gives mAppTypeface, and no config at all leaves it null.
        Typeface defaultTypeface = null;
        try
        {
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null)
            {
                defaultTypeface = mMustacheApplication.mStyleHandler.mAppTypeface;
                if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2))
                {
                    final String typefacePath = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                    defaultTypeface = FontCache.get(typefacePath, getActivity(), true);
                }
            }

            if (mSubscribeButton != null)
            {
                mSubscribeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // A non-empty purchase URL takes precedence: it opens in a browser
                            // through ACTION_VIEW with plain startActivity, so the 1012 flow never
                            // starts and onActivityResult receives nothing for this path.
                            if(mSubscriptionsConfig.mPurchaseURL!= null && !mSubscriptionsConfig.mPurchaseURL.isEmpty())
                            {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSubscriptionsConfig.mPurchaseURL));
                                startActivity(browserIntent);
                            } else {
                                //Show Subscriptions Purchase Popup with an edition attached (if applicable) to trigger the correct specifics and select the correct sub.
                                mMustacheApplication.showSubscriptionsPurchase(getActivity(), mEdition, getString(R.string.drawer_subscriptions), 1012);
                            }
                        }
                        catch (Exception ex) { ex.printStackTrace(); }
                    }
                });

                // Relabels the button only for the URL case, before styling, so the in-app case
                // keeps the layout's text.
                modifySubsButton();

                setButtonStyle(mSubscribeButton, defaultTypeface);
            }

            if (mFreeEditionButton != null)
            {
                if(mMustacheApplication.mPaymentsHelper != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock != null)
                {
                    // Same free-edition rule as the no-login variant: the button is shown only for
                    // a non-empty list, and tapping it opens the first entry.
                    final ArrayList<String> freeEditions = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mFreeEditions;
                    if (freeEditions != null && freeEditions.size() > 0)
                    {
                        mFreeEditionButton.setVisibility(View.VISIBLE);
                        mFreeEditionButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                try
                                {
                                    mMustacheApplication.loadEdition(getActivity(), ReaderManager.findEdition(freeEditions.get(0)));
                                    // Finishing after loading the edition removes this screen from
                                    // the back stack.
                                    getActivity().finish();
                                }
                                catch (Exception ex) { ex.printStackTrace(); }
                            }
                        });
                    }
                }
                setButtonStyle(mFreeEditionButton, defaultTypeface);
            }

            if(mSubscribeTitle != null)
            {
                // Unlike the description, the title uses the bold style of the resolved typeface.
                if(defaultTypeface != null)
                    mSubscribeTitle.setTypeface(defaultTypeface, Typeface.BOLD);
                mSubscribeTitle.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                mSubscribeTitle.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_title));
            }

            if(mSubscribeDescription != null)
            {
                if(defaultTypeface != null)
                    mSubscribeDescription.setTypeface(defaultTypeface);
                // Here the description takes the app font colour too, matching the title.
                mSubscribeDescription.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                mSubscribeDescription.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_description));
            }
        }
        catch(Exception ex){ ex.printStackTrace();}
    }

    /**
     * Only called from inside the null check on mSubscribeButton, which this method relies on.
     */
    private void modifySubsButton()
    {
        if(mSubscriptionsConfig.mPurchaseURL != null && !mSubscriptionsConfig.mPurchaseURL.isEmpty())
        {
            mSubscribeButton.setText(R.string.articles_noAccess_subscribe);
        }
    }

    @Override
    protected void applyLoginStyle()
    {
        // The parent's login styling runs first, and this override then adjusts only the subscribe
        // section and hero image.
        super.applyLoginStyle();
        try
        {
            if(mSubscribeContainer != null && mSubscribeContainer.getVisibility() != View.VISIBLE)
                mSubscribeContainer.setVisibility(View.VISIBLE);
            if(mHeroImage != null)
            {
                // The cast assumes the hero image sits in a LinearLayout; any other parent throws
                // ClassCastException, which is caught and printed.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeroImage.getLayoutParams();
                // When logged in, the hero image fills its parent's height; the log-out style sets
                // it back to the fixed login_heroImage_height dimension.
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    protected void applyLogOutStyle()
    {
        super.applyLogOutStyle();
        try
        {
            // Logging out hides the subscribe section with GONE, so it takes no space, the reverse
            // of applyLoginStyle.
            if(mSubscribeContainer != null && mSubscribeContainer.getVisibility() != View.GONE)
                mSubscribeContainer.setVisibility(View.GONE);
            if(mHeroImage != null)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mHeroImage.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.login_heroImage_height);
            }
        }
        catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the in-app purchase flow started with 1012 is handled; the browser path never
        // returns here.
        if(requestCode == 1012)
        {
            try
            {
                // A value comparison, so it is true for any login state other than "noLogin".
                if(!"noLogin".equals(mMustacheApplication.mSubscriptionsHelper.hasLogin()))
                {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                else if(mEdition != null && mMustacheApplication.mSubscriptionsHelper.canAccessEdition(mEdition.mEditionGuid))
                {
                    // Without a login, success still counts if the edition passed in is now
                    // accessible; otherwise the screen stays open.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
            catch(Exception ex){ex.printStackTrace();}
        }
    }

    @Override
    protected int getLayout()
    {
        try
        {
            // The flag chooses the legacy layout; if reading it throws, control falls through to
            // the current layout below.
            if(mMustacheApplication.mSubscriptionsUsesLegacyLayout)
                return R.layout.fragment_subscriptions_login_withsubs_legacy;
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return R.layout.fragment_subscriptions_login_withsubs;
    }
}
