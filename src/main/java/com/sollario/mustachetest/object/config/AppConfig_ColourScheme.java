/*
 * Serializable set of colour ints for screen parts and buttons, mostly arranged as background and
 * foreground pairs. No serialVersionUID is declared, so adding, renaming or retyping a field
 * changes the computed default. That breaks reading copies serialized before the change.
 */
package com.sollario.mustachetest.object.config;

import java.io.Serializable;

public class AppConfig_ColourScheme implements Serializable {
    public int mBackgroundColour;
    public int mForegroundColour;
    public int mLabelForeColour;

    public int mReadNowBackgroundColor;
    public int mReadNowForeColor;

    public int mBtnArchiveBackgroundColor;
    public int mBtnArchiveForeColor;

    public int mDownloadBackgroundColor;
    public int mDownloadForeColor;

    public int mNavScrollerbackgroundColor;
    public int mNavScrollerForeColour;

    public int mBtnCustomLauncherBackground;
    public int mBtnCustomLauncherForeground;
}
