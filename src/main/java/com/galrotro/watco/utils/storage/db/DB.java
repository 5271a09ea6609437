/*
 * Runs a second local SQLite database under its own file name, holding two all-TEXT tables whose
 * columns come from Values. Both tables are created together in onCreate when the file is first
 * opened. Callers insert, read, delete by one column, or clear rows by passing the table name.
 * Write methods open a writable handle, run a single statement, close it and report success as a
 * boolean. Read methods return a cursor already on its first row, or null if the query fails.
 */
package com.galrotro.watco.utils.storage.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galrotro.watco.utils.finals.Values;

import java.util.Objects;

public class DB extends SQLiteOpenHelper implements Values {
    private static final int DATABASE_VERSION = 1;

    /**
     * The file name separates this database from the storage-package helper, so the two never
     * share tables.
     */
    private static final String DATABASE_NAME = "GalrotroWatcoSIMeterInstallationAppLocalDB";


    //Constructor
    public DB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE = tableCreateQueryBuilder("SIGNATURE_TABLE", SIGNATURE_TABLE_FIELD);
        db.execSQL(CREATE_TABLE);

        // Both tables must be listed here, because onCreate runs only once per file and onUpgrade
        // adds nothing later.
        CREATE_TABLE = tableCreateQueryBuilder("IMAGE_PROOF_TABLE", IMAGE_PROOF_TABLE_FIELD);
        db.execSQL(CREATE_TABLE);

    }

    private String tableCreateQueryBuilder(String tableName, String[] fields) {
        String createTableQuery = "CREATE TABLE if not exists "
                + tableName
                + " (";

        for (String FIELD : fields) {
            createTableQuery += FIELD + " TEXT, ";
        }

        // Each field adds "NAME TEXT, "; dropping the last two characters closes the list, so {A}
        // yields "CREATE TABLE if not exists T (A TEXT)".
        return createTableQuery.substring(0, createTableQuery.length() - 2) + ")";

    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insert(String tableName, String[] insertFields, String[] insertFieldsData) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            String INSERT_QUERY = "INSERT INTO " + tableName + " (";

            for (String field : insertFields) {
                INSERT_QUERY += field + ", ";
            }

            INSERT_QUERY = INSERT_QUERY.substring(0, INSERT_QUERY.length() - 2) + ") VALUES (";


            // Builds one placeholder per value, then trims the final comma, so three values give
            // "VALUES (?,?,?)", bound in order to the listed columns.
            for (int i = 0; i < insertFieldsData.length; i++) {
                INSERT_QUERY += "?,";
            }

            INSERT_QUERY = INSERT_QUERY.substring(0, INSERT_QUERY.length() - 1) + ")";

            db.execSQL(INSERT_QUERY, insertFieldsData);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DB INSERT ERROR", Objects.requireNonNull(e.getMessage()));
            return false;
        }
    }

    public Cursor getAll(String tableName) {
        try {
            String SELECT_QUERY = "SELECT * FROM " + tableName;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(SELECT_QUERY, null);
            // Returns the cursor already on its first row; the caller must close it, since this
            // method keeps no reference.
            cursor.moveToFirst();
            return cursor;


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Cursor getWhere(String tableName, String where, String condition) {
        try {
            // the condition value is bound as an argument instead of being quoted into the query
            String SELECT_QUERY = "SELECT * FROM " + tableName + " WHERE " + where + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            // Only the compared value is bound; the column name in where is part of the SQL text
            // and must be a real column.
            Cursor cursor = db.rawQuery(SELECT_QUERY, new String[]{String.valueOf(condition)});
            cursor.moveToFirst();
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * Deletes the rows whose column `where` equals condition, bound as an argument.
     */
    public boolean deleteWhere(String tableName, String where, String condition) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Matches by equality on one column, so every row with that value is removed; zero
            // matches still returns true.
            db.execSQL("DELETE FROM " + tableName + " WHERE " + where + " = ?", new Object[]{condition});
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes all rows while keeping the table, so later inserts need no re-creation.
     */
    public boolean emptyTable(String tableName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String DELETE_QUERY = "DELETE FROM " + tableName;

            db.execSQL(DELETE_QUERY);
            db.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DB INSERT ERROR", Objects.requireNonNull(e.getMessage()));
            return false;
        }
    }

}
