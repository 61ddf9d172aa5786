package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

/**
 * holds the configuration details for a menu tab
 */
public interface IMenuTab {

     /**
      * Meta is a single string here, whereas IMenuItem.getMeta returns an array; getItems holds
      * the items shown under this tab.
      */
     String getName();
     String getIcon();
     int getBackgroundColor();
     String getMeta();
     String getAction() ;
     int getTint();
     ArrayList<? extends IMenuItem> getItems();
}
