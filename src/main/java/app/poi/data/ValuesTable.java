/*
 * Writes and reads valuestbl, a table of text values keyed by integer row and column.
 */
package app.poi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class ValuesTable {

    /**
     * Binds row, column and value to parameters 1 to 3 of a statement such as UPDATE_POI_SQL,
     * storing null as an empty string, executes it, then clears the bindings so the same compiled
     * statement can be reused for the next cell.
     */
    public static void bindRow(SQLiteStatement myStatement, int rowId, int colId, String sValue) {
        myStatement.bindLong(1, rowId);
        myStatement.bindLong(2, colId);
        if (sValue != null)
            myStatement.bindString(3, sValue);
        else
            myStatement.bindString(3, "");

        myStatement.execute();
        myStatement.clearBindings();
    }

    public static final class ValueRow {
        public int row;
        public int col;
        public String value;
    }

    public static final class ValuesCursor {
        public boolean atEnd = false;
        public final Cursor cursor;

        /**
         * querySuffix is appended verbatim after the table name, for example a where clause; an
         * empty suffix reads the whole table. Rows always come ordered by row then col, and atEnd
         * starts true when there are none.
         */
        public ValuesCursor(SQLiteDatabase database, String querySuffix) {
            String str = "select row,col,val from valuestbl";
            if (querySuffix.length() > 0)
                str = str + " " + querySuffix;
            cursor = database.rawQuery(str + " order by row,col", null);
            if (cursor != null) {
                atEnd = !cursor.moveToFirst();
            } else {
                atEnd = true;
            }
        }

        /**
         * Returns the current row and advances; after the last row it returns null. row and col
         * are read as text and parsed, so a non-numeric value throws NumberFormatException.
         */
        public ValueRow next() {
            if ((!this.atEnd) && (this.cursor != null)) {
                ValueRow row = new ValueRow();
                row.row = Integer.parseInt(this.cursor.getString(0));
                row.col = Integer.parseInt(this.cursor.getString(1));
                row.value = this.cursor.getString(2);
                this.atEnd = !this.cursor.moveToNext();
                return row;
            }
            return null;
        }
    }
}
