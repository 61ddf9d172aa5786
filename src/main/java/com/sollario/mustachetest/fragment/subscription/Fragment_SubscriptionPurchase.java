/*
 * Shows a purchase screen where the user can buy a single edition, buy a subscription or restore
 * past purchases, and can read the terms and privacy pages. onCreateView binds the optional views.
 * onActivityCreated then styles them from the app config and builds mSubscriptionListener. It
 * calls initialisePayments last, which waits for the Google service to report ready. From there
 * the rows are built either directly by setupSubscriptionOptions or after updateSkus has counted
 * one ready callback per edition product. Every row button, and the restore button, reports its
 * outcome through mSubscriptionListener. That listener tracks the purchase, closes the activity
 * with RESULT_OK on success, or shows a toast on failure.
 */
package com.sollario.mustachetest.fragment.subscription;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.httputils.PS_HttpUtils;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.fragment.Fragment_WebView;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.widgets.FontCache;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;

import java.util.ArrayList;

public class Fragment_SubscriptionPurchase extends Fragment_MustacheBasic {

    /**
     * Holds one row per purchasable product for mEdition. setupSubscriptionOptions shows it only
     * when the edition is not already accessible, and hides it in every other case.
     */
    protected LinearLayout mSinglePaymentsList;

    /**
     * Products listed for mEdition's guid in mEditionProductList. In updateSkus its size is the
     * number of ready callbacks that must arrive before the rows are built.
     */
    protected ArrayList<ProductUnlock> singleAppPurchase;
    /**
     * Rebuilt by setupSubscriptionOptions from the mApp list followed by the mReader list.
     * trackPurchase looks up the selected SKU only in this list.
     */
    protected ArrayList<ProductUnlock> inAppPurchases;

    /**
     * Created in onActivityCreated before initialisePayments runs. Single purchases, subscription
     * purchases and restores all report their result through it.
     */
    protected Listeners.Listener_Subscription mSubscriptionListener;
    /**
     * Taken from the tapped button's productSku tag. A button without that tag leaves the earlier
     * value in place, and trackPurchase reads whatever value is current.
     */
    protected String mSelectedProductSku;

    /**
     * Read from the "singleedition" argument. While it is null, no single-edition rows are built
     * and updateSkus does nothing.
     */
    protected EditionStub mEdition;

    /**
     * Counts ready callbacks from skuProductsAvailable. It is a field, so the count carries over
     * between calls to updateSkus.
     */
    protected int mProductCount;

    protected Button mSubscriptionThirdPartyLinkBtn;
    protected Button mSubscriptionRestoreBtn;
    protected LinearLayout mSubscriptionsContainer;
    protected LinearLayout mSubscriptionList;
    protected ProgressDialog mProgressDialog;
    protected TextView mSubscriptionsIntroText;
    protected TextView mSubscriptionThirdPartyText;
    protected TextView mSubscriptionsBlankListText;
    protected TextView mTermsAndConditionsButton;
    protected TextView mPrivacyPolicyButton;
    protected TextView mTermsTitle;
    protected TextView mScrollToTop;
    protected ImageView mLogo;
    /**
     * Read from a string resource in onActivityCreated. The third-party button gets a click
     * listener only when this value is non-empty.
     */
    protected String mThirdPartyUrl;
    protected AppConfig_Subscriptions mSubscriptionsConfig;
    /**
     * Set in initialisePayments only when the "Payments" service is a GoogleService. The success
     * listener and the permission result both call into it.
     */
    protected GoogleService mGoogleService;
    /**
     * Loaded from the font file that mFontsMap maps to mFont2. While it is null, every view keeps
     * its default font.
     */
    protected Typeface mDefaultTypeface;
    protected View.OnClickListener mPolicyClickListener;
    /**
     * Zero means no tint is configured. It is copied from mButtonTint only when that is non-zero,
     * and loadTermsAndConditions applies it to the policy text buttons.
     */
    protected int mButtonColour = 0;
    protected RelativeLayout mTermsAndConditionsContainer;
    protected View mThirdPartyContainer;
    /**
     * Child web fragment added by loadTermsAndConditions. The policy click listener loads both the
     * terms URL and the privacy URL into this same web view.
     */
    protected Fragment_WebView mTermsWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every lookup below may return null if the inflated layout lacks that id. The field then
        // stays null, and the guarded code further down skips wiring that view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mLogo = (ImageView) view.findViewById(R.id.login_logo);

            mSubscriptionsIntroText = (TextView) view.findViewById(R.id.login_subscriptions_intro);
            mSubscriptionsBlankListText = (TextView) view.findViewById(R.id.login_blanksubscriptions);
            mSubscriptionsContainer = (LinearLayout) view.findViewById(R.id.login_subscriptions);

            mSinglePaymentsList = (LinearLayout) view.findViewById(R.id.login_singleeditions_list);
            mSubscriptionList = (LinearLayout) view.findViewById(R.id.login_subscriptions_list);

            // The restore button runs restoreSubscription. Any exception it throws is printed, so
            // a tap can never crash the screen.
            mSubscriptionRestoreBtn = (Button) view.findViewById(R.id.login_subscriptions_restorebtn);
            if (mSubscriptionRestoreBtn != null) {
                mSubscriptionRestoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            restoreSubscription();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }

            // The third-party text and button are looked up only inside this container. When the
            // container is absent, both stay null and onActivityCreated skips the whole
            // third-party setup.
            mThirdPartyContainer = view.findViewById(R.id.login_subscriptions_thirdPartyContainer);
            if (mThirdPartyContainer != null) {
                mSubscriptionThirdPartyText = (TextView) view.findViewById(R.id.login_subscriptions_thirdPartyLinkText);
                mSubscriptionThirdPartyLinkBtn = (Button) view.findViewById(R.id.login_subscriptions_thirdPartyLinkBtn);
            }

            // The terms views are looked up only when the policy container exists. The
            // scroll-to-top and title views additionally need the terms container, and
            // loadTermsAndConditions keys off that container.
            View policyContainer = view.findViewById(R.id.login_policyContainer);
            if (policyContainer != null) {
                mTermsAndConditionsContainer = (RelativeLayout) view.findViewById(R.id.login_termsAndConditions);

                if (mTermsAndConditionsContainer != null) {
                    mScrollToTop = (TextView) view.findViewById(R.id.login_returnToTopText);
                    mTermsTitle = (TextView) view.findViewById(R.id.login_termsAndConditionsText);
                }

                mTermsAndConditionsButton = (TextView) view.findViewById(R.id.login_termsAndConditionsButton);
                mPrivacyPolicyButton = (TextView) view.findViewById(R.id.login_privacyPolicyButton);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Runs after onCreateView has bound the terms views. With the legacy layout it is
            // skipped, so the policy buttons get no listeners and no web fragment is added.
            if(!mMustacheApplication.mSubscriptionsUsesLegacyLayout) {
                loadTermsAndConditions();
            }

            // A missing bundle or key leaves mEdition null, which means only subscription rows can
            // appear.
            Bundle extras = getArguments();
            if (extras != null && extras.containsKey("singleedition")) {
                mEdition = extras.getParcelable("singleedition");
            }

            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Black is used only when there is no config root; otherwise the style handler
            // supplies the app font colour.
            int textColour = Color.BLACK;

            if(mMustacheApplication.mAppConfigRoot != null) {
                if (mMustacheApplication.mAppConfigRoot.mSubscriptions != null) {
                    mSubscriptionsConfig = mMustacheApplication.mAppConfigRoot.mSubscriptions;
                    // A tint of 0 counts as not configured, so mButtonColour keeps its initial 0.
                    if(mSubscriptionsConfig.mButtonTint != 0) {
                        mButtonColour = mSubscriptionsConfig.mButtonTint;
                    }
                }

                if (mMustacheApplication.mAppConfigRoot.mSettings != null) {
                    if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mFont2)) {
                        // mFont2 is a key into mFontsMap, and the mapped path is what FontCache
                        // loads.
                        String typefacePath = mMustacheApplication.mFontsHelper.mFontsMap.get(mMustacheApplication.mAppConfigRoot.mSettings.mFont2);
                        mDefaultTypeface = FontCache.get(typefacePath, getActivity(), true);
                    }
                }

                textColour = mMustacheApplication.mStyleHandler.getAppFontColour();
            }

            if (mSubscriptionsIntroText != null) {
                mSubscriptionsIntroText.setTextColor(textColour);
                mSubscriptionsIntroText.setText(getString(R.string.payments_introtext));
            }

            if (mLogo != null) {

                if(mSubscriptionsConfig != null) {

                    String imageToLoad;

                    // mSubscriptionsUseHeroImage selects the hero image over the header image,
                    // matching the hero layout chosen in getLayout. For example, an image named
                    // "logo.png" loads from mCacheDir + "/config/assets/logo.png".
                    if(mMustacheApplication.mSubscriptionsUseHeroImage) {
                        imageToLoad = mSubscriptionsConfig.mHeroImage;
                    } else {
                        imageToLoad = mSubscriptionsConfig.mHeaderImage;
                    }

                    if (!TextUtils.isEmpty(imageToLoad)) {

                        mLogo.setVisibility(View.VISIBLE);

                        String image = mMustacheApplication.mCacheDir + "/config/assets/" + imageToLoad;

                        // The view's tag records the path requested, immediately before loadBitmap
                        // is given the same path and view.
                        mLogo.setTag(image);
                        MustacheApplication.mImageHandler.loadBitmap(image, mLogo);

                    } else {
                        // The logo is hidden when no image name is configured, or when there is no
                        // subscriptions config at all.
                        mLogo.setVisibility(View.GONE);
                    }
                }else {
                    mLogo.setVisibility(View.GONE);
                }
            }

            if (mDefaultTypeface != null) {

                if (mSubscriptionsIntroText != null)
                    mSubscriptionsIntroText.setTypeface(mDefaultTypeface);

                if (mSubscriptionRestoreBtn != null)
                    mSubscriptionRestoreBtn.setTypeface(mDefaultTypeface);

                if (mSubscriptionThirdPartyLinkBtn != null)
                    mSubscriptionThirdPartyLinkBtn.setTypeface(mDefaultTypeface);

            }

            // On success, the listener tracks the purchase and tells the Google service whether it
            // was a subscription. That flag is true only when info equals "subscription" ignoring
            // case, so single purchases, which pass "singlePurchase", save false. It then closes
            // the host activity with RESULT_OK. On failure, it tracks false and shows the
            // translated error message as a toast.
            mSubscriptionListener = new Listeners.Listener_Subscription() {

                @Override
                public void subscriptionSuccess(String info) {
                    try {
                        trackPurchase(true);
                        mGoogleService.savePaymentsSuccess(("subscription").equalsIgnoreCase(info));

                        // The payment result may arrive after the fragment has detached. This
                        // guard avoids touching a null activity, while tracking and saving still
                        // happen.
                        if (isAdded() && getActivity() != null) {
                            hideProgressSpinner();
                            Intent intent = new Intent();
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void subscriptionFailure(final String info, final String errorMsg) {
                    try {

                        trackPurchase(false);

                        if (isAdded() && getActivity() != null) {

                            hideProgressSpinner();

                            Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(errorMsg), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            };

            if (mSubscriptionThirdPartyLinkBtn != null) {

                // The URL comes from resources, not from the remote config, so an empty resource
                // string leaves the third-party block untouched.
                mThirdPartyUrl = getString(R.string.urls_subscriptions_thirdParty);

                if (!TextUtils.isEmpty(mThirdPartyUrl)) {

                    mSubscriptionThirdPartyLinkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                loadThirdPartyLink();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // The text view was looked up in the same container branch as the button. A
                    // non-null button therefore means the text view lookup ran as well.
                    mSubscriptionThirdPartyText.setTypeface(mDefaultTypeface);
                    mSubscriptionThirdPartyText.setTextColor(textColour);

                    mSubscriptionThirdPartyLinkBtn.setTypeface(mDefaultTypeface);

                    // The container is forced visible, because the layout may ship it hidden until
                    // a URL exists.
                    if(mThirdPartyContainer.getVisibility() != View.VISIBLE) {
                        mThirdPartyContainer.setVisibility(View.VISIBLE);
                    }

                    if(mSubscriptionsConfig != null && mSubscriptionsConfig.mButtonTint != 0) {

                        // Builds a background selector from the configured tint and a darker
                        // variant of it, and applies it only when a tint is set.
                        int invertedTint = mMustacheApplication.mStyleHandler.getDarkerColour(mSubscriptionsConfig.mButtonTint);

                        Drawable backgroundSelector = mMustacheApplication.mStyleHandler.selectorBackgroundColor(mSubscriptionsConfig.mButtonTint, invertedTint,false);

                        // View.setBackground exists only from API 16, so older devices fall back
                        // to the deprecated setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mSubscriptionThirdPartyLinkBtn.setBackgroundDrawable(backgroundSelector);
                        } else {
                            mSubscriptionThirdPartyLinkBtn.setBackground(backgroundSelector);
                        }
                    }
                }
            }

            // Called last, so that mSubscriptionListener and the styling are in place before any
            // payment callback can build rows or report a result.
            initialisePayments();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void initialisePayments() {
        try {
            // Only a GoogleService registered under "Payments" is handled. With any other service,
            // or none, no rows are built and the layout's initial visibility stays.
            SubscriptionService service = mMustacheApplication.mSubscriptionsHelper.mServices.get("Payments");
            if (service instanceof GoogleService) {

                mGoogleService = (GoogleService) service;
                mGoogleService.mGoogleListener = new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_GoogleService() {
                    @Override
                    public void ready() {
                        try {
                            // When the ready callback fires, one of three paths runs. Product data
                            // that has already been updated goes straight to
                            // setupSubscriptionOptions. Data that exists but is not updated goes
                            // through updateSkus. With no data, the products are downloaded if the
                            // network is available, and otherwise the empty-list text is shown.
                            if (mMustacheApplication.mPaymentsHelper.mProductsUnlock != null) {
                                if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.hasUpdated) {
                                    setupSubscriptionOptions();
                                } else {
                                    updateSkus();
                                }
                            } else if (PS_HttpUtils.isNetworkAvailable(getActivity())) {
                                // A successful download continues with updateSkus. A failed one
                                // posts the empty-list state to the UI thread, and only while the
                                // fragment is still attached.
                                mMustacheApplication.mConfigHelper.downloadProductUnlock(new com.sollario.readersdk.components.Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        updateSkus();
                                    }

                                    @Override
                                    public void failed() {
                                        try {
                                            if (isAdded() && getActivity() != null) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            mSubscriptionsContainer.setVisibility(View.GONE);
                                                            mSubscriptionsBlankListText.setVisibility(View.VISIBLE);
                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                            } else if (isAdded() && getActivity() != null) {

                                // Offline with no product data, the container is hidden and the
                                // blank-list text is shown immediately.
                                mSubscriptionsContainer.setVisibility(View.GONE);
                                mSubscriptionsBlankListText.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                // Starts the service. The listener assigned just above is what receives its ready
                // callback, so that assignment must stay before this call.
                mGoogleService.initialisePayments(getActivity());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only runs for a single edition. Without mEdition, or without a product list for its guid,
     * nothing is requested and no rows are built on this path.
     */
    protected void updateSkus() {
        try {
            if (mEdition != null) {
                if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0) {
                    singleAppPurchase = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(mEdition.mEditionGuid);

                    if (singleAppPurchase != null) {

                        // skuProductsAvailable calls ready once per product. Rows are built only
                        // when the count reaches the list size, so with 3 edition products only
                        // the third callback calls setupSubscriptionOptions.
                        Listeners.Listener_ProductsDone listener = new Listeners.Listener_ProductsDone() {

                            @Override
                            public void ready() {
                                // Callbacks that arrive after the fragment has detached are
                                // ignored, and they do not add to the count.
                                if (!isAdded() || getActivity() == null)
                                    return;

                                try {
                                    mProductCount++;

                                    if (mProductCount == singleAppPurchase.size()) {
                                        setupSubscriptionOptions();
                                    }
                                } catch (Exception ex) {
                                    // If building the rows throws, the screen falls back to the
                                    // empty-list state instead of showing a half-built list.
                                    mSubscriptionsContainer.setVisibility(View.GONE);
                                    mSubscriptionsBlankListText.setVisibility(View.VISIBLE);
                                    ex.printStackTrace();
                                }

                            }

                            @Override
                            public void failed() {

                                // The error text is added only while the single list is still
                                // empty, so repeated failures add just one error row. The intro
                                // text and the subscription list are hidden so that the error
                                // shows on its own.
                                if (isAdded() && mSinglePaymentsList != null && mSinglePaymentsList.getChildCount() == 0) {
                                    TextView errorView = new TextView(mMustacheApplication);
                                    errorView.setText(mMustacheApplication.getTranslatedString(R.string.payments_inventory_refresh_failed));
                                    mSinglePaymentsList.addView(errorView);
                                    if (mSubscriptionsContainer != null)
                                        mSubscriptionsContainer.setVisibility(View.VISIBLE);
                                    if (mSubscriptionsIntroText != null)
                                        mSubscriptionsIntroText.setVisibility(View.GONE);
                                    if (mSubscriptionList != null)
                                        mSubscriptionList.setVisibility(View.GONE);
                                }
                            }
                        };

                        mMustacheApplication.mConfigHelper.mProductsHelper.skuProductsAvailable(listener);

                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the single-edition rows and then the subscription rows, and shows the container only
     * if either list ended up visible.
     */
    protected void setupSubscriptionOptions() {
        try {

            //Check single edition purchase item.
            if (mEdition != null && mMustacheApplication.mPaymentsHelper != null && !mMustacheApplication.mPaymentsHelper.isAccessAllowed(mEdition.mEditionGuid)) {

                // This branch runs only when mEdition is set and the payments helper reports no
                // access to that guid. An edition the user already owns gets no purchase rows.
                mSinglePaymentsList.setVisibility(View.VISIBLE);

                mMustacheApplication.mPaymentsHelper.getProductSku(mEdition.mEditionGuid);

                if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0) {
                    singleAppPurchase = mMustacheApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(mEdition.mEditionGuid);
                    if (singleAppPurchase != null) {

                        // Products missing a SKU or a description are skipped. If every product is
                        // skipped, the list stays visible but empty.
                        for (ProductUnlock product : singleAppPurchase) {
                            if (TextUtils.isEmpty(product.productSku) || TextUtils.isEmpty(product.productDescription))
                                continue;

                            // The row is inflated without a parent, and its layout params are
                            // applied when addView attaches it below.
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_subscription, null, false);

                            TextView textName = (TextView) view.findViewById(R.id.rowName);
                            Button purchaseButton = (Button) view.findViewById(R.id.rowPurchaseButton);

                            if (textName != null) {
                                textName.setText(product.productName);

                                if (mDefaultTypeface != null) {
                                    textName.setTypeface(mDefaultTypeface);
                                }
                            }

                            if (purchaseButton != null) {
                                // The SKU tag is what singlePurchaseClicked reads to choose the
                                // product to buy.
                                purchaseButton.setTag(R.id.productSku, product.productSku);
                                purchaseButton.setTag(R.id.guid, "00000000-0000-0000-0000-000000000000");

                                purchaseButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            singlePurchaseClicked(v);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                                if (mDefaultTypeface != null) {
                                    purchaseButton.setTypeface(mDefaultTypeface);
                                }

                                mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToDownload(purchaseButton);
                            }

                            mSinglePaymentsList.addView(view);
                        }
                    } else {
                        mSinglePaymentsList.setVisibility(View.GONE);
                    }
                } else {
                    mSinglePaymentsList.setVisibility(View.GONE);
                }
            } else {
                mSinglePaymentsList.setVisibility(View.GONE);
            }

            // Subscription rows need both a subscription manager and product data; without either,
            // the list is hidden.
            if (mMustacheApplication.mPaymentsHelper.mSubscriptionManager != null && mMustacheApplication.mPaymentsHelper.mProductsUnlock != null) {

                inAppPurchases = new ArrayList<ProductUnlock>();

                if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mApp != null) {
                    inAppPurchases.addAll(mMustacheApplication.mPaymentsHelper.mProductsUnlock.mApp);
                }

                if (mMustacheApplication.mPaymentsHelper.mProductsUnlock.mReader != null) {
                    inAppPurchases.addAll(mMustacheApplication.mPaymentsHelper.mProductsUnlock.mReader);
                }

                if (inAppPurchases.size() > 0) {
                    mSubscriptionList.setVisibility(View.VISIBLE);
                    // Clears old rows first, so that calling this method again does not duplicate
                    // subscription rows.
                    mSubscriptionList.removeAllViews();

                    for (ProductUnlock product : inAppPurchases) {

                        if (TextUtils.isEmpty(product.productSku) || TextUtils.isEmpty(product.productDescription))
                            continue;

                        View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_subscription, null, false);

                        TextView textName = (TextView) view.findViewById(R.id.rowName);
                        Button purchaseButton = (Button) view.findViewById(R.id.rowPurchaseButton);

                        if (textName != null) {
                            textName.setText(product.productName);

                            if (mDefaultTypeface != null) {
                                textName.setTypeface(mDefaultTypeface);
                            }

                        }

                        if (purchaseButton != null) {
                            // subscriptionProductClicked reads both tags and refuses to purchase
                            // unless the SKU and the guid are non-empty. The guid here is the same
                            // fixed string for every row.
                            purchaseButton.setTag(R.id.productSku, product.productSku);
                            purchaseButton.setTag(R.id.guid, "00000000-0000-0000-0000-000000000000");

                            purchaseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        subscriptionProductClicked(v);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });

                            if (mDefaultTypeface != null) {
                                purchaseButton.setTypeface(mDefaultTypeface);
                            }

                            mMustacheApplication.getMixedStyleHandler().modifyButtonStyleToDownload(purchaseButton);
                        }

                        mSubscriptionList.addView(view);
                    }
                } else {
                    mSubscriptionList.setVisibility(View.GONE);
                }
            } else {
                mSubscriptionList.setVisibility(View.GONE);
            }

            // The container is switched on only when at least one list is visible; otherwise it
            // keeps its current visibility and the blank text stays.
            if (mSubscriptionList.getVisibility() == View.VISIBLE || mSinglePaymentsList.getVisibility() == View.VISIBLE) {

                mSubscriptionsContainer.setVisibility(View.VISIBLE);
                mSubscriptionsBlankListText.setVisibility(View.GONE);

            }

            //Hide the restore option when not using Google payments
            if (!PaymentsHelper.isGoogle) {
                // Restoring transactions is offered only with Google payments, so the button is
                // hidden for any other provider.
                if (mSubscriptionRestoreBtn != null) {
                    mSubscriptionRestoreBtn.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void singlePurchaseClicked(View v) {
        try {
            if (isAdded() && getActivity() != null) {

                if (v != null) {

                    // Only a non-null tag replaces mSelectedProductSku, which trackPurchase later
                    // uses to identify the purchase.
                    Object skuObj = v.getTag(R.id.productSku);
                    if (skuObj != null) {
                        mSelectedProductSku = (String) v.getTag(R.id.productSku);
                    }

                    if (!TextUtils.isEmpty(mSelectedProductSku)) {

                        // On success, the listener receives "singlePurchase", so
                        // savePaymentsSuccess is passed false. On failure, the generic
                        // subscription failure string is shown, but only while the fragment is
                        // attached.
                        mMustacheApplication.mPaymentsHelper.doSinglePurchase(getActivity(), mSelectedProductSku, -1, false, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse() {
                            @Override
                            public void onSuccess(Object purchaseId, int position) {
                                try {
                                    mSubscriptionListener.subscriptionSuccess("singlePurchase");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure() {
                                try {
                                    if (isAdded() && getActivity() != null && mSubscriptionListener != null) {
                                        mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void subscriptionProductClicked(final View v) {
        try {
            if (isAdded() && getActivity() != null) {

                if (v != null) {
                    Object skuObj = v.getTag(R.id.productSku);
                    if (skuObj != null) {
                        mSelectedProductSku = (String) v.getTag(R.id.productSku);
                    }

                    // The guid is read from the button's tag. Without it, the purchase is not
                    // started at all.
                    String guid = null;

                    if (v.getTag(R.id.guid) != null) {
                        guid = (String) v.getTag(R.id.guid);
                    }

                    if (!TextUtils.isEmpty(mSelectedProductSku) && !TextUtils.isEmpty(guid)) {

                        // Success reports "subscription", which makes savePaymentsSuccess receive
                        // true. Both callbacks are dropped if the fragment has detached.
                        mMustacheApplication.mPaymentsHelper.doSubscriptionPurchase(getActivity(), mSelectedProductSku, guid, new PS_Misc.PurchaseListener() {

                            @Override
                            public void onPurchaseSuccess() {
                                try {
                                    if (isAdded() && getActivity() != null && mSubscriptionListener != null)
                                        mSubscriptionListener.subscriptionSuccess("subscription");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void onPurchaseFail() {
                                try {
                                    if (isAdded() && getActivity() != null && mSubscriptionListener != null)
                                        mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void restoreSubscription() {
        try {
            // Nothing happens when there is no subscription manager. A successful restore is
            // treated like a subscription purchase, so it also finishes the activity with
            // RESULT_OK.
            if (mMustacheApplication.mPaymentsHelper.mSubscriptionManager != null) {
                mMustacheApplication.mPaymentsHelper.mSubscriptionManager.restoreTransactions(new PS_Misc.TransactionRestoreListener() {
                    @Override
                    public void onTransactionsRestored() {
                        try {
                            mSubscriptionListener.subscriptionSuccess("subscription");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onTransactionsRestoreFailed() {
                        try {
                            mSubscriptionListener.subscriptionFailure("", getString(R.string.payments_subscriptions_failed));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void hideProgressSpinner() {
        try {
            // The dialog is dismissed only if something has set it; dismissing it twice is
            // harmless here, because any exception is caught.
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void trackPage() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 180 starts payments only when every requested permission was granted. For
        // example, 2 of 2 granted calls startPayments, while 1 of 2, or an empty result array,
        // does nothing.
        switch (requestCode) {

            case 180:
                try {
                    if (grantResults.length > 0) {

                        int passed = 0;
                        for (int r : grantResults) {
                            if (r == PackageManager.PERMISSION_GRANTED) {
                                passed++;
                            }
                        }

                        if (passed == grantResults.length) {
                            mGoogleService.startPayments(getActivity());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected int getLayout() {
        try {
            // The hero layout wins over the legacy layout when both flags are set. If neither flag
            // is set, or reading them throws, the default layout is returned.
            if (mMustacheApplication.mSubscriptionsUseHeroImage)
                return R.layout.fragment_subscription_purchase_usinghero;
            else if(mMustacheApplication.mSubscriptionsUsesLegacyLayout) {
                return R.layout.fragment_subscription_purchase_legacy;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return R.layout.fragment_subscription_purchase;
    }

    protected void trackPurchase(boolean success) {
        try {
            // Tracking needs a selected SKU, tracking enabled, and a non-empty inAppPurchases
            // list. A single-edition SKU that is absent from the app and reader lists is therefore
            // not tracked.
            if (!TextUtils.isEmpty(mSelectedProductSku) && mMustacheApplication.mUsesTracking && inAppPurchases != null && inAppPurchases.size() > 0) {

                ProductUnlock selectedProduct = null;
                // The SKU is compared ignoring case, and the first matching product is the one
                // reported to the tracking helper.
                for (ProductUnlock product : inAppPurchases) {
                    if (product.productSku.equalsIgnoreCase(mSelectedProductSku)) {
                        selectedProduct = product;
                        break;
                    }
                }

                if (selectedProduct != null)
                    mMustacheApplication.mTrackingHelper.trackPurchase(selectedProduct, success);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadThirdPartyLink() {
        try {
            // Opens the resource URL through the application; this is reached only after
            // onActivityCreated checked that the URL is non-empty.
            mMustacheApplication.openUrl(getActivity(), mThirdPartyUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadTermsAndConditions() {

        try {
            // Does nothing when the layout has no terms container, so the policy buttons are left
            // without listeners.
            if(mTermsAndConditionsContainer != null) {
                if (mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mSettings != null) {

                    // An empty terms URL hides the container, but the buttons are still wired, and
                    // the privacy button can show it again.
                    if(TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl)) {
                        mTermsAndConditionsContainer.setVisibility(View.GONE);
                    }

                    // One listener serves all three views and dispatches on the view id.
                    // Scroll-to-top returns the web view to the top. The privacy and terms buttons
                    // swap places, so only the other document's button stays visible, update the
                    // title, and load their URL into the same web view.
                    mPolicyClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (view.getId() == mScrollToTop.getId()) {

                                    if(mTermsWebView != null)
                                        mTermsWebView.mWebView.scrollTo(0, 0);

                                } else if (view.getId() == mPrivacyPolicyButton.getId()) {

                                    if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl)) {

                                        mPrivacyPolicyButton.setVisibility(View.GONE);
                                        mTermsAndConditionsButton.setVisibility(View.VISIBLE);

                                        if(mTermsTitle != null)
                                            mTermsTitle.setText(R.string.str_privacy_policy);

                                        if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl)) {
                                            mTermsAndConditionsContainer.setVisibility(View.VISIBLE);
                                            mTermsWebView.mWebView.loadUrl(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl);
                                        } else {
                                            mTermsAndConditionsContainer.setVisibility(View.GONE);
                                        }

                                    }

                                } else if (view.getId() == mTermsAndConditionsButton.getId()) {
                                    if(!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl)) {
                                        mPrivacyPolicyButton.setVisibility(View.VISIBLE);
                                        mTermsAndConditionsButton.setVisibility(View.GONE);

                                        if(mTermsTitle != null)
                                            mTermsTitle.setText(R.string.str_terms_and_conditions);

                                        if (!TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl)) {
                                            mTermsAndConditionsContainer.setVisibility(View.VISIBLE);
                                            mTermsWebView.mWebView.loadUrl(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl);
                                        } else {
                                            mTermsAndConditionsContainer.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    if(mScrollToTop != null) {
                        // The colour is applied only if mButtonColour is non-zero at the time this
                        // runs.
                        if(mButtonColour != 0) {
                            mScrollToTop.setTextColor(mButtonColour);
                        }

                        mScrollToTop.setOnClickListener(mPolicyClickListener);
                    }

                    if(mPrivacyPolicyButton != null) {
                        if(mButtonColour != 0) {
                            mPrivacyPolicyButton.setTextColor(mButtonColour);
                        }

                        mPrivacyPolicyButton.setOnClickListener(mPolicyClickListener);

                        // Each button is hidden when its URL is empty, so the user is only offered
                        // documents that can be loaded.
                        if(TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mPrivacyUrl)) {
                            mPrivacyPolicyButton.setVisibility(View.GONE);
                        }
                    }

                    if(mTermsAndConditionsButton != null) {
                        if(mButtonColour != 0) {
                            mTermsAndConditionsButton.setTextColor(mButtonColour);
                        }

                        mTermsAndConditionsButton.setOnClickListener(mPolicyClickListener);

                        if(TextUtils.isEmpty(mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl)) {
                            mTermsAndConditionsButton.setVisibility(View.GONE);
                        }
                    }

                    //Load web fragment
                    mTermsWebView = new Fragment_WebView();
                    Bundle args = new Bundle();
                    args.putString("url", mMustacheApplication.mAppConfigRoot.mSettings.mTermsUrl);
                    args.putBoolean("disableRedirectPrompt", true);
                    mTermsWebView.setArguments(args);

                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.login_termsAndConditionsContainer, mTermsWebView);
                    transaction.commit();
                } else {
                    // With no config root or no settings, there is nothing to show, so the terms
                    // area is hidden.
                    mTermsAndConditionsContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
