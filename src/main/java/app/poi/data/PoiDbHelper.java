/*
 * Moves CampingPoi objects into and out of the SQLite pois table and deletes rows by category.
 * bindPoi fills the sixteen parameters of the statement from compileInsertStatement, inserts the
 * row and clears the bindings so the statement can be reused. PoiCursor rebuilds one CampingPoi
 * per call to next and undoes bindPoi's encodings: scaled integer coordinates, "#id#" category
 * lists, Integer.MIN_VALUE for missing directions, and route points packed into the description
 * column. The delete methods match that same "#id#" format with LIKE.
 */
package app.poi.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.routing.GeoPair;
import app.routing.RouteManager2;
import de.calrenix.poibase.campinginfo.CampingInfoFilters;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Poi repository Database worker
 */
public final class PoiDbHelper {

  /**
   * With a null tileId nothing is inserted. Parameter indexes follow the column order of
   * compileInsertStatement.
   */
  public static void bindPoi(SQLiteStatement stmt, CampingPoi poi, String tileId) {
    if (tileId == null) {
      return;
    }

    stmt.bindLong(1, ((long)poi.poiId));
    // Coordinates are stored as integers scaled by 10^7, e.g. latitude 48.1234567 becomes
    // 481234567; PoiCursor divides by 1E7 to restore them.
    stmt.bindLong(2, ((int)(poi.latitude * 10000000d)));
    stmt.bindLong(3, ((int)(poi.longitude * 10000000d)));
    stmt.bindString(4, tileId);
    ArrayList<Integer> catIds = poi.categoryIds;
    String categoriesText = "";
    int catIdsCount = catIds.size();

    // Ids 5 and 12 build "#5#,#12#," and the trailing comma is then cut, giving "#5#,#12#". The
    // hashes let LIKE "%#5#%" match id 5 but not 15.
    for (int i = 0; i < catIdsCount; i++) {
      StringBuilder sb = new StringBuilder();
      CharSequence c = new StringBuilder(categoriesText).append("#");
      sb.append(c);
      sb.append(catIds.get(i).toString());
      sb.append("#,");
      categoriesText = sb.toString();
    }

    if (categoriesText.length() > 0) {
      /* remove last , */
      StringBuilder bb = new StringBuilder();
      bb.append(categoriesText.substring(0, categoriesText.length() - 1));
      categoriesText = bb.toString();
    }

    stmt.bindString(5, categoriesText);
    /* at most 2 direction ids are stored */
    if(!poi.hasNoDirections()) {
      stmt.bindLong(6, ((long) ((Integer)poi.directionIds.get(0)).intValue()));
      if (poi.directionIds.size() > 1) {
        stmt.bindLong(7, ((long) ((Integer)poi.directionIds.get(1)).intValue()));
      }
      else {
        stmt.bindLong(7, ( Integer.MIN_VALUE));
      }
    }
    else {
      stmt.bindLong(6, ( Integer.MIN_VALUE));
      stmt.bindLong(7, ( Integer.MIN_VALUE) );
    }
    stmt.bindLong(8, poi.createdTime);
    Poi mainPoi = poi.getMainCategory();

    // Each bit is added at most once and all of them are distinct, so the additions act like a
    // bitwise OR. For example, a potential-mobile main category of type "pois" gives 16 + 4 = 20.
    long flagl = 0;

    if(mainPoi != null ) {
      if(mainPoi.isPotentialMobile()) {
        flagl += 16;
      }
      if(mainPoi.isSpeedCams()){
        flagl += 2;
      }

      if ((mainPoi.type.compareToIgnoreCase("pois") == 0) ){
        flagl += 4;
      }
      if(mainPoi.type.compareToIgnoreCase("route") == 0) {
        flagl += 8;
      }
      if (RouteManager2.INSTANCE.isPoiOnRoute(mainPoi.poiId)) {
        flagl += 64;
      }

    }
    // PoiCursor reads bit 32 back as bit 2 of the POI's own flags.
    if(poi.hasNavigationFlag()) {
      flagl |= 0x20L;
    }

    if( (poi.flags & 128L) != 0 ) {
      flagl |= 0x80L;
    }

    stmt.bindLong(9, flagl);
    String name = poi.getNameOrEmpty();

    stmt.bindString(10, name);
    PoiContact poiContact = poi.contact;
    // Without a contact, columns 11 and 12 are not bound in this call and stay NULL, because a new
    // statement and clearBindings both leave parameters unset.
    if ( poiContact != null){
      String telephoneNumber = poiContact.telephone;
      if (telephoneNumber != null){
        stmt.bindString(11, telephoneNumber);
      }
      else {
        stmt.bindNull(11);
      }
      String openingTimes = poiContact.openingTimes;
      if (openingTimes != null) {
        stmt.bindString(12, openingTimes);
      }
      else {
        stmt.bindNull(12);
      }
    }
    if (poi.text != null ) {
      stmt.bindString(13, poi.text);
    }
    else {
      stmt.bindNull(13);
    }
    if(poi.getActivationText()!= null ) {
      stmt.bindString(  14, poi.getActivationText());
    }
    else {
      stmt.bindNull(14);
    }

    ArrayList<GeoPair> routingPoints;
    // When the main category is on the route, the description column holds the routing points
    // instead of text. PoiCursor parses that column as points only when flag bit 64 is set.
    if(RouteManager2.INSTANCE.isPoiOnRoute(poi.getMainCategoryId()) && (routingPoints = poi.routingPoints) != null) {
      // route points are stored as "lat:lon;lat:lon..."
      String pointsString = "";

      for (GeoPair indexData : routingPoints ) {
        StringBuilder q = new StringBuilder(pointsString);
        q.append(indexData.latitude);
        q.append(":");
        q.append(indexData.longitude);
        q.append(";");
        pointsString = q.toString();
      }

      // Drops the final semicolon, e.g. "48.1:11.5;48.2:11.6;" becomes "48.1:11.5;48.2:11.6".
      if ( pointsString.length() > 0){
        StringBuilder pstring = new StringBuilder(10);
        pstring.append(pointsString.substring(0, pointsString.length() - 1));
        pointsString = pstring.toString();
      }
      stmt.bindString(15, pointsString);
    }
    else {
      // Falls back from the description to the short description, then to NULL.
      String descriptionString = poi.description;
      if (descriptionString != null) {
        stmt.bindString(15, descriptionString);
      } else {
        descriptionString = poi.shortDescription;
        if ( descriptionString!= null) {
          stmt.bindString(15, descriptionString);

        } else {
          stmt.bindNull(15);

        }
      }
    }

    stmt.bindLong(16, poi.flags);
    // Clearing the bindings keeps this POI's values out of the next row inserted through the same
    // statement.
    stmt.executeInsert();
    stmt.clearBindings();
  }

  /**
   * Walks the rows of the pois table as CampingPoi objects. finished becomes true once the cursor
   * is null, empty or past its last row, and from then on next returns null.
   */
  public static final class PoiCursor {
    public final Cursor cursor;
    public boolean finished = false;

    public PoiCursor(SQLiteDatabase sqLiteDatabase, String selectStatement) {
      // The select order differs from the insert: lon comes before lat, and syncflag (index 4)
      // before flag (index 5); next reads by these indexes. selectStatement is appended verbatim
      // after the table name.
      this.cursor = sqLiteDatabase.rawQuery("select id,lon,lat,category,syncflag,flag,dir1,dir2,modified,txt_name,tel,openings,txt_search,txt_label,txt_descr from pois " + selectStatement, null);
      this.finished = cursor == null || !cursor.moveToFirst();
    }

    public final CampingPoi next() {
      CampingPoi poi = new CampingPoi();

      label61:
      {
        String catString;

        // Rows whose category column is null or empty are skipped by advancing the cursor until
        // addCategory has filled categoryIds or the rows run out.
        while (this.finished == false && cursor != null && poi.categoryIds.isEmpty()) {
          catString = cursor.getString(3);
          if (catString != null) {
            if (catString.length() > 0) {
                // Removing the hashes turns "#5#,#12#" into "5,12". A non-numeric piece makes
                // parseInt throw out of next.
                catString = catString.replace("#", "");
                ArrayList<String> elements = new ArrayList<String>(Arrays.asList(catString.split(",")));

                for (int i = 0; i < elements.size(); ++i) {
                  String pStr = elements.get(i);
                  int pId = Integer.parseInt(pStr);
                  poi.addCategory(pId);
                }
            }
          }

          // skip rows without categories
          if (poi.categoryIds.isEmpty()) {
            this.finished = !cursor.moveToNext();
          }
        } // while

        if (this.finished || cursor == null) break label61;

        poi.poiId = Integer.parseInt(cursor.getString(0));
        poi.longitude = ((double)Integer.parseInt(cursor.getString(1))) / 1E7;
        poi.latitude = ((double)Integer.parseInt(cursor.getString(2))) / 1E7;
        poi.flags = cursor.getLong(4);

        // This is the flag column written by bindPoi; only bits 32 and 64 are checked below.
        long dbFlags = cursor.getLong(5);
        if((dbFlags & 32L) != 0 ) {
          poi.flags |= 2L;
        }
        if (poi.directionIds != null) {
          poi.directionIds.clear();
        }
        catString = cursor.getString(6);
        int dir = Integer.parseInt(catString);
        if (dir != Integer.MIN_VALUE) {
          poi.addDirection(dir);
        }
        catString = cursor.getString(7);
        dir = Integer.parseInt(catString);
        if (dir != Integer.MIN_VALUE) {
          poi.addDirection(dir);
        }
        catString = cursor.getString(8);
        poi.createdTime = Long.parseLong(catString);
        // Only one timestamp column is stored, so the modified time equals the created time.
        poi.modifiedTime = poi.createdTime;
        poi.name = cursor.getString(9);
        PoiContact poiContact = new PoiContact();
        poiContact.telephone = cursor.getString(10);
        poiContact.openingTimes = cursor.getString(11);
        poi.text = cursor.getString(12);
        poi.label = cursor.getString(13);
        poi.description = cursor.getString(14);
        catString = cursor.getString(14);

        // with flag 64 the description column holds route points "lat:lon;..."
        if ((dbFlags & 64L) != 0 ) {

          if (catString != null) {
            String[] splitString = catString.split(";");
            if (splitString.length > 0) {
              // The last piece decides the description: a parsed piece clears it and a failed one
              // restores the raw column text. For example, "48.1:11.5;bad" adds one point, then
              // "bad" throws and the description becomes the whole string.
              for (String ss : splitString) {
                String[] things = ss.split(":");
                try {
                  double lat = Double.parseDouble(things[0]);
                  double lon = Double.parseDouble(things[1]);
                  try {
                    if (poi.routingPoints == null) {
                      poi.routingPoints = new ArrayList<>(200);
                    }
                    poi.routingPoints.add(new GeoPair(lat, lon));
                  } catch (Exception e) {
                    e.printStackTrace();
                  }
                  poi.description = "";
                } catch (Exception e) {
                  poi.description = catString;
                  e.printStackTrace();
                }
              }
            }
          }
        }

        poi.contact = poiContact;
        // Advancing after the read leaves the cursor on the next candidate row for the following
        // call.
        this.finished = !cursor.moveToNext();
        return poi;
      }

      return null;
    }

  }

  /**
   * True when the 8192 bit is set, e.g. 8193 gives true and 4096 gives false.
   */
  public static boolean hasFlag8192(long flags) {
    return (flags & 8192L) != 0;
  }

  public static boolean hasFlag4096(long flags) {
    return (flags & 4096L) != 0;
  }

  /**
   * Ids 3 and 7 build ' category LIKE "%#3#%" OR category LIKE "%#7#%" OR'. Cutting the last two
   * characters removes the dangling OR. With no ids nothing is deleted.
   */
  public static void deleteCampingPois(SQLiteDatabase db) {
    final CampingInfoFilters.CampingInfoCategories categories = new CampingInfoFilters.CampingInfoCategories();
    String whereCreator = "";
    for ( int id: categories.getAllIds()) {
      whereCreator = whereCreator + " category LIKE \"%#" + id + "#%\" OR";
    }
    if (whereCreator.length() > 0) {
      whereCreator = whereCreator.substring(0, whereCreator.length() - 2);
      db.delete("pois", whereCreator, null);
    }
  }

  public static void deleteSpecialPois(SQLiteDatabase db) {
    String whereCreator = "";
    ArrayList<Integer> specialIds = new ArrayList<Integer>(2);
    specialIds.add(167867);
    specialIds.add(167896);

    for (int id : specialIds) {
      whereCreator = whereCreator + " category LIKE \"%#" + id + "#%\" OR";
    }
    if (whereCreator.length() > 0) {
      whereCreator = whereCreator.substring(0, whereCreator.length() -2);
      db.delete("pois", whereCreator,null);
    }
  }

  /**
   * Uses the same OR pattern over the ids of the group returned by findFirstUnloadedGroup.
   */
  public static void deleteConfiguredPois(SQLiteDatabase db) {
    String whereCreator = "";

    for(int id : RouteManager2.INSTANCE.findFirstUnloadedGroup().ids) {
      whereCreator = whereCreator + " category LIKE \"%#" + id + "#%\" OR";
    }

    if (whereCreator.length() > 0) {
      whereCreator = whereCreator.substring(0, whereCreator.length() -2);
      db.delete("pois", whereCreator,null);
    }
  }

  /**
   * Removes rows whose category list holds none of the camping, configured-group or fixed ids, and
   * whose flag column lacks bit 2, which bindPoi sets for speed-camera main categories. The
   * closing flag test ends the AND chain, so no trailing AND needs trimming.
   */
  public static void deleteExcludedPois(SQLiteDatabase db) {

    final CampingInfoFilters.CampingInfoCategories categories = new CampingInfoFilters.CampingInfoCategories();
    String whereCreator = "";

    for ( int id : categories.getAllIds()) {
        whereCreator = whereCreator + " category NOT LIKE \"%#" + id + "#%\" AND";
    }

    for(int id : RouteManager2.INSTANCE.findFirstUnloadedGroup().ids) {
      whereCreator = whereCreator + " category NOT LIKE \"%#" + id + "#%\" AND";
    }

    ArrayList<Integer> specialIds = new ArrayList<Integer>(2);
    specialIds.add(167867);
    specialIds.add(167896);

    for (int id : specialIds) {
      whereCreator = whereCreator + " category NOT LIKE \"%#" + id + "#%\" AND";
    }

    whereCreator = whereCreator + " not (flag & 2 = 2)";
    db.delete("pois", whereCreator , null);
  }

  /**
   * bindPoi's parameter positions 1 to 16 follow this column list, e.g. 9 is flag, 13 is
   * txt_search and 16 is syncflag.
   */
  public static SQLiteStatement compileInsertStatement(SQLiteDatabase sqLiteDatabase) {
    return sqLiteDatabase.compileStatement("INSERT INTO pois(id,lat,lon,tile,category,dir1,dir2,modified,flag,txt_name,tel,openings,txt_search,txt_label,txt_descr,syncflag) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
  }
}
