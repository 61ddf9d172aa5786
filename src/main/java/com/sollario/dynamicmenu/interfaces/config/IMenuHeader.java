package com.sollario.dynamicmenu.interfaces.config;

/**
 * holds the configuration details for a menu header
 */
public interface IMenuHeader {
	 /**
	  * Header may carry its own close control through getClose.
	  */
	 String getImage();
	 String getText();
	 IMenuFont getFont();
	 int getHeight();
	 int getPosition();
	 int getBackgroundColor();
	 IMenuClose getClose();
	 int getTint();
}
