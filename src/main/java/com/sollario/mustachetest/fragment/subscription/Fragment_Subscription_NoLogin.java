/*
 * Shows a subscription prompt to users who have no login, built on the layout and login behaviour
 * inherited from Fragment_SubscriptionLogin. onCreateView lets the parent inflate the layout named
 * by getLayout, then looks up the title, description and two buttons. onActivityCreated runs
 * afterwards: it reads an optional edition from the arguments, resolves a font, and wires and
 * styles those views. The subscribe button opens the purchase flow with request code 1012.
 * onActivityResult closes the hosting activity with RESULT_OK once that flow returns and either a
 * login now exists or the edition has become accessible.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollario.mustachetest.R;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.FontCache;

import java.util.ArrayList;

public class Fragment_Subscription_NoLogin extends Fragment_SubscriptionLogin
{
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
            // Any lookup returns null if the layout lacks that id; every later use checks for
            // null, so a layout may leave out any of these views.
            mSubscribeTitle = (TextView)rootView.findViewById(R.id.subscriptionsLogin_subscribeTitle);
            mSubscribeDescription = (TextView)rootView.findViewById(R.id.subscriptionsLogin_subscribeDescription);
            mSubscribeButton = (Button)rootView.findViewById(R.id.subscriptionsLogin_subscribeButton);
            mFreeEditionButton = (Button)rootView.findViewById(R.id.subscriptionsLogin_freeEditionButton);
        }
        catch (Exception ex) { ex.printStackTrace(); }

        // The root view is returned even if a lookup threw, so the fragment still shows whatever
        // the parent inflated.
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // The "singleedition" argument replaces mEdition only when present; otherwise mEdition
            // keeps whatever value it already held.
            Bundle extras = getArguments();
            if (extras != null && extras.containsKey("singleedition"))
                mEdition = (EditionStub) extras.getParcelable("singleedition");

            // This stays null unless the settings name a second font in mFont2; with null, the
            // title and description keep their current typeface, while the buttons still pass null
            // to setButtonStyle.
            Typeface defaultTypeface = null;
            if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null
                    && !TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2))
            {
                // mFont2 is a key into the fonts map, and the mapped value is the path that
                // FontCache loads.
                final String typefacePath = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                defaultTypeface = FontCache.get(typefacePath, getActivity(), true);
            }

            if (mSubscribeButton != null)
            {
                mSubscribeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try { //Show Subscriptions Purchase Popup with an edition attached (if applicable) to trigger the correct specifics and select the correct sub.
                            // Request code 1012 must equal the value checked in onActivityResult,
                            // or the returning purchase flow is ignored.
                            mMustacheApplication.showSubscriptionsPurchase(getActivity(), mEdition, getString(R.string.drawer_subscriptions), 1012); }
                        catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
                setButtonStyle(mSubscribeButton, defaultTypeface);
            }

            if (mFreeEditionButton != null)
            {
                // The free-edition button is made visible only when at least one free edition is
                // listed; otherwise its visibility stays as the layout set it, though it is still
                // styled below.
                if(mMustacheApplication.mPaymentsHelper != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock != null)
                {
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
                                    // Only the first listed free edition is opened, looked up by
                                    // its id through ReaderManager.
                                    mMustacheApplication.loadEdition(getActivity(), ReaderManager.findEdition(freeEditions.get(0)));
                                    // Finishing after the edition loads closes this prompt, so it
                                    // is not left behind the reader.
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
                if(defaultTypeface != null)
                    mSubscribeTitle.setTypeface(defaultTypeface);
                // Only the title takes the app font colour here; the description keeps its layout
                // colour.
                mSubscribeTitle.setTextColor(mMustacheApplication.mStyleHandler.getAppFontColour());
                mSubscribeTitle.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_title));
            }

            if(mSubscribeDescription != null)
            {
                if(defaultTypeface != null)
                    mSubscribeDescription.setTypeface(defaultTypeface);
                mSubscribeDescription.setText(mMustacheApplication.getTranslatedString(R.string.payments_subscriptions_description));
            }
        }
        catch(Exception ex){ ex.printStackTrace();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the purchase flow started by the subscribe button is handled; resultCode is ignored
        // and the state is read fresh from the subscriptions helper.
        if(requestCode == 1012)
        {
            try
            {
                // This compares string contents, so any value equal to "noLogin" counts as no login.
                if(!"noLogin".equals(mMustacheApplication.mSubscriptionsHelper.hasLogin()))
                {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
                else if(mEdition != null && mMustacheApplication.mSubscriptionsHelper.canAccessEdition(mEdition.mEditionGuid))
                {
                    // Without a login, a purchase still counts as success if it unlocked the
                    // edition passed in; with no edition and no access, the screen stays open so
                    // the user can try again.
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
        // The parent inflates this layout in onCreateView, so it must contain the ids looked up
        // above.
        return R.layout.fragment_subscription_nologin;
    }
}
