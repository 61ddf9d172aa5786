/*
 * Pairs a publication's GUID with its display name.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Publication {
    public String mPublicationGuid;
    public String mPublicationName;
}
