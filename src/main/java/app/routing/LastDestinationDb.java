/*
 * Stores recently used destinations in a SQLite table keyed by coordinates and reads them back
 * newest first. One shared helper is built on the application context, and openCount counts opens
 * so that close only shuts the database when the last user closes it. Writing a destination whose
 * coordinates already exist replaces the old row, so its address and timestamp are updated instead
 * of duplicated.
 */
package app.routing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.calrenix.poibase.gui.SearchResultActivity;

public final class LastDestinationDb extends SQLiteOpenHelper
{
	public int openCount = 0;
	public static LastDestinationDb instance;

	public static final class Destination2
	{
		public final double gpsX;
		public final double gpsY;
		public final String address;
		public long timestamp;

		public Destination2(double gpsX, double gpsY, String address, long timestamp)
		{
			this.gpsX = gpsX;
			this.gpsY = gpsY;
			this.address = address;
			this.timestamp = timestamp;
		}
	}

	public final class DestinationCursor
	{
		public final Cursor cursor;
		public boolean atEnd = false;

		public DestinationCursor()
		{
			// Ordered by timestamp descending, so next returns the newest destination first; an
			// empty table or a null cursor sets atEnd at once.
			cursor = getReadableDatabase().rawQuery("select gps_x,gps_y,address,timestamp from last_destinations order by timestamp DESC", null);

			if (cursor != null) {
				atEnd = ! cursor.moveToFirst();
			}
			else
				atEnd = true;
		}

		/**
		 * Returns null once the rows are exhausted; each call advances the cursor by one row.
		 */
		public final Destination2 next()
		{
			Destination2 result = null;

			if (! atEnd && cursor != null) {
				String name;
				double gpsX, gpsY;
				long timestamp;
				name = cursor.getString(0);
				gpsX = cursor.getDouble(0);
				gpsY = cursor.getDouble(1);
				name = cursor.getString(2);
				timestamp = cursor.getLong(3);

				result = createDestination(gpsX, gpsY, name, timestamp);
				atEnd = ! cursor.moveToNext();
			}

			return result;
		}
	}

	public static synchronized LastDestinationDb getInstance(SearchResultActivity activity)
	{
		// The helper keeps the application context rather than the activity passed in.
		if (instance == null)
			instance = new LastDestinationDb(activity.getApplicationContext());

		return instance;
	}

	public LastDestinationDb(Context context)
	{
		super(context, "lastdest.db", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE if not exists last_destinations (gps_x REAL,gps_y REAL,address TEXT,timestamp INTEGER,PRIMARY KEY (gps_x,gps_y) ON CONFLICT REPLACE)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	@Override
	public final synchronized void close()
	{
		// Two opens followed by one close leave openCount at 1 and the database open; the second
		// close brings it to 0 and closes it.
		if (--openCount == 0)
			super.close();
	}

	@Override
	public final synchronized void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		++openCount;
	}

	public static Destination2 createDestination(double gpsX, double gpsY, String address, long timestamp)
	{
		Destination2 result = new Destination2(gpsX, gpsY, address, timestamp);
		return result;
	}

	public final void insertDestination(Destination2 dest)
	{
		SQLiteDatabase db = getWritableDatabase();

		// With the ON CONFLICT REPLACE key, a row with the same gps_x and gps_y is replaced rather
		// than failing the insert.
		SQLiteStatement stmt = db.compileStatement("INSERT INTO last_destinations (gps_x,gps_y,address,timestamp) VALUES (?, ?, ?, ?)");

		stmt.bindDouble(1, dest.gpsX);
		stmt.bindDouble(2, dest.gpsY);
		stmt.bindString(3, dest.address);
		stmt.bindLong(4, dest.timestamp);

		stmt.executeInsert();
		stmt.clearBindings();
		stmt.close();
	}

	public final void deleteDestination(Destination2 dest)
	{
		SQLiteDatabase db = getWritableDatabase();

		// Matches only rows whose stored coordinates equal the given doubles exactly.
		SQLiteStatement stmt = db.compileStatement("DELETE FROM last_destinations WHERE gps_x = ? AND gps_y = ?");

		stmt.bindDouble(1, dest.gpsX);
		stmt.bindDouble(2, dest.gpsY);

		stmt.executeUpdateDelete();
		stmt.clearBindings();
		stmt.close();
	}
}
