package com.sollario.infinitypro.component.helper;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.sollario.dynamicmenu.interfaces.helpers.ISectionHelper;
import com.sollario.dynamicmenu.interfaces.objects.ISection;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.concurrent.SectionsUpdateTask;
import com.sollario.infinitypro.component.feed.Downloader_LastUpdated;
import com.sollario.infinitypro.component.feed.Downloader_Sections;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads sections, keeps the full and active-only lists, saves each section's position and
 * active state to SharedPreferences, and forwards download events to the registered listeners.
 */
public class SectionsHandler implements ISectionHelper
{
	public static final String TAG = "SectionsHandler";
	
	/* File which stores section active states
	 * If an item is not found, the section is by default - ACTIVE!
	 */
	public static final String FILE_SECTION_ACTIVE = "sectionActive";
	
	/* File which stores section index
	 */
	public static final String FILE_SECTION_INDEX = "sectionIndex";
	
	public Listeners.Listener_Sections mSectionsListener;
	public Listeners.Listener_SectionContentChanged mSectionContentListener;
	protected Downloader_LastUpdated mLastUpdatedDownloader;
	protected Downloader_Sections mSectionsDownloader;
	protected Listeners.Listener_LastUpdated mLastUpdatedListener;
	
	protected HashMap<String, Integer> mSectionColours = new HashMap<String, Integer>();
	
	protected InfinityProApplication mApplication;
	public ConcurrentLinkedQueue<Listeners.Listener_Sections> mSectionsListeners;
	public ArrayList<SectionPage> mSectionPages;
	public ArrayList<Section> mSections;
	public ArrayList<Section> mAvailableSections;
	public ArrayList<Section> mUpdatedContent;
	
	public SectionsHandler(InfinityProApplication context)
	{
		mSectionsListeners = new ConcurrentLinkedQueue<Listeners.Listener_Sections>();
		mApplication = context;
		// Handles the last-updated check; a sections download starts only when it reports an
		// update is required.
		mLastUpdatedListener = new Listeners.Listener_LastUpdated()
		{			
			public void updateRequired()
			{
				try 
				{
					if(mApplication.mAppConfig != null)
					{
						//We need to update, build & run downloader
						if(mSectionsDownloader == null)
							mSectionsDownloader = new Downloader_Sections();
						// mUserId is not set here; the download uses the value downloadSections
						// stored before the check.
						mSectionsDownloader.mAppPlatId = Integer.toString(mApplication.mAppConfig.mAppPlatId);
						mSectionsDownloader.mPlaceholder = "file://" + InfinityProApplication.mImageHandler.mPlaceHolderPath;
						mSectionsDownloader.download(mApplication, mSectionsListener);
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			public void noUpdate()
			{
				try 
				{
					if(mSectionsListener != null)
						mSectionsListener.noUpdate();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}

			// A failed check is reported to listeners as noUpdate, not as a failure.
			public void downloadFailed()
			{
				try 
				{
					if(mSectionsListener != null)
						mSectionsListener.noUpdate();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
		};
		// Every callback restarts the background refresh, whether or not the sections changed.
		mSectionsListener = new Listeners.Listener_Sections()
		{
			@Override
			public void downloadComplete(ArrayList<Section> sections, boolean fromCache)
			{
				try 
				{
					//Check sections were valid
					if(sections != null)
					{
						int length = sections.size();
						// A null or empty result keeps the current sections, and listeners are not
						// notified.
						if(length > 0)
						{
							//Compare sections, grab latest content
							SectionsUpdateTask updateTask = new SectionsUpdateTask();
							// The task gets the previous mSections before it is replaced, so it
							// compares old against new; swapping these steps would compare the new
							// list with itself.
							updateTask.mListener = mSectionContentListener;
							updateTask.execute(mSections, sections);
							
							//Update sections
							mSections = sections;
							
							//Notify listeners
							notifySectionsChanged(fromCache);
						}						
					}					

					//Restart background refresh handler
			    	mApplication.mBackgroundRefreshHandler.restartBackgroundRefresh();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			@Override
			public void noUpdate()
			{
				try 
				{
					if(mSectionsListeners != null && mSectionsListeners.size() > 0)
					{
						for(Listeners.Listener_Sections listener : mSectionsListeners)
						{
							// Unlike notifySectionsChanged there is no null check, so a null
							// listener throws and the rest are skipped.
							listener.noUpdate();
						}
					}
					
					//Restart background refresh handler
			    	mApplication.mBackgroundRefreshHandler.restartBackgroundRefresh();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
			
			public void downloadFailed()
			{
				try 
				{
					if(mSectionsListeners != null && mSectionsListeners.size() > 0)
					{
						for(Listeners.Listener_Sections listener : mSectionsListeners)
						{
							listener.downloadFailed();
						}
					}
					
					//Restart background refresh handler
			    	mApplication.mBackgroundRefreshHandler.restartBackgroundRefresh();
				}
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
			
			@Override
			public void updateAvailable()
			{
				try 
				{
					if(mSectionsListeners != null && mSectionsListeners.size() > 0)
					{
						for(Listeners.Listener_Sections listener : mSectionsListeners)
						{
							listener.updateAvailable();
						}
					}
					
					//Restart background refresh handler
			    	mApplication.mBackgroundRefreshHandler.restartBackgroundRefresh();
				} 
				catch (Exception ex) 
				{
					ex.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Nothing happens until mAppConfig is loaded.
	 */
	public void downloadSections(boolean checkForUpdateFirst, String userId)
	{
		try 
		{
			if(mApplication.mAppConfig != null)
			{	
				//If we are checking for an update first, the last updated value 
				//will be checked (potentially saving a call to server if not updated)
				if(checkForUpdateFirst)
				{
					if(mLastUpdatedDownloader == null)
						mLastUpdatedDownloader = new Downloader_LastUpdated();
					
					//Keep the user for a download that follows the update check
					if(mSectionsDownloader == null)
						mSectionsDownloader = new Downloader_Sections();
					mSectionsDownloader.mUserId = userId;
					
					//Check last updated values for sections
					mLastUpdatedDownloader.mAppPlatId = Integer.toString(mApplication.mAppConfig.mAppPlatId);
					mLastUpdatedDownloader.download(mApplication, mLastUpdatedListener);
				}
				//Otherwise, no need to check last updated, just download
				else
				{
					if(mSectionsDownloader == null)
						mSectionsDownloader = new Downloader_Sections();
	                
	                mSectionsDownloader.mAppPlatId = Integer.toString(mApplication.mAppConfig.mAppPlatId);
	                mSectionsDownloader.mUserId = userId;
	                mSectionsDownloader.mPlaceholder = "file://" + InfinityProApplication.mImageHandler.mPlaceHolderPath;
	                mSectionsDownloader.download(mApplication, mSectionsListener);
				}
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * mAvailableSections is refilled in place, so a list returned earlier by getSections changes
	 * with it. Throws into the catch if mSections is still null.
	 */
	public void notifySectionsChanged(boolean fromCache)
	{
		try 
		{
			//Build available sections
			if(mAvailableSections == null)
				mAvailableSections = new ArrayList<Section>();
			else
				mAvailableSections.clear();
			
			for(Section section : mSections)
			{
				if(section.isActive)
				{
					mAvailableSections.add(section);
				}
			}
			//Trim to size!
			mAvailableSections.trimToSize();
			
			//Save sections config
			saveSectionsIndex();
			saveSectionsActive();
			
			//Notify available sections
			if(mSectionsListeners != null && mSectionsListeners.size() > 0)
			{
				//Let the listeners know when the update completes
				for(Listeners.Listener_Sections listener : mSectionsListeners)
				{
					listener.downloadComplete(mAvailableSections, fromCache);
				}
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
	
	//This can be called after an updated to save all sections index
	protected void saveSectionsIndex()
	{
		try
		{
			//Obtain Sections Index Shared Preferences
			SharedPreferences sectionsPreferences = mApplication.getSharedPreferences(FILE_SECTION_INDEX, 0);
			SharedPreferences.Editor editor = sectionsPreferences.edit();
			
			//Loop through and store each sections index
            Section section;
            int length = mSections.size();
            for (int sectionIndex = 0; sectionIndex < length; sectionIndex++)
            {
            	section = mSections.get(sectionIndex);
            	// Keys are sectionIds as strings and values are positions in mSections; with
            	// duplicate ids the later position wins. Keys of sections no longer sent are never
            	// removed.
            	editor.putInt(Integer.toString(section.sectionId), sectionIndex);
            }
            
            //Commit changes
            editor.commit();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty array when nothing is saved, and null if any key is not a number.
	 */
	public SparseIntArray loadSectionsIndex()
	{
		SparseIntArray sectionsOrder = null;
		try
		{
			//Build array to house sections index
			sectionsOrder = new SparseIntArray();
			
			//Obtain Sections Index Shared Preferences
			SharedPreferences sectionsPreferences = mApplication.getSharedPreferences(FILE_SECTION_INDEX, 0);
			
			//Loop through and store each sections index
            Map<String, ?> sections = sectionsPreferences.getAll();
            for (String sectionId : sections.keySet())
            {
            	// Every key in this file was written with putInt, so the default 0 applies only if
            	// a key is missing.
            	int sectionIndex = sectionsPreferences.getInt(sectionId, 0);
            	sectionsOrder.put(Integer.parseInt(sectionId), sectionIndex);
            }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			sectionsOrder = null;
		}
        return sectionsOrder;
	}
	
	//This can be called after an updated to save all sections active states
	protected void saveSectionsActive()
	{
		try
		{
			//Obtain Sections Active Shared Preferences
			SharedPreferences sectionsPreferences = mApplication.getSharedPreferences(FILE_SECTION_ACTIVE, 0);
			SharedPreferences.Editor editor = sectionsPreferences.edit();
			
			//Loop through and store each sections active state
            for (Section section : mSections)
            {
            	editor.putBoolean(Integer.toString(section.sectionId), section.isActive);
            }
            
            //Commit changes
            editor.commit();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public SparseBooleanArray loadSectionsActive()
	{
		SparseBooleanArray sectionsActive = null;
		try
		{
			//Build array to house sections active state
			sectionsActive = new SparseBooleanArray();
			
			//Obtain Sections Active Shared Preferences
			SharedPreferences sectionsPreferences = mApplication.getSharedPreferences(FILE_SECTION_ACTIVE, 0);
			
			//Loop through and store each sections active state
            Map<String,?> sections = sectionsPreferences.getAll();
            for (String sectionId : sections.keySet())
            {
            	// Absent ids are not added here, so the caller must apply the default-active rule
            	// itself.
            	boolean isActive = sectionsPreferences.getBoolean(sectionId, true);
            	sectionsActive.put(Integer.parseInt(sectionId), isActive);
            }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			sectionsActive = null;
		}
        return sectionsActive;
	}
	
	//Returns the colour of the named section, falling back to the header foreground colour
	public int getSectionColour(String sectionName)
	{
		try
		{
			//Check for cached colour
			if(mSectionColours.containsKey(sectionName))
				return mSectionColours.get(sectionName);
			//Loop through available sections to find matching value
			else
			{
				// If this runs before any sections are loaded, mAvailableSections is null and the
				// fallback below is returned.
				for(Section section : mAvailableSections)
				{
					if(section.name.equalsIgnoreCase(sectionName))
					{
						//Cache for later use
						mSectionColours.put(sectionName, section.sectionColour);
						return section.sectionColour;
					}
				}
			}
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		// Returns 0 when no style data is available.
		return (mApplication.mStyleHandler != null && mApplication.mStyleHandler.mStyles != null) ? mApplication.mStyleHandler.getHeaderForegroundColour() : 0;
	}
	
	/**
	 * Only the listener queue is cleared; downloaders and the section lists stay.
	 */
	public void destroy() 
	{
		try
		{
			if(mSectionsListeners != null)
			{
				mSectionsListeners.clear();
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/**
	 * May return null before the first successful download.
	 */
	public ArrayList<? extends ISection> getSections() 
	{
		return mAvailableSections;
	}
}
