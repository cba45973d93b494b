/*
 * Exercises DatabaseHelper through its public calls on a Robolectric database. It covers messages,
 * saved pictures, saved comments, read marks, the thread cache and the ordered subreddit list.
 * Each check reads back through the maps, lists and strings the helper returns.
 */
package com.Belsaren.reddionic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());

	@Test
	public void messagesPicturesCommentsAndReadMarks() {
		dbh.insertMessage("t4_a", 100, "alice", "hi");
		dbh.insertMessage("t4_b", 200, "bob", "yo");
		dbh.insertMessage("t4_c", 300, "bob", "hey");
		assertEquals("{1=[t4_a, 100, alice, hi], 2=[t4_b, 200, bob, yo]}",
				dbh.getMessage(1, 1).toString());
		// Deleting t4_b removes key 2 and keeps key 3, so the remaining keys are not renumbered.
		dbh.deleteMessage("t4_b");
		assertEquals("[1, 3]", dbh.getMessage(1, 5).keySet().toString());

		dbh.insertSavedPicture("cat", "pics", "http://i.imgur.com/cat.png", "1");
		assertEquals("{1=[cat, pics, http://i.imgur.com/cat.png, 1]}",
				dbh.getSavedPicture(1, 0).toString());
		dbh.deleteSavedPicture("http://i.imgur.com/cat.png");
		// After the delete, even the wide range (0, 10) is empty.
		assertTrue(dbh.getSavedPicture(0, 10).isEmpty());

		dbh.insertSavedComment("alice", "t1_x", "100", "1", "http://l", "text");
		// The saved comment comes back with the name last and without the 100 argument.
		assertEquals("{1=[alice, 1, http://l, text, t1_x]}", dbh.getSavedComment(1, 0).toString());
		dbh.deleteSavedComment("t1_x");
		assertTrue(dbh.getSavedComment(0, 10).isEmpty());

		dbh.insertRead("t3_a", "5", "100");
		dbh.insertRead("t3_b", "2", "200");
		// clearRead(150) removes marks whose third value is below 150: t3_a at 100 goes and t3_b
		// at 200 stays.
		dbh.clearRead(150);
		Cursor read = dbh.getReadableDatabase().rawQuery("SELECT ThingID FROM ReadTable", null);
		assertTrue(read.moveToFirst());
		assertEquals("t3_b", read.getString(0));
		assertEquals(1, read.getCount());
	}

	@Test
	public void threadCacheBySubreddit() {
		// Three threads, two of them in pics; getRedditThread gives pics in insert order (t3_a,
		// t3_c), and every field of t3_a round-trips.
		dbh.insertRedditThread("t3_a", "i.imgur.com", true, "alice", "a", 1300000000.0, "A",
				"http://i.imgur.com/a.png", "thumb", "pics", 4, 1, "self");
		dbh.insertRedditThread("t3_b", "self.funny", false, "bob", "b", 1.0, "B", "l", "t",
				"funny", 0, 0, null);
		dbh.insertRedditThread("t3_c", "x.com", false, "bob", "c", 2.0, "C", "l", "t", "pics",
				7, 0, null);
		ArrayList<ThingInfo> pics = dbh.getRedditThread("pics");
		assertEquals(2, pics.size());
		ThingInfo a = pics.get(0);
		assertEquals("t3_a i.imgur.com true alice a 1.3E9 A http://i.imgur.com/a.png thumb pics 4 self",
				a.getName() + " " + a.getDomain() + " " + a.getLikes() + " " + a.getAuthor() + " "
						+ a.getId() + " " + a.getCreated_utc() + " " + a.getTitle() + " " + a.getUrl()
						+ " " + a.getThumbnail() + " " + a.getSubreddit() + " " + a.getNum_comments()
						+ " " + a.getSelftext_html());
		assertEquals("t3_c", pics.get(1).getName());
		// An unknown subreddit gives an empty list.
		assertTrue(dbh.getRedditThread("none").isEmpty());
	}

	@Test
	public void subredditList() {
		for (String s : new String[] { "a", "b", "c", "d", "e" }) {
			dbh.insertReddit(s, s, 1);
		}
		assertEquals(5, dbh.sizeReddit());
		// moveReddit(1, 3) takes b from position 1 and puts it at 3, shifting c and d up, so a, b,
		// c, d, e becomes a, c, d, b, e; moving 3 back to 1 restores the order.
		dbh.moveReddit(1, 3);
		assertEquals(Arrays.asList("a", "c", "d", "b", "e"), dbh.getSubReddit());
		dbh.moveReddit(3, 1);
		assertEquals(Arrays.asList("a", "b", "c", "d", "e"), dbh.getSubReddit());

		dbh.deleteRedditByName("b");
		// getSubReddit2 numbers positions from 0, and after the delete c moves up to 1.
		assertEquals(Arrays.asList("0: a", "1: c", "2: d", "3: e"), dbh.getSubReddit2());
		// after a move, and by name after a delete, only that row goes and the rows after it move up
		dbh.moveReddit(1, 2);
		dbh.deleteRedditByID(1);
		assertEquals(Arrays.asList("0: a", "1: c", "2: e"), dbh.getSubReddit2());
		dbh.deleteRedditByName("c");
		assertEquals(Arrays.asList("0: a", "1: e"), dbh.getSubReddit2());

		// Row id 1 belongs to a, the first insert, so a becomes kept; with last value 0 it drops
		// out of getSubReddit while getAllReddits still counts both rows.
		dbh.updateReddit(1, "kept", "kept", 0);
		assertTrue(dbh.isReddit("kept"));
		assertFalse(dbh.isReddit("a"));
		assertEquals(Arrays.asList("e"), dbh.getSubReddit());
		Cursor all = dbh.getAllReddits();
		assertEquals(2, all.getCount());
		all.close();

		// After clearSubReddit, sizeReddit still counts one row but getSubReddit is empty; after
		// dropSubReddit2 the count is 0, and after either drop a new insert starts again at
		// position 0.
		dbh.clearSubReddit();
		assertEquals(1, dbh.sizeReddit());
		assertTrue(dbh.getSubReddit().isEmpty());
		dbh.dropSubReddit2();
		assertEquals(0, dbh.sizeReddit());
		dbh.insertReddit("x", "x", 1);
		assertEquals(Arrays.asList("0: x"), dbh.getSubReddit2());
		dbh.dropSubReddit();
		dbh.insertReddit("y", "y", 1);
		assertEquals(Arrays.asList("0: y"), dbh.getSubReddit2());
	}
}
