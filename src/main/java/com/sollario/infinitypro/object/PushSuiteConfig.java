/*
 * Holds three push configuration values. toString joins all three, separating them with \n\r.
 */
package com.sollario.infinitypro.object;

public class PushSuiteConfig {
    public String mAppId;
    public String mSecret;
    public String mKey;


    @Override
    public String toString() {
        return "mAppId: " + mAppId + "\n\rmKey: " + mKey + "\n\rmSecret: " + mSecret;
    }
}
