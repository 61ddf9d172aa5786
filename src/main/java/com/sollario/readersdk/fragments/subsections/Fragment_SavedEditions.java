/*
 * Shows saved content in two tabs, saved pages and downloaded or downloading editions, using one
 * shared adapter. The radio group selects the tab: each switch clears the adapter, gives it that
 * tab's delete and click listeners, and reloads its items in a runnable posted to the list. A
 * listener registered in ReaderManager's static list refreshes the visible tab when stored content
 * changes and is removed in onDestroy. A long press starts a contextual action mode that turns
 * edit mode on for its lifetime. In edit mode taps are ignored and the action-mode delete removes
 * the marked items. Outside edit mode a tap returns the item as an OK result and closes the
 * activity.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.SavedContentAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.widgets.TextActionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *  Simple Fragment that displays a list of saved/downloading Editions and Saved Pages
 */
public class Fragment_SavedEditions extends Fragment_Basic  {

    //Constants
    protected static final String SAVED_ARGS_CURRENTTAB = "currentTab";

    //Listeners
    protected ActionMode.Callback actionModeCallback;
    /**
     * Kept in a field so the same instance can be removed from ReaderManager's static listener
     * list later.
     */
    protected Listeners.SavedContentListener mSavedContentListener;
    /**
     * Assigned to the adapter when the pages tab loads; removes a SavedReaderPage from storage.
     */
    protected Listeners.DeletedSavedContentListener mDeletePageListener;
    /**
     * Assigned to the adapter when the editions tab loads; removes an EditionStub through
     * ReaderManager.
     */
    protected Listeners.DeletedSavedContentListener mDeleteEditionListener;
    /**
     * Non-null only while the contextual action mode is shown; setActionMode uses it to avoid
     * starting a second one.
     */
    public ActionMode actionMode;
    protected View.OnLongClickListener mLongClickListener;
    protected View.OnClickListener mPageClickListener;
    protected View.OnClickListener mEditionClickListener;


    //Variables
    protected boolean mEditMode;
    /**
     * -1 means no tab has been chosen yet. onResume and savedEditionsChanged treat it as the
     * editions tab.
     */
    protected int mCurrentTab = -1;



    /**
     * Controls
     */
    protected RecyclerView.LayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected SavedContentAdapter mSavedContentAdapter;
    protected RadioGroup mRadioGroup;
    protected TextActionView mEditMenuItem;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes from the base class; the lookups below expect it to contain
        // readerSaved_rg and recyclerView.
        View v = super.onCreateView(inflater,container,savedInstanceState);
        try {
            //Saved Content Radio Group Switch
            mRadioGroup = (RadioGroup) v.findViewById(R.id.readerSaved_rg);
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    try{
                        // id is the resource id of the newly checked radio button, which
                        // savedSelectionChanged matches against pages_rb and editions_rb.
                        savedSelectionChanged(id);

                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });




            //RecyclerView
            mRecyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
            // Built through the overridable getLayoutManager, so a subclass can supply a grid or
            // other layout.
            mLayoutManager = getLayoutManager(v.getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);



            //Delete Listener
            mDeletePageListener = new Listeners.DeletedSavedContentListener() {
                @Override
                public void deleteItem(Object itemRemoved, int position) {
                    try{

                        // The action-mode loop removes the item from mSavedItems before calling
                        // here, so this only deletes the stored page and tells the view.
                        if(itemRemoved instanceof SavedReaderPage){
                            SavedReaderPage page = (SavedReaderPage) itemRemoved;

                            if(page != null){
                                ReaderManager.deletePage(page);
                            }
                        }

                        // Runs even when the item is not a SavedReaderPage, so the row still
                        // animates out of the list.
                        mSavedContentAdapter.notifyItemRemoved(position);

                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };



            //Delete Listeners
            mDeleteEditionListener = new Listeners.DeletedSavedContentListener() {
                @Override
                public void deleteItem(Object itemRemoved, int position) {
                    try{

                        if(itemRemoved instanceof EditionStub){
                            EditionStub itemStub = (EditionStub) itemRemoved;
                            // Items of any other type are not deleted from storage, but the row is
                            // still reported as removed below.
                            ReaderManager.deleteEdition(itemStub);
                        }

                        mSavedContentAdapter.notifyItemRemoved(position);

                    } catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };



            setupClickListeners();


            //Initialize
            if (mSavedContentListener != null) {
                ReaderManager.mSavedContentListeners.remove(mSavedContentListener);
            }
            mSavedContentListener = new Listeners.SavedContentListener() {


                @Override
                public void savedPagesChanged() {
                    try {
                        // Page changes refresh the list only while the pages tab is showing,
                        // because the shared adapter holds editions otherwise.
                        if(mCurrentTab == R.id.pages_rb) {
                            mSavedContentAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void savedEditionsChanged() {
                    try {
                        // -1 is included because the editions list is what shows before any tab is
                        // chosen.
                        if(mCurrentTab == R.id.editions_rb || mCurrentTab == -1) {
                            mSavedContentAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            };

            // Registered in a static list, which keeps this fragment reachable until onDestroy
            // removes the listener.
            ReaderManager.mSavedContentListeners.add(mSavedContentListener);


            // Returns true to consume the long press so no normal click follows. The listener is
            // handed to the adapter only when the adapter is first created.
            mLongClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        setActionMode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }
            };

            // Must run before any long press, because setActionMode passes actionModeCallback to
            // startActionMode.
            setupContextMenu();

        } catch(Exception ex){
            ex.printStackTrace();
        }

        return v;
    }


    /**
     * Resolves strings through mApplication from the base class rather than the activity, so a
     * detached fragment can still look them up.
     */
    protected String getTranslatedString(int input){
        return mApplication.getString(input);
    }





    /**
     * Both listeners read the item from the view tag savedItem_content and do nothing while edit
     * mode is on. If the tag is the wrong type, they still set an OK result with an empty intent
     * and close the activity.
     */
    protected void setupClickListeners(){
        try {
            mPageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!mEditMode) {
                            Object object = v.getTag(R.id.savedItem_content);
                            Intent returnIntent = new Intent();

                            if (object instanceof SavedReaderPage) {
                                SavedReaderPage page = (SavedReaderPage) object;
                                // Sets the page's preview to an image request URL whose query
                                // parameters are the cover size, edition guid, page number and
                                // publication guid, before the page is returned under
                                // "editionPage".
                                page.preview = "https://images.example/get_image.aspx?h=" + ReaderManager.mEditionCoverSize + "&eid="+page.editionGuid+"&pnum="+page.pageNumber+"&pguid="+page.publicationGuid;
                                returnIntent.putExtra("editionPage", page);
                            }

                            //Set Result
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);

                            //Finish
                            getActivity().finish();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };


            mEditionClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!mEditMode) {
                            Object object = v.getTag(R.id.savedItem_content);
                            Intent returnIntent = new Intent();

                            if (object instanceof EditionStub) {
                                EditionStub saved = (EditionStub) object;
                                // The cast selects the Parcelable overload of putExtra; the stub
                                // is returned under "edition".
                                returnIntent.putExtra("edition", (Parcelable) saved);
                            }

                            //Set Result
                            getActivity().setResult(Activity.RESULT_OK, returnIntent);

                            //Finish
                            getActivity().finish();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };


        } catch(Exception ex){
            ex.printStackTrace();
        }
    }




    /**
     * Set Action Mode
     */
    protected void setActionMode(){
        try {
            // Ignores long presses while an action mode is already open.
            if (actionMode == null) {
                actionMode = getActivity().startActionMode(actionModeCallback);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }





    protected void setupContextMenu(){
        try {
            // Created once per view. Opening the mode turns edit mode on, and closing it by any
            // route turns edit mode off again, so the two stay paired.
            actionModeCallback = new ActionMode.Callback() {

                // Called when the action mode is created; startActionMode() was called
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    try {
                        // Inflate a menu resource providing context menu items
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.cab_saved_reader, menu);

                        // Hook for subclasses to add or remove items in the inflated menu; it is
                        // empty here.
                        modifyContextMenu(menu);

                        mode.setTitle(getTranslatedString(R.string.cab_editSavedContent));
                        // The subtitle starts at zero selected. updateSubtitle is an empty hook
                        // for subclasses to change it.
                        mode.setSubtitle(0 + " " + getTranslatedString(R.string.downloaded_selected));

                        //Toggle Edit Mode
                        toggleEdit();
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                    // Returning true lets the action mode start.
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {return false;}

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    try {
                        // Respond to clicks on the actions in the CAB
                        if (item.getItemId() ==  R.id.cab_deleteSaved){
                            // Each marked item is deleted as its row's own delete does
                            for (Object marked : new ArrayList<>(mSavedContentAdapter.mMarkedForDeletion)) {
                                // The index is looked up before removal, so it is the row the item
                                // occupied. Example: items [A,B,C] with B marked give position 1,
                                // the list becomes [A,C], and the listener gets 1.
                                int position = mSavedContentAdapter.mSavedItems.indexOf(marked);
                                mSavedContentAdapter.mSavedItems.remove(marked);
                                mSavedContentAdapter.mDeletionListener.deleteItem(marked, position);
                            }
                            // Closing the mode calls onDestroyActionMode, which turns edit mode
                            // off and clears the marked set.
                            mode.finish();
                            return true;
                        }
                        if (item.getItemId() ==  R.id.cab_selectAll){
                            return true;
                        }
                        return false;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return false;
                    }
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    try {
                        //Toggle Edit Mode
                        toggleEdit();

                        // Cleared so the next long press can start a new action mode.
                        actionMode = null;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }




    /**
     * Empty hook; subclasses receive the menu that has just been inflated.
     */
    protected void modifyContextMenu(Menu menu){

    }


    /**
     * Empty hook for subclasses that show the count of selected items.
     */
    protected void updateSubtitle(){

    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Check for restore state
        if (savedInstanceState!= null){
            try {
                //Retrieve saved instance state
                mCurrentTab = savedInstanceState.getInt(SAVED_ARGS_CURRENTTAB);
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        try {
            //Check if there was a radio button selected
            if(mCurrentTab != -1) {
                // The saved tab is reloaded on every resume, so the list reflects content changed
                // while away. The radio button's checked state is not set here.
                savedSelectionChanged(mCurrentTab);
            }
            else {
                //Populate saved editions
                populateSavedEditions();
            }

        } catch(Exception ex){
            ex.printStackTrace();
        }

    }






    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            //Save instance state in case view is destroyed
            outState.putInt(SAVED_ARGS_CURRENTTAB, mCurrentTab);

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        // The tab id is written before the base call, which saves the remaining state.
        super.onSaveInstanceState(outState);

    }





    /**
     * Initialize a LayoutManager for a RecyclerView
     *
     * @return
     */
    protected RecyclerView.LayoutManager getLayoutManager(Context context){
        RecyclerView.LayoutManager layoutManager = null;

        try {
            // Any failure leaves null, which setLayoutManager then receives.
            layoutManager = new LinearLayoutManager(context);
            ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return layoutManager;
    }





    /**
     * Toggle what is displayed when the radiobutton selection is switched
     */
    protected void savedSelectionChanged(int pCheckId){
        try {
            // Any other id loads nothing but is still stored as the current tab.
            if(pCheckId == R.id.pages_rb){
                populateSavedPages();
            }
            else if(pCheckId == R.id.editions_rb){
                populateSavedEditions();
            }

            // Updated after the load starts; the posted load and the content listener read it
            // later.
            mCurrentTab = pCheckId;

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }



    /**
     * Initialize the SavedContentAdapter&RecyclerView and populate with saved pages
     */
    protected void populateSavedPages(){
        try {
            //Initialize saved content adapter
            if(mSavedContentAdapter == null) {
                mSavedContentAdapter = getSavedContentAdapter();
                mSavedContentAdapter.mApplication = mApplication;
                mSavedContentAdapter.mLongClickListener = mLongClickListener;
            }


            //Clear any previous saved items list
            if(mSavedContentAdapter.mSavedItems != null){
                // Cleared synchronously so the previous tab's items are not shown while the posted
                // load is pending.
                mSavedContentAdapter.mSavedItems.clear();
            }


            if(mSavedContentAdapter.mMarkedForDeletion != null){
                mSavedContentAdapter.mMarkedForDeletion.clear();
            }



            //Set a new adapter that is just SavedPages to populate the new RecyclerView
            mRecyclerView.setAdapter(mSavedContentAdapter);
            // Swapped on every switch so delete and tap act on pages and not on editions.
            mSavedContentAdapter.mDeletionListener = mDeletePageListener;
            mSavedContentAdapter.mItemClickListener = mPageClickListener;



            //Populate the each of the items into the Adapter
            mRecyclerView.post(new Runnable() {



                @Override
                public void run() {
                    try {
                        //Clear list if it exists
                        if(mSavedContentAdapter.mSavedItems != null){
                            // Dropped here and replaced below by a newly built list.
                            mSavedContentAdapter.mSavedItems = null;
                        }

                        // Pages come back as a map; only its values are listed, in the map's
                        // iteration order, which HashMap does not define.
                        HashMap<String,SavedReaderPage> myPages = SavedReaderContentIO.loadSavedPages(getActivity());


                        // Get a set of the entries
                        Set set = myPages.entrySet();

                        // Get an iterator
                        Iterator i = set.iterator();

                        ArrayList<Object> savedPages = new ArrayList<>();
                        while(i.hasNext()) {
                            Map.Entry savedPage = (Map.Entry)i.next();
                            savedPages.add(savedPage.getValue());

                        }

                        // Trims spare capacity once the list is full, as no more items are added.
                        savedPages.trimToSize();

                        mSavedContentAdapter.mSavedItems = savedPages;
                        mSavedContentAdapter.notifyDataSetChanged();

                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected SavedContentAdapter getSavedContentAdapter(){
        return new SavedContentAdapter();
    }



    /**
     * Initialize the SavedContentAdapter&RecyclerView and populate with saved editions
     */
    protected void populateSavedEditions() {
        try {
            //Initialize saved content adapter
            if(mSavedContentAdapter == null) {
                mSavedContentAdapter = getSavedContentAdapter();
                mSavedContentAdapter.mApplication = mApplication;
                mSavedContentAdapter.mLongClickListener = mLongClickListener;
            }


            //Clear any previous saved items list
            if(mSavedContentAdapter.mSavedItems != null){
                mSavedContentAdapter.mSavedItems.clear();
            }


            if(mSavedContentAdapter.mMarkedForDeletion != null){
                mSavedContentAdapter.mMarkedForDeletion.clear();
            }



            //Set the adapter up for saved editions
            mRecyclerView.setAdapter(mSavedContentAdapter);
            mSavedContentAdapter.mDeletionListener = mDeleteEditionListener;
            mSavedContentAdapter.mItemClickListener = mEditionClickListener;


            //Populate the each of the items into the Adapter
            mRecyclerView.post(new Runnable() {



                @Override
                public void run() {
                    try {
                        // The runnable runs later on the view's queue, so it checks that the
                        // fragment is still attached before touching the adapter.
                        if(isAdded()) {
                            // Replaces the list reference rather than copying items into it.
                            mSavedContentAdapter.mSavedItems = ReaderManager.getDownloadedAndDownloadingEditions();
                            mSavedContentAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }






    /**
     * Flips edit mode and sets the optional menu label to Edit when it is off and Done when it is
     * on. It then copies the mode into the adapter, clears the marked set and redraws every row.
     * It assumes the adapter already exists, otherwise the exception is caught.
     */
    protected void toggleEdit(){
        try {
            if (mEditMode) {
                mEditMode = false;

                if (mEditMenuItem != null) {
                    mEditMenuItem.mVariableText.setText(getTranslatedString(R.string.Edit));
                }
            } else {
                mEditMode = true;

                if (mEditMenuItem != null) {
                    mEditMenuItem.mVariableText.setText(getTranslatedString(R.string.Done));
                }

            }

            //Update the adapter mode
            mSavedContentAdapter.mEditMode = mEditMode;

            //Clear any current selections
            mSavedContentAdapter.mMarkedForDeletion.clear();

            //Refresh the view
            mSavedContentAdapter.notifyDataSetChanged();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }



    @Override
    public boolean processMenuClick(IMenuItem itemMenu) {
        try {
            //Switcher
            if (itemMenu.getItemId() == R.id.action_edit) {

                // Toggling here does not open or close the action mode, so edit mode can be
                // entered without one.
                toggleEdit();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Items other than the edit action fall through to the base handling.
        return super.processMenuClick(itemMenu);
    }


    @Override
    public int getMenuLayout() {
        return -1;
    }


    @Override
    public void setupMenu(Menu menu) {
        super.setupMenu(menu);
        if(menu != null){
            try {
                // Throws into the catch if the menu has no action_edit item; an action view that
                // is not a TextActionView is ignored.
                View view = menu.findItem(R.id.action_edit).getActionView();
                if (view instanceof TextActionView) {
                    mEditMenuItem = (TextActionView) view;
                    mEditMenuItem.mVariableText.setText(getTranslatedString(R.string.Edit));
                    mEditMenuItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                toggleEdit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Both side borders of the text action are hidden.
                    mEditMenuItem.mTextVaribleBorderLeft.setVisibility(View.GONE);
                    mEditMenuItem.mTextVaribleBorderRight.setVisibility(View.GONE);
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }



    @Override
    public void onDestroy() {
        try {
            // Without this the static list would keep calling, and holding, a destroyed fragment.
            ReaderManager.mSavedContentListeners.remove(mSavedContentListener);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected int getLayout() {
        // Returns the saved-content layout, which holds the radio group and list looked up in
        // onCreateView.
        return R.layout.fragment_reader_savedcontent;
    }

}
