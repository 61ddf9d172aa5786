/*
 * Turns text marked with <b>...</b> into a SpannableStringBuilder. The tags are removed and each
 * enclosed run is made bold, 1.2 times larger and, if requested, tinted with the given colour. The
 * loop consumes the string from the front one tag at a time, appending plain text as it goes.
 */
package com.sollario.readersdkv3.components;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

@SuppressWarnings({ "deprecation", "unused" })
public class RichTextHelper {

	// Colours bold runs by default.
	public static SpannableStringBuilder getRichText(String text, int colour) {
		return getRichText(text, colour, true);
	}
	
	public static SpannableStringBuilder getRichText(String text, int colour, boolean useColor) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
	
		String myText = text;
		boolean done = false;
		while (!done) {
			// An opening tag counts only when a closing tag follows it. With no closing tag
			// indexOf gives -1, the test fails, and an unmatched "<b>" ends up appended literally.
			if ((myText.indexOf("<b>") >= 0) && myText.indexOf("<b>") < myText.indexOf("</b>"))  {
				int nIndex = myText.indexOf("<b>");
				String normalText = myText.substring(0, nIndex);
				builder.append(normalText);
				myText = myText.substring(nIndex + 3);
			} else if(myText.indexOf("</b>") >= 0) {
				int bIndex = myText.indexOf("</b>");
				String boldText = myText.substring(0, bIndex);
				builder.append(boldText);
				myText = myText.substring(bIndex + 4);
				// The bold text was just appended, so it covers the last bIndex characters. For
				// "a<b>bc</b>d" the builder holds "abc" and bIndex is 2, giving start 1 and end 3.
				int start = builder.length() - bIndex;
		        int end = builder.length();
		        // An empty pair such as "<b></b>" gives bIndex 0, so no spans are set.
		        if(start >= 0 && end > start) {
			        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, 0);
			        builder.setSpan(new RelativeSizeSpan(1.2f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
			        if(useColor) 
			        {
			            builder.setSpan(
			                new ForegroundColorSpan(colour),
			                        start, end, 
			                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        }
		        }
			}
			else {
				// Just regular text
				if (myText.contains("</b>")) {
					myText = myText.replace("</b>", "");
				}
				builder.append(myText);
				done = true;
				
			}
		}
		
		return builder;
		
	}
	
}
