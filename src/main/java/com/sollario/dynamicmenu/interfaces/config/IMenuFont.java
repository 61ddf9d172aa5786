package com.sollario.dynamicmenu.interfaces.config;

/**
 * holds the configuration details for font
 */
public interface IMenuFont {
	 /**
	  * Font name is the value passed to IFontHelper.getTypeFace.
	  */
	 String getName();
 	 int getColor();
	 int getSize();
}
