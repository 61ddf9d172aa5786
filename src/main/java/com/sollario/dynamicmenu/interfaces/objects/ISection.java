/*
 * Declares a menu item that also carries a list of articles and a section color. It has setters
 * for the same four styling values that articles accept.
 */
package com.sollario.dynamicmenu.interfaces.objects;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

import java.util.ArrayList;

public interface ISection extends IMenuItem
{
    public ArrayList<? extends IArticle> getArticles();
    public int getSectionColor();
    void setBackgroundColor(int color);
    void setFont(IMenuFont font);
    void setFill(IMenuFill fill);
    void setHeight(int height);
}
