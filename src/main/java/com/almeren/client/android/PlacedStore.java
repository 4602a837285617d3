package com.almeren.client.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The samples waiting to be synced. A sync marks the rows it takes with its batch key
 * ({@code sync} column) and removes them once the server has taken that batch.
 */
class PlacedStore extends SQLiteOpenHelper {

	private static final String[] TABLES = { "location", "sensor", "event", "place_query" };

	public PlacedStore(Context context) {
		// onCreate runs only when the database file does not exist yet. At version 1, onUpgrade
		// leaves the tables as they are.
		super(context, "placed.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY, provider TEXT, latitude REAL, longitude REAL,"
				+ " altitude REAL, accuracy REAL, bearing REAL, speed REAL, time INTEGER, sync TEXT)");
		db.execSQL("CREATE TABLE sensor (_id INTEGER PRIMARY KEY, type TEXT, attribute TEXT, time INTEGER, sync TEXT)");
		db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY, type TEXT, data TEXT, time INTEGER, sync TEXT)");
		db.execSQL("CREATE TABLE place_query (_id INTEGER PRIMARY KEY, data TEXT, sync TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void add(LocationSample sample) {
		ContentValues values = new ContentValues();
		values.put("provider", sample.getProvider());
		values.put("latitude", sample.getLatitude());
		values.put("longitude", sample.getLongitude());
		values.put("altitude", sample.getAltitude());
		values.put("accuracy", sample.getAccuracy());
		values.put("bearing", sample.getBearing());
		values.put("speed", sample.getSpeed());
		values.put("time", sample.getTimestamp());
		// New rows start with sync null, which means they are not yet in a batch.
		getWritableDatabase().insert("location", null, values);
	}

	public void add(SensorReading reading) {
		ContentValues values = new ContentValues();
		values.put("type", reading.getType());
		values.put("attribute", reading.getAttributeText());
		values.put("time", reading.getTime());
		getWritableDatabase().insert("sensor", null, values);
	}

	public void add(EventRecord event) {
		ContentValues values = new ContentValues();
		values.put("type", event.getType());
		values.put("data", event.getData());
		values.put("time", event.getTime());
		getWritableDatabase().insert("event", null, values);
	}

	public void add(PlaceQuery query) {
		ContentValues values = new ContentValues();
		values.put("data", query.toJson().toString());
		getWritableDatabase().insert("place_query", null, values);
	}

	/** Marks all stored rows with the batch key and reads them into a request. */
	public SyncRequest batch(String batchKey) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues mark = new ContentValues();
		mark.put("sync", batchKey);
		for (String table : TABLES) {
			// With no where clause this marks every row, including those of an earlier failed
			// batch, so a retry resends them under the new key.
			db.update(table, mark, null, null);
		}
		SyncRequest request = new SyncRequest();
		request.setBatchKey(batchKey);
		// Only rows with this key are read, ordered by _id, which follows insertion order.
		String[] key = { batchKey };
		Cursor c = db.query("location", null, "sync=?", key, null, null, "_id");
		while (c.moveToNext()) {
			request.addLocation(LocationSample.fromCursor(c));
		}
		c.close();
		c = db.query("sensor", null, "sync=?", key, null, null, "_id");
		while (c.moveToNext()) {
			request.addSensor(SensorReading.fromCursor(c));
		}
		c.close();
		c = db.query("event", null, "sync=?", key, null, null, "_id");
		while (c.moveToNext()) {
			request.addEvent(EventRecord.fromCursor(c));
		}
		c.close();
		c = db.query("place_query", null, "sync=?", key, null, null, "_id");
		while (c.moveToNext()) {
			request.addPlaceQuery(PlaceQuery.fromCursor(c));
		}
		c.close();
		return request;
	}

	/** Removes the rows of a batch the server has taken. */
	public void remove(String batchKey) {
		for (String table : TABLES) {
			// Rows added after the batch call still have sync null, so they are kept.
			getWritableDatabase().delete(table, "sync=?", new String[] { batchKey });
		}
	}
}
