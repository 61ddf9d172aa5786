/*
 * Turns an edition's XML page list into nested page groups for a reader. doInBackground reads the
 * root "pages" element's sectionPages attribute and collects an edition id and thumbnail id pair
 * for each "page" element that carries both, then parsePages builds a ReaderPage per pair with a
 * PDF URL from the mBaseUrl template and a section label. The outer list holds groups, each group
 * holds slots, and each slot holds one page, so a double-paged edition pairs pages into spreads.
 * Section labels come from getSectionMap, which parses "name:number" entries into a map, and
 * getSectionDataAtPageNumber, which finds the section a page falls in.
 */
package com.sollario.infinitypro.component.feed.parser;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.sollario.readersdk.components.downloads.parsers.EditionPageGroupParser;
import com.sollario.readersdk.components.objects.ReaderPage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Parser_EditionPageGroup extends EditionPageGroupParser
{
	/**************************************
	 * ---------------Vars-----------------
	 **************************************/
	protected static final String EDITION_PAGEGUID = "androidPageGuid";
	protected static final String THUMBNAIL_PAGEGUID = "iosPageGuid";
	private static final String ns = null;

	public String mBaseUrl;
	public String mEditionGuid;
	public String sectionString;

	/**************************************
	 * -------Implementation Methods-------
	 **************************************/
	@Override
	protected ArrayList<ArrayList<ArrayList<ReaderPage>>> doInBackground(String... params)
	{
		try
		{
			// Only the first parameter is read, and it holds the XML text itself.
			String rawString = params[0];
			if(!TextUtils.isEmpty(rawString))
			{
				InputStream editionStream = new ByteArrayInputStream(rawString.getBytes());
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(editionStream, null);
				// Moves to the root element so its attribute can be read before the loop starts
				// after it.
				parser.nextTag();
				int eventType = parser.getEventType();

				if(eventType == XmlPullParser.START_TAG && parser.getName().equals("pages"))
					sectionString = parser.getAttributeValue(ns, "sectionPages");

				ArrayList<String[]> pages = null;
				while (parser.next() != XmlPullParser.END_DOCUMENT)
				{
					if (parser.getEventType() != XmlPullParser.START_TAG)
						continue;

					String name = parser.getName();

					// A nested "pages" element is read to the end by readEntry, whose list
					// replaces any pairs collected so far.
					if (name.equals("pages"))
						pages = readEntry(parser, "pages");

					else if (name.equalsIgnoreCase("page")){
						if(pages == null)
							pages = new ArrayList<String[]>();

						String[] page = new String[2];
						page[0] = parser.getAttributeValue(ns, EDITION_PAGEGUID);
						page[1] = parser.getAttributeValue(ns, THUMBNAIL_PAGEGUID);

						// Pairs missing either id are dropped.
						if(!TextUtils.isEmpty(page[0]) && !TextUtils.isEmpty(page[1]))
							pages.add(page);
					}

					else
						skip(parser);
				}
				// A missing or empty page list returns null rather than an empty group list.
				if(pages != null && pages.size() > 0)
				{
					pages.trimToSize();
					return parsePages(pages);
				}
				else
					return null;
			}
			else
				return null;
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}




	protected ArrayList<ArrayList<ArrayList<ReaderPage>>> parsePages(ArrayList<String[]> pages)
	{
		try
		{
			if(pages != null && pages.size() > 0)
			{
				ArrayList<ArrayList<ArrayList<ReaderPage>>> pageGroups = new ArrayList<ArrayList<ArrayList<ReaderPage>>>();
				ArrayList<ReaderPage> pagesArray = new ArrayList<ReaderPage>();
				ArrayList<ArrayList<ReaderPage>> array = new ArrayList<ArrayList<ReaderPage>>();

				int pageNumber = 0;
				int length = pages.size();

				HashMap<Integer,String> sectionMap = null;

				if(!TextUtils.isEmpty(sectionString))
                    sectionMap = getSectionMap(sectionString);


				for(String[] page : pages)
				{
					ReaderPage readerPage = new ReaderPage();
					String pdfUrl = mBaseUrl;

					// A null mEditionGuid makes replace throw, which the catch turns into a null
					// result; page[0] is never empty here.
					pdfUrl = pdfUrl.replace("{EGUID}", mEditionGuid);

					pdfUrl = pdfUrl.replace("{PAGE_ID}", page[0]);

					readerPage.pdfUrl = pdfUrl;
					readerPage.pageNum = Integer.toString(pageNumber + 1); //Pages are numbered sequentially from 1
					readerPage.pageIdentifier = page[0];
					readerPage.thumbnailPageIdentifier = page[1];
					if (sectionMap != null){
						// Passes the 1-based page number; the returned pageNumber is the page's
						// position within its section.
						SectionData sectionData = getSectionDataAtPageNumber(pageNumber + 1, sectionMap, length);
						// getSectionDataAtPageNumber can return null when no boundary lies below
						// the page; such a page is left without a section string.
						if (sectionData != null)
							readerPage.sectionString = sectionData.name + sectionData.pageNumber; //Add a / + section.pageCount to get PageGroupString
					}

					pagesArray.add(readerPage);

					pagesArray.trimToSize();
					array.add(pagesArray);
					pagesArray = new ArrayList<ReaderPage>();

					// With double paging and 5 pages (indexes 0 to 4), index 0 closes a group
					// alone, 2 closes [1,2] and the last index 4 closes [3,4] through the else
					// branch; with 4 pages the last page 3 ends up alone.
					if(isDoublePaged && pageNumber < length - 1)
					{
						if((pageNumber % 2) == 0)
						{
							array.trimToSize();
							pageGroups.add(array);
							array = new ArrayList<ArrayList<ReaderPage>>();
						}
					}
					else
					{
						array.trimToSize();
						pageGroups.add(array);
						array = new ArrayList<ArrayList<ReaderPage>>();
					}

					pageNumber++;
					// Only incremented here, never reset, so it accumulates if parsePages runs
					// more than once on this object.
					mTotalPages++;
				}

				pageGroups.trimToSize();
				return pageGroups;
			}
			else
				return null;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}




	protected ArrayList<String[]> readEntry(XmlPullParser parser, String rootPath) throws XmlPullParserException, IOException
	{
		try
		{
			// Throws if not on the given start tag, and the catch turns that into a null return.
			parser.require(XmlPullParser.START_TAG, ns, rootPath);

			ArrayList<String[]> pages = new ArrayList<String[]>();
			// Reads to the end of the document, not the end of this element, so page elements
			// after it are collected too.
			while (parser.next() != XmlPullParser.END_DOCUMENT)
			{
				String nodeName = parser.getName();
				// Text and end events without a name are passed over before the event type is
				// checked.
				if(TextUtils.isEmpty(nodeName))
					continue;

				else if(parser.getEventType() != XmlPullParser.START_TAG)
					continue;

				else if (nodeName.equalsIgnoreCase("page"))
				{
					String[] page = new String[2];
					page[0] = parser.getAttributeValue(ns, EDITION_PAGEGUID);
					page[1] = parser.getAttributeValue(ns, THUMBNAIL_PAGEGUID);

					if(!TextUtils.isEmpty(page[0]) && !TextUtils.isEmpty(page[1]))
						pages.add(page);
				}
			}

			pages.trimToSize();
			return pages;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException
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
    /**
     * Section name, 1-based position of a page within the section, and the section's page count.
     */
    public class SectionData{
        public String name;
        public int pageNumber;
        public int pageCount;

        public SectionData(String name, int pageNumber, int pageCount){
            this.name = name;
            this.pageNumber = pageNumber;
            this.pageCount = pageCount;
        }
    }

    /**
     * A key k marks the pages before a section, e.g. with {0=News, 10=Sport} and 20 pages, page 12
     * gives Sport, position 2, count 10, and page 5 gives News, position 5, count 10; a page at or
     * below the smallest key gives null.
     */
    public SectionData getSectionDataAtPageNumber(int pageNumber, HashMap<Integer,String> mappy, int pageCount){
        try{
            Object[] objectSections = mappy.keySet().toArray();
            Integer[] sectionUpperBoundaries =
                    Arrays.copyOf(objectSections, objectSections.length, Integer[].class);

            //section index:name
            Arrays.sort(sectionUpperBoundaries, Collections.reverseOrder());
            // Starts at the total page count so the highest section runs to the last page.
            Integer lastSeen = pageCount;
            for (Integer i: sectionUpperBoundaries)
            {
                // Strict comparison: key k means the section starts at page k + 1.
                if(pageNumber > i)
                {

                    String sectionName = mappy.get(i);

                    return new SectionData(sectionName,pageNumber - i, lastSeen - i);
                }
                lastSeen = i;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Parses "|"-separated "name:number" entries into number-to-name, e.g. "News:0|Sport:10" gives
     * {0=News, 10=Sport}; a repeated number keeps the later name.
     */
    public HashMap<Integer, String> getSectionMap(String sections){
		if(sections == null)
			return null;

		HashMap<Integer,String> mappy = null;
		try{
			mappy = new HashMap<Integer, String>();
			String[] exampleArray = sections.split("\\|");

			for(int i = 0; i < exampleArray.length; i++)
			{
				try
				{
					// Empty entries from leading, trailing or doubled separators are skipped.
					if(exampleArray[i].length() == 0)
							continue;
					String[] exampleArrayTwo = exampleArray[i].split(":");
					// A non-numeric number is logged and that entry skipped; an entry without a
					// colon throws an index error instead, and the outer catch then makes the
					// whole map null.
					Integer key = Integer.parseInt(exampleArrayTwo[1]);
					String value = exampleArrayTwo[0];
					mappy.put(key, value);
				}
				catch(NumberFormatException exception)
				{
					Log.d("Harbor Daily error!", exception + "");
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			mappy = null;
		}

		return mappy;
	}
}
