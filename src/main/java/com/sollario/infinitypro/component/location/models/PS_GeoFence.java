/*
 * Plain data holder for a geofence location: its centre, radius and expiry, plus optional entry
 * and exit pushes.
 */
package com.sollario.infinitypro.component.location.models;

public class PS_GeoFence {

    public String locationID;
    public String title;
    public Double latitude;
    public Double longitude;
    public Float radius;
    public long expiration;
    public PS_Push entryPush;
    public PS_Push exitPush;
}
