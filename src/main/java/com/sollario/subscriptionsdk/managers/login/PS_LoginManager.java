package com.sollario.subscriptionsdk.managers.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.models.PS_SubscriptionPurchase;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a user-name/password login unlocks, keyed by publication guid; UNIVERSAL_SUB unlocks
 * every publication. The credentials of a successful login are saved, and doLoginCheck logs in
 * with them again at start-up. Created by reflection, so it keeps a public no-arg constructor.
 */
public class PS_LoginManager extends LinkedHashMap<String, PS_SubscriptionPurchase> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by loginResult for a logged-in entry without publicationguid; containsKey then
	 * answers true for any guid.
	 */
	public static String UNIVERSAL_SUB = "00000000-0000-0000-0000-000000000000";

	private static final String LOGIN_PREFS = "PS_LoginManager";
	private static final String LOGIN_USER = "user";
	private static final String LOGIN_PASS = "password";

	protected Context mContext;
	protected String mApplicationPackage;
	protected boolean isDestroyed = false;

	public interface LoginListener {
		void success();

		void failure(String message);
	}

	public PS_LoginManager() {
	}

	public void initialise(Context context) {
		mContext = context;
		mApplicationPackage = context.getPackageName();
	}

	@Override
	public boolean containsKey(Object pubGuid) {
		// Once the universal entry is present, every guid counts as contained; get() is not
		// overridden and still returns null for those guids.
		if (super.containsKey(UNIVERSAL_SUB))
			return true;

		return super.containsKey(pubGuid);
	}

	/**
	 * True when the login gave this single edition.
	 */
	public boolean containsCredit(String editionGuid) {
		if (editionGuid != null) {
			for (PS_SubscriptionPurchase purchase : values()) {
				if (editionGuid.equals(purchase.edition_guid))
					return true;
			}
		}
		return false;
	}

	public void login(final String username, final String password, final LoginListener listener) {
		// The empty-string prefix turns a missing ANDROID_ID into the text "null" rather than a
		// null value.
		String deviceID = "" + Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		new PS_LoginPoster(username, password, mApplicationPackage, deviceID, new PS_LoginPoster.HttpRetrieverListener() {
			@Override
			public void finished(String result) {
				loginResult(username, password, result, listener);
			}

			@Override
			public void cancelled() {
				if (listener != null)
					listener.failure("");
			}
		}).execute();
	}

	/**
	 * Unlocks each publication of the answer that is marked "loggedin"; a login that unlocks
	 * nothing fails and forgets the saved credentials.
	 */
	protected void loginResult(String username, String password, String result, LoginListener listener) {
		// After destroy() the answer is ignored and no listener is called, not even failure.
		if (isDestroyed)
			return;
		// Earlier unlocks are dropped first, so the map holds only this answer's unlocks.
		clear();
		try {
			JSONArray pubArray = new JSONObject(result).optJSONArray("publications");
			if (pubArray != null) {
				for (int i = 0; i < pubArray.length(); i++) {
					JSONObject pubObj = pubArray.optJSONObject(i);
					if (pubObj != null && pubObj.optBoolean("loggedin", false)) {
						String pubGuid = pubObj.optString("publicationguid");
						// An empty guid means the login unlocks every publication.
						if (pubGuid.isEmpty())
							pubGuid = UNIVERSAL_SUB;
						put(pubGuid, new PS_SubscriptionPurchase(pubGuid, pubObj.optString("enddate")));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A malformed answer leaves the map empty and so counts as a failed login.
		if (size() > 0) {
			saveLogin(username, password);
			if (listener != null)
				listener.success();
		} else {
			// Forgets the saved credentials, so doLoginCheck will not retry them at the next
			// start-up.
			logout();
			if (listener != null)
				listener.failure("");
		}
	}

	public void saveLogin(String username, String password) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit();
		editor.putString(LOGIN_USER, username);
		editor.putString(LOGIN_PASS, password);
		// commit() writes synchronously, so the credentials are stored before success() runs.
		editor.commit();
	}

	public void logout() {
		clear();
		mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Logs in again with the saved credentials; without any, there is nothing to verify.
	 */
	public void doLoginCheck(final PS_Misc.SubscriptionsVerifiedListener listener) {
		SharedPreferences prefs = mContext.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
		String username = prefs.getString(LOGIN_USER, null);
		String password = prefs.getString(LOGIN_PASS, null);
		// Only the user name decides; a missing password is passed on as null.
		if (username == null) {
			listener.onSubscriptionsVerified();
			return;
		}
		login(username, password, new LoginListener() {
			@Override
			public void success() {
				if (!isDestroyed)
					listener.onSubscriptionsVerified();
			}

			@Override
			public void failure(String message) {
				// Failure code 0 carries no detail; the message is not passed on.
				if (!isDestroyed)
					listener.onSubcriptionsFailed(0);
			}
		});
	}

	/**
	 * Later login answers are ignored; the context and the current unlocks stay.
	 */
	public void destroy() {
		isDestroyed = true;
	}
}
