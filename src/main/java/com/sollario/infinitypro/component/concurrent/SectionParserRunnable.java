/*
 * Parses one section's JSON into a Section, with its articles and a parallel list of article
 * hashes, then passes the result to mListener, or calls failed() if an exception escapes. The
 * caller sets sectionObj, sectionName, sectionId and mListener before running. The static formats,
 * placeholder and section maps are shared by every instance, so they must be set before any run.
 * run() builds the section and calls parseArticle for each entry; parseArticle uses
 * parseMultimedia and parseRelatedArticles for nested arrays. Interruption is checked at the
 * start, before each article and before notifying, so a cancelled run returns without calling the
 * listener.
 */
package com.sollario.infinitypro.component.concurrent;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Multimedia;
import com.sollario.infinitypro.object.RelatedArticleStub;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.utils.ProStaticUtils;
import com.sollario.readersdk.utils.StaticUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SectionParserRunnable implements Runnable
{
	//VARS
	public Listeners.Listener_SectionParser mListener;
	/**
	 * JSON for one section; run() reads its Index, Color, Parameter and Articles keys.
	 */
	public JSONObject sectionObj;
	public String sectionName;
	public int sectionId;

	public static String mShortFormat, mLongFormat, mFormat; //Date formats used when converting last updated dates
	/**
	 * Maps a section id to its active flag; consulted only when non-empty, and ids not in it count
	 * as active.
	 */
	public static SparseBooleanArray mSectionsActive;
	/**
	 * Image URL given to any article whose Image is empty.
	 */
	public static String mPlaceholder;
	/**
	 * Maps a section id to a user-chosen index, which replaces the Index parsed from JSON.
	 */
	public static SparseIntArray mSectionsIndex;
	public static int mWordLimit;
	/**
	 * When true, LastUpdated is kept as received and ShortLastUpdated and LongLastUpdated are not
	 * set.
	 */
	public static boolean mDisableDateConversion = false;
	public Thread mThread;

	public SectionParserRunnable()
	{

	}

	@Override
	public void run()
	{
		try
		{
			// Set on entry, so it holds the thread actually executing this runnable.
			mThread = Thread.currentThread();

			// Thread.interrupted() also clears the flag; a run interrupted before it starts
			// notifies neither sectionParsed nor failed.
			if(!Thread.interrupted())
			{
				//Create section
				Section section = new Section();
				// -1 when the section has no Index; may be overridden from mSectionsIndex below.
				section.index = sectionObj.optInt("Index", -1);
				section.sectionId = sectionId;
				section.name = sectionName;
				String sectionColour = sectionObj.optString("Color");

				// An empty or missing Color gives black. The raw colour string, not the converted
				// int, is what each article receives as SectionColor.
				if(!TextUtils.isEmpty(sectionColour))
					section.sectionColour = ProStaticUtils.convertRgbToColour(sectionColour);
				else
					section.sectionColour = Color.BLACK;

				section.parameter = sectionObj.optString("Parameter");
				JSONArray articlesArrary = sectionObj.optJSONArray("Articles");

				if(articlesArrary != null)
				{
					int articleLength = articlesArrary.length();

					// With no Articles array or an empty one, run() creates neither Articles nor
					// hashes.
					if(articleLength > 0)
					{
						section.Articles = new ArrayList<>();
						section.hashes = new ArrayList<>();

						for(int i = 0;i<articleLength;i++)
						{
							//If thread is interrupted, stop processing
							if(Thread.interrupted())
								return;

							JSONObject articleObj = articlesArrary.optJSONObject(i);

							if(articleObj != null)
							{
								// Entries with no Headline, or that throw while parsing, come back
								// null and are skipped, so hashes stays index-aligned with
								// Articles.
								Article article = parseArticle(articleObj, sectionName, sectionColour);

								if(article != null)
								{
									// Copied here because the static parseArticle never sees the
									// Section.
									article.parameter = section.parameter;
									section.Articles.add(article);
									section.hashes.add(article.hash);
								}
							}
						}

						section.Articles.trimToSize();
						section.hashes.trimToSize();
					}//END if(articleLength > 0)
				}//END if(articlesArrary != null)

				//Check if user has changed section index, it's an array so need to sync
				synchronized(mSectionsIndex)
				{
					// get() with a default keeps the parsed index when this id has no entry.
					if(mSectionsIndex != null && mSectionsIndex.size() > 0)
						section.index = mSectionsIndex.get(sectionId, section.index);
				}

				//Check if active or not, it's an array so need to sync
				synchronized(mSectionsActive)
				{
					// Defaults to true, so a section missing from a non-empty map is active.
					if(mSectionsActive != null && mSectionsActive.size() > 0)
						section.isActive = mSectionsActive.get(sectionId, true);
				}

				//If thread is interrupted, stop processing
				if(Thread.interrupted())
					return;

				//Notify listener
				if(mListener != null)
					mListener.sectionParsed(section);

			}//END if(!Thread.interrupted())

		}//END try
		catch(Exception ex)
		{
			// Any exception while building the section ends in failed() instead of
			// sectionParsed().
			ex.printStackTrace();
			failed();

		}//END catch

	}//END run()

	/**
	 * Builds one Article from a JSON entry, reading mPlaceholder and the static date formats.
	 * Returns null when Headline is empty or any step throws.
	 */
	public static Article parseArticle(JSONObject articleObj, final String sectionName, final String sectionColour)
	{
		try
		{
			Article article = new Article();
			article.Headline = articleObj.optString("Headline");

			if(!TextUtils.isEmpty(article.Headline))
			{
				// The hash is taken from the headline before HTML decoding. SectionsUpdateTask
				// compares this value to tell new articles from known ones.
				article.hash = StaticUtils.makeMd5(article.Headline);
				article.Headline = Html.fromHtml(article.Headline).toString();
				article.uniqueId = articleObj.optString("UniqueID");
				article.isDirty = articleObj.optBoolean("IsDirty");
				article.MongoID = articleObj.optString("MongoID");
				article.feedId = articleObj.optString("FeedID");

				// Fallback id is the MD5 of the section name followed by the decoded headline,
				// e.g. "News" and "Hello" hash "NewsHello".
				if(TextUtils.isEmpty(article.uniqueId))
					article.uniqueId = StaticUtils.makeMd5(sectionName + article.Headline);

				article.subHeadline = articleObj.optString("Summary");

				if(!TextUtils.isEmpty(article.subHeadline))
					article.subHeadline = Html.fromHtml(article.subHeadline).toString();

				// Spaces are escaped before the empty check, e.g. "a b.jpg" becomes "a%20b.jpg".
				article.Image = articleObj.optString("Image").replace(" ", "%20");

				if(TextUtils.isEmpty(article.Image))
					article.Image = mPlaceholder;

				article.Description = articleObj.optString("Description");

				if(!TextUtils.isEmpty(article.Description))
				{
					if(article.Description.contains("thirdpresence.com") && article.Description.contains("<div id=\"video\"></div>"))
					{
						String videoPlaceHolder = "<div id=\"video\" style=\"display: none;\"></div>";
						videoPlaceHolder += "<center><div style=\"max-width:320px; max-height: 180px; width: auto; height: auto;\">";
						videoPlaceHolder += "<a href=\"video://\">";
						videoPlaceHolder += "<img src=\"" + article.Image + "\" style=\"z-index: 1; max-width:320px; max-height: 180px; width: auto; height: auto; display: block;\" />";
						videoPlaceHolder += "<img src=\"file:///android_asset/ic_play_circle_filled.png\" style=\"z-index: 2; width: 50px; height: 50px; display: block; position: relative; top: -115px;\" />";
						videoPlaceHolder += "</a>";
						videoPlaceHolder += "</div></center>";

						article.Description = article.Description.replace("<div id=\"video\"></div>", videoPlaceHolder);
					}
				}

				article.ShortDescription = articleObj.optString("ShortDescription");
				article.shareLink = articleObj.optString("ShareLink");
				article.LastUpdated = articleObj.optString("LastUpdated");

				//Process last updated dates
				if (!mDisableDateConversion && !TextUtils.isEmpty(article.LastUpdated))
				{
					article.ShortLastUpdated = StaticUtils.convertLastUpdated(article.LastUpdated, false, mFormat, mShortFormat);
					article.LongLastUpdated = StaticUtils.convertLongLastUpdated(article.LastUpdated, mLongFormat);
					article.LastUpdated = StaticUtils.convertLastUpdated(article.LastUpdated, false, mFormat, mShortFormat);
				}

				article.Author = articleObj.optString("Author");

				if(!TextUtils.isEmpty(article.Author))
				{
					//Check if two authors and space between
					if(article.Author.contains(" and ") || article.Author.contains(" AND ") || article.Author.contains(" & "))
					{
						// Breaks the line after each joiner, e.g. "Ann and Bob" becomes "Ann
						// and\r\nBob".
						article.Author = article.Author.replace(" and ", " and\r\n").replace(" AND ", " AND\r\n").replace(" & ", " &\r\n");
					}

					// Splits on single spaces and rejoins each token with a trailing space,
					// putting "\r\n" before any token containing '@'. The result always ends in a
					// space.
					if(article.Author.contains("@")) //Put email addresses on their own line
					{
						StringBuilder scrub = new StringBuilder();
						String[] items = article.Author.split(" ");

						for (String item : items)
						{
							if(item.contains("@"))
								scrub.append("\r\n"); //Break line before email

							scrub.append(item).append(" ");
						}

						article.Author = scrub.toString();
					}//END if(article.Author.contains("@"))

				}//END if(!TextUtils.isEmpty(article.Author))

				article.imageCopyright = articleObj.optString("ImageCopyright");
				article.ImageCaption = articleObj.optString("ImageCaption");
				article.imageTitle = articleObj.optString("ImageTitle");
				article.Video = articleObj.optString("Video");
				article.videoCaption = articleObj.optString("VideoCaption");
				article.videoThumb = articleObj.optString("VideoThumb");

				JSONArray galleryArray = articleObj.optJSONArray("Galleries");

				// Images is read only when Galleries is absent or not an array; an empty Galleries
				// array still blocks the fallback.
				if (galleryArray != null)
				{
					ArrayList<Multimedia> galleries = parseMultimedia(galleryArray);

					if (galleries != null && galleries.size() > 0)
						article.galleries = galleries;
				}
				else
				{
					//Fall back to "Images" when there are no "Galleries"
					galleryArray = articleObj.optJSONArray("Images");

					if(galleryArray != null)
					{
						ArrayList<Multimedia> galleries = parseMultimedia(galleryArray);

						if (galleries != null && galleries.size() > 0)
							article.galleries = galleries;
					}
				}


				galleryArray = articleObj.optJSONArray("Videos");

				if(galleryArray != null)
				{
					ArrayList<Multimedia> galleries = parseMultimedia(galleryArray);

					if(galleries != null && galleries.size() > 0)
						article.videos = galleries;
				}

				galleryArray = articleObj.optJSONArray("RelatedArticles");

				if(galleryArray != null)
				{
					ArrayList<RelatedArticleStub> relatedArticles = parseRelatedArticles(galleryArray);

					if(relatedArticles != null && relatedArticles.size() > 0)
						article.relatedArticles = relatedArticles;
				}

				article.Section = sectionName;
				article.SectionColor = sectionColour;
				// Summary is read again without HTML decoding, unlike subHeadline, and falls back
				// to ShortDescription when empty.
				article.Summary = articleObj.optString("Summary");

				if(TextUtils.isEmpty(article.Summary) && !TextUtils.isEmpty(article.ShortDescription))
					article.Summary = article.ShortDescription;

				article.BackgroundColor = articleObj.optString("BackgroundColor");

				// Only a case-insensitive "true" sets the flag; any other value leaves the field
				// unchanged.
				if(articleObj.optString("Protected").equalsIgnoreCase("True"))
					article.Protected = true;

				article.ExternalId = articleObj.optString("ExternalID");
				article.MainSection = articleObj.optString("MainSection");
				article.ArticleImage = articleObj.optString("ArticleImage");
				article.AuthorFirstName = articleObj.optString("AuthorFirstName");
				article.AuthorLastName = articleObj.optString("AuthorLastName");
				article.Subtitle = articleObj.optString("Subtitle");
				article.Photographer = articleObj.optString("Photographer");
				article.Byline = articleObj.optString("Byline");

				return article;
			}//END  if(!TextUtils.isEmpty(Headline))

		}//END try
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null for an empty array or on an exception; entries that are not objects are
	 * skipped. url falls back from "url" to "Image" and caption from "caption" to "Caption", while
	 * thumb has no fallback.
	 */
	protected static ArrayList<Multimedia> parseMultimedia(final JSONArray multimediaObj)
	{
		try
		{
			int length = multimediaObj.length();

			if(length > 0)
			{
				ArrayList<Multimedia> multimedia = new ArrayList<>();

				for(int i = 0;i<length;i++)
				{
					JSONObject multimediaItemObj = multimediaObj.optJSONObject(i);

					if(multimediaItemObj != null)
					{
						//Create object and add
						Multimedia media = new Multimedia();
						media.url = multimediaItemObj.optString("url");

						if(TextUtils.isEmpty(media.url))
							media.url = multimediaItemObj.optString("Image");

						media.caption = multimediaItemObj.optString("caption");

						if(TextUtils.isEmpty(media.caption))
							media.caption = multimediaItemObj.optString("Caption");

						media.thumb = multimediaItemObj.optString("thumb");

						multimedia.add(media);


					}//END if(multimediaItemObj != null)

				}//END for(int i = 0;i<length;i++)

				//Trim
				multimedia.trimToSize();

				//Return
				return multimedia;

			}//END if(length > 0)

		}//END try
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Follows the same pattern as parseMultimedia: null for an empty array or an exception. A
	 * missing ID gives 0, and missing strings become "". Protected is kept as a string.
	 */
	protected static ArrayList<RelatedArticleStub> parseRelatedArticles(final JSONArray relatedArticlesObj)
	{
		try
		{
			int length = relatedArticlesObj.length();

			if(length > 0)
			{
				ArrayList<RelatedArticleStub> relatedArticles = new ArrayList<>();

				for(int i = 0;i<length;i++)
				{
					JSONObject multimediaItemObj = relatedArticlesObj.optJSONObject(i);

					if(multimediaItemObj != null)
					{
						//Create object and add
						RelatedArticleStub relatedArticleStub = new RelatedArticleStub();
						relatedArticleStub.id = multimediaItemObj.optInt("ID");
						relatedArticleStub.apiUrl = multimediaItemObj.optString("URL", "");
						relatedArticleStub.type = multimediaItemObj.optString("Type", "");
						relatedArticleStub.title = multimediaItemObj.optString("Title", "");
						relatedArticleStub.mainSection = multimediaItemObj.optString("Section", "");
						relatedArticleStub.datePublished = multimediaItemObj.optString("PublishDate", "");
						relatedArticleStub.imageUrl = multimediaItemObj.optString("Thumbnail", "");
						relatedArticleStub.isProtected = multimediaItemObj.optString("Protected", "");

						relatedArticles.add(relatedArticleStub);

					}//END if(multimediaItemObj != null)

				}//END for(int i = 0;i<length;i++)

				//Trim
				relatedArticles.trimToSize();

				//Return
				return relatedArticles;

			}//END if(length > 0)

		}//END try
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Exceptions thrown by the listener are caught here, so they cannot escape run()'s catch
	 * block.
	 */
	protected void failed()
	{
		try
		{
			if(mListener != null)
				mListener.failed();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

}//END SectionParserRunnable
