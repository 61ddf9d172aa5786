/*
 * Describes a place by time zone, numeric id, name, country, coordinates and offset, all held as
 * strings except the id.
 */
package com.sollario.mustachetest.object.weather;

public class Weather_Location {

    public String mTimeZone;

    public double mId;

    public String mName;

    public String mCountry;

    public String mLat;

    public String mLong;

    public String mGmtDiff;

}
