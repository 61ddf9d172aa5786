/*
 * Declares one accessor that supplies the list of sections.
 */
package com.sollario.dynamicmenu.interfaces.helpers;

import com.sollario.dynamicmenu.interfaces.objects.ISection;

import java.util.ArrayList;

public interface ISectionHelper
{
    ArrayList<? extends ISection> getSections();
}
