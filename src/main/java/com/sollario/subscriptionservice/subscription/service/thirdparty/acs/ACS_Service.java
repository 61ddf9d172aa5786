/*
 * Logs a user into the ACS backend in two HTTP steps. First it POSTs the credentials as JSON to
 * the login URL. If the reply is a 201 carrying a "location", it GETs that location, and a 200
 * JSON reply marks the user logged in and saves the credentials. Credentials loaded by the base
 * class are first checked with a GET of the login URL, and any non-200 reply falls back to the
 * full login. Each request replaces the shared mSubscriptionPoster or mSubscriptionGetter and
 * mInternalListener, and outcomes reach the caller through mExternalListener, which the latest
 * login or reset call sets.
 */
package com.sollario.subscriptionservice.subscription.service.thirdparty.acs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sollario.subscriptionservice.R;
import com.sollario.subscriptionservice.subscription.component.Listeners;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionGetter;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionHttp;
import com.sollario.subscriptionservice.subscription.component.http.SubscriptionPoster;
import com.sollario.subscriptionservice.subscription.object.SubscriptionResponse;
import com.sollario.subscriptionservice.subscription.object.SubscriptionUser;
import com.sollario.subscriptionservice.subscription.object.config.AppConfig_SubscriptionModule;
import com.sollario.subscriptionservice.subscription.service.SubscriptionService;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ACS_Service extends SubscriptionService {
	
	
	//Keys
	protected static final String FILE_USER_LOGIN = "acsLogin";
	
	//Preference keys
	protected static final String FILE_USERNAME = "username";
	protected static final String FILE_PASSWORD = "password";
	
	//Store urls
	protected String mLoginUrl;
	protected String mForgottenPasswordUrl;
	protected String mCustomContentTypeLogin;
	protected String mCustomContentTypeForgottenPassword;
	protected String mLoginGoTo;
	
	
	/**
	 * Builds both endpoint URLs from string resources by replacing the "{yourdomain}" placeholder
	 * with the domain resource. If any lookup throws, the exception is printed and every field
	 * assigned after it stays null, so later requests would be built with a null URL or content
	 * type.
	 */
	public ACS_Service(Context context, AppConfig_SubscriptionModule config) {
		super(context, config, null);
		
		try{
			String domain = context.getString(R.string.urls_acs_domain);	
			
			mLoginUrl = context.getString(R.string.urls_acs_root_login);
			mLoginUrl = mLoginUrl.replace("{yourdomain}", domain);
			
			mForgottenPasswordUrl = context.getString(R.string.urls_acs_root_forgottenPassword);
			mForgottenPasswordUrl = mForgottenPasswordUrl.replace("{yourdomain}", domain);
			
			mCustomContentTypeLogin = context.getString(R.string.contentType_acs_request_login);
			mCustomContentTypeForgottenPassword = context.getString(R.string.contentType_acs_request_forgottenPassword);
			
			mLoginGoTo = context.getString(R.string.urls_acs_login_goto);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void login(Listeners.Listener_SubscriptionLogin loginListener) {
		try{
			// Reuses whatever mUser and mPassword already hold, for example after
			// loadUserCredentials or a previous login; if either is empty the overload reports the
			// matching failure.
			login(mUser, mPassword, loginListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void login(String userName, String password, Listeners.Listener_SubscriptionLogin loginListener, String... params) {
		try{
			// The username is checked before the password, so a call with both empty reports
			// FAILED_NO_USERNAME.
			if(!TextUtils.isEmpty(userName)){
				if(!TextUtils.isEmpty(password)){
					
					//Store values
					mUser = userName;
					// The credentials are stored before the request so the validation retry and
					// saveUserCredentials can use them; they stay set even if this login is later
					// refused.
					mPassword = password;
					mExternalListener = loginListener;
					
					mSubscriptionPoster = new SubscriptionPoster();
					// The response is handed to parseResponse, which decides whether the second
					// request runs.
					mInternalListener = new SubscriptionHttp.HttpResponseListener() {						
						@Override
						public void finished(SubscriptionResponse result) {
							try{
								parseResponse(result);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						
						@Override
						public void cancelled() {}
					};
					
					// The body sent is
					// {"rememberMe":true,"authCredentials":{"username":userName,"password":password}},
					// with the inner keys taken from the preference-key constants.
					JSONObject rootObj = new JSONObject();
					rootObj.put("rememberMe", true);
					
					JSONObject credentialsObj = new JSONObject();
					credentialsObj.put(FILE_USERNAME, userName);
					credentialsObj.put(FILE_PASSWORD, password);
					
					rootObj.put("authCredentials", credentialsObj);
					
					// URL, listener, content type and body are all assigned before execute starts
					// the request.
					mSubscriptionPoster.mUrl = mLoginUrl;
					mSubscriptionPoster.mListener = mInternalListener;
					mSubscriptionPoster.mCustomContentType = mCustomContentTypeLogin;
					mSubscriptionPoster.mJObject = rootObj;
					mSubscriptionPoster.execute();
				}else{
					loginListener.failed(LOGIN_FAILURE.FAILED_NO_PASSWORD, null);
				}
			}else{
				loginListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void parseResponse(SubscriptionResponse result) {
		try{
			// Only a 201 with a JSON object body carrying a non-empty "location" moves on to the
			// second request. Any other response is a refused login.
			if(result != null && result.mStatusCode == 201 && !TextUtils.isEmpty(result.mContent) && result.mContent.startsWith("{")){
				JSONObject contentObj = new JSONObject(result.mContent);
				if(contentObj != null){
					String location = contentObj.optString("location");
					// A 201 whose body has an empty or missing "location" reaches neither branch,
					// so the listener is not called for it.
					if(!TextUtils.isEmpty(location)){
						followLocation(location);
					}
				}
			}else if(mExternalListener != null){
				mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Requests the location returned by the login call
	 * @param location
	 */
	protected void followLocation(String location) {
		try{
			mSubscriptionGetter = new SubscriptionGetter();
			mInternalListener = new SubscriptionHttp.HttpResponseListener() {
				
				@Override
				public void finished(SubscriptionResponse result) {
					try{
						parseFollowLocationResponse(result);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void cancelled() {}
			};
			
			mSubscriptionGetter.mUrl = location;
			mSubscriptionGetter.mListener = mInternalListener;
			// The follow-up GET sends the same content type as the login POST.
			mSubscriptionGetter.mCustomContentType = mCustomContentTypeLogin;
			mSubscriptionGetter.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A response counts as success only when the status is 200 and the body starts with "{" and
	 * parses as JSON. A 302 is passed over without notifying anyone, while any other status, such
	 * as 401, reports FAILED_BAD_USERPASS. A null result notifies nothing.
	 */
	protected void parseFollowLocationResponse(SubscriptionResponse result) {
		if(result != null){
			try{
				if(result.mStatusCode == 200){					
					if(!TextUtils.isEmpty(result.mContent) && result.mContent.startsWith("{")){
						JSONObject contentObj = new JSONObject(result.mContent);
						if(contentObj != null){
							// The logged-in flag is set and the credentials saved before
							// successful() runs, so the listener already sees the completed state.
							isLoggedIn = true;
							
							//Store values for later use
							saveUserCredentials();
							
							//Notify
							if(mExternalListener != null){
								mExternalListener.successful();
							}
						}
					}
					
					//Headers are currently not used
					if(result.mHeaders != null && result.mHeaders.length > 0){
						for(Header header : result.mHeaders){
						}
					}
				}else if(result.mStatusCode != 302){
					if(mExternalListener != null){
						mExternalListener.failed(LOGIN_FAILURE.FAILED_BAD_USERPASS, null);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void loadUserCredentials() {
		// The base class has to fill mUser and mPassword first, because the check below depends on
		// them.
		super.loadUserCredentials();
		
		try{
			// Validation runs only when the base class has loaded both a stored user and password.
			if(!TextUtils.isEmpty(mUser) && !TextUtils.isEmpty(mPassword)){
				validateUserLogin();
			}else if(mExternalListener != null){
				// A missing stored user or password is reported as FAILED_NO_USERNAME in both
				// cases.
				mExternalListener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends a body-less GET to the login URL; its status alone decides in parseValidationResponse
	 * whether the stored login still holds.
	 */
	protected void validateUserLogin() {
		try{
			mSubscriptionGetter = new SubscriptionGetter();
			mInternalListener = new SubscriptionHttp.HttpResponseListener() {
				
				@Override
				public void finished(SubscriptionResponse result) {
					try{
						parseValidationResponse(result);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void cancelled() {}
			};
			
			mSubscriptionGetter.mUrl = mLoginUrl;
			mSubscriptionGetter.mListener = mInternalListener;
			mSubscriptionGetter.mCustomContentType = mCustomContentTypeLogin;
			mSubscriptionGetter.execute();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void parseValidationResponse(SubscriptionResponse result) {
		try{
			if(result != null){
				// A 200 marks the user logged in. Any other status reruns the full login with the
				// stored credentials and the same listener, so the caller receives that login's
				// outcome instead. A null result reports FAILED_INVALID.
				if(result.mStatusCode == 200){
					isLoggedIn = true;
					
					if(mExternalListener != null){
						mExternalListener.successful();
					}
				}else{
					//Reattempt login in background
					login(mUser, mPassword, mExternalListener);
				}
			}else{
				if(mExternalListener != null){
					mExternalListener.failed(LOGIN_FAILURE.FAILED_INVALID, null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void saveUserCredentials() {
		super.saveUserCredentials();
	}
	

	@Override
	public ArrayList<String> getCustomCookies() {
		// Returns null rather than an empty list, so callers have to check for null.
		return null; //No custom cookies are used by ACS Service
	}
	
	@Override
	public void logout() {
		// The base logout runs first. The in-memory credentials are then cleared, so a later
		// no-argument login reports FAILED_NO_USERNAME.
		super.logout();
		
		try{
			mUser = null;
			mPassword = null;
			isLoggedIn = false;
		}catch(Exception e){
			e.printStackTrace();
		}
	}  

	@Override
	public void resetUserPassword(String email, Listeners.Listener_SubscriptionLogin listener) {
		try{	
			// An empty email reports FAILED_NO_USERNAME, and only when a listener was given.
			if(!TextUtils.isEmpty(email)){	
				mExternalListener = listener;
				
				mSubscriptionPoster = new SubscriptionPoster();
				mInternalListener = new SubscriptionHttp.HttpResponseListener() {
					@Override
					public void finished(SubscriptionResponse result) {
						try{
							parsePasswordResetResponse(result);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
					
					@Override
					public void cancelled() {}
				};
				
				JSONObject rootObj = new JSONObject();
				// The email is sent under the "username" key, giving a body of {"username":email}.
				rootObj.put("username", email);
				
				mSubscriptionPoster.mUrl = mForgottenPasswordUrl;
				mSubscriptionPoster.mListener = mInternalListener;
				mSubscriptionPoster.mCustomContentType = mCustomContentTypeForgottenPassword;
				mSubscriptionPoster.mJObject = rootObj;
				mSubscriptionPoster.execute();
			}else{
				if(listener != null){
					listener.failed(LOGIN_FAILURE.FAILED_NO_USERNAME, null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void parsePasswordResetResponse(SubscriptionResponse result) {
		try{
			// Only a 200 counts as success here; any other status or a null result reports
			// FAILED_INVALID.
			if(result != null){
				if(result.mStatusCode == 200){

					//Notify
					if(mExternalListener != null){
						mExternalListener.successful();
					}
				}else{
					if(mExternalListener != null){
						mExternalListener.failed(LOGIN_FAILURE.FAILED_INVALID, null);
					}
				}
			}else{
				if(mExternalListener != null){
					mExternalListener.failed(LOGIN_FAILURE.FAILED_INVALID, null);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean hasUnlocks(String itemGuid) {
		return super.hasUnlocks(itemGuid);
	}

	@Override
	public SubscriptionUser getUser() {
		//Unsupported
		return null;
	}

	@Override
	public void verifyLogin() {
		// Always throws, so callers must not use login verification with this service.
		throw new UnsupportedOperationException("Not implemented!");
	}
}
