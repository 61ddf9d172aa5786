package com.sollario.mustachetest.object.weather;

/**
 * Times here are kept as strings, so no parsing or time zone handling happens in this type.
 */
public class Weather_Basic {//Contains basic weather data shared by Observations and Forecasts (Not primary location details)

    public String mDateTime;

    public double mWindSpeed;

    public String mWindDirection;

    public int mWindAngle;

    public double mUltraViolet;

    public String mSymbol;

    public double mPrecipitation;

}
