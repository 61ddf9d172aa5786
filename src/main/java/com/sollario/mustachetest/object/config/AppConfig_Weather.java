/*
 * Weather settings as three public strings: title, type and meta.
 */
package com.sollario.mustachetest.object.config;

public class AppConfig_Weather 
{
	public String                           mTitle;
	public String                           mType;
	public String                           mMeta;
}
