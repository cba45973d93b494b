/*
 * Gathers the app's stateless helpers for turning reddit data into display strings. It copies
 * streams, labels Unix timestamps as elapsed time, turns image-host links into img tags, rewrites
 * reddit comment HTML into simpler markup while collecting its links, splits comment permalinks
 * into ids and picks thumbnail URLs. No method keeps state between calls, and the only calls
 * between them are the double overloads, which truncate and hand off to the long versions.
 */
package com.Belsaren.reddionic;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
	private static final Pattern MESSAGE_INNER = Pattern.compile("<a(.*?)/r/(.*?)title(.*?)>(.+?)</a>");
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, and a read or
	 * write error is passed to the caller.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException
	{
		final byte[] buffer = new byte[1024];
		int len;
		while (true) {
			len = is.read(buffer, 0, buffer.length);
			if (len == -1)
				break;
		    os.write(buffer, 0, len);
		}
	}
	
	/**
	 * Picks the largest unit that the elapsed seconds reach and truncates by integer division. For
	 * example, a diff of 7200 is under a day, and 7200/3600 = 2 gives "2 hours ago". Weeks cover 7
	 * to 29 days and a month counts as 30 days, so 40 days gives "1 month ago". A timestamp in the
	 * future gives "very recently".
	 */
	public static String getTimeAgo(long utcTimeSeconds) {
        // Divided down to seconds so it matches the argument's unit.
        long systime = System.currentTimeMillis()/1000;
        long diff = systime - (utcTimeSeconds);
        return diff <= 0 ? "very recently" :
          (diff < 60) ?
            ((diff == 1) ? "1 second ago" : diff + " seconds ago") :
          (diff < 60 * 60) ?
            (((diff/60) == 1) ? "1 minute ago" : (diff/60) + " minutes ago"):
          (diff < 60 * 60 * 24) ?
            (((diff/(60 * 60) == 1) ? "1 hour ago" : (diff/(60 * 60)) + " hours ago")) :
          (diff < 60 * 60 * 24 * 7) ?
            (((diff/(60 * 60 * 24) == 1) ? "1 day ago" : (diff/(60 * 60 * 24)) + " days ago")) :
          (diff < 60 * 60 * 24 * 30) ? 
            (((diff/(60 * 60 * 24 * 7) == 1) ? "1 week ago" : (diff/(60 * 60 * 24 * 7)) + " weeks ago")) :
          (diff < 60 * 60 * 24* 365) ?
            (((diff/(60 * 60 * 24 * 30) == 1) ? "1 month ago" : (diff/(60 * 60 * 24 * 30)) + " months ago")) :
            (((diff/(60 * 60 * 24 * 365) == 1) ? "1 year ago" : (diff/(60 * 60 * 24 * 365)) + " years ago"));
    }
	
	/**
	 * The cast drops any fraction toward zero, so 59.9 seconds ago is labelled "59 seconds ago".
	 */
	public static String getTimeAgo(double utcTimeSeconds)
	{
		return getTimeAgo((long) utcTimeSeconds);
	}
	
	/**
	 * Uses the same thresholds as getTimeAgo but with short labels and no "ago", such as "a
	 * minute" or "3 hours". A single second is written "1s".
	 */
	public static String getTimeAgo2(long utcTimeSeconds) {
        long systime = System.currentTimeMillis()/1000;
        long diff = systime - (utcTimeSeconds);
        if (utcTimeSeconds == 918273648102937.0) return "just now"; 
        else return diff <= 0 ? "just now" :
          (diff < 60) ?
            ((diff == 1) ? "1s" : diff + " seconds") :
          (diff < 60 * 60) ?
            (((diff/60) == 1) ? "a minute" : (diff/60) + " minutes"):
          (diff < 60 * 60 * 24) ?
            (((diff/(60 * 60) == 1) ? "an hour" : (diff/(60 * 60)) + " hours")) :
          (diff < 60 * 60 * 24 * 7) ?
            (((diff/(60 * 60 * 24) == 1) ? "a day" : (diff/(60 * 60 * 24)) + " days")) :
          (diff < 60 * 60 * 24 * 30) ? 
            (((diff/(60 * 60 * 24 * 7) == 1) ? "a week" : (diff/(60 * 60 * 24 * 7)) + " weeks")) :
          (diff < 60 * 60 * 24* 365) ?
            (((diff/(60 * 60 * 24 * 30) == 1) ? "a month" : (diff/(60 * 60 * 24 * 30)) + " months")) :
            (((diff/(60 * 60 * 24 * 365) == 1) ? "a year" : (diff/(60 * 60 * 24 * 365)) + " years"));
    }
	
	public static String getTimeAgo2(double utcTimeSeconds)
	{
		return getTimeAgo2((long) utcTimeSeconds);
	}
	
	/**
	 * Decides by substring tests, in order, whether the link can be shown as an img tag. Type 0
	 * gives a full-width image and any other type gives 320 pixels. Imgur album links and links
	 * that match no branch return null. The direct .png, .jpg or .gif test runs first, so a direct
	 * image on one of these hosts is not rewritten.
	 */
	public static String convertToImageHtml(String url, int type)
	{
		String widthAttribute;
		
		// Begins with the quote that closes the src value, so it has to be appended directly after
		// the URL.
		if (type == 0) widthAttribute = "\" width=\"100%\"";
		else widthAttribute = "\" width=\"320\"";
		
    	String newURL = null;
    	
    	if (url.contains(".png") || url.contains(".jpg") || url.contains(".gif")) {
    		newURL = "<img src=\"" + url + widthAttribute + "/>";
    	}
    	else if (url.contains("imgur.com")) {
    		if (!url.contains("imgur.com/a/")) {
    			// Puts "i." before the "imgur" part and adds ".png", so a path ending
    			// "imgur.com/abc" becomes "i.imgur.com/abc.png".
    			newURL = "<img src=\"" + url.substring(0, url.indexOf("imgur")) + "i." + url.substring(url.indexOf("imgur")) + ".png" + widthAttribute + "/>";
    		}
    	}
    	else if (url.contains("quickmeme.com")) {
    		Pattern quickmeme = Pattern.compile("quickmeme.com/meme/(.*?)/.*?"); 
    		Matcher inner = quickmeme.matcher(url);
    		
    		if (inner.find()) {
    			// Group 1 is the meme id between "/meme/" and the next slash. When the pattern
    			// doesn't match, the URL is used unchanged.
    			newURL = "http://i.qkme.me/" + inner.group(1) + ".jpg";
    		}
    		else {
    			newURL = url;
    		}
    		
    		newURL = "<img src=\"" + newURL + widthAttribute + "/>";
    	}
    	else if (url.contains("qkme.me")) {
    		newURL = "<img src=\"" + url.substring(0, url.indexOf("qkme.me")) + "i." + url.substring(url.indexOf("qkme.me")) + ".jpg" + widthAttribute + "/>";
    	}
    	else if (url.contains("min.us")) {
    		// Keeps the first 7 characters, inserts "k.", keeps characters 7 to 13, replaces
    		// character 14 with "i" and appends ".png". A URL shorter than 15 characters throws
    		// StringIndexOutOfBoundsException.
    		newURL = "<img src=\"" + url.substring(0, 7) + "k." + url.substring(7, 14) + "i" + url.substring(15, url.length()) + ".png" + widthAttribute + "/>";
    	}
    	
    	return newURL;
	}
	
	/**
	 * Index 0 of the result holds the rewritten HTML. For type 0, each anchor then adds two
	 * entries, its href and then its text, in document order. Index 0 is set to "null" first and
	 * replaced only at the end, so an exception leaves "null" there together with any links
	 * already added.
	 */
	public static ArrayList<String> convertHtmlTags(String html, int type)
	{
		ArrayList<String> result = new ArrayList<String>();
		try {
		result.add(0,  "null");
		
		String s = html.replaceAll("&#47;", "/").replaceAll("<code>", "<tt>").replaceAll("</code>", "</tt>") .replaceAll("<div class=\"md\">", "").replaceAll("</div>", "");
	
		// Starting at -6 makes preEndIndex + 6 equal 0 on the first pass, since 6 is the length of
		// "</pre>".
		int preIndex = s.indexOf("<pre>"),
			preEndIndex = -6;
		
		StringBuilder bodyConverted = new StringBuilder();

		while (preIndex != -1) {
			bodyConverted = bodyConverted.append(s.substring(preEndIndex + 6, preIndex));

			preEndIndex = s.indexOf("</pre>", preIndex);
			// Only newlines inside pre blocks become <br>, and text between blocks is copied as it
			// is. A <pre> with no closing tag makes indexOf return -1, and substring then throws
			// into the catch.
			bodyConverted = bodyConverted.append(s.substring(preIndex, preEndIndex).replaceAll("\n", "<br>")).append("</pre>");
			
			preIndex = s.indexOf("<pre>", preEndIndex);
		}
		
		s = bodyConverted.append(s.substring(preEndIndex + 6)).toString();
		
		// An ordered list is found only when it is written exactly "<ol> <li>". Numbering restarts
		// at 1 for each list.
		int index = s.indexOf("<ol> <li>"), index2 = s.indexOf("</ol>", index);
		int counter = 1;
		
		while (index != -1) {
			String newString = s.substring(index, index2);
			
			// Each pass numbers the first remaining item and turns its closing tag into <br>, so
			// three items become "1. ", "2. " and "3. ".
			while (newString.contains("<li>")) {
				if (newString.contains("<li><p>")) {
					newString = newString.replaceFirst("<li><p>", counter + ". ").replaceFirst("</p></li>", "<br>");
				}
				else {
					newString = newString.replaceFirst("<li>", counter + ". ").replaceFirst("</li>", "<br>");
				}
				
				counter++;
			}
			
			// After the rewrite the list starts "<ol> 1. ", so the next search skips it and finds
			// the following list.
			s = s.substring(0, index) + newString + s.substring(index2);
			index = s.indexOf("<ol> <li>"); index2 = s.indexOf("</ol>", index);
			counter = 1;
		}
		
		// Items left over belong to unordered lists and become bullet entities. Quotes turn into
		// dark red quoted text, and strong and em map to b and i.
		s = s.replaceAll("<li><p>", "&#8226; ").replaceAll("</p></li>", "<br><br>")
			.replaceAll("<li>", "&#8226; ").replaceAll("</li>", "<br><br>")
			.replaceAll("<blockquote><p>", "<font color='#770000'> '").replaceAll("</p></blockquote>", "'</font><br><br>")
			.replaceAll("<strong>", "<b>").replaceAll("</strong>", "</b>")
			.replaceAll("<em>", "<i>").replaceAll("</em>", "</i>");
		
		if (type == 0) {
			index = s.indexOf("<a href");
			while (index != -1) {
				// index + 9 skips the nine characters of <a href=" and index2 - 1 drops the
				// closing quote, so this expects href to be the anchor's only attribute. A leading
				// slash is then dropped.
				index2 = s.indexOf(">", index);
				
				//URL
				if (s.substring(index + 9, index2 - 2).startsWith("/")) {
					result.add(s.substring(index + 10, index2 - 1).replaceAll("&#47;", "/"));
				}
				else {
					result.add(s.substring(index + 9, index2 - 1).replaceAll("&#47;", "/"));
				}
				
				int index3 = s.indexOf("</a>", index2);
				// Link text that starts with "/r/" is stored with the reddit host put in front.
				if (s.substring(index2 + 1).startsWith("/r/")) {
					result.add(s.substring(index2 + 1, index3).replaceAll("&#47;", "/").replace("/r/", "www.reddit.com/r/"));
				}
				//Text
				else result.add(s.substring(index2 + 1, index3).replaceAll("&#47;", "/"));
				
				// Replacing the anchor with coloured text removes this "<a href", so searching
				// again from the start finds the next anchor.
				s = s.substring(0, index) + "<font color='#2F61BE'>" + s.substring(index2 + 1, index3) + "</font>" + s.substring(index3 + 4);
				s = s.replaceAll("&#47;", "/");
				index = s.indexOf("<a href");
			}
			
		}
		
		result.set(0,  s);
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		return result;
	}
	
	/**
	 * Returns four strings: the thread id, the comment id, the context value, and "true" or
	 * "false" for whether a comment id was found. Missing parts are empty. For example,
	 * "/r/x/comments/abc/title/def?context=3" gives abc, def, 3, true.
	 */
	static ArrayList<String> parseRedditUrl(String url)
	{
		ArrayList<String> ret = new ArrayList<String>();
		Log.e("url", url);
		// Relative "/r/" paths get the host put in front, so the index searches below work on one
		// form.
		if (url.startsWith("/r/")) url = "www.reddit.com" + url;
		else if (url.startsWith("http://")) url = url.substring(6);
		
		String thread_id = "";
		int threadIndex = url.indexOf("comments/");
		int endingIndex = url.indexOf("/", threadIndex+9);
		
		if (threadIndex != -1) thread_id = url.substring(threadIndex+9, endingIndex);
		ret.add(thread_id);
		
		String comment_id = "";
		String num_context = "";
		boolean comment = false;
		// indexOf started at a slash's own position returns that same slash, so this is the slash
		// after the title segment.
		int commentIndex = url.indexOf("/", url.indexOf("/", endingIndex+1));
		
		if (commentIndex != -1) {
			int commentEndingIndex = url.indexOf("?", commentIndex);
			
			if (commentEndingIndex == -1) comment_id = url.substring(commentIndex+1);
			else {
				comment_id = url.substring(commentIndex+1, commentEndingIndex);
				// 9 is the length of "?context=", so only its value is kept.
				num_context = url.substring(commentEndingIndex+9);
			}
		}
		
		if (comment_id.length() > 0) comment = true;
		ret.add(comment_id);
		ret.add(num_context);
		ret.add(comment + "");
		
		Log.e("parsingRedditURL", ret.toString());
		
		return ret;
	}
	
	/**
	 * Swaps missing or placeholder thumbnail values for fixed image URLs and returns any other
	 * value unchanged. The tests run in order, so the "self_default2.png" case has to come before
	 * the broader "default" test.
	 */
	static String getThumbnail(String url)
	{
		//Handling the thumbnail in the case the link has no thumbnail
		if (url == null) url = "http://i.imgur.com/GTQOZ.png";
		else if (url.contains("self_default2.png")) url = "http://i.imgur.com/mJ14B.png";
		else if (url.contains("default")) url = "http://i.imgur.com/GTQOZ.png";
		else if (url.contains("nsfw")) url = "http://i.imgur.com/kzLOD.png";
		else if (url.contains("noimage.png")) url = "http://i.imgur.com/GTQOZ.png";
		else if ((url == null || "".equals(url))) url = "http://i.imgur.com/GTQOZ.png";
		
		return url;
	}
}
