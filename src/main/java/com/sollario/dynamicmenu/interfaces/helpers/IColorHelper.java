/*
 * Declares one conversion from a color int to its inverted color.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

public interface IColorHelper
{
    int getInvertedColor(int color);
}
