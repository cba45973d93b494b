package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	static final long DAY = 86400;

	@Test
	public void timeBuckets() {
		long now = System.currentTimeMillis() / 1000;
		assertEquals("very recently", Utils.getTimeAgo(now + 100));
		assertEquals("1 minute ago", Utils.getTimeAgo(now - 90));
		assertEquals("2 hours ago", Utils.getTimeAgo(now - 7230.9));
		assertEquals("3 days ago", Utils.getTimeAgo(now - 3 * DAY - 100));
		assertEquals("2 weeks ago", Utils.getTimeAgo(now - 20 * DAY));
		assertEquals("2 months ago", Utils.getTimeAgo(now - 60 * DAY));
		assertEquals("1 year ago", Utils.getTimeAgo(now - 400 * DAY));
		assertEquals("just now", Utils.getTimeAgo2(now + 5));
		assertEquals("an hour", Utils.getTimeAgo2(now - 3700.5));
		assertEquals("2 weeks", Utils.getTimeAgo2(now - 20 * DAY));
	}

	@Test
	public void imageLinksAndThumbnails() {
		assertEquals("<img src=\"http://x.com/a.jpg\" width=\"100%\"/>",
				Utils.convertToImageHtml("http://x.com/a.jpg", 0));
		assertEquals("<img src=\"http://i.imgur.com/abc.png\" width=\"320\"/>",
				Utils.convertToImageHtml("http://imgur.com/abc", 1));
		assertNull(Utils.convertToImageHtml("http://imgur.com/a/abc", 1));
		assertEquals("<img src=\"http://i.qkme.me/35ab.jpg\" width=\"320\"/>",
				Utils.convertToImageHtml("http://www.quickmeme.com/meme/35ab/", 1));
		assertEquals("<img src=\"http://i.qkme.me/35ab.jpg\" width=\"320\"/>",
				Utils.convertToImageHtml("http://qkme.me/35ab", 1));
		assertEquals("<img src=\"http://k.min.us/iBcd.png\" width=\"320\"/>",
				Utils.convertToImageHtml("http://min.us/mBcd", 1));
		assertNull(Utils.convertToImageHtml("http://x.com/page", 0));

		assertEquals("http://i.imgur.com/GTQOZ.png", Utils.getThumbnail(null));
		assertEquals("http://i.imgur.com/GTQOZ.png", Utils.getThumbnail("default"));
		assertEquals("http://i.imgur.com/GTQOZ.png", Utils.getThumbnail(""));
		assertEquals("http://i.imgur.com/kzLOD.png", Utils.getThumbnail("nsfw"));
		assertEquals("http://i.imgur.com/mJ14B.png", Utils.getThumbnail("http://x/self_default2.png"));
		assertEquals("http://t.com/a.jpg", Utils.getThumbnail("http://t.com/a.jpg"));
	}

	@Test
	public void htmlTagsWithTheirLinks() {
		String html = "<div class=\"md\"><p>see <a href=\"http://x.com/a\">this</a> or "
				+ "<a href=\"/r/pics\">/r/pics</a></p><ol> <li>one</li><li>two</li></ol>"
				+ "<ul><li>dot</li></ul><pre>a\nb</pre><blockquote><p>q</p></blockquote>"
				+ "<strong>s</strong> <em>e</em> <code>c</code></div>";
		assertEquals(Arrays.asList("<p>see <font color='#2F61BE'>this</font> or "
				+ "<font color='#2F61BE'>/r/pics</font></p><ol> 1. one<br>2. two<br></ol>"
				+ "<ul>&#8226; dot<br><br></ul><pre>a<br>b</pre><font color='#770000'> 'q'</font>"
				+ "<br><br><b>s</b> <i>e</i> <tt>c</tt>",
				"http://x.com/a", "this", "r/pics", "www.reddit.com/r/pics"),
				Utils.convertHtmlTags(html, 0));
		assertEquals(Arrays.asList("<a href=\"u\">t</a>"), Utils.convertHtmlTags("<a href=\"u\">t</a>", 1));
	}

	@Test
	public void redditUrls() {
		assertEquals(Arrays.asList("abc", "def", "3", "true"),
				Utils.parseRedditUrl("/r/pics/comments/abc/title/def?context=3"));
		assertEquals(Arrays.asList("abc", "def", "3", "true"),
				Utils.parseRedditUrl("http://www.reddit.com/r/pics/comments/abc/title/def?context=3"));
		assertEquals(Arrays.asList("abc", "def", "", "true"), Utils.parseRedditUrl("/r/pics/comments/abc/title/def"));
		assertEquals(Arrays.asList("abc", "", "", "false"), Utils.parseRedditUrl("/r/pics/comments/abc/title/"));
	}
}
