package com.sollario.readersdkv3.xml.links;

/**
 * A link or video hotspot on a page. x, y, w and h are percentages of the page size, measured
 * from its top left corner.
 */
public class PS_Link {
	public double x;
	public double y;
	public double w;
	public double h;
	/**
	 * Opacity of the drawn shape, 0 to 1.
	 */
	public double tran;
	public String url;
	/**
	 * Hex colours without the leading #.
	 */
	public String color;
	public String borderColor;
	/**
	 * isRect and showBorder are true only when the attribute reads "true", ignoring case; a
	 * missing attribute gives false.
	 */
	public boolean isRect;
	public boolean isVideo;
	public boolean isVimeo;
	public boolean isYoutube;
	public boolean showBorder;
}
