/*
 * Holds the reader's left and right top-bar item lists and a flag for top-bar arrows.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Reader {
    public ArrayList<AppConfig_Readeritems> topNavLeftItems;
    public ArrayList<AppConfig_Readeritems> topNavRightItems;
    public boolean topNavArrows;

}
