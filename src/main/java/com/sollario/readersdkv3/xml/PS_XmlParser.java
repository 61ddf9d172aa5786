package com.sollario.readersdkv3.xml;

import com.sollario.readersdkv3.json.PS_JSONParser;
import com.sollario.readersdkv3.xml.editions.PS_Publication;
import com.sollario.readersdkv3.xml.editions.PS_PublicationHandler;
import com.sollario.readersdkv3.xml.links.PS_Link;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Front-end for the server responses of the reader: page links, the editions list and search
 * results.
 */
public class PS_XmlParser {

	/**
	 * Only this type marks links as video; any other type leaves isVideo, isYoutube and isVimeo
	 * false.
	 */
	private static final int TYPE_VIDEO = 2;

	/**
	 * Reads a links response, one element per hotspot:
	 * &lt;links&gt;&lt;link pnum="1" x="10" y="20" w="30" h="5" url="..." rect="true"
	 * color="ff0000" borderColor="000000" border="true" tran="0.3"/&gt;&lt;/links&gt;.
	 * Positions and sizes are page percentages; a missing number is 0. With type 2 (video) every
	 * link is a video, a YouTube or Vimeo one by its url. The result is keyed by page number and is
	 * never null; a parse error keeps the links read before it.
	 */
	public HashMap<Integer, ArrayList<PS_Link>> parseLinksResponse(String xml, int type) {
		HashMap<Integer, ArrayList<PS_Link>> links = new HashMap<Integer, ArrayList<PS_Link>>();
		try {
			// A fresh pull parser per call, so no parser state carries over between responses.
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(xml));
			// Every event is walked, but only start tags named link are read, so wrapper and
			// unknown elements are skipped.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("link")) {
					PS_Link link = new PS_Link();
					link.x = readDouble(parser, "x");
					link.y = readDouble(parser, "y");
					link.w = readDouble(parser, "w");
					link.h = readDouble(parser, "h");
					link.tran = readDouble(parser, "tran");
					link.url = parser.getAttributeValue(null, "url");
					link.color = parser.getAttributeValue(null, "color");
					link.borderColor = parser.getAttributeValue(null, "borderColor");
					link.isRect = Boolean.parseBoolean(parser.getAttributeValue(null, "rect"));
					link.showBorder = Boolean.parseBoolean(parser.getAttributeValue(null, "border"));
					if (type == TYPE_VIDEO) {
						link.isVideo = true;
						// A video link without a url counts as neither YouTube nor Vimeo; a url
						// holding both words sets both flags.
						String url = link.url != null ? link.url.toLowerCase() : "";
						link.isYoutube = url.contains("youtube");
						link.isVimeo = url.contains("vimeo");
					}

					// A missing or non-numeric pnum throws here and ends parsing: links stored
					// earlier stay, this one is dropped.
					int pnum = Integer.parseInt(parser.getAttributeValue(null, "pnum"));
					ArrayList<PS_Link> pageLinks = links.get(pnum);
					if (pageLinks == null) {
						pageLinks = new ArrayList<PS_Link>();
						links.put(pnum, pageLinks);
					}
					pageLinks.add(link);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return links;
	}

	/**
	 * An absent attribute gives 0; a present but non-numeric one throws NumberFormatException,
	 * which ends parseLinksResponse.
	 */
	private double readDouble(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value != null ? Double.parseDouble(value) : 0;
	}

	/**
	 * Reads an editions list with PS_PublicationHandler. Returns null when the response holds no
	 * editions element.
	 */
	public PS_Publication parsePublicationListResponse(String xml, String pubGuid, boolean detectSupplements) {
		PS_PublicationHandler handler = new PS_PublicationHandler(pubGuid, detectSupplements);
		try {
			// The handler matches on localName, which needs a namespace-aware parser.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returned even after a parse error, so a partly read list can come back.
		return handler.getEditionList();
	}

	/**
	 * The search service (searchjson.aspx) answers in JSON, its XML converted with "@" attribute
	 * keys and "#text" bodies, so the results are built by PS_JSONParser.
	 */
	public PS_SearchResults parseSearchResultsResponse(String response) {
		return new PS_JSONParser().parseSearchResultsResponse(response);
	}
}
