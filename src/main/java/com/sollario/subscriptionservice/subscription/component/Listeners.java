/*
 * Groups the callback interfaces that asynchronous account, payment, comments-token, login,
 * password and service-configuration steps use to report outcomes to their callers. Each is a
 * static nested interface, so it is implemented without any Listeners instance.
 */
package com.sollario.subscriptionservice.subscription.component;

import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioCustomService;

public class Listeners {

	public static interface AccountListener {
		/**
		 * Carries no value; PaymentsHelper assigns its accountId field before calling this, so
		 * implementations read the id back from the helper.
		 */
		void accountIdFound();
	}

	public static interface PaymentsListener {
		void paymentsReady();

		void paymentsFailed();
	}

	public static interface Listener_CommentsToken {
		void successful();

		void failed();

		void tokenExpired();
	}

	public static interface Listener_PaymentResponse {
		/**
		 * From PaymentsHelper's single-item purchases, payload is the purchased id String and
		 * position is the caller's index, passed through unchanged.
		 */
		void onSuccess(Object payload, int position);

		void onFailure();
	}

	public static interface Listener_SubscriptionLogin {
		void successful();

		void failed(SubscriptionService.LOGIN_FAILURE reason, String status);
	}

	public static interface Listener_SubscriptionPassword {
		void successful(int statusCode);

		void failed(int statusCode, boolean retryWorthy, SollaRioCustomService.PASSWORD_FAILURE reason);
	}

	public static interface Listener_Services {
		void hasPayments();

		void readerRequiresLogin();

		void articlesRequireLogin();

		void specificPublicationRequiresLogin(String testGuid, boolean allowed);

		void commentsRequiresLogin();

		void usesSubscriptions();

		void appRequiresLogin();

		void ready();
	}

	public static interface Listener_GoogleService {
		void ready();
	}

}
