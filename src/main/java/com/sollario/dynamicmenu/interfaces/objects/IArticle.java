/*
 * Extends the menu item contract with setters for background color, font, fill and height.
 */
package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

public interface IArticle extends IMenuItem
{
    void setBackgroundColor(int color);
    void setFont(IMenuFont font);
    void setFill(IMenuFill fill);
    void setHeight(int height);
}
