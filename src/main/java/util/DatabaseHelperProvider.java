package util;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import app.routing.CountriesDbHelper;

/**
 * Hands out the one helper of countries.db, creating it (and copying the database from the
 * assets) on first use.
 */
public final class DatabaseHelperProvider {
    private DatabaseHelperProvider() {
    }

    public static synchronized SQLiteOpenHelper getHelper(Context context) {
        if (CountriesDbHelper.instance == null) {
            CountriesDbHelper.instance = new CountriesDbHelper(context.getApplicationContext());
        }
        return CountriesDbHelper.instance;
    }
}
