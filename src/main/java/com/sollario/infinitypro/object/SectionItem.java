package com.sollario.infinitypro.object;

/* Single level menu item */
public class SectionItem extends DrawerItem {
    /**
     * The section this single-level drawer entry stands for; it stays null until assigned.
     */
    public Section section;
}
