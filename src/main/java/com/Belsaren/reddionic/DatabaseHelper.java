/*
 * Persists the app's local data in one SQLite database: an ordered list of subreddit entries,
 * cached thread listings per subreddit, saved pictures and comments, read markers and messages.
 * Most methods open the writable database, run one insert, delete, update or query, and close it
 * again before returning. The range readers select rows whose autoincrement id lies in an
 * inclusive window and return them in a HashMap keyed by that id. Their cursor loops end when a
 * read past the last row throws CursorIndexOutOfBoundsException. The Reddit table has an order
 * column: insertReddit appends to it, and moveReddit, deleteRedditByID and deleteRedditByName
 * renumber it by shifting neighbouring rows by one.
 */
package com.Belsaren.reddionic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The column-name constants below are shared across tables, so one name can stand for a different
 * column in each table. colRedditID is the autoincrement primary key of every table created in
 * onCreate.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	static final String dbName = "postDB_2";
	static final String PostTable = "Post";
	/**
	 * The trailing numbers give each column's position in the Post table as onCreate declares it;
	 * colNoComments, declared further down, takes position 2.
	 */
	static final String colPostID = "PostId"; // 0
	static final String colTitle = "Title"; // 1
	static final String colComment = "Comment";
	static final String colPoints = "Points"; // 3
	static final String colSite = "Site"; // 4
	static final String colReddit = "Reddit"; // 5
	static final String colUrl = "Url"; // 6
	static final String colSelf = "Self"; // 7

	static final String colRedditID = "RedditId";
	static final String RedditTable = "Reddit";
	static final String colName = "RedditName";
	static final String colContains = "RedditContains";

	/**
	 * Cache of thread listings with one row per thread, looked up by the sr column in
	 * getRedditThread.
	 */
	static final String RedditThreadTable = "Reddits_Thread";
	static final String colDomain = "domain";
	static final String colLikes = "likes";

	static final String colSubReddit = "sr";

	static final String colAuthor = "Author";
	static final String colId = "id";
	static final String colCreated = "Created";
	static final String colText = "Text";

	/**
	 * Place of a Reddit row in the list; getSubReddit sorts by it, and the move and delete methods
	 * renumber it.
	 */
	static final String colOrder = "RedditOrder";

	static final String colBefore = "Before";
	static final String colAfter = "After";

	static final String colImg = "image";

	static final String colSelftext = "st";

	static final String SavedPictureTable = "SavedPicture";
	static final String colTag = "Tag";

	static final String colLink = "Link";
	static final String colSaved = "Saved";

	static final String SavedCommentTable = "SavedComment";

	static final String colThingId = "ThingID";
	static final String colRead = "Read";

	/**
	 * Read markers holding a thing id, a read value and a comment; clearRead removes them by their
	 * read value.
	 */
	static final String ReadTable = "ReadTable";

	static final String colNoComments = "NoComments"; // 2
	
	/**
	 * Flag column of the Reddit table; getSubReddit, getSubReddit2 and clearSubReddit act only on
	 * rows where it equals 1.
	 */
	static final String colsub = "Sub";
	
	static final String MessageTable = "MessageTable";
	
	static final String viewPosts = "ViewPosts";
	static final String viewReddits = "ViewReddits";

	static int movingCounter = 0;

	/**
	 * SQLiteOpenHelper runs onCreate when no database file exists yet, and runs onUpgrade when the
	 * stored version is lower than the 8 passed here.
	 */
	public DatabaseHelper(Context context) {
		// context, name of the database, null, version
		super(context, dbName, null, 8);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_POST_TABLE = "CREATE TABLE " + PostTable + " ("
				+ colPostID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + colTitle
				+ " TEXT, " + colNoComments + " Integer, " + colPoints
				+ " Integer , " + colSite + " TEXT, " + colReddit + " TEXT, "
				+ colUrl + " TEXT, " + colSelf + " TEXT);";

		// The Reddit table definition is repeated word for word in dropSubReddit and
		// dropSubReddit2, so a change here must be copied to both.
		String CREATE_REDDIT_TABLE = "CREATE TABLE " + RedditTable + " ("
				+ colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colName + " TEXT, " + colContains + " TEXT, " + colOrder
				+ " Integer, " + colsub + " Integer" + ");";
	
		String CREATE_REDDIT_THREAD_TABLE = "CREATE TABLE " + RedditThreadTable
				+ " (" + colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colName + " TEXT, " + colDomain + " TEXT," + colLikes
				+ " Integer," + colAuthor + " TEXT," + colId + " TEXT,"
				+ colCreated + " TEXT," + colTitle + " TEXT," + colLink
				+ " TEXT," + colImg + " TEXT," + colSubReddit + " TEXT,"
				+ colComment + " Integer," + colSelftext + " TEXT" + ");";

		String CREATE_SAVED_PICTURE_TABLE = "CREATE TABLE " + SavedPictureTable
				+ " (" + colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colTitle + " TEXT, " + colTag + " TEXT, " + colLink
				+ " TEXT, " + colSaved + " INTEGER);";

		String CREATE_SAVED_COMMENT_TABLE = "CREATE TABLE "
				+ SavedCommentTable + " (" + colRedditID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + colAuthor
				+ " TEXT, " + colThingId + " TEXT, " + colCreated
				+ " INTEGER, " + colLink + " TEXT, " + colSaved + " INTEGER, "
				+ colText + " TEXT);";

		String CREATE_READ_TABLE = "CREATE TABLE " + ReadTable + " ("
				+ colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colThingId + " TEXT, " + colRead + " TEXT, " + colComment
				+ " TEXT" + ");";

		String CREATE_MESSAGE_TABLE = "CREATE TABLE " + MessageTable + " ("
				+ colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colThingId + " TEXT, " + colCreated + " INTEGER, " + colAuthor
				+ " TEXT, " + colText + " TEXT" + ");";

		// All seven tables are created in one pass, only when the database file is first made.
		db.execSQL(CREATE_POST_TABLE);
		db.execSQL(CREATE_REDDIT_TABLE);
		db.execSQL(CREATE_REDDIT_THREAD_TABLE);
		db.execSQL(CREATE_SAVED_PICTURE_TABLE);
		db.execSQL(CREATE_SAVED_COMMENT_TABLE);
		db.execSQL(CREATE_READ_TABLE);
		db.execSQL(CREATE_MESSAGE_TABLE);
	}

	/**
	 * createdUTC goes into an INTEGER column; getMessage reads it back as an int and turns it into
	 * a string.
	 */
	public void insertMessage(String ThingId, int createdUTC, String author,
				String text) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(colThingId, ThingId);
		cv.put(colCreated, createdUTC);
		cv.put(colAuthor, author);
		cv.put(colText, text);
		
		db.insert(MessageTable, colRedditID, cv);
		db.close();
	}
	
	/**
	 * Removes every row with that thing id, so duplicate inserts of one message are all deleted
	 * together.
	 */
	public void deleteMessage(String ThingId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(MessageTable, colThingId + "=?",
				new String[] { String.valueOf(ThingId) });

		db.close();
	}
	
	/**
	 * Selects ids from index through index + range inclusive, so index 1 and range 9 cover ids 1
	 * to 10. Because deleted ids leave gaps, that is at most 10 rows. Each value list holds the
	 * thing id, the created time as text, the author and the text.
	 */
	public HashMap<Integer, ArrayList<String>> getMessage(int index, int range) {
		HashMap<Integer, ArrayList<String>> message = new HashMap<Integer, ArrayList<String>>();
		
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cur = db.query(MessageTable, new String[] { colRedditID,
				colThingId, colCreated, colAuthor, colText

		}, colRedditID + " >= " + index + " AND " + colRedditID + " <= "
				+ (range + index), null, null, null, colRedditID);
		
		// On an empty result moveToFirst leaves no current row, so the first getString throws and
		// the empty map is returned.
		cur.moveToFirst();
		try {
			// Both branches read the same four fields. The loop has no exit test and ends only
			// when moveToNext passes the last row and the next read throws
			// CursorIndexOutOfBoundsException, which the empty catch absorbs.
			while (true) {
				if (cur.isLast() != true) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(cur.getString(1));
					temp.add("" + cur.getInt(2));
					temp.add(cur.getString(3));
					temp.add(cur.getString(4));
					
					
					
					// A HashMap keyed by row id does not keep id order, so callers that need
					// messages in order must sort the keys.
					message.put(cur.getInt(0), temp);
					
					cur.moveToNext();
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(cur.getString(1));
					temp.add("" + cur.getInt(2));
					temp.add(cur.getString(3));
					temp.add(cur.getString(4));
					
					message.put(cur.getInt(0), temp);
					cur.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}
		
		cur.close();
		db.close();
		return message;
	}
	
	/**
	 * Saved arrives as a string but goes into an INTEGER column, where SQLite's affinity stores
	 * numeric text as a number; getSavedPicture reads it back as text.
	 */
	public void insertSavedPicture(String Title, String Tag, String Link,
			String Saved) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(colTitle, Title);
		cv.put(colTag, Tag);
		cv.put(colLink, Link);
		cv.put(colSaved, Saved);

		db.insert(SavedPictureTable, colRedditID, cv);
		db.close();
	}

	/**
	 * The argument is matched against the Link column, so every saved picture with that link is
	 * removed.
	 */
	public void deleteSavedPicture(String ThingId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(SavedPictureTable, colLink + "=?",
				new String[] { String.valueOf(ThingId) });

		db.close();
	}

	/**
	 * Uses the same inclusive id window and exception-ended loop as getMessage. Each list holds
	 * the title, tag, link and saved value, in that order.
	 */
	public HashMap<Integer, ArrayList<String>> getSavedPicture(int index,
			int range) {
		HashMap<Integer, ArrayList<String>> savedPicture = new HashMap<Integer, ArrayList<String>>();

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(SavedPictureTable, new String[] { colRedditID,
				colTitle, colTag, colLink, colSaved

		}, colRedditID + " >= " + index + " AND " + colRedditID + " <= "
				+ (range + index), null, null, null, colRedditID);

		cur.moveToFirst();
		try {
			while (true) {
				if (cur.isLast() != true) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(cur.getString(1));
					temp.add(cur.getString(2));
					temp.add(cur.getString(3));
					temp.add(cur.getString(4));

					savedPicture.put(cur.getInt(0), temp);

					cur.moveToNext();
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(cur.getString(1));
					temp.add(cur.getString(2));
					temp.add(cur.getString(3));
					temp.add(cur.getString(4));

					savedPicture.put(cur.getInt(0), temp);
					cur.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}

		db.close();

		return savedPicture;
	}

	/**
	 * Created and Saved are strings written into INTEGER columns, and Link and Text are stored as
	 * plain text.
	 */
	public void insertSavedComment(String Author, String ThingId,
			String Created, String Saved, String Link, String Text) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(colAuthor, Author);
		cv.put(colThingId, ThingId);
		cv.put(colCreated, Created);
		cv.put(colLink, Link);
		cv.put(colSaved, Saved);
		cv.put(colText, Text);

		db.insert(SavedCommentTable, colRedditID, cv);
		db.close();
	}

	public void deleteSavedComment(String ThingId) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(SavedCommentTable, colThingId + "=?",
				new String[] { String.valueOf(ThingId) });

		db.close();
	}

	/**
	 * Each list is ordered author, saved, link, text and thing id, which differs from
	 * insertSavedComment's parameter order. The created time is not read back.
	 */
	public HashMap<Integer, ArrayList<String>> getSavedComment(int index,
			int range) {
		HashMap<Integer, ArrayList<String>> savedComment = new HashMap<Integer, ArrayList<String>>();

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(SavedCommentTable, new String[] { colRedditID,
				colAuthor, colSaved, colLink, colText, colThingId

		}, colRedditID + " >= " + index + " AND " + colRedditID + " <= "
				+ (range + index), null, null, null, colRedditID);

		cur.moveToFirst();
		try {
			while (true) {
				if (cur.isLast() != true) {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(cur.getString(1));
					temp.add(cur.getString(2));
					temp.add(cur.getString(3));
					temp.add(cur.getString(4));
					temp.add(cur.getString(5));

					savedComment.put(cur.getInt(0), temp);

					// Writes each row's author to the log at error level under the tag t.
					Log.e("t", temp.get(0));
					cur.moveToNext();
				} else {
					ArrayList<String> temp = new ArrayList<String>();
					temp.add(cur.getString(1));
					temp.add(cur.getString(2));
					temp.add(cur.getString(3));
					temp.add(cur.getString(4));
					temp.add(cur.getString(5));
					savedComment.put(cur.getInt(0), temp);

					Log.e("t", temp.get(0));
					cur.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}

		db.close();

		return savedComment;
	}

	/**
	 * Read goes into a TEXT column; clearRead later compares it against a number.
	 */
	public void insertRead(String ThingId, String Comment, String Read) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(colThingId, ThingId);
		cv.put(colComment, Comment);
		cv.put(colRead, Read);

		db.insert(ReadTable, colRedditID, cv);
		db.close();
	}

	/**
	 * Deletes rows whose Read value is below num. The number is joined into the SQL text rather
	 * than bound as an argument.
	 */
	public void clearRead(int num) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(ReadTable, colRead + "<" + num, null);
		db.close();
	}

	/**
	 * likes and created are stored as their Java string forms, for example true, or 1.3E9 for
	 * 1.3e9. getRedditThread parses them back with Boolean.parseBoolean and Double.parseDouble.
	 */
	public void insertRedditThread(String name, String domain, boolean likes,
			String author, String id, double created, String title,
			String link, String image, String sr, int num_comment, int vote,
			String st) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(colName, name);
		cv.put(colDomain, domain);
		cv.put(colLikes, "" + likes);
		cv.put(colAuthor, author);
		cv.put(colId, id);
		cv.put(colCreated, "" + created);
		cv.put(colTitle, title);
		cv.put(colLink, link);
		cv.put(colImg, image);
		cv.put(colSubReddit, sr);
		cv.put(colComment, num_comment);
		cv.put(colSelftext, st);

		db.insert(RedditThreadTable, colRedditID, cv);
		db.close();
	}

	/**
	 * Returns every cached thread whose sr column equals the argument, in row id order, rebuilt as
	 * ThingInfo objects. When nothing matches, the caught exception leaves the list empty.
	 */
	public ArrayList<ThingInfo> getRedditThread(String sr) {

		ArrayList<ThingInfo> cached = new ArrayList<ThingInfo>();
		HashMap<Integer, ArrayList<String>> threadCache = new HashMap<Integer, ArrayList<String>>();

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(RedditThreadTable, new String[] { colRedditID,
				colName, colDomain, colLikes, colAuthor, colId, colCreated,
				colTitle, colLink, colImg, colSubReddit, colComment,
				colSelftext

		}, colSubReddit + " = ?", new String[] { sr }, null, null, colRedditID);

		cur.moveToFirst();
		try {
			while (true) {
				if (cur.isLast() != true) {
					ThingInfo temp = new ThingInfo();
					temp.setName(cur.getString(1));
					temp.setDomain(cur.getString(2));
					temp.setLikes(Boolean.parseBoolean(cur.getString(3)));
					temp.setAuthor(cur.getString(4));
					temp.setId(cur.getString(5));
					// A created value that is not a number would throw NumberFormatException,
					// which the catch below does not cover.
					temp.setCreated_utc(Double.parseDouble(cur.getString(6)));
					temp.setTitle(cur.getString(7));
					temp.setUrl(cur.getString(8));
					temp.setThumbnail(cur.getString(9));
					temp.setSubreddit(cur.getString(10));
					temp.setNum_comments(cur.getInt(11));
					temp.setSelftext_html(cur.getString(12));
					cached.add(temp);
					cur.moveToNext();
				} else {
					ThingInfo temp = new ThingInfo();
					temp.setName(cur.getString(1));
					temp.setDomain(cur.getString(2));
					temp.setLikes(Boolean.parseBoolean(cur.getString(3)));
					temp.setAuthor(cur.getString(4));
					temp.setId(cur.getString(5));
					temp.setCreated_utc(Double.parseDouble(cur.getString(6)));
					temp.setTitle(cur.getString(7));
					temp.setUrl(cur.getString(8));
					temp.setThumbnail(cur.getString(9));
					temp.setSubreddit(cur.getString(10));
					temp.setNum_comments(cur.getInt(11));
					temp.setSelftext_html(cur.getString(12));
					cached.add(temp);
					cur.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {
		}

		cur.close();
		db.close();
		return cached;
	}

	/**
	 * The new row's order is the current row count across both sub values, so with orders 0, 1 and
	 * 2 present it gets 3. The long count is narrowed to an int through its decimal string.
	 */
	public void insertReddit(String name, String names, int sub) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(colName, name);
		cv.put(colContains, names);
		cv.put(colOrder, Integer.parseInt("" + sizeReddit()));
		cv.put(colsub, sub);
		db.insert(RedditTable, colRedditID, cv);
		db.close();
	}

	/**
	 * Counts every Reddit row regardless of its sub flag.
	 */
	public long sizeReddit() {
		SQLiteDatabase db = this.getWritableDatabase();
		String sql = "SELECT COUNT(*) FROM " + RedditTable;
		SQLiteStatement statement = db.compileStatement(sql);
		long count = statement.simpleQueryForLong();
		return count;
	}

	/**
	 * Rewrites the name, contents and sub of the row with this id. colOrder is left out of the
	 * values, so the row keeps its place in the order.
	 */
	public void updateReddit(int id, String name, String names, int sub)

	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(colRedditID, id);
		cv.put(colName, name);
		cv.put(colContains, names);
		cv.put(colsub, sub);

		db.update(RedditTable, cv, colRedditID + "=?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * The argument is compared with the order column, not the row id. With orders 0, 1, 2 and 3
	 * and an argument of 1, the row at order 1 is deleted and the rows at 2 and 3 become 1 and 2.
	 */
	public void deleteRedditByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(RedditTable, new String[] { colRedditID,
				colName, colContains, colOrder, colsub }, null, null, null,
				null, null);
		cur.moveToFirst();
		while (true) {
			// stops once the last row has been handled
			if (cur.isAfterLast() == true) {
				break;
			}

			if (cur.getInt(3) > id) {
				ContentValues cv = new ContentValues();
				cv.put(colName, cur.getString(1));
				cv.put(colContains, cur.getString(2));
				cv.put(colOrder, cur.getInt(3) - 1);
				cv.put(colsub, cur.getInt(4));
				// Updating by name changes every row that has this name.
				db.update(RedditTable, cv, colName + "=?",
						new String[] { cur.getString(1) });
			} else if (cur.getInt(3) == id) {
				// by its id: a row shifted down into this order before has that order by now
				db.delete(RedditTable, colRedditID + "=?",
						new String[] { String.valueOf(cur.getInt(0)) });
			}

			cur.moveToNext();
		}

		db.close();
	}

	/**
	 * Looks up the named row's order and moves the row to the last order, which moves the rows
	 * after it up by one, and then the row at that order, the named one, is deleted. If no row has
	 * the name, reading the first cursor throws CursorIndexOutOfBoundsException to the caller.
	 */
	public void deleteRedditByName(String name) {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(RedditTable, new String[] { colOrder },
				colName + "=?", new String[] { String.valueOf(name) }, null,
				null, null);
		cur.moveToFirst();

		int order = cur.getInt(0);
		cur.close();

		// Sorting by order ascending and taking the last row gives the highest order, e.g. 4 when
		// orders run 0 to 4. With the named row at 1, moveReddit(1, 4) shifts rows 2 to 4 down to
		// 1 to 3, and the delete then removes order 4.
		cur = db.query(RedditTable, new String[] { colOrder }, null, null,
				null, null, colOrder);
		cur.moveToLast();
		int lastOrder = cur.getInt(0);
		cur.close();

		moveReddit(order, lastOrder);

		// moveReddit closes the database before it returns, so a handle is requested again for the
		// delete.
		db = this.getWritableDatabase();

		db.delete(RedditTable, colOrder + " = " + lastOrder, null);

		db.close();
	}

	/**
	 * Both arguments are order values. On orders 0 to 4, moveReddit(1, 3) gives the row at 1 order
	 * 3 and shifts the rows at 2 and 3 to 1 and 2. moveReddit(3, 1) gives the row at 3 order 1 and
	 * shifts the rows at 1 and 2 to 2 and 3. When both arguments are equal, the else branch's
	 * range is empty and nothing shifts.
	 */
	public void moveReddit(int firstId, int secondId)

	{
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(RedditTable, new String[] { colRedditID,
				colName, colOrder, colsub, colContains },
				colOrder + "=" + "'" + firstId + "'", null, null, null, null);

		try {

			cur.moveToFirst();

			// throws when no row has the given order
			int temp = cur.getInt(2);

			ContentValues cv = new ContentValues();
			cv.put(colName, cur.getString(1));
			String movedName = cur.getString(1);
			cv.put(colContains, cur.getString(4));
			cv.put(colOrder, secondId);
			cv.put(colsub, cur.getInt(3));
			// Every row whose order is firstId receives these values, including the new order
			// secondId.
			db.update(RedditTable, cv, colOrder + "=" + "'" + firstId + "'",
					null);
			cur.close();

			// The cursor is first read only after the update above, so the moved row already
			// carries secondId; the name check against movedName keeps it out of the shift.
			cur = db.query(RedditTable, new String[] { colRedditID, colName,
					colOrder, colsub, colContains }, null, null, null, null, null);
			cur.moveToFirst();

			// Each branch handles the last row inside the loop and then breaks. The table holds at
			// least the moved row, so the cursor is never empty here.
			if (secondId > firstId) {
				while (true) {
					if (cur.isLast() == true) {
						if (cur.getInt(2) > firstId && cur.getInt(2) <= secondId
								&& cur.getString(1).equals(movedName) != true) {
							ContentValues cv2 = new ContentValues();
							cv2.put(colName, cur.getString(1));
							cv2.put(colContains, cur.getString(4));
							cv2.put(colOrder, cur.getInt(2) - 1);
							cv2.put(colsub, cur.getInt(3));
							db.update(RedditTable, cv2, colName + "=?",
									new String[] { cur.getString(1) });
						}
						break;
					}

					// Rows after firstId up to and including secondId have their order lowered by
					// one, which closes the gap left by the moved row.
					if (cur.getInt(2) > firstId && cur.getInt(2) <= secondId
							&& cur.getString(1).equals(movedName) != true) {
						ContentValues cv2 = new ContentValues();
						cv2.put(colName, cur.getString(1));
						cv2.put(colContains, cur.getString(4));
						cv2.put(colOrder, cur.getInt(2) - 1);
						cv2.put(colsub, cur.getInt(3));
						db.update(RedditTable, cv2, colName + "=?",
								new String[] { cur.getString(1) });
					}
					cur.moveToNext();
				}
			} else {
				while (true) {
					if (cur.isLast() == true) {
						if (cur.getInt(2) < firstId && cur.getInt(2) >= secondId
								&& cur.getString(1).equals(movedName) != true) {

							ContentValues cv2 = new ContentValues();
							cv2.put(colName, cur.getString(1));
							cv2.put(colContains, cur.getString(4));
							cv2.put(colOrder, cur.getInt(2) + 1);
							cv2.put(colsub, cur.getInt(3));
							db.update(RedditTable, cv2, colName + "=?",
									new String[] { cur.getString(1) });
						}
						break;
					}

					// Rows from secondId up to but not including firstId have their order raised
					// by one, which makes room at secondId.
					if (cur.getInt(2) < firstId && cur.getInt(2) >= secondId
							&& cur.getString(1).equals(movedName) != true) {

						ContentValues cv2 = new ContentValues();
						cv2.put(colName, cur.getString(1));
						cv2.put(colContains, cur.getString(4));
						cv2.put(colOrder, cur.getInt(2) + 1);
						cv2.put(colsub, cur.getInt(3));
						db.update(RedditTable, cv2, colName + "=?",
								new String[] { cur.getString(1) });
					}
					cur.moveToNext();
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {

		}
		// When no row had order firstId, control reaches here through the catch and the table is
		// unchanged.
		cur.close();
		// Logs every sub = 1 entry as order: name, at error level under the tag asdf.
		for (String reddit : getSubReddit2()) {
			Log.e("asdf", reddit);
		}

		db.close();
	}

	/**
	 * Deletes the rows whose sub equals 1 one at a time by id; sub 0 rows stay, with their order
	 * values unchanged. When nothing matches, the first read throws and is caught, and the table
	 * is left as it was.
	 */
	public void clearSubReddit()

	{
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(RedditTable, new String[] { colRedditID,
				colName, colsub }, colsub + " = " + 1, null, null, null,
				null);
		cur.moveToFirst();
		try {
			while (true) {
				if (cur.isLast() != true) {
					db.delete(RedditTable, colRedditID + "=?",
							new String[] { String.valueOf(cur.getInt(0)) });
					cur.moveToNext();
				} else {
					db.delete(RedditTable, colRedditID + "=?",
							new String[] { String.valueOf(cur.getInt(0)) });
					cur.moveToNext();
					break;
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {

		}
		db.close();

	}

	/**
	 * Drops and recreates the Reddit table with the onCreate schema. Dropping the table also
	 * removes its AUTOINCREMENT counter, so new ids start again from 1.
	 */
	public void dropSubReddit() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE Reddit");

		String CREATE_REDDIT_TABLE = "CREATE TABLE " + RedditTable + " ("
				+ colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colName + " TEXT, " + colContains + " TEXT, " + colOrder
				+ " Integer, " + colsub + " Integer" + ");";

		db.execSQL(CREATE_REDDIT_TABLE);
		db.close();
	}

	/**
	 * Does the same as dropSubReddit.
	 */
	public void dropSubReddit2() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("DROP TABLE Reddit");

		String CREATE_REDDIT_TABLE = "CREATE TABLE " + RedditTable + " ("
				+ colRedditID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ colName + " TEXT, " + colContains + " TEXT, " + colOrder
				+ " Integer, " + colsub + " Integer" + ");";
		db.execSQL(CREATE_REDDIT_TABLE);
		db.close();
	}

	/**
	 * Returns the names of sub = 1 rows sorted by order, or an empty list when none match.
	 */
	public ArrayList<String> getSubReddit() {

		ArrayList<String> reddits = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(RedditTable, new String[] { colRedditID,
				colName, colOrder, colsub }, colsub + " = " + 1, null,
				null, null, colOrder);
		cur.moveToFirst();
		try {
			while (true) {
				if (cur.isLast() != true)

				{
					reddits.add(cur.getString(1));
					cur.moveToNext();
				} else

				{
					reddits.add(cur.getString(1));
					cur.moveToNext();
					break;

				}
			}
		} catch (CursorIndexOutOfBoundsException e) {

		}

		db.close();
		return reddits;
	}

	/**
	 * Reads the same rows as getSubReddit, but each entry joins the order and the name, as in 3:
	 * example.
	 */
	public ArrayList<String> getSubReddit2() {

		ArrayList<String> reddits = new ArrayList<String>();

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.query(RedditTable, new String[] { colRedditID,
				colName, colOrder, colsub }, colsub + " = " + 1, null,
				null, null, colOrder);
		cur.moveToFirst();
		try {
			while (true) {
				if (cur.isLast() != true)

				{
					reddits.add("" + cur.getInt(2) + ": " + cur.getString(1));
					cur.moveToNext();
				} else

				{
					reddits.add("" + cur.getInt(2) + ": " + cur.getString(1));
					cur.moveToNext();
					break;
				}
			}
		} catch (CursorIndexOutOfBoundsException e) {

		}
		db.close();

		return reddits;
	}

	public boolean isReddit(String name) {

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cur = db.query(RedditTable, new String[] { colName }, colName
				+ " = ?", new String[] { name }, null, null, null);
		// A fresh cursor sits before its first row, and isAfterLast is true there only when the
		// cursor has no rows. The result therefore tells whether any row has exactly this name.
		if (cur.isAfterLast() == true) {
			cur.close();
			db.close();
			return false;

		}

		else {
			cur.close();
			db.close();
			return true;
		}
	}

	// Test getAllReddits
	Cursor getAllReddits() {

		// Uses the readable database and returns the row id and name of every row in an open
		// cursor, which the caller must close.
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cur = db.query(RedditTable, new String[] { colRedditID, colName },
				null, null, null, null, null);

		return cur;
	}

	/**
	 * The body is empty, so a database stored at a lower version is marked as version 8 and none
	 * of its tables change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)

	{

	}

}
