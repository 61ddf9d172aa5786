/*
 * Runs the launch screen: it shows a splash, drives a chain of start-up steps and then hands over
 * to MixedMainActivity. The splash is first taken from objects cached on the previous launch, then
 * refreshed from the downloaded config. When the config finishes, the product-unlock call leads,
 * whether it succeeds or fails, to the subscription config being loaded. Once the splash is loaded
 * and the subscriptions-checked callback has arrived, translations are loaded and a GDPR consent
 * check leads to purchase setup, while the feed download is started at the same point. Boolean
 * fields shared by all callbacks record each step, and "Once" flags stop a step from running twice
 * when several callbacks reach it.
 */
package com.sollario.mustachetest.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners.GDPRDialogResponseListener;
import com.sollario.mustachetest.component.Listeners.Listener_ProductsDone;
import com.sollario.mustachetest.component.Listeners.Listener_Splash;
import com.sollario.mustachetest.component.Listeners.Listener_TranslationsLoaded;
import com.sollario.mustachetest.component.Listeners.ProgressListener;
import com.sollario.mustachetest.component.io.SavedObjectsIO;
import com.sollario.mustachetest.fragment.mustache.Fragment_Splashscreen;
import com.sollario.mustachetest.fragment.subscription.GDPRDialogFragment;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.mustachetest.object.config.AppConfig_FlatPlan;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.readersdk.components.Listeners.CompleteFailedListener;
import com.sollario.readersdk.components.Listeners.EditionsDownloadListener;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_Mixed_Splashscreen extends Activity_Basic
{
    /**
     * Root of the layout. Its children are used as pages by index: 0 progress, 1 offline, 2 splash
     * image, 3 splash template.
     */
    protected ViewFlipper mViewFlipper;
    /**
     * Template splash fragment. It is created at most once by loadMustache, so later calls never
     * replace it.
     */
    protected Fragment_Splashscreen mMustache;
    protected ProgressBar mProgressBar;
    protected ImageView imageView;
    /**
     * Progress flags written by the callbacks below. The three that finishedSplashy checks are
     * mIsProductsComplete, mFeedDownloaded and mMinTimePassed. The "Once" flags are set before
     * their step starts, so a repeated trigger is ignored even if the first run failed part way.
     */
    protected boolean
            mSplashClosedOnce,
            mSplashLoaded,
            mMinTimePassed,
            mLoadSubscriptionConfigOnce,
            mCheckSubscriptionsOnce,
            mIsProductsComplete,
            mDownloadOnce,
            mFeedDownloaded,
            mSubscriptionsChecked,
            mTranslateFilesOnce;
    protected TextView textView, textView2 ,retryButton;
    protected Listeners.Listener_ImageLoader mImageListener;
    protected GoogleService mGoogleService;
    protected Listener_Splash mListener;
    protected ProgressListener mProgressListener;
    /**
     * File names under which SavedObjectsIO keeps the last splash image, template and colour
     * scheme. They are read by checkForExistingSplashScreen, written by loadSplashscreen and
     * deleted by clearExistingSplash.
     */
    protected static final String SPLASH_IMAGE = "splashImage";
    protected static final String SPLASH_TEMPLATE = "splashTemplate";
    protected static final String SPLASH_COLOURS = "splashColours";

    @Override
    protected int getLayout()
    {
        return R.layout.activity_splashscreen;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Application set-up runs before super.onCreate. A failing init or cast is only printed,
        // and start-up carries on.
        try
        {
            Application application = getApplication();
            if (application!=null)
            {
                MustacheApplication mustacheApp = (MustacheApplication) application;
                mustacheApp.init(this, null);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        try
        {
            // The root view is cast to ViewFlipper. If it is another type, the exception lands in
            // the outer catch and all later set-up is skipped, including the config download and
            // the two-second timer.
            mViewFlipper = (ViewFlipper) mRootView;
            if (mViewFlipper!= null)
            {
                mProgressBar = (ProgressBar) mViewFlipper.findViewById(R.id.progressBar);
                imageView = (ImageView) mViewFlipper.findViewById(R.id.imageView);
                textView = (TextView) mViewFlipper.findViewById(R.id.textView);
                textView2 = (TextView) mViewFlipper.findViewById(R.id.textView2);

                retryButton = (TextView) mViewFlipper.findViewById(R.id.button);
                if (retryButton!=null)
                {
                    // Retry from the offline page. It switches back to the progress page and runs
                    // the whole config download again, or it only shows a toast while offline.
                    retryButton.setOnClickListener(new View.OnClickListener()
                    { public void onClick(View v)
                        {
                            try
                            {
                                if (ReaderManager.isOnline())
                                {
                                    setProgressVisible();
                                    downloadConfig();
                                }
                                else
                                {
                                    Toast.makeText(v.getContext(),getString(R.string.No_Internet_Connection),Toast.LENGTH_SHORT).show();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            // Gate between splash loading and the rest of start-up. Both methods proceed only when
            // mSplashLoaded and mSubscriptionsChecked are both true. translateFiles and
            // downloadFeedContents guard themselves, so a second call through either method is
            // harmless.
            mListener = new Listener_Splash()
            {
                @Override
                public void markReady()
                {
                    try
                    {
                        if (mSplashLoaded && mSubscriptionsChecked)
                        {
                            translateFiles();
                            downloadFeedContents();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void subscriptionsChecked()
                {
                    try
                    {
                        mSubscriptionsChecked = true;
                        if (mSplashLoaded && mSubscriptionsChecked)
                        {
                            translateFiles();
                            downloadFeedContents();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // The result of the splash image load. Success and failure both count as loaded, so a
            // broken image never blocks start-up.
            mImageListener = new Listeners.Listener_ImageLoader()
            {
                @Override
                public void complete(String s)
                {
                    try
                    {
                        mSplashLoaded = true;
                        mListener.markReady();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void failed(String s)
                {
                    try
                    {
                        mSplashLoaded = true;
                        mListener.markReady();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // The application gets the same listener. onDestroy clears this reference.
            mApplication.mSplashListener = mListener;

            // The cached splash is shown first, so something appears before the new config
            // arrives.
            checkForExistingSplashScreen();
            downloadConfig();

            // Keep the splash screen up for at least two seconds
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mMinTimePassed = true;
                        finishedSplashy();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Restores the splash saved by an earlier loadSplashscreen. Objects that are missing or of the
     * wrong type fail the instanceof test and are skipped. If both an image and a template are
     * cached, both are applied. Page changes are posted in order, so the template page, posted
     * second, ends up visible.
     */
    protected void checkForExistingSplashScreen()
    {
        try
        {
            Object savedObject = SavedObjectsIO.loadFile(this, SPLASH_IMAGE);
            if (savedObject instanceof AppConfig_Placeholder)
            {
                setImageVisible();
                AppConfig_Placeholder placeholder = (AppConfig_Placeholder) savedObject;
                // The image is applied with mImageListener, so its load result also marks the
                // splash as loaded.
                mApplication.applyPlaceHolder(imageView, placeholder, mImageListener);
            }

            savedObject = SavedObjectsIO.loadFile(this, SPLASH_TEMPLATE);
            if (savedObject instanceof AppConfig_FlatPlan)
            {
                setTemplateVisible();
                AppConfig_FlatPlan flatPlan = (AppConfig_FlatPlan) savedObject;
                // The colour scheme is optional. It stays null when no scheme file was cached, and
                // loadMustache then leaves the fragment's own value untouched.
                AppConfig_ColourScheme colourScheme = null;
                savedObject = SavedObjectsIO.loadFile(this, SPLASH_COLOURS);
                if (savedObject instanceof AppConfig_ColourScheme)
                {
                    colourScheme = (AppConfig_ColourScheme) savedObject;
                }
                loadMustache(flatPlan,colourScheme);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Starts the config download with a fresh progress listener each time, including each retry.
     * finished loads the splash and then the product unlock. Both outcomes of the unlock go on to
     * loadSubscriptionConfig, so a failed unlock never stalls start-up. interrupted goes to
     * configFailedToLoad.
     */
    protected void downloadConfig()
    {
        try
        {
            mProgressListener = new ProgressListener()
            {
                @Override
                public void updateProgress(Integer integer)
                {
                    try
                    {
                        if (mProgressBar!=null)
                        {
                            // The bar starts indeterminate and switches to a determinate value
                            // once the first progress number arrives.
                            mProgressBar.setIndeterminate(false);
                            mProgressBar.setProgress(integer);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void finished()
                {
                    try
                    {
                        loadSplashscreen();

                        mApplication.mConfigHelper.downloadProductUnlock(new CompleteFailedListener()
                        {
                            @Override
                            public void complete()
                            {
                                try
                                {
                                    loadSubscriptionConfig();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed()
                            {
                                try
                                {
                                    loadSubscriptionConfig();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void interrupted()
                {
                    try
                    {
                        configFailedToLoad();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            mApplication.mConfigHelper.downloadConfig(mProgressListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Chooses the splash from the new config, in order of preference: a "Splash" flat plan, then a
     * "Splash" placeholder image, then none. When no config root is loaded, nothing changes and
     * mSplashLoaded keeps its value. This runs again on every configuration change.
     */
    protected void loadSplashscreen()
    {
        try
        {
            if (mApplication.mAppConfigRoot!= null)
            {
                if (mApplication.mAppConfigRoot.mFlatplans != null && mApplication.mAppConfigRoot.mFlatplans.containsKey("Splash"))
                {
                    setTemplateVisible();
                    AppConfig_FlatPlan page = mApplication.getFlatPlan("Splash", "Splash");
                    if (page != null)
                    {
                        // Cached for the next launch. A null page is still passed to loadMustache,
                        // which then creates the fragment without a flat plan.
                        SavedObjectsIO.saveToFile(this, page, SPLASH_TEMPLATE);
                    }

                    AppConfig_ColourScheme colourScheme = null;
                    if (mApplication.mAppConfigRoot.mColourScheme != null)
                    {
                        if (mApplication.mAppConfigRoot.mColourScheme.containsKey("Splash"))
                        {
                            colourScheme = mApplication.mAppConfigRoot.mColourScheme.get("Splash");
                            if (colourScheme != null)
                            {
                                SavedObjectsIO.saveToFile(this, colourScheme, SPLASH_COLOURS);
                            }
                        }
                    }
                    // If a fragment was already added from the cached template, it is kept. The
                    // new page and colours are only saved to file, and mSplashLoaded is set.
                    loadMustache(page,colourScheme);
                }
                else if (mApplication.mAppConfigRoot.mPlaceholders != null)
                {
                    HashMap<String, AppConfig_Placeholder> images = mApplication.mAppConfigRoot.mPlaceholders.mImages;
                    if (images != null && images.containsKey("Splash"))
                    {
                        AppConfig_Placeholder current = images.get("Splash");
                        if (current != null)
                        {
                            setImageVisible();
                            // Acts as a null check, since instanceof is false for a null
                            // imageView. The placeholder is still cached even when no view exists.
                            if (imageView instanceof ImageView)
                            {
                                // mSplashLoaded is not set here. It is set only when
                                // mImageListener reports complete or failed.
                                mApplication.applyPlaceHolder(imageView, "Splash", mImageListener);
                            }
                            SavedObjectsIO.saveToFile(this, current, SPLASH_IMAGE);
                        }
                    }
                    else
                    {
                        // No splash is configured. The cache is wiped so the next launch shows
                        // none, and the step counts as loaded. The flag is set without calling
                        // markReady, so the gate opens on the next subscriptionsChecked call.
                        clearExistingSplash();
                        mSplashLoaded = true;
                    }
                }
                else
                {
                    clearExistingSplash();
                    mSplashLoaded = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Deletes all three cached splash files, so checkForExistingSplashScreen finds nothing on the
     * next launch.
     */
    protected void clearExistingSplash()
    {
        try
        {
            SavedObjectsIO.deleteFile(this, SPLASH_TEMPLATE);
            SavedObjectsIO.deleteFile(this, SPLASH_COLOURS);
            SavedObjectsIO.deleteFile(this, SPLASH_IMAGE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * The offline page is shown only when there is no connection. An interruption while online
     * leaves the current page as it is.
     */
    protected void configFailedToLoad()
    {
        try
        {
            if (!ReaderManager.isOnline())
            {
                setOfflineVisible();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    protected void setProgressVisible()
    {
        try
        {
            setViewFlipperPage(0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    protected void setOfflineVisible()
    {
        try
        {
            setViewFlipperPage(1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    protected void setImageVisible()
    {
        try
        {
            setViewFlipperPage(2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    protected void setTemplateVisible()
    {
        try
        {
            setViewFlipperPage(3);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Page changes are posted to mHandler instead of being made directly. Posts run in the order
     * they were made, so the last request wins. Nothing happens when mHandler is null.
     */
    protected void setViewFlipperPage(final int pageNumber)
    {
        try
        {
            if (mHandler!=null)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Skips the switch when the page is already showing. For example, a
                            // second setTemplateVisible while page 3 is displayed does nothing.
                            if (Activity_Mixed_Splashscreen.this != null && mViewFlipper!=null && mViewFlipper.getDisplayedChild() != pageNumber)
                            {
                                mViewFlipper.setDisplayedChild(pageNumber);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Adds the template fragment to fragmentContainer once. It copies in the page and the colour
     * scheme only when they are non-null, and shares mListener with the fragment.
     */
    protected void loadMustache(AppConfig_FlatPlan page, AppConfig_ColourScheme colourScheme)
    {
        try
        {
            if (mMustache == null)
            {
                mMustache = new Fragment_Splashscreen();
                if (page != null)
                {
                    mMustache.mFlatPlan = page;
                }
                if (colourScheme != null)
                {
                    mMustache.mColourScheme = colourScheme;
                }

                mMustache.mListener = mListener;


                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(R.id.fragmentContainer, mMustache);
                // commit schedules the transaction, so the fragment is attached after this method
                // returns.
                ft.commit();
            }
            // Set on every call, even when the fragment already existed. markReady is not called
            // here.
            mSplashLoaded = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Guarded because the unlock listener can call it from either outcome and downloadConfig can
     * run again after a retry. The guard is set before loading, so a failure is not retried.
     */
    protected void loadSubscriptionConfig()
    {
        try
        {
            if (!mLoadSubscriptionConfigOnce)
            {
                mLoadSubscriptionConfigOnce = true;
                mApplication.mSubscriptionsHelper.loadConfig(mApplication.mAppConfigRoot.mSubscriptions);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Runs once. It loads the translation file from the config folder under the application's
     * cache directory. Only after the strings are loaded does it show the GDPR dialog, whose title
     * and buttons use translated text.
     */
    protected void translateFiles()
    {
        try
        {
            if (!mTranslateFilesOnce)
            {
                mTranslateFilesOnce = true;

                // The path is built by appending "/config/localized.json" to mCacheDir.
                String filePath = mApplication.mCacheDir + "/config/localized.json";
                mApplication.mTranslationsHelper.loadTranslationsFile(filePath, new Listener_TranslationsLoaded()
                {
                    @Override
                    public void translationsLoaded()
                    {
                        try
                        {
                            showGDPRDialog();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    /**
     * Decides whether purchases must be set up before leaving. Products count as complete at once
     * when the immediate account request is disabled, when no "Payments" service exists, or when
     * that service has no app or reader subscriptions and no single purchase. Otherwise
     * mIsProductsComplete is cleared and set again by either outcome of initialisePurchase.
     */
    protected void checkSubscriptions()
    {
        try
        {
            if (!mCheckSubscriptionsOnce)
            {
                mCheckSubscriptionsOnce = true;
                if (!mApplication.mDisableImmediateGoogleAccountRequest)
                {
                    if (mApplication.mSubscriptionsHelper.mServices.containsKey("Payments"))
                    {
                        // The "Payments" entry is cast to GoogleService. It is kept in a field so
                        // onRequestPermissionsResult can start payments later.
                        mGoogleService = (GoogleService) mApplication.mSubscriptionsHelper.mServices.get("Payments");

                        if (mGoogleService.hasAppSubscriptions || mGoogleService.hasReaderSubscriptions || mGoogleService.hasSinglePurchase)
                        {
                            // Cleared so the exit check waits for this purchase setup.
                            mIsProductsComplete = false;
                            mApplication.mConfigHelper.initialisePurchase(this, mGoogleService, new Listener_ProductsDone()
                            {
                                @Override
                                public void ready()
                                {
                                    try
                                    {
                                        mIsProductsComplete = true;
                                        finishedSplashy();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failed()
                                {
                                    try
                                    {
                                        mIsProductsComplete = true;
                                        finishedSplashy();
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else
                        {
                            mIsProductsComplete = true;
                            finishedSplashy();
                        }
                    }
                    else
                    {
                        mIsProductsComplete = true;
                        finishedSplashy();
                    }
                }
                else
                {
                    mIsProductsComplete = true;
                    finishedSplashy();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Consent is read from the "userPreferences" key "GDPR_dialog_response". A stored true skips
     * the dialog and goes straight to checkSubscriptions. A missing key or a stored false shows
     * the dialog. Disagreeing closes the splash activity, so the main activity is never started.
     */
    protected void showGDPRDialog()
    {
        try
        {
            SharedPreferences settings = getSharedPreferences("userPreferences", Context.MODE_PRIVATE);
            boolean isAccepted = false;

            GDPRDialogResponseListener dialogResponseListener = new GDPRDialogResponseListener()
            {
                @Override
                public void userAgreed()
                {
                    checkSubscriptions();
                }

                @Override
                public void userDisagreed()
                {
                    Activity_Mixed_Splashscreen.this.finish();
                }
            };

            if (settings.contains("GDPR_dialog_response"))
            {
                isAccepted = settings.getBoolean("GDPR_dialog_response", false);
            }

            if (!isAccepted)
            {
                GDPRDialogFragment newFragment = new GDPRDialogFragment();
                Bundle args = new Bundle();

                String msg;
                // The config's subscription policy text is preferred. The bundled privacy string
                // is used only when there is no config root or no subscriptions section.
                if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mSubscriptions != null)
                {
                    msg = mApplication.mAppConfigRoot.mSubscriptions.mPolicyCopy;
                }
                else
                {
                    msg = getResources().getString(R.string.subscriptions_accept_privacy);
                }

                args.putString("GDPR_title", mApplication.getTranslatedString(R.string.gdpr_dialog_title));
                args.putString("GDPR_msg", msg);
                args.putString("GDPR_positive", mApplication.getTranslatedString(R.string.agree));
                args.putString("GDPR_negative", mApplication.getTranslatedString(R.string.disagree));

                newFragment.setArguments(args);
                newFragment.setGDPRDialogResponseListener(dialogResponseListener);
                newFragment.show(getSupportFragmentManager(), "gdprDialog");
            }
            else
            {
                // Already accepted, so it goes straight on as if the user had agreed.
                dialogResponseListener.userAgreed();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs once and sets mFeedDownloaded when the content is ready, through one of two paths.
     * Content-edition apps download editions for the default publication through ReaderManager.
     * Other apps download sections through the sections handler. Every outcome, success or
     * failure, sets the flag and calls finishedSplashy.
     */
    protected void downloadFeedContents()
    {
        try
        {
            if (!mDownloadOnce)
            {
                mDownloadOnce = true;
                if (mApplication.mIsContentEdition)
                {
                    AppConfig_Publication mainPublication = mApplication.getDefaultInfinityPublication();
                    if (mainPublication != null)
                    {
                        // A static field on ReaderManager holds this listener, so it replaces any
                        // listener already there.
                        ReaderManager.mEditionsDownloadlistener = new EditionsDownloadListener()
                        {
                            @Override
                            public void editionsDownloaded(ArrayList<EditionStub> editions)
                            {
                                try
                                {
                                    mFeedDownloaded = true;
                                    mApplication.mSectionsHandler.mSectionsListeners.remove(this);
                                    finishedSplashy();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void editionsFailed()
                            {
                                try
                                {
                                    mFeedDownloaded = true;
                                    mApplication.mSectionsHandler.mSectionsListeners.remove(this);
                                    finishedSplashy();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // The editions are refreshed for the current login state before the
                        // download is requested.
                        mApplication.updateEditionsForLoginChanged();
                        ReaderManager.downloadEditions(mainPublication.mPublicationGuid);
                    }
                    else
                    {
                        // There is no default publication, so there is nothing to wait for.
                        mFeedDownloaded = true;
                        finishedSplashy();
                    }
                }
                else
                {
                    // updateAvailable and noUpdate are ignored. Only the final download result
                    // moves start-up on.
                    Listeners.Listener_Sections mSectionsListener = new Listeners.Listener_Sections()
                    {
                        @Override
                        public void updateAvailable()
                        {

                        }

                        @Override
                        public void noUpdate()
                        {

                        }

                        @Override
                        public void downloadComplete(ArrayList<Section> sections, boolean fromCache)
                        {
                            try
                            {
                                mFeedDownloaded = true;
                                // The listener removes itself after the first result, so a later
                                // sections download does not call back into this activity.
                                mApplication.mSectionsHandler.mSectionsListeners.remove(this);
                                finishedSplashy();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void downloadFailed()
                        {
                            try
                            {
                                mFeedDownloaded = true;
                                mApplication.mSectionsHandler.mSectionsListeners.remove(this);
                                finishedSplashy();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };

                    // The listener is registered before downloadSections is called, so it is in
                    // place for any result that call produces.
                    mApplication.mSectionsHandler.mSectionsListeners.add(mSectionsListener);

                    mApplication.downloadSections(false);


                }
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Called from the timer, the product callbacks, the permission result and the feed callbacks.
     * Each of them sets its own flag first. Several calls can post startMainActivity more than
     * once, and startMainActivity lets only the first one through.
     */
    protected void finishedSplashy()
    {
        try
        {
            // Leave only once products, feed and the minimum display time are all done
            if (mIsProductsComplete && mFeedDownloaded && mMinTimePassed)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startMainActivity();
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs at most once, guarded by mSplashClosedOnce. It forwards any "pushNotification" bundle
     * from the launching intent's extras to MixedMainActivity, then finishes the splash.
     */
    protected void startMainActivity()
    {
        try
        {
            if (this != null && !mSplashClosedOnce)
            {
                mSplashClosedOnce = true;
                Bundle mNotification = null;
                if (getIntent() != null)
                {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null)
                    {
                        mNotification = extras.getBundle("pushNotification");
                    }
                }

                final Intent intent = new Intent(this, MixedMainActivity.class);
                if (mNotification != null)
                {
                    intent.putExtra("pushNotification", mNotification);
                }
                startActivity(intent);
                // The splash is finished so it is not left behind the main activity.
                finish();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs loadSplashscreen again. The splash image is reapplied and the cache files are
     * rewritten. A template fragment is not added a second time, because loadMustache creates it
     * only once.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        try
        {
            loadSplashscreen();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only request code 180. Payments start only when every requested permission was
        // granted.
        if (requestCode == 180)
        {
            try
            {
                // An empty result array changes nothing, so mIsProductsComplete keeps its value.
                if (grantResults.length > 0)
                {
                    int sucessCount = 0;
                    for (int result : grantResults)
                    {
                        if (result == PackageManager.PERMISSION_GRANTED)
                        {
                            sucessCount++;
                        }
                    }

                    // For example, results of GRANTED and DENIED give a count of 1 against a
                    // length of 2. Products are then marked complete without payments.
                    if (sucessCount == grantResults.length)
                    {
                        mGoogleService.startPayments(this);
                    }
                    else
                    {
                        mIsProductsComplete = true;
                        finishedSplashy();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy()
    {
        try
        {
            // Drops the application's reference to the listener. The anonymous listener holds a
            // reference to this activity, so clearing it lets the activity be released.
            mApplication.mSplashListener = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void trackPage()
    {
        super.trackPage();
        try
        {
            // The splash view is tracked only when the application has tracking enabled, after the
            // base class's own tracking.
            if (mApplication.mUsesTracking)
            {
                mApplication.mTrackingHelper.trackViewSplashScreen();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
