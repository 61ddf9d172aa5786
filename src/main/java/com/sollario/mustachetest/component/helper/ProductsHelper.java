/*
 * Collects every product SKU listed in the payments helper's unlock data, asks the active store
 * billing manager for their details in batches, and merges the returned title, description, price
 * and subscription type back into the matching unlock entries. skuProductsAvailable builds the SKU
 * list and fills mProcessStack with batches; verifyProducts handles one batch and pops the next
 * until the stack is empty, then calls ready() on the stored listener. When any entry matched, the
 * unlock data is flagged as updated and saved to file after each batch. Owned Google SKUs are also
 * recorded in shared preferences.
 */
package com.sollario.mustachetest.component.helper;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazon.device.iap.model.Product;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.SKUHolder;
import com.sollario.subscriptionsdk.PS_BillingManager;
import com.sollario.subscriptionsdk.amazon.PS_AmazonBillingManager;
import com.sollario.subscriptionsdk.google.PS_GoogleBillingManager;
import com.sollario.subscriptionservice.subscription.component.io.SavedObjectsIO;
import com.sollario.subscriptionservice.subscription.object.ProductUnlock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class ProductsHelper
{
	/**
	 * Gives access to the payments helper, whose mProductsUnlock lists are both read for SKUs and
	 * updated in place.
	 */
	protected MustacheApplication mApplication;
	protected Listeners.Listener_ProductsDone mProductsListener;
	protected PS_BillingManager mBillingManager;
	/**
	 * Batches still waiting to be verified; verifyProducts pops one after each batch completes.
	 */
	protected Stack<ArrayList<String>> mProcessStack;
	
	public ProductsHelper(MustacheApplication _application)
	{
		mApplication = _application;
	}

	/**
	 * If mProductsUnlock is null, nothing is requested and the listener is never called.
	 */
	public void skuProductsAvailable(Listeners.Listener_ProductsDone productsListener)
	{
		try
		{
			mProductsListener = productsListener;
			// Stored in a field so verifyProducts and its Amazon callback can pick the store
			// without it being passed along.
			mBillingManager = mApplication.mPaymentsHelper.mSubscriptionManager.getBillingManager();

			if (mApplication.mPaymentsHelper.mProductsUnlock != null)
			{
				//Collect product SKUs
				ArrayList<String> orderNumbers = new ArrayList<String>();

				if (mApplication.mPaymentsHelper.mProductsUnlock.mApp != null && mApplication.mPaymentsHelper.mProductsUnlock.mApp.size() > 0)
				{
					for (ProductUnlock productUnlock : mApplication.mPaymentsHelper.mProductsUnlock.mApp)
					{
						orderNumbers.add(productUnlock.productSku);
					}
				}

				if (mApplication.mPaymentsHelper.mProductsUnlock.mReader != null && mApplication.mPaymentsHelper.mProductsUnlock.mReader.size() > 0)
				{
					for (ProductUnlock productUnlock : mApplication.mPaymentsHelper.mProductsUnlock.mReader)
					{
						orderNumbers.add(productUnlock.productSku);
					}
				}

				if (mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0)
				{
					// SKUs from every edition list are added to the same flat list, so duplicates
					// across lists are kept.
					Set<String> keySet = mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.keySet();
					ArrayList<ProductUnlock> productUnlocks;
					for (String key : keySet)
					{
						productUnlocks = mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(key);
						if (productUnlocks != null && productUnlocks.size() > 0)
						{
							for (ProductUnlock productUnlock : productUnlocks)
							{
								orderNumbers.add(productUnlock.productSku);
							}
						}
					}
				}

				// Lists of up to 19 SKUs are verified as one request with no batch stack.
				if (orderNumbers.size() > 19)
				{
					//20 or more SKUs, break products into batches of 20
					mProcessStack = new Stack<ArrayList<String>>();
					ArrayList<String> partOrderNumbers = new ArrayList<String>();
					Stack<String> processingStack = new Stack<String>();
					// SKUs are popped from the end, so batches hold them in reverse order. For 45
					// SKUs, the last 20 form the first batch, the next 20 the second, and the
					// remaining 5 are pushed last, so that batch of 5 is the first one popped.
					processingStack.addAll(orderNumbers);
					String order;
					while (!processingStack.empty())
					{
						order = processingStack.pop();
						partOrderNumbers.add(order);

						if (partOrderNumbers.size() > 19)
						{
							mProcessStack.add(partOrderNumbers);
							partOrderNumbers = new ArrayList<String>();
						}
					}
					// Pushes the final partial batch. The first pop starts the chain; the rest are
					// popped in verifyProducts.
					mProcessStack.add(partOrderNumbers);
					verifyProducts(mProcessStack.pop());
				}
				else
				{
					verifyProducts(orderNumbers);
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (productsListener != null)
				productsListener.failed();
		}
	}

	/**
	 * Verifies one batch of SKUs. An Amazon manager answers through a ProductsGetter callback. Any
	 * other manager is cast to the Google manager, which returns an Inventory directly. Either
	 * path then saves changes and moves on to the next batch.
	 */
	protected void verifyProducts(ArrayList<String> orderNumbers)
	{
		try
		{
			if(mBillingManager instanceof PS_AmazonBillingManager)
			{
				((PS_AmazonBillingManager)mBillingManager).getSkuProductList(orderNumbers, new PS_AmazonBillingManager.ProductsGetter()
				{
					@Override
					public void getProducts(Map<String, Product> products)
					{
						try
						{
							boolean hasChanged = false;
							for(Product product: products.values())
							{
								// Compound OR keeps the flag true once any product matched, while
								// still visiting every product.
								hasChanged |= checkProductUnlocksAgainstSKUs(new SKUHolder(product), false);
							}
							if (hasChanged)
							{
								mApplication.mPaymentsHelper.mProductsUnlock.hasUpdated = true;
								SavedObjectsIO.saveToFile(mApplication, mApplication.mPaymentsHelper.mProductsUnlock, "googlecompleteproductslist");
							}

							//Process orders
							if (mProcessStack != null && !mProcessStack.empty())
							{
								verifyProducts(mProcessStack.pop());
							}
							else
							{
								if(mProductsListener != null)
									mProductsListener.ready();
							}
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
				// A null inventory ends the whole chain with failed(), and any batches left on the
				// stack are not processed.
				Inventory inventory = ((PS_GoogleBillingManager)mBillingManager).getSkuProductList(orderNumbers);
				boolean hasChanged = false;
				if (inventory != null)
				{
					if (inventory.getAllSkus().size() > 0)
					{
						SkuDetails skuDetails;
						for (String key : inventory.getAllSkus())
						{
							skuDetails = inventory.getSkuDetails(key);
							if (skuDetails != null)
							{
								hasChanged |= checkProductUnlocksAgainstSKUs(new SKUHolder(skuDetails), false);
							}
						}
					}

					// Owned SKUs are passed a second time with isOwnedSKU true, so their purchase
					// is also recorded in preferences.
					if (inventory.getAllOwnedSkus().size() > 0)
					{
						SkuDetails skuDetails;
						for (String key : inventory.getAllOwnedSkus())
						{
							skuDetails = inventory.getSkuDetails(key);
							if (skuDetails != null)
							{
								hasChanged |= checkProductUnlocksAgainstSKUs(new SKUHolder(skuDetails), true);
							}
						}
					}

					if (hasChanged)
					{
						mApplication.mPaymentsHelper.mProductsUnlock.hasUpdated = true;
						SavedObjectsIO.saveToFile(mApplication, mApplication.mPaymentsHelper.mProductsUnlock, "googlecompleteproductslist");
					}

					//Process orders
					if (mProcessStack != null && !mProcessStack.empty())
					{
						verifyProducts(mProcessStack.pop());
					}
					else
					{
						if(mProductsListener != null)
							mProductsListener.ready();
					}
				}
				else
				{
					if(mProductsListener != null)
						mProductsListener.failed();
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
			if(mProductsListener != null)
				mProductsListener.ready();
		}
	}

	/**
	 * Searches the app, reader and edition lists in that order and returns true at the first list
	 * holding the SKU. For an owned SKU found in a list, the purchase is recorded and the method
	 * returns before checkContents runs, so that list's entry gets no new store details.
	 */
	protected boolean checkProductUnlocksAgainstSKUs(SKUHolder skuDetails, boolean isOwnedSKU)
	{
		try
		{
			//App Section
			if (mApplication.mPaymentsHelper.mProductsUnlock.mApp != null && mApplication.mPaymentsHelper.mProductsUnlock.mApp.size() > 0)
			{
				if(isOwnedSKU)
				{
					if(checkPurchasedSavedData(mApplication.mPaymentsHelper.mProductsUnlock.mApp, skuDetails))
						return true;
				}

				if(checkContents(mApplication.mPaymentsHelper.mProductsUnlock.mApp, skuDetails))
					return true;
			}

			//Reader Section
			if (mApplication.mPaymentsHelper.mProductsUnlock.mReader != null && mApplication.mPaymentsHelper.mProductsUnlock.mReader.size() > 0)
			{
				if(isOwnedSKU)
				{
					if(checkPurchasedSavedData(mApplication.mPaymentsHelper.mProductsUnlock.mReader, skuDetails))
						return true;
				}

				if(checkContents(mApplication.mPaymentsHelper.mProductsUnlock.mReader, skuDetails))
					return true;
			}

			//Edition Section
			if (mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList != null && mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.size() > 0)
			{
				Set<String> keySet = mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.keySet();
				for (String key : keySet)
				{
					if(isOwnedSKU)
					{
						if(checkPurchasedSavedData(mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(key), skuDetails))
							return true;
					}

					if(checkContents(mApplication.mPaymentsHelper.mProductsUnlock.mEditionProductList.get(key), skuDetails))
						return true;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Copies non-empty store fields into the first entry whose productSku equals the SKU. It
	 * returns true whenever such an entry exists, even if no field actually changed value.
	 */
	protected boolean checkContents(ArrayList<ProductUnlock> productUnlocks, SKUHolder skuDetails)
	{
		boolean positiveResult = false;

		try
		{
			String sku = skuDetails.sku;

			for (ProductUnlock appProd : productUnlocks)
			{
				if (appProd.productSku.equals(sku))
				{
					// The store type "subs" only ever sets isSubscription to true. It is never
					// cleared here.
					if(!TextUtils.isEmpty(skuDetails.type) && skuDetails.type.equals("subs"))
						appProd.isSubscription = true;

					if (!TextUtils.isEmpty(skuDetails.title))
						appProd.productName = skuDetails.title;

					if (!TextUtils.isEmpty(skuDetails.description))
						appProd.productDescription = skuDetails.description;

					if (!TextUtils.isEmpty(skuDetails.price))
						appProd.productPrice = skuDetails.price;

					positiveResult = true;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return positiveResult;
	}

	/**
	 * Adds the SKU to the "recordedpayments" string set in the "currentUser" preferences when a
	 * list entry has that SKU. It returns true for any matching entry, whether or not the SKU was
	 * already recorded.
	 */
	protected boolean checkPurchasedSavedData(ArrayList<ProductUnlock> productUnlocks, SKUHolder skuDetails)
	{
		boolean positiveResult = false;

		try
		{
			SharedPreferences sharedPreferences = mApplication.getSharedPreferences("currentUser", 0);
			String sku = skuDetails.sku;

			for (ProductUnlock appProd : productUnlocks)
			{
				if (appProd.productSku.equals(sku))
				{
					Set<String> tempSet = sharedPreferences.getStringSet("recordedpayments", null);
					boolean containsSku = false;
					ArrayList<String> savedSku = new ArrayList<String>();

					if (tempSet != null)
					{
						for (String str : tempSet)
						{
							savedSku.add(str);
							// Matching ignores case, so a recorded SKU that differs only in case
							// is not added again.
							if(str.equalsIgnoreCase(sku))
								containsSku = true;
						}
					}

					if(!containsSku)
					{
						savedSku.add(sku);
						// A new HashSet is written instead of editing the set from getStringSet,
						// because SharedPreferences does not allow that returned set to be
						// modified.
						Set<String> tempSet2 = new HashSet<String>(savedSku);

						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.remove("recordedpayments");
						editor.putStringSet("recordedpayments", tempSet2);
						// commit() writes synchronously, so the set is stored before the loop
						// returns.
						editor.commit();
					}

					positiveResult = true;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return positiveResult;
	}

}
