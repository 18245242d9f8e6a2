/*
 * Keeps reminders in one SQLite table and converts rows to and from Event. Reads use COLUMNS,
 * whose order fixes the indices fromCursor uses. Writes use toValues, which leaves out _id, so
 * inserts get a fresh id and updates keep the row's id.
 */
package com.brararix.medizinappprof.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brararix.medizinappprof.model.Event;

public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "events.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "events";
	private static final String[] COLUMNS = {"_id", "name", "hour", "minute"};

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT ids start at 1 and are never reused, so -1 matches no row.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, hour INTEGER, minute INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Event[] getAllEvents() {
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
		// Sized from the row count; rows come in _id order, so the array follows insertion order.
		Event[] events = new Event[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			events[i] = fromCursor(cursor);
		}
		cursor.close();
		return events;
	}

	public Event getEvent(long id) {
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, "_id = ?",
				new String[]{String.valueOf(id)}, null, null, null);
		// Null when no row has the id, for example for -1.
		Event event = cursor.moveToFirst() ? fromCursor(cursor) : null;
		cursor.close();
		return event;
	}

	public long insertEvent(Event event) {
		// Returns the new row id, or -1 if the insert fails.
		return getWritableDatabase().insert(TABLE, null, toValues(event));
	}

	public void updateEvent(Event event) {
		// An id with no row updates nothing and reports nothing.
		getWritableDatabase().update(TABLE, toValues(event), "_id = ?",
				new String[]{String.valueOf(event.getId())});
	}

	private Event fromCursor(Cursor cursor) {
		return new Event(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3));
	}

	private ContentValues toValues(Event event) {
		ContentValues values = new ContentValues();
		values.put("name", event.getName());
		values.put("hour", event.getHour());
		values.put("minute", event.getMinute());
		return values;
	}
}
