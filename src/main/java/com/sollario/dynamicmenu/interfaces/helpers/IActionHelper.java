/*
 * Declares callbacks that perform a menu item's or a tab's action, each receiving the related
 * view.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

import android.view.View;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

public interface IActionHelper {
    void performMenuItemAction(IMenuItem menuItem, View view);
    void performMenuTabAction(IMenuTab menuTab, View view);
}
