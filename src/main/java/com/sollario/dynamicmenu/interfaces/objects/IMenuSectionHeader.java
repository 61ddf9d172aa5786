/*
 * Declares the background color and font used for a section header.
 */
package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

public interface IMenuSectionHeader
{
    int getBackgroundColor();
    IMenuFont getFont();
}
