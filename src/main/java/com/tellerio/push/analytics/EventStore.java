/*
 * Keeps event records in the SQLite table analytics4push until they are uploaded, through one
 * lazily created instance. New rows get status 0, and fetchUnsentBatch sets the rows it returns to
 * 1. After the upload, deleteSentEvents removes the status-1 rows on success, or resetSentEvents
 * sets them back to 0. If the database cannot be opened, the field stays null and each method does
 * nothing, returning -1, 0 or null.
 */
package com.tellerio.push.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

final class EventStore {

	private static EventStore instance = null;

	private SQLiteDatabase database = null;
	private final String[] columns = new String[] { "timestamp", "content",
			"status" };

	private EventStore() {
	}

	public synchronized static EventStore getInstance() {
		if (instance == null) {
			instance = new EventStore();
		}
		return instance;
	}

	/**
	 * Opening is retried on every call while database is null, and an open failure is swallowed.
	 */
	private void openDatabase(Context context) {
		if (database == null) {
			try {
				database = new DatabaseHelper(context).getWritableDatabase();
			} catch (Exception e) {
				database = null;
			}
		}
	}

	/**
	 * Deletes every status-1 row and returns how many went; the result is 0 when the database is
	 * missing or delete throws.
	 */
	public final int deleteSentEvents(Context context, boolean batchOnly) {
		openDatabase(context);
		int affected = 0;
		if (database != null) {
			try {
				String whereClause = "status=?";
				String[] whereArgs = new String[] { "1" };
				affected = database.delete("analytics4push", whereClause,
						whereArgs);
			} catch (Exception e) {
			}
		}
		return affected;
	}

	public final long insertEvent(Context context, String content) {
		long rowId = -1;
		openDatabase(context);
		if (database != null) {
			try {
				ContentValues newEvent = new ContentValues();
				// The time in milliseconds is the primary key, and fetchUnsentBatch later uses it
				// to select the rows to mark.
				newEvent.put(columns[0], System.currentTimeMillis());
				newEvent.put(columns[1], content);
				newEvent.put(columns[2], 0);
				rowId = database.insert("analytics4push", null, newEvent);
			} catch (Exception ex) {
				rowId = -1;
			}
		}
		return rowId;
	}

	/**
	 * Returns the content of at most 20 rows, or null when there are no rows or no database. The
	 * row timestamps are joined into a quoted list such as '1000','1001' for an IN clause that
	 * sets those rows' status to 1.
	 */
	public final List<String> fetchUnsentBatch(Context context) {
		openDatabase(context);
		List<String> batchs = null;
		if (database != null) {
			try {
				Cursor cursor = database.rawQuery(
						"select * from analytics4push LIMIT 20", null);

				if (cursor.getCount() > 0) {
					batchs = new ArrayList<String>();
					StringBuffer timeStampBuff = new StringBuffer();
					while (cursor.moveToNext()) {
						timeStampBuff.append(
								"'"
										+ cursor.getString(cursor
												.getColumnIndex(columns[0]))
										+ "'").append(",");
						batchs.add(cursor.getString(cursor
								.getColumnIndex(columns[1])));
					}
					String timestamps = timeStampBuff.length() > 0 ? timeStampBuff
							.toString().substring(0,
									timeStampBuff.length() - 1) : "";
					timeStampBuff.setLength(0);
					
					// 标记为已发送
					ContentValues values = new ContentValues();
					values.put(columns[2], 1);
					String whereClause = "timestamp in(" + timestamps + ")";
					database.update("analytics4push", values, whereClause, null);
				}
				cursor.close();
			} catch (Exception e) {
				// On an exception this returns whatever list was built so far, which may be null.
				return batchs;
			}
		}
		return batchs;
	}

	/**
	 * Sets every status-1 row back to 0, so a failed batch is offered again by the next fetch.
	 */
	public final void resetSentEvents(Context context) {
		openDatabase(context);
		if (database != null) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("status", 0);
				String whereClause = "status=1";
				database.update("analytics4push", cv, whereClause, null);
			} catch (Exception e) {
			}
		}
	}

	final class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// The database file and the table share the name analytics4push, at schema version 1.
			super(context, "analytics4push", null, 1);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE analytics4push(timestamp TEXT PRIMARY KEY NOT NULL, content TEXT, status INTEGER);");
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}
	}
}
