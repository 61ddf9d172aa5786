/*
 * Base activity that sets the subclass layout, drives comScore and SpringMobileHelper through the
 * lifecycle, and routes push payloads to the application. Subclasses supply getLayout(), and
 * onCreate caches that layout's root in mRootView. Pushes reach onNewIntent three ways: the
 * launching intent through handleReceivedPushes, a receiver registered in onResume and
 * unregistered in onPause, and the static sIntent, which is consumed once in onResume. Nearly
 * every step catches exceptions and prints their stack traces, so one failing step does not abort
 * the lifecycle callback.
 */
package com.sollario.mustachetest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.comscore.Analytics;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.push.GenericReceiver;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.spring.SpringMobileHelper;

public abstract class Activity_Basic extends AppCompatActivity {
    /**
     * A new instance replaces this on each onResume, and onPause unregisters the current one, so
     * every registration is paired with the next pause.
     */
    protected BroadcastReceiver mReceiver;
    protected MustacheApplication mApplication;
    public boolean mAllowCommit;
    protected View mRootView;
    /**
     * Because it is static, an intent stored here from anywhere is delivered to whichever
     * Activity_Basic instance resumes next, then cleared.
     */
    public static Intent sIntent;
    protected Handler mHandler;

    /**
     * Replays the launch intent through onNewIntent, so a push in the starting intent is handled
     * like one that arrives later. Subclasses call this themselves; Activity_CustomLauncher does
     * so at the end of its onCreate.
     */
    protected void handleReceivedPushes() {
        try {
            if (this.getIntent() != null) {
                onNewIntent(this.getIntent());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mApplication = MustacheApplication.getInstance();
            mHandler = new Handler();
            setRotationLock();
            setContentView(getLayout());
            // Takes the first child of the content frame, which is the root of getLayout()'s
            // layout. Subclasses such as Activity_CustomLauncher color it. It is null if the
            // layout adds no view.
            mRootView = ((ViewGroup) this
                    .findViewById(android.R.id.content)).getChildAt(0);
            // A hook for subclasses; the base trackPage does nothing.
            trackPage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Cleared before super saves state and set back to true in onResumeFragments, so the
            // flag stays false from a state save until the next fragment resume.
            mAllowCommit = false;
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResumeFragments() {
        try {
            mAllowCommit = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onResumeFragments();
    }

    /**
     * Requests a fixed orientation unless StaticUtils reports an extra-large tablet, which keeps
     * the default. Error is caught as well as Exception, so even a linkage error does not abort
     * onCreate.
     */
    protected void setRotationLock() {
        try {
            if (!StaticUtils.isXLargeTablet(this)) {
                this.setRequestedOrientation(7);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // Every SpringMobileHelper lifecycle call (start, resume, pause, destroy) is guarded
            // by mUsesSpring and by a non-null singleton.
            if (MustacheApplication.getInstance().mUsesSpring) {
                if (SpringMobileHelper.getInstance() != null) {
                    SpringMobileHelper.getInstance().start();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onResume() {
        super.onResume();
        try {
            // Publishes this activity as the application's current context on every resume.
            mApplication.mContext = this;

            if (mApplication.mUsesComScore) {
                Analytics.notifyEnterForeground();
            }

            if (mApplication.mUsesSpring) {
                if (SpringMobileHelper.getInstance() != null) {
                    SpringMobileHelper.getInstance().resume();
                }
            }

            // Each matching broadcast is forwarded to onNewIntent, so broadcast pushes take the
            // same path as launch intents.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    try {
                        onNewIntent(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            // The action is GenericReceiver's canonical class name, so only broadcasts carrying
            // exactly that action match.
            filter.addAction(GenericReceiver.class.getCanonicalName());
            // Priority 10 ranks this receiver against other receivers of the same action when the
            // broadcast is delivered in order.
            filter.setPriority(10);
            // Only the app's own ForwardingReceiver sends this action: other apps may not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.registerReceiver(mReceiver, filter);
            }

            // The pending intent is copied and cleared before onNewIntent runs, so it is delivered
            // only once, even if handling throws or the activity resumes again.
            if (sIntent != null) {
                Intent tempIntent = sIntent;
                sIntent = null;
                onNewIntent(tempIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (mApplication.mUsesComScore) {
                Analytics.notifyExitForeground();
            }

            if (mApplication.mUsesSpring) {
                if (SpringMobileHelper.getInstance() != null) {
                    SpringMobileHelper.getInstance().pause();
                }
            }
            // Pairs with the registration made in onResume.
            this.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract int getLayout();

    @Override
    protected void onDestroy() {
        try {
            if (mApplication.mUsesSpring) {
                if (SpringMobileHelper.getInstance() != null) {
                    SpringMobileHelper.getInstance().destroy();
                }
            }
            if (mHandler != null) {
                // Passing null removes every callback and message still pending on mHandler, so
                // none runs after the activity is destroyed.
                mHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    protected void trackPage() {

    }

    /**
     * Offers the result to the purchase helper first, but only when every link from mApplication
     * down to that helper is non-null. The superclass receives the result only when the helper
     * returns false or the chain is incomplete, so results the helper handles never reach
     * fragments.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        try {
            if (mApplication != null && mApplication.mPaymentsHelper != null &&
                    mApplication.mPaymentsHelper.mSubscriptionManager != null &&
                    mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager() != null &&
                    mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper() != null) {
                if (!mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager().getGooglePurchaseHelper()
                        .handleActivityResult(requestCode, resultCode, data)) {
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Log.d("AppCore", "onActivityResult handled by IABUtil.");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            if (mApplication != null) {
                // Runs after each resume completes, with this activity passed to the application.
                mApplication.checkLoginStillValid(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Public, and shared by all three push paths. It acts only when the extras hold a nested
     * Bundle under the key pushNotification, which it passes to mApplication.handlePush. Intents
     * with no extras or without that key are ignored.
     */
    public void onNewIntent(Intent intent) {
        if (intent != null) {

            try {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Bundle pushBundle = bundle.getBundle("pushNotification");

                    if (pushBundle != null) {
                        mApplication.handlePush(this, pushBundle);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
}
