/*
 * Holds one public date string; nothing here formats or checks it.
 */
package com.sollario.mustachetest.object;

public class Splash {
    public String TodayDate;
}
