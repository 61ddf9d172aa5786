package com.sollario.mustachetest.component.helper;

import android.app.Application;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;
import com.sollario.subscriptionservice.subscription.component.helper.SubscriptionsHelper;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;

/**
 * Subscriptions helper that can register its own SollaRio service before the inherited setup
 * runs.
 */
public class MixedSubscriptionsHelper extends SubscriptionsHelper{

    public MixedSubscriptionsHelper(Application application, PaymentsHelper paymentsHelper, Listeners.Listener_Services loginListener) {
        super(application, paymentsHelper, loginListener);
    }

    @Override
    protected void createSollaRioService(AppConfig_SubscriptionModule moduleConfig){
        //For app id 3091, register a SollaRio service that uses an overridden URL
        if(mContext instanceof MustacheApplication && ReaderManager.mAppId.equals("3091")){
            SollaRioService sollaRioService = new SollaRioService(mContext, moduleConfig);
            sollaRioService.mOverrideUrl = true;

            //Assign our optional listener
            sollaRioService.mExternalListener = mLoginListener;
            // This entry is registered before the superclass call, so the superclass sees a
            // "SollaRio" service already present; whether it keeps or replaces it depends on that
            // call.
            mServices.put("SollaRio", sollaRioService);
        }

        // Always called, so every other service setup from the superclass still happens for other
        // app ids.
        super.createSollaRioService(moduleConfig);
    }
}
