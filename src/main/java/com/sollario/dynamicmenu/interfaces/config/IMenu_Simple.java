/*
 * Declares a menu that adds a flat list of items to the base menu settings.
 */
package com.sollario.dynamicmenu.interfaces.config;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;

/**
 * represents a menu object
 */
public interface IMenu_Simple extends IMenu { 
      ArrayList<? extends IMenuItem> getItems();
}
