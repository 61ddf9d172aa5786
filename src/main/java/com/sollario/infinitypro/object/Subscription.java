/*
 * Holds a subscription's start and end date strings and its access and archive flags.
 */
package com.sollario.infinitypro.object;

public class Subscription {
    public String startDate, endDate;
    public boolean access, archive;
}
