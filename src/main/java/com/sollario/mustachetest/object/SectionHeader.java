/*
 * Plain pairing of a Section with a title string; it has no methods, and both fields start null.
 */
package com.sollario.mustachetest.object;

import com.sollario.infinitypro.object.Section;

public class SectionHeader{
    public Section mSection;
    public String mTitle;
}
