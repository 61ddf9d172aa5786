package com.sollario.dynamicmenu.interfaces.config;

/**
 * holds the configuration details for a menu border
 */
public interface IMenuBorder {

     /**
      * Size and colour of the border line drawn around a menu.
      */
     int getSize();

     int getColor();
}
