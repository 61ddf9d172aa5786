/*
 * Shows a paywall screen for an article, with the headline, explanatory texts and login and
 * subscribe buttons. onCreateView finds the views in the root built by the superclass.
 * onActivityCreated then applies configured fonts and button tint, fills the headline through
 * loadContent, and wires the buttons to the application's login and purchase screens. When the
 * header reports it has loaded, the headline's top margin is animated through the btnHeight
 * property, which also makes the headline visible.
 */
package com.sollario.mustachetest.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.object.Article;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.widget.TranslatedTextView;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;

public class Fragment_Article_NoAccess extends Fragment_MustacheBasic implements Listeners.Listener_HeaderChanged {

    protected TranslatedTextView mArticleHeadline;
    protected TextView mNoAccessTitle;
    protected TextView mNoAccessTitle2;
    protected TextView mNoAccessSwipe;
    protected Button mLoginButton;
    protected Button mSubscribeButton;

    /**
     * Must be assigned before onActivityCreated; when it is null, loadContent leaves the headline
     * text untouched.
     */
    public Article mArticle;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mRootView = super.onCreateView(inflater, container, savedInstanceState);
        try {
        // An id absent from the layout leaves its field null; the texts and buttons are
        // null-checked before later use.
        mArticleHeadline = (TranslatedTextView) mRootView.findViewById(R.id.article_headline);

        mNoAccessTitle = (TextView) mRootView.findViewById(R.id.articlesNoAccess_title);
        mNoAccessTitle2 = (TextView) mRootView.findViewById(R.id.articlesNoAccess_title2);
        mNoAccessSwipe = (TextView) mRootView.findViewById(R.id.articlesNoAccess_swipeText);

        mLoginButton = (Button) mRootView.findViewById(R.id.articlesNoAccess_loginButton);
        mSubscribeButton = (Button) mRootView.findViewById(R.id.articlesNoAccess_subscribeButton);

        }catch(Exception ex){ex.printStackTrace();}
        return mRootView;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_article_noaccess;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Typeface ts = null;
            Typeface ts2 =null;

            // Each font name from settings is mapped through mFontsMap and loaded by FontCache; an
            // empty name leaves its typeface null, so the views keep their layout font.
            if(mMustacheApplication.mAppConfigRoot.mSettings!=null) {

                if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont1)) {
                    String tfont = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont1);
                    ts = FontCache.get(tfont, getActivity(), true);
                }
                if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2)) {
                    String tfont2 = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                    ts2 = FontCache.get(tfont2, getActivity(), true);
                }
            }

            if (ts != null) {
                mArticleHeadline.setTypeface(ts);
            }
            loadContent();

            if (ts2 != null) {
                if (mNoAccessTitle != null) {
                    mNoAccessTitle.setTypeface(ts2);
                }
                if (mNoAccessTitle2 != null) {
                    mNoAccessTitle2.setTypeface(ts2);
                }
                if (mNoAccessSwipe != null) {
                    mNoAccessSwipe.setTypeface(ts2);
                }
            }

            // Zero means no tint configured, so the buttons keep their layout background; a
            // configured colour value of 0 is therefore never applied.
            int mButtonTint = 0;
            AppConfig_Subscriptions mSubscriptions = mMustacheApplication.mAppConfigRoot.mSubscriptions;
            if(mSubscriptions !=null){
                mButtonTint = mSubscriptions.mButtonTint;
            }

            if(mLoginButton!=null) {
                if (mButtonTint!=0) {
                    mLoginButton.setBackgroundColor(mButtonTint);
                }
                mLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mMustacheApplication.showLogin(getActivity(), null, 1010);
                        }catch(Exception ex){ex.printStackTrace();}
                    }
                });
            }

            if(mSubscribeButton!=null) {
                if (mButtonTint!=0) {
                    mSubscribeButton.setBackgroundColor(mButtonTint);
                }
                mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            mMustacheApplication.showSubscriptionsPurchase(getActivity(), null, getString(R.string.drawer_subscriptions), 1012);
                        }catch(Exception ex){ex.printStackTrace();}
                    }
                });
            }

        }catch(Exception ex){ex.printStackTrace();}
    }

    public void loadContent(){
        try {
            if(mArticle!=null){
                // The coloured paid-content tag, built from resource text and colours, is set up
                // before the headline text, and only when the build flag is on.
                if (getResources().getBoolean(R.bool.buildFlag_articlePayWall_addColouredSuffix)) {
                    mArticleHeadline.addColouredSuffix(getString(R.string.paidContentTag), getResources().getColor(R.color.paidContentBackground), getResources().getColor(R.color.paidContentHighlight));
                }
                mArticleHeadline.setText(mArticle.Headline);
            }
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * With a single target value, ObjectAnimator reads the start value through getBtnHeight, so
     * the first run starts at the field default 0; with fullMargin 120, the margin steps from 0 to
     * 120 over 200 ms.
     */
    @Override
    public void headerLoaded(int headerHeight) {
        try {
            if(mArticleHeadline!=null){
                // Animates the headline's top margin through setBtnHeight
                ObjectAnimator.ofInt(this, "btnHeight", mMustacheApplication.fullMargin).setDuration(200).start();
            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Needs a public getter and setter because ObjectAnimator finds them by reflection from the
     * name "btnHeight".
     */
    protected int btnHeight;

    public int getBtnHeight() {
        return btnHeight;
    }

    public void setBtnHeight(int Height) {
        try{
            btnHeight = Height;

            // The cast assumes the headline sits in a RelativeLayout; any other parent throws,
            // which is caught, and the margin stays unchanged.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mArticleHeadline.getLayoutParams();

            params.topMargin = btnHeight;

            mArticleHeadline.setLayoutParams(params);

            // Runs on every animation frame, so the headline becomes visible once headerLoaded
            // starts the animation.
            mArticleHeadline.setVisibility(View.VISIBLE);

        }catch(Exception ex){ex.printStackTrace();}
    }
}
