package com.sollario.dynamicmenu.interfaces.config;

/**
 * holds the configuration details for an item background fill
 */
public interface IMenuFill {
	 /**
	  * Position is a string here, unlike the int positions elsewhere.
	  */
	 String getIcon();
	 int getWidth();
	 String getPosition();
	 int getColor();
	 int getMenuTextPaddingLeft();
	 int getSectionStripPaddingLeft();
}
