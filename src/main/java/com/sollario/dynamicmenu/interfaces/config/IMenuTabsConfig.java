/*
 * Declares the tab bar colors, the tab font and the list of tabs.
 */
package com.sollario.dynamicmenu.interfaces.config;

import java.util.ArrayList;

public interface IMenuTabsConfig { 
    int getBackgroundColor();
    int getSelectedBackgroundColor();
    IMenuFont getFont();
    ArrayList<? extends IMenuTab> getTabs();
}
