/*
 * Payments helper for this app: sets isGoogle to false when UpdatedStaticUtils.isKindle() reports
 * true and to true otherwise, and getPublicKey returns the GOOGLE_PUBLIC_KEY constant.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Application;

import com.sollario.mustachetest.component.PublicKey;
import com.sollario.mustachetest.component.util.UpdatedStaticUtils;
import com.sollario.subscriptionservice.subscription.component.helper.PaymentsHelper;

public class MixedPaymentHelper extends PaymentsHelper {

    public MixedPaymentHelper(final Application application) {
        super(application);
        isGoogle = !UpdatedStaticUtils.isKindle();
    }

    protected String getPublicKey() {
        return PublicKey.GOOGLE_PUBLIC_KEY;
    }
}
