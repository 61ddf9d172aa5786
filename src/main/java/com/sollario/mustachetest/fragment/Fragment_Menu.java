/*
 * A menu fragment whose onActivityCreated takes the menu section from the application's config
 * root and calls loadMenu only when both the root and the menu are present. The loadMenu hook is
 * empty here and is meant to be filled in by subclasses.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.config.AppConfig_Menu;

public class Fragment_Menu extends Fragment_MustacheBasic {

	protected AppConfig_Menu mMenuConfig;

	@Override
	protected int getLayout() {
		return R.layout.fragment_menu;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			if(mMustacheApplication.mAppConfigRoot != null && mMustacheApplication.mAppConfigRoot.mMenu != null){
				mMenuConfig = mMustacheApplication.mAppConfigRoot.mMenu;
				loadMenu();
			}
		} catch (Exception ex) {ex.printStackTrace();}
	}

	protected void loadMenu() {
		//Override in sub classes..
	}
	
}
