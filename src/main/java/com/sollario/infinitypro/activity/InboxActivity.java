/*
 * Shows stored rich push notifications in a list inside a left navigation drawer, with the
 * selected notification displayed by an InboxFragment in the main area. onCreate loads the
 * notifications from PushSaveLoad, keeps only those with rich content, builds the drawer list
 * through setupLocalViews and hands the same list to the fragment. A long press on a row starts a
 * multi-select action mode in which rows can be checked, all selected or cleared, and deleted
 * after a confirm dialog. After a delete the list is reloaded from storage and pushed to both the
 * adapter and the fragment. The fragment calls updateList back to highlight the row it is showing.
 */
package com.sollario.infinitypro.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.InboxMenuAdapter;
import com.sollario.infinitypro.component.PushSaveLoad;
import com.sollario.infinitypro.component.location.models.InfinityGeoPush;
import com.sollario.infinitypro.fragment.InboxFragment;

import java.util.ArrayList;

/**
 * 
 * This is the default activity used for showing rich notifications 
 *
 */
public class InboxActivity extends BasicActivity implements InboxFragment.ListSelectorCallback{
	/**
	 * Adapter modes: in standard mode a row tap opens the notification, and in edit mode rows are
	 * being checked for deletion.
	 */
	public static final int MODE_STANDARD = 0;
	public static final int MODE_EDIT = 1;
	private ListView mDrawerList;
	private DrawerLayout mDrawer;
	
	private AlertDialog.Builder mConfirmDialog;
	protected ActionBarDrawerToggle mDrawerToggle;
	private InboxMenuAdapter mAdapter;
	private ArrayList<InfinityGeoPush> mNotifications;
	private FrameLayout mFragmentHolder;
	private InboxFragment mInboxFrag;
	private ActionMode mActionMode;
	private AbsListView.MultiChoiceModeListener mModeListener;
	/**
	 * Drawer width in pixels, used to slide the content over by the same amount as the drawer
	 * opens.
	 */
	private float _drawableLWidth;
	private float currentTranslate = 0;
	/**
	 * Toggle for the Select All action: true means the next press checks every row, and false
	 * means it clears them.
	 */
	private boolean selectAll = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_inbox);
			try {
				ArrayList<InfinityGeoPush> notifs = PushSaveLoad.readPushFile(this);
				mNotifications = new ArrayList<InfinityGeoPush>();
				// Only notifications with rich content are kept, so an empty or missing file
				// leaves an empty list rather than null.
				if(notifs != null && notifs.size()>0){
					for(InfinityGeoPush push : notifs){
						if(push.mRichContent != null){
							mNotifications.add(push);
						}
					}
				}
				// Must run before the drawer toggle is built, because it assigns mDrawer and
				// mDrawerList.
				setupLocalViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mInboxFrag = new InboxFragment();
			// The fragment gets the same list object as the adapter, so both index notifications
			// by the same positions.
			mInboxFrag.mNotifications = mNotifications;
			mFragmentHolder = (FrameLayout) findViewById(R.id.fragment_holder);
			
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.fragment_holder, mInboxFrag).commit();
			ActionBar ab = getActionBar();
			if(ab != null){
				ab.setTitle(" Inbox");
				ab.setDisplayUseLogoEnabled(false);
				ab.setDisplayShowHomeEnabled(false);
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setIcon(0);
			}
	
			// ActionBarDrawerToggle ties together the the proper interactions
			// between the sliding drawer and the action bar app icon
			mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
			mDrawer, /* DrawerLayout object */
			R.string.drawer_open, /* "open drawer" description */
			R.string.drawer_close /* "close drawer" description */
			) {
			
				/** Called when a drawer has settled in a completely open state. */
				public void onDrawerOpened(View drawerView) {
					super.onDrawerOpened(drawerView);
				}
				
				@Override
				public void onDrawerClosed(View drawerView) {
					super.onDrawerClosed(drawerView);
					// Closing the drawer ends any selection mode; finishing it triggers
					// onDestroyActionMode, which resets the adapter to standard mode.
					if(mActionMode != null){
						mActionMode.finish();
						mActionMode = null;
					}
				}
				
				
				@SuppressLint("NewApi") public void onDrawerSlide(android.view.View drawerView, float slideOffset) {
					super.onDrawerSlide(drawerView, slideOffset);
					// slideOffset runs from 0 (closed) to 1 (open); with a 480 px drawer at offset
					// 0.5 the content moves right by 240 px.
					float moveFactor = (_drawableLWidth * slideOffset);
					currentTranslate = moveFactor;
					mFragmentHolder.setTranslationX(currentTranslate);
				};
			};
			mDrawer.setDrawerListener(mDrawerToggle);
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume(){
		try {
			super.onResume();
			if(mDrawer != null){
				// The drawer is reopened on every resume, so the list is what the user sees first
				// when returning.
				mDrawer.openDrawer(Gravity.START);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	private void setupLocalViews() {
		try {
			mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawer.openDrawer(Gravity.START);
			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Treats the drawer as 240 dp wide and converts that to pixels; at density 2.0 this
			// gives 480 px.
			_drawableLWidth = 240 * metrics.density;
			mModeListener = new AbsListView.MultiChoiceModeListener() {
				    	
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					try {
						mActionMode = null;
						// Resets the adapter to standard mode with a fresh, empty check array and
						// rearms Select All to check everything next time.
						mAdapter.mode = MODE_STANDARD;
						mAdapter.checked = new SparseBooleanArray(mNotifications.size());
						selectAll = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					// Inflate the menu resource providing context menu items
					try {
						MenuInflater inflater = mode.getMenuInflater();
						mActionMode = mode;
						inflater.inflate(R.menu.context_menu, menu);
						// Switching the adapter to edit mode and redrawing lets the rows show
						// their check state while the action mode is open.
						mAdapter.mode = MODE_EDIT;
						mDrawerList.invalidateViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return true;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					try {
						// Menu items are matched by title text, so the menu titles must match
						// these string resources.
						if (item.getTitle().equals(InboxActivity.this.getString(R.string.inbox_delete))) {
							showConfirmDialog(mode);
							return true;
						} else if(item.getTitle().equals(InboxActivity.this.getString(R.string.inbox_select_all))){
							selectAll();
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}

				@Override
				public void onItemCheckedStateChanged(ActionMode mode,int position, long id, boolean checked) {
					try {
						// Flips the adapter's own stored flag for the row; the checked argument is
						// not used, so the adapter alone holds the selection.
						mAdapter.setChecked(position, !mAdapter.isChecked(position));
						mDrawerList.invalidateViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mDrawerList = (ListView) findViewById(R.id.nav_left_list);
			// A long press starts multi-select mode, which is handled by mModeListener.
			mDrawerList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			mDrawerList.setMultiChoiceModeListener(mModeListener);
			mAdapter = new InboxMenuAdapter(this, mNotifications);
			mDrawerList.setAdapter(mAdapter);
			
			mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					try {
						// A tap shows that notification in the fragment and closes the drawer;
						// taps made while rows are being checked do nothing here.
						if(mAdapter.mode == MODE_STANDARD){
							mInboxFrag.displayNotification(position);
							mDrawer.closeDrawer(Gravity.START);
						}
						else if(mAdapter.mode == MODE_EDIT){
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected int getLayout() {
		return R.layout.activity_inbox;
	}
	
	/**
	 * Collects checked positions in ascending order, deletes them from storage, then reloads the
	 * list from the file.
	 */
	private void deleteEntries(){
		try {
			ArrayList<Integer> toDelete = new ArrayList<Integer>();
			for(int r =0; r < mAdapter.getCount(); r++){
				if(mAdapter.isChecked(r)){
					toDelete.add(r);
				}
			}
			try {
				PushSaveLoad.deleteEntries(this, mNotifications, toDelete);
				mNotifications = PushSaveLoad.readPushFile(this);
				// The reloaded list is given to the adapter and the fragment so both keep matching
				// positions, and the checks are cleared because the old positions no longer apply.
				mAdapter.notifications = mNotifications;
				mAdapter.checked = new SparseBooleanArray(mNotifications.size());
				mAdapter.notifyDataSetChanged();
				mInboxFrag.notifyViewPager(mNotifications);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Ending the action mode here runs onDestroyActionMode, which returns the adapter to
			// standard mode.
			if(mActionMode != null){
				mActionMode.finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	
	private void showConfirmDialog(final ActionMode mode){
		try {
			// The builder and its buttons are created once and reused; only the message is set
			// again on each call.
			if(mConfirmDialog == null){
				mConfirmDialog = new AlertDialog.Builder(this);
				mConfirmDialog.setTitle("Confirm");
				mConfirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							deleteEntries();
							mode.finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
				
				mConfirmDialog.setNegativeButton("No", 	new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				});
				mConfirmDialog.create();
			}
			// With one row checked the message is singular; with 3 checked it reads "delete these
			// 3 items".
			if(mAdapter.getCheckedSize()==1){
				mConfirmDialog.setMessage("Are you sure you wish to delete this item?");
			}
			else{
				mConfirmDialog.setMessage(String.format("Are you sure you wish to delete these %s items?", mAdapter.getCheckedSize()));
			}
			mConfirmDialog.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	private void selectAll(){
		try {
			// The first press checks every row and the next press clears them all, alternating
			// through the selectAll flag.
			if(selectAll){
				for(int r =0; r < mAdapter.getCount(); r++){
					mAdapter.setChecked(r, true);
				}
				selectAll = false;
			}
			else{
				mAdapter.checked = new SparseBooleanArray(mNotifications.size());
				selectAll = true;
			}
			mDrawerList.invalidateViews();
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			getMenuInflater().inflate(R.menu.inbox, menu);
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// The drawer toggle consumes the home/up tap to open or close the drawer before other
			// items are checked.
			if (mDrawerToggle.onOptionsItemSelected(item)) {
			      return true;
			 }
			else if(item.getItemId() == R.id.action_close){
				finish();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	   return super.onOptionsItemSelected(item); 
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		try {
			super.onPostCreate(savedInstanceState);
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateList(int position) {
		try {
			mAdapter.setActivated(position);
			mDrawerList.invalidateViews();
		} catch (Exception ex) {
			ex.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
}
