/*
 * Stores favorite radio stations in a local SQLite table named Favorite and turns its rows back
 * into Radio objects. SQLiteOpenHelper runs onCreate when the database is first opened. It runs
 * onUpgrade when the version given to the constructor goes up, and the upgrade drops every saved
 * favorite. Each data method opens the database, runs one statement and closes it, so no
 * connection stays open between calls. Lookups and deletes match on the station id column, not on
 * the integer key.
 */
package com.norvemex.banglaradioapp.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvemex.banglaradioapp.models.Radio;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDatabase extends SQLiteOpenHelper {

    public FavoriteDatabase(Context context) {
        super(context, "AddtoFav", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The readers fetch columns by position 0 to 5, so this column order must stay as it is.
        String CREATE_TABLE = "CREATE TABLE Favorite("
                + "id" + " INTEGER PRIMARY KEY," + "radioidid" + " TEXT,"
                + "radioname" + " TEXT," + "radiocategoryname" + " TEXT,"
                + "radiourlurl" + " TEXT," + "radioimage" + " TEXT"
                + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + "Favorite");

        // Create tables again
        onCreate(db);
    }


    /**
     * No id is put, so SQLite assigns the integer key. Nothing stops the same station from being
     * inserted twice as two rows.
     */
    public void insertFavorite(Radio val) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("radioidid", val.getRadioId());
        values.put("radioname", val.getRadioName());
        values.put("radiocategoryname", val.getCategoryName());
        values.put("radiourlurl", val.getRadioUrl());
        values.put("radioimage", val.getRadioImage());


        db.insert("Favorite", null, values);
        db.close();
    }

    public List<Radio> getAllFavorites() {
        List<Radio> valueList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + "Favorite";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // When the result is empty, moveToFirst returns false and an empty list is returned, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                Radio val = new Radio();
                // The integer key is read as text and parsed back into an int.
                val.setId(Integer.parseInt(cursor.getString(0)));
                val.setRadioId(cursor.getString(1));
                val.setRadioName(cursor.getString(2));
                val.setCategoryName(cursor.getString(3));
                val.setRadioUrl(cursor.getString(4));
                val.setRadioImage(cursor.getString(5));


                valueList.add(val);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return valueList;
    }


    /**
     * An empty list means no row has this station id. More than one entry comes from repeated
     * inserts.
     */
    public List<Radio> findFavoritesById(String id) {

        List<Radio> valueList = new ArrayList<>();

        // A null id never matches a stored row
        if (id == null) {
            return valueList;
        }

        // The id is bound as a parameter, so it is compared as a value and not pasted into the
        // SQL.
        String selectQuery = "SELECT  * FROM " + "Favorite" + " WHERE radioidid=?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});

        if (cursor.moveToFirst()) {
            do {
                Radio val = new Radio();
                val.setId(Integer.parseInt(cursor.getString(0)));
                val.setRadioId(cursor.getString(1));
                val.setRadioName(cursor.getString(2));
                val.setCategoryName(cursor.getString(3));
                val.setRadioUrl(cursor.getString(4));
                val.setRadioImage(cursor.getString(5));

                valueList.add(val);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return valueList;
    }

    public void deleteFavorite(Radio val) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes every row with this station id at once, duplicates included.
        db.delete("Favorite", "radioidid" + " = ?",
                new String[]{String.valueOf(val.getRadioId())});
        db.close();
    }
}
