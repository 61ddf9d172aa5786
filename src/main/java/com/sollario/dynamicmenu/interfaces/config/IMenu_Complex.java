package com.sollario.dynamicmenu.interfaces.config;

/**
 * represents a menu object
 */
public interface IMenu_Complex extends IMenu {

    /**
     * Complex menus use a header and tabs instead of a flat item list.
     */
    IMenuHeader getHeader();

    IMenuTabsConfig getTabsConfig();
 
}
