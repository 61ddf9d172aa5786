package com.sollario.mustachetest.object.config;

import java.io.Serializable;

/**
 * Serializable, so it can be stored inside section zones.
 */
public class AppConfig_SectionConfig implements Serializable  {
    public String mName;        	//The section name of this section
    public int    mIndex;   		//Position of the section
    public int    mColour;  		//Colour for the section
    public int    mSectionId;
    public boolean isActive;        // whether this section is active
}
