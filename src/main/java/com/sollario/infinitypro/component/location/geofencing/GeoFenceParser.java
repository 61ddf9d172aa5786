/*
 * Parses a JSON array of pushes into InfinityGeoPush objects and keeps only those whose start and
 * end dates bracket the current time. Each kept push gets its first rich-content entry and a map
 * of fences keyed by GeoFenceID, where repeated IDs merge their transition flags. Fences of type
 * "all-out" are also grouped by PushID and handed to the GeofenceRequester. Pushes without a
 * "Fences" array pile up in unFenced, which sendUnfenced later forwards to the notification
 * service in one intent, so it is meant to run after parse.
 */
package com.sollario.infinitypro.component.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sollario.infinitypro.component.location.helpers.GeofenceUtils;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.component.location.models.RichContent;
import com.sollario.infinitypro.component.location.models.SimpleGeofence;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoFenceParser
{
	/**
	 * Pushes that passed the date check but carry no "Fences" array; every parse call appends here
	 * and sendUnfenced reads the whole list.
	 */
	private ArrayList<InfinityGeoPush> unFenced;
	/**
	 * Receives the per-push all-out fence map when parse finds at least one.
	 */
	private GeofenceRequester locationProv;
	public GeoFenceParser(GeofenceRequester lProv) 
	{
		try
		{
			locationProv = lProv;
			unFenced = new ArrayList<InfinityGeoPush>();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the kept pushes, an empty list for an empty array, or null when any JSON, date or
	 * number parse throws, which discards pushes already built in this call.
	 */
	public ArrayList<InfinityGeoPush> parse(String result)
	{
		try
		{
			HashMap<String,ArrayList<SimpleGeofence>> allOutFences = new HashMap<String,ArrayList<SimpleGeofence>>();
			JSONArray rootArray = new JSONArray(result);
			if(rootArray != null)
			{
				ArrayList<InfinityGeoPush> pushes = new ArrayList<InfinityGeoPush>();
				int pushcount = rootArray.length();
				if(pushcount > 0)
				{
					JSONObject push;
					JSONArray jsonArray;
					JSONObject json;
					//request localized date/times that will be the same for all geofences.
					final DateFormat DF = new SimpleDateFormat("dd/MM/yy HH:mm");
					// Each fence receives its own copy of this Calendar, taken when the fence is
					// parsed, so a later setTime does not change fences already parsed.
					final Calendar endCal = Calendar.getInstance();
					InfinityGeoPush pushObj;                    
					ArrayList<SimpleGeofence> allOut = new ArrayList<SimpleGeofence>();
					SimpleGeofence geoFence;
					for (int i = 0; i < pushcount; i++) 
					{
						// Entries that are not JSON objects come back null and are skipped.
						push = rootArray.optJSONObject(i);
						if(push != null)
						{
							Date curEnd = null;
							Date curStart = null;
							long expiry = 0;
							long startdate = 0;
							pushObj = new InfinityGeoPush();
							// A fresh list per push, so each allOutFences entry holds only that
							// push's all-out fences.
							allOut = new ArrayList<SimpleGeofence>();
							pushObj.mPushId = push.optString("PushID");
							// A missing key leaves the date null; a value not matching the
							// "dd/MM/yy HH:mm" pattern makes DF.parse throw, and parse returns
							// null.
							pushObj.mStartDate = push.optString("StartDate", null);
							if(pushObj.mStartDate != null)
							{
								curStart = DF.parse(pushObj.mStartDate);
							}

							pushObj.mEndDate = push.optString("EndDate", null);
							if(pushObj.mEndDate != null)
							{
								curEnd = DF.parse(pushObj.mEndDate);
							}
							
							pushObj.mPushText = push.optString("PushText");
							if(curEnd != null)
							{
								expiry = curEnd.getTime();
								endCal.setTime(curEnd);
							}
							if(curStart != null)
							{
								startdate = curStart.getTime();
							}
							// getTime and the current-time checks both use epoch milliseconds, so
							// the comparisons do not depend on the device time zone.
							if(!pushExpired(expiry) && !pushBefore(startdate))
							{
								jsonArray = push.optJSONArray("RichContent");
								// Only the first element is read; if it is not an object,
								// mRichContent stays an empty RichContent.
								if(jsonArray != null && jsonArray.length() > 0)
								{
									pushObj.mRichContent = new RichContent();
									json = jsonArray.optJSONObject(0);
									if(json != null)
									{
										RichContent curRichContent = new RichContent();
										curRichContent.mRichPushId = json.optString("RichPushID");
										curRichContent.mMailText = json.optString("MailText");
										curRichContent.mContentUrl = json.optString("ContentURL");
										curRichContent.mContentType = json.optString("ContentType");
										curRichContent.mShareLink = json.optString("ShareLink", null);
										pushObj.mRichContent = curRichContent;
									}
								}

								jsonArray = push.optJSONArray("Fences");
								if(jsonArray != null)
								{
									int length = jsonArray.length();
									if(length > 0)
									{
										pushObj.mFences = new HashMap<String, SimpleGeofence>();
										for (int j = 0; j < length; j++)
										{
											json = jsonArray.optJSONObject(j);
											if(json != null)
											{
												geoFence = new SimpleGeofence();
												geoFence.mId = json.optString("GeoFenceID");
												// A missing coordinate or radius makes optString
												// return an empty string, so parseDouble or
												// parseFloat throws and the whole parse returns
												// null.
												geoFence.mLatitude = Double.parseDouble(json.optString("Latitude"));
												geoFence.mLongitude = Double.parseDouble(json.optString("Longitude"));
												geoFence.mRadius = Float.parseFloat(json.optString("Radius"));
												// A clone is stored because endCal is reused by the
												// next push's setTime.
												geoFence.endDate = (Calendar) endCal.clone();
												String fenceType = json.optString("Type");
												//transition types: 1 = enter, 2 = exit
												if(pushObj.mFences.containsKey(geoFence.mId))
												{
													// For a repeated ID the earlier fence object is kept
													// and the new type is OR-ed into its flags, for
													// example trip-in then trip-out gives 1 | 2 = 3; the
													// new entry's coordinates and radius are dropped.
													geoFence = pushObj.mFences.get(geoFence.mId);
													switch(fenceType)
													{
													case "trip-in":
														geoFence.mTransitionType |= 1;
														break;
													case "trip-out":
														geoFence.mTransitionType |= 2;
														break;
													case "all-in":
														geoFence.mTransitionType |= 1;
														break;
													case "all-out":
														geoFence.mTransitionType |= 1;
														break;
													}
												}
												else
												{
													switch(fenceType)
													{
													case "trip-in":
														geoFence.mTransitionType = 1;
														break;
													case "trip-out":
														geoFence.mTransitionType = 2;
														break;
													case "all-in":
														geoFence.mTransitionType = 1;
														break;
													case "all-out":
														//all-out fences are also collected per push for the requester
														geoFence.mTransitionType = 2;
														allOut.add(geoFence);
														break;
													}
												}
												// A later fence with the same GeoFenceID is merged
												// into the earlier one in the map.
												pushObj.mFences.put(geoFence.mId, geoFence);
											}
										}
										if(allOut.size() > 0)
										{
											// Keyed by PushID, so a later push with the same ID
											// replaces the earlier entry.
											allOutFences.put(pushObj.mPushId, allOut);
										}																				
									}
								}
								else
								{
									//the push has no geofence, deliver immediately
									this.unFenced.add(pushObj);
								}
								pushes.add(pushObj);								
							}
						}
					}
					// Drops spare capacity once the final count is known.
					pushes.trimToSize();
				}						
				if(allOutFences.size() > 0)
				{
					// Assigned only when non-empty, so a map set by an earlier call stays in place
					// otherwise.
					locationProv.allOutFences = allOutFences;
				}
				return pushes;
			}		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}



	private boolean pushExpired(long expiry) 
	{
		try
		{
			Calendar date = Calendar.getInstance();
			TimeZone timeZone = TimeZone.getTimeZone("UTC");
			date.setTimeZone(timeZone);
			long utcTime = date.getTimeInMillis();
			// A strict comparison, so a push is still live at the exact expiry millisecond.
			if(utcTime > expiry)
			{
				return true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	private boolean pushBefore(long startdate) 
	{
		try
		{
			Calendar date = Calendar.getInstance();
			TimeZone timeZone = TimeZone.getTimeZone("UTC");
			date.setTimeZone(timeZone);
			long utcTime = date.getTimeInMillis();
			// True only while the start time is still in the future; a start of 0 from a missing
			// StartDate is never in the future.
			if(startdate > utcTime)
			{
				return true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}
	public void sendUnfenced(Context context) 
	{
		try
		{
			// IDs keep the order in which parse calls added the pushes.
			String[] ids = new String[unFenced.size()];
			int i = 0;
			for(InfinityGeoPush p : unFenced)
			{
				ids[i] = p.mPushId;
				i++;
			}
			// All unfenced IDs go into one delimited string, so the service receives a single
			// intent for the batch.
			String pushIds = TextUtils.join(GeofenceUtils.GEOFENCE_ID_DELIMITER, ids);
			Intent notificationIntent = new Intent(context, GeofenceUtils.NOTIFICATION_SERVICE);
			notificationIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", pushIds);
			notificationIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_TRANSITION", 10);
			// Start the service
			context.startService(notificationIntent);						
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}    

}
