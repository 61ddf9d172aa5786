/*
 * Holds the app's subscription and login services and answers access questions across all of them.
 * loadConfig reads the module list, creates one service per module type it knows, reports through
 * the services listener what the app gates behind login, and counts each module's load result so
 * that ready() fires once all modules are accounted for. The login, logout and access methods then
 * walk the shared mServices map. Most of them return on the first matching service in HashMap
 * order, which is not fixed. Each public method catches its own exceptions and prints them instead
 * of throwing.
 */
package com.sollario.subscriptionservice.subscription.component.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_Services;
import com.sollario.subscriptionservice.subscription.component.Listeners.Listener_SubscriptionLogin;
import com.sollario.subscriptionservice.subscription.object.LoginAttempt;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_Subscriptions;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService.LOGIN_FAILURE;
import com.sollario.subscriptionservice.subscription.service.thirdparty.acs.ACS_Service;
import com.sollario.subscriptionservice.subscription.service.thirdparty.google.GoogleService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.ifj.IFJService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.mg2.MG2_Service;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioCustomService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.sollario.SollaRioService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.tulo.PaywayService;
import com.sollario.subscriptionservice.subscription.service.thirdparty.webcirix.WebCirixService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class SubscriptionsHelper {

    /**
     * The SERVICE_ values serve twice: they are matched case-insensitively against a module's type
     * in loadConfig, and most of them are the keys under which services are stored in mServices.
     * SERVICE_NONE is also what hasLogin returns when no service is logged in.
     */
    public static final String SERVICE_NONE = "noLogin";
    public static final String SERVICE_IFJ = "IFJModule";
    public static final String SERVICE_PAGESUITECUSTOM = "SollaRioCustom";
    public static final String SERVICE_SOLLARIO = "SollaRio";
    public static final String SERVICE_SUBSCRIPTION = "Payments";
    public static final String SERVICE_WEBCIRIX = "WebCirix";
    public static final String SERVICE_PAYWAY = "PayWay";
    public static final String SERVICE_TULO = "tulo";
    public static final String SERVICE_ACS = "ACS";
    public static final String SERVICE_MG2 = "MG2";
    public static final String SERVICE_MERGED_FINNS = "Merged_Finns";

    /**
     * The lookups in loadConfig lower-case these values, so config unlock keys must be lower case
     * to match: "selectedArticle" is looked up as "selectedarticle".
     */
    public static final String UNLOCKS_READER = "reader";
    public static final String UNLOCKS_READER2 = "edition";
    public static final String UNLOCKS_ARTICLE = "selectedArticle";
    public static final String UNLOCKS_APP = "app";
    public static final String UNLOCKS_COMMENTS = "comments";

    // Unlocks for specific publications - prefixed with 'pub:'
    public static final String PUB_PREFIX = "pub:";

    /**
     * These are the two values canComment can return.
     */
    public static final String COMMENT_AUTH_COOKIE = "authViaCookies";
    public static final String COMMENT_AUTH_NONE = "notAuthed";

    /**
     * Read only inside loadConfig, when a SollaRio module is met, so it must be set before
     * loadConfig to take effect.
     */
    public boolean mUsesSollaRioCustom = false;

    /**
     * Holds at most one service per key: a later module of the same kind replaces the earlier
     * entry, except for SollaRio, which is reused.
     */
    public HashMap<String, SubscriptionService> mServices;
    public PaymentsHelper mPaymentsHelper;
    public AppConfig_Subscriptions mSubscriptionsConfig;

    /**
     * Replaced on each call to the username-and-password login. The retry listener reads this
     * field when a callback arrives, so results always go to the most recent attempt's listener.
     */
    protected LoginAttempt mLoginAttempt;
    /**
     * Filled anew by each username-and-password login and emptied one service per failed try by
     * attemptLogin.
     */
    protected Stack<SubscriptionService> mServiceStack;

    protected Context mContext;

    protected Listener_Services mServicesListener;
    protected Listener_SubscriptionLogin mLoginListener;

    /**
     * Counts module results reported to mLoginListener. Nothing in this class resets it, so a
     * second loadConfig keeps counting from the earlier total.
     */
    protected int mServicesChecked = 0;

    public enum LOGIN_STATUS {
        VERIFIED,
        NOT_LOGGED_IN,
        ACCESS_EXPIRED
    }

    /**
     * Only stores the collaborators and builds the counting listener. No service exists until
     * loadConfig runs.
     */
    public SubscriptionsHelper(Application context, PaymentsHelper paymentsHelper, Listener_Services servicesListener) {
        try {
            mContext = context;
            mServices = new HashMap<String, SubscriptionService>();
            mPaymentsHelper = paymentsHelper;
            mServicesListener = servicesListener;

            // Attached as mExternalListener to every service loadConfig creates. Success and
            // failure count the same way, because ready() only waits for every module to report,
            // not for a successful login.
            mLoginListener = new Listener_SubscriptionLogin() {
                @Override
                public void successful() {
                    try {
                        mServicesChecked++;
                        // With no module list the total is taken as 1. The lookup needs loadConfig
                        // to have set mSubscriptionsConfig first; before that it throws and the
                        // catch prints the error.
                        int numServices = 1;
                        if (mSubscriptionsConfig.mModules != null) {
                            numServices = mSubscriptionsConfig.mModules.size();
                        }

                        // An exact match fires ready() once. With three modules it fires on the
                        // third report; a fourth report finds 4, not 3, and does nothing more.
                        if (mServicesChecked == numServices) {
                            // Clearing every service's external listener means reports that come
                            // later no longer reach this counter.
                            removeListenerFromService();

                            if (mServicesListener != null)
                                mServicesListener.ready();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(LOGIN_FAILURE reason, String customMessage) {
                    try {
                        // Counted exactly as in successful(): the failure reason and message are
                        // not used here.
                        mServicesChecked++;
                        int numServices = 1;
                        if (mSubscriptionsConfig.mModules != null) {
                            numServices = mSubscriptionsConfig.mModules.size();
                        }

                        if (mServicesChecked == numServices) {
                            removeListenerFromService();

                            if (mServicesListener != null)
                                mServicesListener.ready();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null config, a null module list or an empty one all fire ready() at once and create no
     * service. Otherwise each module is counted once: by its service's report, or directly when no
     * service is made for it.
     */
    public void loadConfig(AppConfig_Subscriptions modulesConfig) {
        try {
            if (modulesConfig != null) {
                mSubscriptionsConfig = modulesConfig;

                if (mSubscriptionsConfig.mModules != null && mSubscriptionsConfig.mModules.size() > 0) {

                    // Stays true only if no module has an unlocks map. ready() is then fired
                    // straight after the loop, unless the counter already fired it.
                    boolean noModuleUnlocks = true;
                    for (AppConfig_SubscriptionModule module : mSubscriptionsConfig.mModules) {

                        // A module needs an unlocks map, even an empty one, to get a service.
                        // Without one it is counted as checked in the else branch at the end of
                        // the loop.
                        if (module.mUnlocks != null) {
                            noModuleUnlocks = false;

                            if (module.mType.equalsIgnoreCase(SERVICE_WEBCIRIX)) {
                                // WebCirix, PayWay or tulo, SollaRio, ACS, MG2 and IFJ modules
                                // call usesSubscriptions(); only a Payments module calls
                                // hasPayments().
                                createWebCirixService(module);

                                if (mServicesListener != null)
                                    mServicesListener.usesSubscriptions();
                            } else if (module.mType.equalsIgnoreCase(SERVICE_PAYWAY) || module.mType.equalsIgnoreCase(SERVICE_TULO)) {
                                // PayWay and tulo modules both land under the SERVICE_PAYWAY key,
                                // so if both appear the later one replaces the earlier.
                                createPayWayService(module);

                                if (mServicesListener != null)
                                    mServicesListener.usesSubscriptions();
                            } else if (module.mType.equalsIgnoreCase(SERVICE_SOLLARIO)) {
                                // Must be set before loadConfig runs. It decides which SollaRio
                                // service class is created.
                                if (mUsesSollaRioCustom) {
                                    createSollaRioCustomService(module);
                                } else {
                                    createSollaRioService(module);
                                }

                                if (mServicesListener != null)
                                    mServicesListener.usesSubscriptions();
                            } else if (module.mType.equalsIgnoreCase(SERVICE_SUBSCRIPTION)) {
                                createSubscriptionService(module);

                                if (mServicesListener != null)
                                    mServicesListener.hasPayments();
                            } else if (module.mType.equalsIgnoreCase(SERVICE_ACS)) {
                                createACSService(module);

                                if (mServicesListener != null)
                                    mServicesListener.usesSubscriptions();
                            } else if (module.mType.equalsIgnoreCase(SERVICE_MG2)) {
                                createMG2Service(module);

                                if (mServicesListener != null)
                                    mServicesListener.usesSubscriptions();
                            } else if (module.mType.equalsIgnoreCase(SERVICE_IFJ)) {
                                createIFJService(module);

                                if (mServicesListener != null)
                                    mServicesListener.usesSubscriptions();
                            } else {
                                // No service will report for this module, so it counts as checked now.
                                mLoginListener.successful();
                            }

                            // An empty unlocks map still creates the service above but reports no
                            // gated area.
                            if (module.mUnlocks != null && module.mUnlocks.size() > 0) {
                                // Either the "reader" or the "edition" key gates the reader.
                                if (module.mUnlocks.containsKey(UNLOCKS_READER.toLowerCase()) || module.mUnlocks.containsKey(UNLOCKS_READER2.toLowerCase())) {
                                    if (mServicesListener != null)
                                        mServicesListener.readerRequiresLogin();
                                }

                                if (module.mUnlocks.containsKey(UNLOCKS_ARTICLE.toLowerCase())) {
                                    if (mServicesListener != null)
                                        mServicesListener.articlesRequireLogin();
                                }

                                if (module.mUnlocks.containsKey(UNLOCKS_APP.toLowerCase())) {
                                    if (mServicesListener != null)
                                        mServicesListener.appRequiresLogin();
                                }

                                if (module.mUnlocks.containsKey(UNLOCKS_COMMENTS.toLowerCase())) {
                                    if (mServicesListener != null)
                                        mServicesListener.commentsRequiresLogin();
                                }


                                //Publication-specific unlocks are keyed as 'pub:<guid>'

                                for(String otherString : module.mUnlocks.keySet()) {
                                    if (mServicesListener != null && otherString.startsWith(PUB_PREFIX)) {
                                        // split drops trailing empty parts. "pub:abc" gives
                                        // ["pub", "abc"] and reports "abc"; "pub:" alone gives
                                        // ["pub"] and is skipped by the length check; "pub:a:b"
                                        // reports only "a". The second argument is true only when
                                        // the module is a Payments module.
                                        String[] otherGuids = otherString.split(":");
                                        if (otherGuids.length > 1)
                                            mServicesListener.specificPublicationRequiresLogin(otherGuids[1], module.mType.equalsIgnoreCase(SERVICE_SUBSCRIPTION));
                                    }
                                }
                            }
                        } else {
                            mLoginListener.successful();
                        }
                    }

                    // This runs after the loop. It is skipped when the counting listener already
                    // fired ready() during the loop by reaching the module total.
                    if (noModuleUnlocks && mServicesChecked != mSubscriptionsConfig.mModules.size() && mServicesListener != null) {
                        mServicesListener.ready();
                    }
                } else {
                    // An empty module list means nothing to load, so the app is told it is ready
                    // straight away.
                    if (mServicesListener != null)
                        mServicesListener.ready();
                }
            } else {
                if (mServicesListener != null)
                    mServicesListener.ready();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null module is allowed here: it fails the first test and goes to the two-argument
     * constructor.
     */
    protected  void createWebCirixService(AppConfig_SubscriptionModule module) {
        try {
            WebCirixService service;
            // The meta constructor is used only when all four meta values are non-empty; one
            // missing value sends the module to the two-argument constructor.
            if (module != null && !TextUtils.isEmpty(module.mMeta1) && !TextUtils.isEmpty(module.mMeta2) && !TextUtils.isEmpty(module.mMeta3) && !TextUtils.isEmpty(module.mMeta4)) {
                service = new WebCirixService(mContext, module, module.mMeta1, module.mMeta2, module.mMeta3, module.mMeta4);
            } else {
                service = new WebCirixService(mContext, module);
            }

            if (service != null) {
                // The counting listener is attached before loadUserCredentials, so a report made
                // while credentials load still reaches the counter.
                service.mExternalListener = mLoginListener;
                service.loadUserCredentials();
                // Unlike the other creators, the service is stored only after loadUserCredentials
                // returns, so an exception while loading leaves it out of mServices.
                mServices.put(SERVICE_WEBCIRIX, service);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * module is dereferenced without a null check, so a null module throws and the catch prints
     * the error.
     */
    protected  void createPayWayService(AppConfig_SubscriptionModule module) {
        try {
            PaywayService service;
            // Only mMeta1 is tested; when it is set, mMeta2 and mMeta3 are passed on even if they
            // are empty.
            if (!TextUtils.isEmpty(module.mMeta1)) {
                service = new PaywayService(mContext, module, module.mMeta1, module.mMeta2, module.mMeta3);
            } else {
                // With no mMeta1 the constructor gets the fixed literal values shown.
                service = new PaywayService(mContext, module, "YOUR_PAYWAY_CLIENT_ID", "YOUR_PAYWAY_CLIENT_SECRET", "media");
            }

            if (service != null) {
                mServices.put(SERVICE_PAYWAY, service);
                service.mExternalListener = mLoginListener;
                service.loadUserCredentials();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected  void createMergedFinnsService(AppConfig_SubscriptionModule module) {

    }

    /**
     * Stored under SERVICE_PAGESUITECUSTOM, so the access checks that test for SollaRioService by
     * class do not pick this service out by key.
     */
    protected  void createSollaRioCustomService(AppConfig_SubscriptionModule module) {
        try {
            SollaRioCustomService service = new SollaRioCustomService(mContext, module);
            service.mExternalListener = mLoginListener;
            mServices.put(SERVICE_PAGESUITECUSTOM, service);
            service.loadUserCredentials();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The cast on the stored entry holds because only this method puts a value under
     * SERVICE_SOLLARIO.
     */
    protected  void createSollaRioService(AppConfig_SubscriptionModule module) {
        try {
            // An existing SollaRio service is reused and only reloads its credentials. Its
            // listener is set only when it is first created.
            SollaRioService service = (SollaRioService) this.mServices.get(SERVICE_SOLLARIO);

            if (service == null) {
                service = new SollaRioService(mContext, module);
                service.mExternalListener = mLoginListener;
                mServices.put(SERVICE_SOLLARIO, service);
            }

            service.loadUserCredentials();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The Payments module becomes a GoogleService built with the shared PaymentsHelper.
     * canAccessEdition relies on both, matching this service by class and asking the helper about
     * single purchases.
     */
    protected  void createSubscriptionService(AppConfig_SubscriptionModule module) {
        try {
            GoogleService service = new GoogleService(mContext, module, mPaymentsHelper);
            service.mExternalListener = mLoginListener;
            mServices.put(SERVICE_SUBSCRIPTION, service);
            service.loadUserCredentials();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stored before its listener is set, as in the MG2 and IFJ creators. The listener is still
     * attached before loadUserCredentials runs.
     */
    public void createACSService(AppConfig_SubscriptionModule module) {
        try {
            ACS_Service service = new ACS_Service(mContext, module);
            this.mServices.put(SERVICE_ACS, service);
            service.mExternalListener = mLoginListener;
            service.loadUserCredentials();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createMG2Service(AppConfig_SubscriptionModule module) {
        try {
            MG2_Service service = new MG2_Service(mContext, module);
            this.mServices.put(SERVICE_MG2, service);
            service.mExternalListener = mLoginListener;
            service.loadUserCredentials();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void createIFJService(AppConfig_SubscriptionModule module) {
        try {
            // The only service that is also handed the app-level services listener, along with the
            // counting listener set below.
            IFJService service = new IFJService(mContext, module, mServicesListener);
            mServices.put(SERVICE_IFJ, service);

            service.mExternalListener = mLoginListener;
            service.loadUserCredentials();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs in to one named service only. An unknown name throws inside the try and is printed, so
     * the caller's listener is never called.
     */
    public void login(String serviceName, String username, String password, Listener_SubscriptionLogin listener, String... optionalParams) {
        try {
            SubscriptionService service = mServices.get(serviceName);

            if (service != null) {
                service.login(username, password, listener, optionalParams);
            } else {
                throw new Exception("Attempting to use Service that has not been created: " + serviceName);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tries every service in turn until one accepts. A service rejects for good only with
     * FAILED_NO_SUBSCRIPTION or FAILED_CUSTOM; any other failure moves on to the next service.
     */
    public void login(String username, String password, Listener_SubscriptionLogin listener, String... optionalParams) {
        try {
            mLoginAttempt = new LoginAttempt();
            mLoginAttempt.mUserName = username;
            mLoginAttempt.mPassword = password;
            mLoginAttempt.mListener = listener;
            mLoginAttempt.extraParams = optionalParams;
            // Wraps the caller's listener: success is passed through as is, and only the two final
            // failure kinds stop the chain.
            mLoginAttempt.mAttemptListener = new Listener_SubscriptionLogin() {
                @Override
                public void successful() {
                    try {
                        mLoginAttempt.mListener.successful();
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void failed(LOGIN_FAILURE reason, String customMessage) {
                    try {
                        // FAILED_NO_SUBSCRIPTION is passed on with a null message, while
                        // FAILED_CUSTOM keeps the service's message.
                        if (reason == LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION) {
                            mLoginAttempt.mListener.failed(LOGIN_FAILURE.FAILED_NO_SUBSCRIPTION, null);
                        }
                        else if (reason == LOGIN_FAILURE.FAILED_CUSTOM) {
                            mLoginAttempt.mListener.failed(reason, customMessage);
                        } else {
                            // Any other reason, including null, tries the next service on the
                            // stack.
                            attemptLogin();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            mServiceStack = new Stack<SubscriptionService>();

            Set set = mServices.entrySet();
            Iterator i = set.iterator();
            // Services are pushed in HashMap iteration order and popped in reverse. If iteration
            // gives A, B, C, then C is tried first, then B, then A.
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                mServiceStack.add(service.getValue());
            }

            // With no services the stack is empty and the caller gets FAILED_BAD_USERPASS at once.
            attemptLogin();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs mServiceStack and mLoginAttempt from the username-and-password login; called earlier,
     * it throws and the catch prints the error.
     */
    protected void attemptLogin() {
        try {
            if (mServiceStack.size() > 0) {
                // Popping removes the service, so each one is tried at most once per attempt.
                SubscriptionService service = mServiceStack.pop();

                service.login(mLoginAttempt.mUserName, mLoginAttempt.mPassword, mLoginAttempt.mAttemptListener, mLoginAttempt.extraParams);
            } else {
                // Once every service has failed with a retryable reason, the caller sees a single
                // FAILED_BAD_USERPASS whatever the services reported.
                mLoginAttempt.mListener.failed(SubscriptionService.LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs out only the first logged-in service hasLogin finds. With several logged in, the others
     * stay logged in.
     */
    public void logout() {
        try {
            String service = hasLogin();

            // A reference comparison is enough here, because hasLogin returns the SERVICE_NONE
            // constant itself.
            if (service != SERVICE_NONE) {
                logout(service);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void logout(String service) {
        try {
            // A string equal to SERVICE_NONE but not the same object passes this test, yet no
            // service is stored under that key, so the lookup below finds nothing and no logout
            // happens.
            if (service != SERVICE_NONE) {
                SubscriptionService loggedInService = mServices.get(service);
                if (loggedInService != null) {
                    loggedInService.logout();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the key of the first logged-in service in map order, or SERVICE_NONE if none is
     * logged in or the walk throws.
     */
    public String hasLogin() {
        try {
            Set set = mServices.entrySet();
            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();
                if (loginService.isLoggedIn) {
                    return service.getKey();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return SERVICE_NONE;
    }

    /**
     * An unknown service name gives a null lookup; the field access then throws, and the catch
     * leads to COMMENT_AUTH_NONE.
     */
    public String canComment(String service) {
        try {
            SubscriptionService loginService = mServices.get(service);
            if (loginService.hasCommentsToken)
                return COMMENT_AUTH_COOKIE;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return COMMENT_AUTH_NONE;
    }

    /**
     * Returns null both for an unknown service name and when the lookup throws.
     */
    public ArrayList<String> getCustomCookies(String service) {
        try {
            SubscriptionService loginService = mServices.get(service);
            if (loginService != null)
                return loginService.getCustomCookies();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * With no services at all nothing is gated and access is granted. Once any service exists, one
     * of them must unlock "reader" or "edition".
     */
    public boolean canAccessReader() {
        try {
            Set set = mServices.entrySet();

            if(!set.isEmpty()) {
                Iterator i = set.iterator();
                while(i.hasNext()) {
                    Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                    SubscriptionService loginService = service.getValue();

                    if (loginService.hasUnlocks(UNLOCKS_READER) || loginService.hasUnlocks(UNLOCKS_READER2))
                        return true;
                }
                return false;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached when the map is empty, or when the walk throws before deciding.
        return true;
    }

    /**
     * Only GoogleService and SollaRioService entries can grant access; services of any other class
     * are passed over.
     */
    public boolean canAccessEdition(String editionGuid) {
        try {
            // With no services at all nothing is gated.
            if (this.mServices == null || this.mServices.size() == 0) {
                return true;
            } else {
                Set set = mServices.entrySet();

                if(!set.isEmpty()) {
                    Iterator i = set.iterator();
                    while(i.hasNext()) {
                        Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                        SubscriptionService loginService = service.getValue();

                        if (loginService instanceof GoogleService) {
                            GoogleService gs = (GoogleService) loginService;

                            // A GoogleService grants access only if it has a single purchase and
                            // the payments helper allows this edition. Otherwise the walk goes on
                            // to the next service.
                            if (gs.hasSinglePurchase && mPaymentsHelper.isAccessAllowed(editionGuid)) {
                                return true;
                            }
                        } else if (loginService instanceof SollaRioService) {
                            SollaRioService pss = (SollaRioService) loginService;

                            // The first unexpired SollaRio service decides the result, whether
                            // true or false. Services later in the map are not consulted.
                            if (!pss.hasAuthorisationExpired()) {
                                return pss.canAccess(editionGuid, false);
                            }
                        }
                    }
                }
            }

            // Services exist but none granted access, so access is denied.
            return false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The first logged-in service in map order decides. With none logged in, or no services,
     * access counts as not expired.
     */
    public boolean hasAccessExpired() {
        try {
            if (this.mServices == null || this.mServices.size() == 0) {
                return false;
            } else {
                Set set = mServices.entrySet();

                Iterator i = set.iterator();
                while(i.hasNext()) {
                    Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>) i.next();
                    SubscriptionService loginService = service.getValue();

                    if (loginService.isLoggedIn) {
                        return loginService.hasAuthorisationExpired();
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The first SollaRio service in map order decides. If services exist but none is SollaRio,
     * access is denied.
     */
    public boolean canAccessPublication(String publicationGuid) {
        try {
            // With no services nothing is gated, as in canAccessEdition; an existing Google
            // service alone, with no SollaRio service, is denied.
            if (this.mServices == null || this.mServices.size() == 0) {
                return true;
            } else {
                Set set = mServices.entrySet();

                Iterator i = set.iterator();
                while(i.hasNext()) {
                    Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                    SubscriptionService loginService = service.getValue();

                    if (loginService instanceof SollaRioService) {
                        SollaRioService pss = (SollaRioService) loginService;

                        return pss.canAccess(publicationGuid, true);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike canAccessReader, an empty map denies access here: some service must unlock
     * "selectedArticle".
     */
    public boolean canAccessArticles() {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                if (loginService.hasUnlocks(UNLOCKS_ARTICLE))
                    return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * An empty map denies access; any one service with the "app" unlock grants it.
     */
    public boolean canAccessApp() {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                if (loginService.hasUnlocks(UNLOCKS_APP))
                    return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Both checks must hold on the same service: an unlock on one service and a comments token on
     * another do not grant access.
     */
    public boolean canAccessComments() {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                if (loginService.hasUnlocks(UNLOCKS_COMMENTS) && loginService.hasCommentsToken)
                    return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Access is allowed by default, including with no services. One service that locks the guid
     * denies it, whatever the others say.
     */
    public boolean canAccessItem(String guid) {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                if (loginService.hasLocks(guid)) {
                    //Explicit locking - Doesn't have Access
                    return false;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * True while any single service is still checking its login.
     */
    public boolean isVerifyingLogin() {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                if (loginService.isVerifyingLogin) {
                    return true;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Every service gets the same sku and the same response listener.
     */
    public void checkSinglePurchaseOption(Activity activity, String sku, Listener_PaymentResponse paymentResponse) {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                loginService.checkSinglePurchaseOption(activity, sku, paymentResponse);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing for an unknown key or an empty map, and the listener is not called.
     */
    public void resetUserPassword(String serviceKey, String userName, Listener_SubscriptionLogin listener) {
        try {
            if (mServices != null && mServices.size() > 0) {
                if (mServices.containsKey(serviceKey)) {
                    SubscriptionService ss = mServices.get(serviceKey);
                    if (ss != null) {
                        ss.resetUserPassword(userName, listener);
                    }
                }

            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the reset to every service with the same listener, so more than one service can act on
     * one request.
     */
    public void resetUserPassword(String userName, Listener_SubscriptionLogin listener) {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();
                loginService.resetUserPassword(userName, listener);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null for an unknown key or a null service; otherwise returns the service's own user.
     */
    public SubscriptionUser getUserForService(String serviceKey) {
        try {
            if (mServices != null && mServices.containsKey(serviceKey)) {
                SubscriptionService ss = mServices.get(serviceKey);
                if (ss != null) {
                    return ss.getUser();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Called once every module has reported. After this, services report to the counting listener
     * no more until some other call sets a listener on them again.
     */
    protected void removeListenerFromService() {
        try {
            if (mServices != null && mServices.size() > 0) {
                Set set = mServices.entrySet();

                Iterator i = set.iterator();
                while(i.hasNext()) {
                    Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                    service.getValue().mExternalListener = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each service is handled on its own, so the listener can be called several times: once per
     * logged-out service and once more for each check that reports.
     */
    public void verifyLogin(Listener_SubscriptionLogin verificationResult) {
        try {
            Set set = mServices.entrySet();

            Iterator i = set.iterator();
            while(i.hasNext()) {
                Map.Entry<String, SubscriptionService> service = (Map.Entry<String, SubscriptionService>)i.next();
                SubscriptionService loginService = service.getValue();

                if (loginService.isLoggedIn) {
                    // A service already verifying is skipped and keeps its current listener, so it
                    // does not report to this caller.
                    if (!loginService.isVerifyingLogin) {
                        // This replaces whatever listener the service had, including the counting
                        // listener if loading is still under way.
                        loginService.mExternalListener = verificationResult;
                        loginService.verifyLogin();
                    }
                } else {
                    if (verificationResult != null) {
                        // Each logged-out service reports a failure right away with no reason and
                        // no message. Two logged-out services mean two calls.
                        verificationResult.failed(null, null);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
