/*
 * A publication that also groups publications. It inherits AppConfig_Publication and adds lists of
 * publications, all publications and supplements.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.infinitypro.object.config.AppConfig_Publication;

import java.util.ArrayList;

public class AppConfig_Zone extends AppConfig_Publication {
    public ArrayList<AppConfig_Publication> mPublications;
    public ArrayList<AppConfig_Publication> mAllPublcations;
    public ArrayList<AppConfig_Publication> mSupplements;
}
