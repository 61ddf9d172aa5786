/*
 * Plain holder for one feed's id, name, path, account, URL and search node.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Feed {
    public int ID;
    public String mName;
    public String mPath;
    public int mAccountID;
    public String mURL;
    public String mSearchNode;
    public int mImportAccount;
}
