/*
 * Base for the main activity's content controllers: a subclass picks the content fragment in
 * loadTemplate. Lifecycle and menu callbacks received here are passed on to that fragment and to
 * an optional NavigationHandler that drives the navigation drawer. The usesNavigationDrawer flag,
 * set by subclasses, decides in completeSetup whether the navigation handler is built or the
 * drawer is locked shut with the action bar's home button disabled. Each forwarding method checks
 * for null and prints, rather than rethrows, any exception.
 */
package com.sollario.infinitypro.component.helper.mainactivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.MainActivity;
import com.sollario.infinitypro.component.helper.NavigationHandler;
import com.sollario.infinitypro.fragment.content.Fragment_Content;

public abstract class ContentHandler {

    /**
     * Fragment chosen by the subclass's loadTemplate; it receives activity results and content
     * reloads.
     */
    public Fragment_Content mContentFragment;
    /**
     * Created in completeSetup only when usesNavigationDrawer is true and stays null otherwise;
     * every method of this class checks it before use.
     */
    public NavigationHandler mNavigationHandler;
    
    protected MainActivity mActivity;
    protected InfinityProApplication mApplication;
    /**
     * Set by subclasses and read by completeSetup, so loadTemplate must run before completeSetup
     * for the drawer to be built.
     */
    protected boolean usesNavigationDrawer;

    public ContentHandler(MainActivity p_activity){
        mActivity = p_activity;
        mApplication = mActivity.proApplication;
        // initialise runs inside this constructor, before any subclass field initialisers. A
        // subclass override therefore sees such fields unset, and any field with an initialiser
        // that it assigns is reset afterwards.
        initialise();
    }

    protected void initialise(){

    }

    /**
     * Closes the drawer and reports the tap to tracking; subclass overrides call this first and
     * then reload their own content.
     */
    public void refreshClicked() {
        try {
            if (mNavigationHandler != null) {
                mNavigationHandler.mDrawerLayout.closeDrawers();
            }
            if(mApplication.mTrackingHandler != null){
                mApplication.mTrackingHandler.trackContentRefreshTapped();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void applyTheme(){
        try {
            if (mNavigationHandler != null) {
                mNavigationHandler.applyTheme();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The navigation handler is built once (views before components), but its theme and drawer
     * setup are reapplied on every call.
     */
    public void completeSetup() {
        try {
            if (usesNavigationDrawer) {
                if(mNavigationHandler == null){
                    mNavigationHandler = new NavigationHandler(mActivity);
                    mNavigationHandler.setupViews();
                    mNavigationHandler.setupComponents();
                }
                mNavigationHandler.applyTheme();
                mNavigationHandler.setupNavigationDrawer();
            }else{
                // Without a navigation drawer, the layout's drawer is locked closed and every
                // home/up control on the action bar is switched off.
                DrawerLayout mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.mainActivity_drawerLayout);
                if(mDrawerLayout != null) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                ActionBar actionbar = mActivity.getSupportActionBar();
                actionbar.setDisplayShowHomeEnabled(false);
                actionbar.setDisplayHomeAsUpEnabled(false);
                actionbar.setHomeButtonEnabled(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPostCreate(Bundle savedInstanceState){
        try{
            if(mNavigationHandler != null){
                mNavigationHandler.onPostCreate(savedInstanceState);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu){
        try {
            if (mNavigationHandler != null) {
                mNavigationHandler.onPrepareOptionsMenu(menu);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Always reports false, whatever the navigation handler did with the menu.
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item){
        try {
            if(mNavigationHandler != null) {
                // Only items consumed by the drawer toggle reach the navigation handler;
                // everything else returns false.
                if (mNavigationHandler.mDrawerToggle.onOptionsItemSelected(item)) {
                    return mNavigationHandler.onOptionsItemSelected(item);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig){
        try{
            // The content is adjusted before the navigation drawer.
            ContentConfigurationChanged(newConfig);
            if(mNavigationHandler != null){
                mNavigationHandler.onConfigurationChanged(newConfig);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Default reaction to a configuration change is a full reload of the fragment's content;
     * subclasses override it.
     */
    protected void ContentConfigurationChanged(Configuration newConfig) {
        try{
            if (mContentFragment != null) {
                mContentFragment.loadContent();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try{
            if(mContentFragment != null) {
                mContentFragment.onActivityResult(requestCode, resultCode, intent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void onDestroy(){

    }

    /**
     * Implementations create mContentFragment for the named template and may set
     * usesNavigationDrawer.
     */
    public abstract void loadTemplate(String p_templateType);

}
