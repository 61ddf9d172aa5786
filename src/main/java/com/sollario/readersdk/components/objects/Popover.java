/*
 * Plain holder of popover text, share link, parent page, author and a tracking map, which starts
 * null.
 */
package com.sollario.readersdk.components.objects;

import java.util.Map;

public class Popover {
    public String headline;
    public String body;
    public String shareLink;
    public int parentPage;
    public String author;
    public Map<String, String> mTracking;
}
