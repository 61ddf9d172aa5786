package com.sollario.dynamicmenu.interfaces.config;

/**
 * Abstraction for all menus
 */
public interface IMenu {
    /**
     * Width and opening side are plain ints; their units and codes are left to implementations.
     */
    int getWidth() ;
    int getOpensFrom() ;
    int getBackgroundColor() ;
}
