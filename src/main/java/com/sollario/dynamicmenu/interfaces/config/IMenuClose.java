package com.sollario.dynamicmenu.interfaces.config;

/**
 * holds the configuration details for a menu close icon
 */
public interface IMenuClose {
	 /**
	  * Close control may be an image or text, styled by font and tint.
	  */
	 String getImage();
	 String getText();
	 IMenuFont getFont();
	 int getPosition();
	 int getTint();
}
