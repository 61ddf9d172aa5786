/*
 * Parses an RSS-style weather XML stream into WeatherForecast objects. parse opens a pull parser
 * on the stream and closes the stream afterwards, then readFeed skips sibling elements until one
 * is named rootPath, which readEntry reads. readEntry starts a forecast at each "item" start tag,
 * fills it from the item's title, pubDate, link and description children, and adds it to the list
 * at the item's end tag. Most errors are printed and turned into a null result rather than thrown.
 */
package com.sollario.infinitypro.component.feed.parser;

import android.text.TextUtils;
import android.util.Xml;

import com.sollario.infinitypro.object.WeatherForecast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parser_Weather
{
	/**************************************
	 * ---------------Vars-----------------
	 **************************************/
	private static final String ns = null;

	/**************************************
	 * ------------Entry Point-------------
	 **************************************/
	public ArrayList<WeatherForecast> parse(InputStream in, String rootPath) throws XmlPullParserException, IOException
	{
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves to the root element; readFeed then looks among its children.
			parser.nextTag();
			return readFeed(parser, rootPath);
		} 
		finally 
		{
			in.close();
		}
	}

	
	
	
	/**************************************
	 * -------Implementation Methods-------
	 **************************************/
	protected ArrayList<WeatherForecast> readFeed(XmlPullParser parser, String rootPath) throws XmlPullParserException, IOException 
	{
		try{
			// Stops at the root's end tag, since skip consumes each child subtree, returning null
			// if rootPath never appears.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the entry tag
				if (name.equals(rootPath)) {
					return readEntry(parser, rootPath);
				} else {
					skip(parser);
				}
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		return null;
	}
	
	
	protected ArrayList<WeatherForecast> readEntry(XmlPullParser parser, String rootPath) throws XmlPullParserException, IOException 
	{
		try
		{
			parser.require(XmlPullParser.START_TAG, ns, rootPath);

			ArrayList<WeatherForecast> weatherItems = new ArrayList<WeatherForecast>();

			WeatherForecast weatherForecast = null;

			// Reads to the end of the document, not just to the end of rootPath, so later items
			// are collected as well.
			while (parser.next() != XmlPullParser.END_DOCUMENT) 
			{
				String nodeName = parser.getName();
				if(TextUtils.isEmpty(nodeName))
					continue;

				if(parser.getEventType() == XmlPullParser.START_TAG)
				{
					// A new item gets a fresh forecast; tags before the first item are ignored
					// because weatherForecast is still null.
					if (nodeName.equalsIgnoreCase("item")) {
						weatherForecast = new WeatherForecast();
					}
					else if (weatherForecast != null)
					{

						if (nodeName.equalsIgnoreCase("title"))
						{
							String value = readNode(parser, nodeName);

							// Only the part before the first ", " is used, e.g. "Monday: Light
							// Rain, Minimum ..." gives day "Monday" and type "Light Rain"; if that
							// part has no ": ", temp3[1] throws and readEntry returns null.
							if(!TextUtils.isEmpty(value) && value.contains(": "))
							{
								String[] valueArray = value.split(", ");

								if(valueArray.length > 0)
								{
									value = valueArray[0];
									String[] temp3 = value.split(": ");

									weatherForecast.mDay = temp3[0];
									weatherForecast.mType = temp3[1];
								}
							}
						}

						else if (nodeName.equalsIgnoreCase("pubDate")) { weatherForecast.mPubDate = readNode(parser, nodeName); }

						else if (nodeName.equalsIgnoreCase("link")) { weatherForecast.mLink = readNode(parser, nodeName); }

						else if (nodeName.equalsIgnoreCase("description"))
						{
							String value = readNode(parser, nodeName);
							if(!TextUtils.isEmpty(value) && value.contains(": "))
							{
								String[] valueArray = value.split(", ");

								if(valueArray.length > 0)
								{
									// Each ", " pair is matched by label prefix; maximum, wind
									// direction and wind speed keep only the text after ": ",
									// while the other fields keep the whole "Label: value" text.
									for(String item : valueArray)
									{
										String[] itemValue = item.split(": ");

										if(itemValue[0].startsWith("Maximum")) { weatherForecast.mTemperatureMaximum = itemValue[1]; }
										else if(itemValue[0].startsWith("Minimum")) { weatherForecast.mTemperatureMinimum = item; }
										else if(itemValue[0].startsWith("Wind Direction")){ weatherForecast.mWindDirection = itemValue[1]; }
										else if(itemValue[0].startsWith("Wind Speed")) { weatherForecast.mWindSpeed = itemValue[1].replaceAll("([^0-9.*0-9])", ""); }
										else if(itemValue[0].startsWith("Visibility")){ weatherForecast.mVisibility = item; }
										else if(itemValue[0].startsWith("Pressure")) {	weatherForecast.mPressure = item; }
										else if(itemValue[0].startsWith("Humidity")) {weatherForecast.mHumidity = item; }
										else if(itemValue[0].startsWith("UV Risk")) { weatherForecast.mUltraViolet = item; }
										else if(itemValue[0].startsWith("Pollution")) { weatherForecast.mPollution = item;}
										else if(itemValue[0].startsWith("Sunrise")) {weatherForecast.mSunrise = item; }
										else if(itemValue[0].startsWith("Sunset")) { weatherForecast.mSunset = item; }
									}
								}
							}
						}
					}
				}
				else if (parser.getEventType() == XmlPullParser.END_TAG)
				{
					// Each forecast is added once, at its closing item tag.
					if (nodeName.equalsIgnoreCase("item"))
						weatherItems.add(weatherForecast);
				}
			}

			weatherItems.trimToSize();
			return weatherItems;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	
	private String readNode(XmlPullParser parser, String nodeName) throws IOException, XmlPullParserException 
	{
		try{
			// Any mismatch or read error yields null; the title and description branches treat
			// null like an empty value.
			parser.require(XmlPullParser.START_TAG, ns, nodeName);
			String value = readText(parser);
			parser.require(XmlPullParser.END_TAG, ns, nodeName);
			return value;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException 
	{
		try{
			String result = "";
			// Returns "" for an element with no text; after text, nextTag moves to the end tag
			// that readNode then requires.
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}

	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException 
	{
		try
		{
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				throw new IllegalStateException();
			}
			// Depth counting consumes the whole subtree and leaves the parser on the element's
			// matching end tag.
			int depth = 1;
			while (depth != 0) {
				switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
