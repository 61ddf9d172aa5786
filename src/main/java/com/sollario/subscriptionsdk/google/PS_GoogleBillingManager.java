/*
 * Wraps an IabHelper for Google Play billing. The constructor stores the public key and purchase
 * listener, reads the checkpsdatabase resource flag, opens a private preferences file and starts
 * helper setup. Setup builds a fresh IabHelper, and when its asynchronous setup finishes it
 * reports the current user to the billing-ready listener and calls onProductsReady. Purchases,
 * inventory queries and restores all go through that same helper, so setup has to have been
 * started first. An account-picker dialog can replace the current user, save it and run setup
 * again.
 */
package com.sollario.subscriptionsdk.google;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.PS_Misc;
import com.sollario.subscriptionsdk.R;

import java.util.ArrayList;
import java.util.List;

public class PS_GoogleBillingManager extends PS_BillingManager {

	private static String TAG = "PS_GoogleBillingManager";
	
	private IabHelper mHelper;
	
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
	
	private String publicKey;

    private static final String DEFAULT_USER = "GOOGLE_PLAY_DEFAULT_USER";
	
	private boolean mCheckPSDatabase;
	
	private int RC_REQUEST = 10001;
	
	private String SHARED_PREFS_FILE = "currentUser";	
	private SharedPreferences sharedPrefs;	 


    /**
     * Passes null as the third superclass argument. Any exception in the body is printed and not
     * rethrown, so construction returns an instance even when setup could not start.
     */
    public PS_GoogleBillingManager(
            Activity context, 
            PS_Misc.BillingReadyListener billingReadyListener,
            String publicKey, 
            IabHelper.OnIabPurchaseFinishedListener purchaseListener) {

    	super(context, billingReadyListener, null);
    	
        try{
            this.publicKey = publicKey;
            // The user stays DEFAULT_USER until an account is chosen in the dialog from
            // showAccountDialog.
            this.mCurrentUser = DEFAULT_USER;
            mPurchaseListener = purchaseListener;
            mCheckPSDatabase = context.getResources().getBoolean(R.bool.checkpsdatabase);
            
            sharedPrefs = context.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
            
            intializeSetup();
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }
	
    /**
     * Lists the account names in the same order as the accounts array and returns the dialog
     * without showing it, so the caller must show it.
     */
    private Dialog showAccountDialog(Account[] accounts) {
    
        List<String> listItems = new ArrayList<String>();
    	
    	for( Account account : accounts){    		   			
			String accountName = account.name;	
			
			listItems.add(accountName);
							
		}
    	final String[] charSequenceItems = listItems.toArray(new String[listItems.size()]);
    	 
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Please select your main Google Play account");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.listitem, charSequenceItems);
		
			
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				try {

					// The index which points into charSequenceItems, so tapping the third row
					// selects accounts[2].name.
					String user = charSequenceItems[which];			
					mCurrentUser = user;
					saveUser(mCurrentUser);
					dialog.dismiss();
					// Setup runs again after the save, so a new IabHelper is built and the
					// billing-ready listener receives the chosen user.
					intializeSetup();
				}
				catch (Exception ex) { ex.printStackTrace(); }						
			}
		});
		
    	return builder.create();
	}

    private void saveUser(String user) {
    	
    	SharedPreferences.Editor editor = sharedPrefs.edit();
		// The preference key reuses the file name "currentUser", and commit writes synchronously
		// before setup restarts.
		editor.putString(SHARED_PREFS_FILE, user);
		editor.commit();
	}
	
	/**
	 * Each call replaces mHelper, so references taken earlier from getGooglePurchaseHelper point
	 * to the old helper.
	 */
	private void intializeSetup() {
		
		Log.d("Robin", "Current user " + mCurrentUser);
		
		// Create the helper, passing it our context and the public key to verify signatures with
	    mHelper = new IabHelper(mContext, publicKey);

	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        @Override
	        public void onIabSetupFinished(IabResult result) {
	            
	        	Log.w("Casey","mCurrentUser is null, most likely from denied accounts permission");

	        	// This runs for any setup result, success or failure, and onProductsReady is
	        	// called only when a ready listener was supplied.
	        	if (mBillingReadyListener != null) {
	        		mBillingReadyListener.onBillingReady(mCurrentUser);
	        		onProductsReady();
	        	}
	        }
	    });
	}


    /**
     * Queries with details for the given extra SKUs and returns null if the query throws.
     */
    public Inventory getSkuProductList(List<String> moreItemSkus){

        Inventory inventory = null;

        try{
            inventory = mHelper.queryInventory(true, moreItemSkus);
        }catch (Exception ex){ex.printStackTrace();}

        return inventory;
    }

	
	@Override
	public void onTransactionsRestored() {
		// Not used for Google Play billing
	}

	@Override
	public void restoreTransactions(final PS_Misc.TransactionRestoreListener transactionRestoreListener){
		// The store's inventory decides: restored when it owns a purchase, failed otherwise
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				// A successful query that owns at least one SKU counts as restored, while a
				// successful query with no owned SKUs, a failed query or a null inventory counts
				// as failed.
				if (!result.isFailure() && inv != null && !inv.getAllOwnedSkus().isEmpty()) {
					transactionRestoreListener.onTransactionsRestored();
				} else {
					transactionRestoreListener.onTransactionsRestoreFailed();
				}
			}
		});
	}

	@Override
	public void requestSubscriptionPurchase(Activity context, String subID, String pubGUID) {

		// RC_REQUEST is the request code the activity gets back in onActivityResult, and pubGUID
		// goes to the helper as developer payload, which PS_IAPSubManager later reads as the
		// edition key.
		mHelper.launchSubscriptionPurchaseFlow(context, subID, RC_REQUEST, mPurchaseListener, pubGUID);
	}

	@Override
	public void requestEditionPurchase(Activity context, String skuID, String pubGUID) {
		// Uses the same request code and listener as subscriptions, so the listener has to tell
		// the two purchase kinds apart.
		mHelper.launchPurchaseFlow(context, skuID, RC_REQUEST, mPurchaseListener, pubGUID);
	}

    /**
     * Returns whichever helper the latest setup built.
     */
    @Override
    public IabHelper getGooglePurchaseHelper() {
        return mHelper;
    }
    
}
