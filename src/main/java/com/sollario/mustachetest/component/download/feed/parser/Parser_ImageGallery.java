/*
 * Builds ImageGallery objects from three sources: a Volley cache entry, an already parsed JSON
 * object, or a list of Multimedia items. The cache-entry overload decodes the bytes and delegates
 * to the JSON overload, which reads the "content" object and sends its "images" array through
 * parseImagesArray. Failures in the three public methods reach callers as a ParseError.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.infinitypro.object.Multimedia;
import com.sollario.mustachetest.object.Image;
import com.sollario.mustachetest.object.ImageGallery;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Parser_ImageGallery {

	public static ImageGallery parseImageGallery(Cache.Entry entry) throws ParseError {
		if (entry != null) {
			try {
				// The charset comes from the entry's response headers, so the body decodes the way
				// the server labelled it.
				String jsonString = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
				JSONObject jsonObj = new JSONObject(jsonString);

                return parseImageGallery(jsonObj);

			} catch (Exception ex) {
				ex.printStackTrace();
				throw new ParseError(ex);
			}
		} else {
			throw new ParseError(new Exception("ImageGallery Cache.Entry was null"));
		}
	}

    public static ImageGallery parseImageGallery(JSONObject jsonObj) throws ParseError {
        if (jsonObj != null) {
            try {
                ImageGallery imageGallery = new ImageGallery();
                JSONObject content = jsonObj.optJSONObject("content");
                if (content != null) {
                    // Text fields missing from "content" become empty strings via optString.
                    imageGallery.byline = content.optString("byline");
                    imageGallery.category = content.optString("category");
                    imageGallery.date = content.optString("date");
                    imageGallery.description = content.optString("description");
                    imageGallery.name = content.optString("name");
                    JSONArray imageArray = content.optJSONArray("images");
                    if (imageArray != null) {
                        ArrayList<Image> photos = parseImagesArray(imageArray);
                        if (photos != null) {
                            imageGallery.mImages = photos;
                        }
                    }
                }
                // A gallery is returned only when mImages is non-null after parsing. Otherwise the
                // ParseError thrown here is caught just below and wrapped in a second ParseError.
                if (imageGallery.mImages != null) {
                    return imageGallery;
                } else {
                    throw new ParseError(new Throwable("Photo Gallery photos was null"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new ParseError(ex);
            }
        } else {
            throw new ParseError(new Exception("ImageGallery Cache.Entry was null"));
        }
    }

	/**
	 * Parses a gallery's images array into Image objects, skipping entries
	 * without an image path.
	 * 
	 * @param imagesArray
	 *            - JSONArray
	 * @return ArrayList<Image>
	 */
	private static ArrayList<Image> parseImagesArray(JSONArray imagesArray) {
		// Never returns null. A failure part way through still returns the images collected so
		// far.
		ArrayList<Image> imageList = new ArrayList<Image>();
		try {
			int s = imagesArray.length();
			if (s > 0) {
				for (int i = 0; i < s; i++) {
					JSONObject imageObject = imagesArray.optJSONObject(i);
					if (imageObject != null) {
						Image image = new Image();
						image.mTitle = imageObject.optString("title");
						image.mCaption = imageObject.optString("caption");
						// Unlike the other fields, this one uses a null fallback so a missing
						// "imagePath" can be detected. Such entries are skipped, and so are
						// elements that are not JSON objects.
						image.mImagePath = imageObject.optString("imagePath", null);
						image.mCredit = imageObject.optString("credit");
						if (image.mImagePath != null) {
							imageList.add(image);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return imageList;
	}

	/**
	 * Maps each Multimedia to an Image: caption becomes the title, thumb the small path and url
	 * the full path. A field stays at its default when its source is empty. A null list, or a
	 * failure such as a null element, is rethrown as a ParseError.
	 */
	public static ImageGallery parseImageGallery(ArrayList<Multimedia> items) throws ParseError {
        ImageGallery imageGallery = new ImageGallery();
		try {
			if (items != null) {
				for (Multimedia multimedia : items) {
					Image image = new Image();
					if (!TextUtils.isEmpty(multimedia.caption)) {
						image.mTitle = multimedia.caption;
					}
					if (!TextUtils.isEmpty(multimedia.thumb)) {
						image.mImagePathSmall = multimedia.thumb;
					}
					if (!TextUtils.isEmpty(multimedia.url)) {
						image.mImagePath = multimedia.url;
					}
                    imageGallery.mImages.add(image);
				}
			} else {
				throw new ParseError(new Exception("ImageGallery Cache.Entry was null"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ParseError(ex);
		}
		return imageGallery;
	}

}
