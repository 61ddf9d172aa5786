/*
 * Container settings panel that hosts the cache, page cache and edition-clearing panels as child
 * fragments inside its own layout. onActivityCreated builds fresh instances and places each one in
 * its target view in a single child transaction.
 */
package com.sollario.mustachetest.fragment.setting;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;

public class Fragment_Setting_ClearContent extends Fragment_MustacheBasic {
    protected Fragment_Setting_ClearCache mClearCacheFragment;
    protected Fragment_Setting_ClearPageCache mClearPageCacheFragment;
    protected Fragment_Setting_ForceDeleteEditions mClearEditionsFragment;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mClearCacheFragment = new Fragment_Setting_ClearCache();
            mClearPageCacheFragment = new Fragment_Setting_ClearPageCache();
            mClearEditionsFragment = new Fragment_Setting_ForceDeleteEditions();

            // The child fragment manager ties the three panels to this fragment's lifecycle.
            // replace swaps out whatever panel a target already holds, so running this again does
            // not stack duplicates. commit is asynchronous, so the panels appear after this method
            // returns.
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction pendingTransaction = manager.beginTransaction();

            pendingTransaction.replace(R.id.settings_clearCacheTarget, mClearCacheFragment);
            pendingTransaction.replace(R.id.settings_clearPageCacheTarget, mClearPageCacheFragment);
            pendingTransaction.replace(R.id.settings_clearEditionsTarget, mClearEditionsFragment);

            pendingTransaction.commit();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_setting_clearcontent;
    }
}
