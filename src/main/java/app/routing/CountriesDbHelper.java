/*
 * Provides the countries database, which ships as an asset and is copied over the app's database
 * file whenever SQLiteOpenHelper had to create or upgrade it. The constructor opens the database
 * once so that onCreate or onUpgrade can set needsCopy, closes it again, and then runs
 * copyFromAssets. onOpen and close keep a count of open connections, and the helper is only really
 * closed when that count falls back to zero.
 */
package app.routing;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import de.calrenix.poibase.app.PoibaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public final class CountriesDbHelper extends SQLiteOpenHelper {

    public static CountriesDbHelper instance;
    public static File databaseFile;
    public boolean needsCopy = false;
    public boolean upgraded = false;
    /**
     * Raised in onOpen and lowered in close; for example, two opens need two closes before
     * super.close runs.
     */
    public int openCount = 0;

    public CountriesDbHelper(Context context) {
        super(context, "countries.db", null, 1);

        SQLiteDatabase db = null;

        try {
            // Opening makes SQLiteOpenHelper run onCreate or onUpgrade against version 1, and that
            // is what sets needsCopy before the check below.
            db = this.getReadableDatabase();
            if (db != null) {
                this.close();
            }

            // Static, and assigned before copyFromAssets runs, because the copy writes to this
            // file.
            databaseFile = context.getDatabasePath("countries.db");
            if (needsCopy) {
                this.copyFromAssets();
            }

            if (upgraded) {

            }
        } catch (SQLiteException e) {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }

        }

    }

    @Override
    public synchronized void close() {
        // Example: after two onOpen calls openCount is 2. The first close leaves 1 and keeps the
        // database open, and the second reaches 0 and really closes it.
        --openCount;
        if (openCount == 0) {
            super.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        needsCopy = true;
    }

    @Override
    public synchronized void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        ++openCount;
        if (!db.isReadOnly()) {
            // SQLite enforces foreign keys per connection, so they are switched on each time a
            // writable connection opens.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        needsCopy = true;
        upgraded = true;
    }

    public void copyFromAssets() {
        File target = databaseFile;
        AtomicInteger counter = AppUtils.idCounter;
        Context context = PoibaseApp.getInstance();

        AssetManager assetManager = context.getResources().getAssets();
        InputStream in = null;
        OutputStream out = null;
        SQLiteDatabase db = null;

        try {
            in = assetManager.open("countries.db");

            // The asset is streamed in 1 KB chunks over the database file, replacing the file
            // SQLiteOpenHelper created; read returns -1 at the end of the stream.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[1024];

            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            db = SQLiteDatabase.openDatabase(databaseFile.getAbsolutePath(), null, 0);
            // Stamping user_version 1 makes the copied file match the helper's version, so the
            // next open does not trigger onCreate or onUpgrade again.
            db.execSQL("PRAGMA user_version = 1");
        } catch (SQLiteException e) {
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        needsCopy = false;
    }
}
