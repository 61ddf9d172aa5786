package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuSectionHeader;

/*
* holds the configuration details for an item icon
*/
public interface IMenuSetting {
	 /**
	  * getShowSectionHeader decides whether getSectionHeader styling is used; the placeholder is
	  * likely shown until the icon loads.
	  */
	 String getIcon();
	 int getIconWidth();
	 int getIconHeight();
	 int getIconPosition();
	 IMenuSectionHeader getSectionHeader();
	 String getPlaceHolder();
	 IMenuBorder getBorder();
	 boolean getShowSectionHeader();
}
