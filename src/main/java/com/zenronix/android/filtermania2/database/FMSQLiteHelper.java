/*
 * Defines the SQLite schema for the categories, filters and layers tables and hands out one shared
 * helper through getInstance. Categories are unique by fcid, filters are unique by fid and point
 * to a category through fcid, and layers hang off a fid with a layerIndex. Any version change is
 * handled by dropping all three tables and recreating them, and both onConfigure and onOpen set
 * the root locale on the connection.
 */
package com.zenronix.android.filtermania2.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

public class FMSQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_CATEGORIES = "categories";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ISFREE = "isfree";
    public static final String COLUMN_FCID = "fcid";
    public static final String COLUMN_ALIAS = "alias";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ISLOCAL = "islocal";
    public static final String COLUMN_ISAVAILABLE = "available";
    public static final String COLUMN_PACKAGELENGTH = "packagelength";
    public static final String COLUMN_ISBLACKLIST = "isblacklist";
    public static final String COLUMN_PREVIEW = "preview";

    public static final String TABLE_FILTERS = "filters";
    public static final String COLUMN_FID = "fid";

    public static final String TABLE_LAYERS = "layers";
    public static final String COLUMN_RGB = "rgb";
    public static final String COLUMN_ALPHA = "alpha";
    public static final String COLUMN_BLEND = "blend";
    public static final String COLUMN_LAYER_INDEX = "layerIndex";

    /**
     * available, packagelength, isblacklist and isfree default to 0, so an insert that omits any
     * of them stores 0 for it.
     */
    private static final String DATABASE_CREATE_CATEGORIES = "create table "
            + TABLE_CATEGORIES + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_FCID
            + " integer unique not null, " + COLUMN_ALIAS
            + " string not null, " + COLUMN_NAME + " string not null, "
            + COLUMN_ISLOCAL + " integer not null, " + COLUMN_ISAVAILABLE
            + " integer default 0, " + COLUMN_PACKAGELENGTH
            + " long default 0, "+COLUMN_ISBLACKLIST+" integer default 0, " + COLUMN_ISFREE +" integer default 0" + ");";

    /**
     * fcid is not declared as a foreign key, so a filter can reference a category that does not
     * exist; the joins in FMDataSource then leave that filter out.
     */
    private static final String DATABASE_CREATE_FILTERS = "create table "
            + TABLE_FILTERS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_FID
            + " integer unique not null, " + COLUMN_NAME
            + " string not null, " + COLUMN_FCID + " integer not null" + ");";

    /**
     * There is no unique constraint on fid and layerIndex, so only the existence check in
     * FMDataSource.createnewLayers prevents duplicate layers; alpha is the one optional column.
     */
    private static final String DATABASE_CREATE_LAYERS = "create table "
            + TABLE_LAYERS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_FID
            + " integer not null, " + COLUMN_RGB
            + " string not null ," + COLUMN_ALPHA + " string default null, "
            + COLUMN_BLEND + " string not null, " + "" + COLUMN_LAYER_INDEX + " integer not null" + ");";

    /**
     * Raising this number makes onUpgrade drop and rebuild all tables on existing installs, which
     * deletes every stored row.
     */
    private static final int DATABASE_VERSION = 36;
    private static final String DATABASE_NAME = "filtermania.db";

    private static FMSQLiteHelper fmSQLiteHelper;

    /**
     * synchronized so that concurrent first calls build only one instance; later calls return that
     * instance whatever Context they pass.
     */
    public static synchronized FMSQLiteHelper getInstance(Context context) {
        if (fmSQLiteHelper == null) {
            fmSQLiteHelper = new FMSQLiteHelper(context);
        }

        return fmSQLiteHelper;
    }

    public FMSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_CATEGORIES);
        database.execSQL(DATABASE_CREATE_FILTERS);
        database.execSQL(DATABASE_CREATE_LAYERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Crashlytics.log(FMSQLiteHelper.class.getName()
                + "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAYERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILTERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
        onCreate(db);

    }
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onConfigure(SQLiteDatabase db)
    {
        db.setLocale(Locale.ROOT);

        super.onConfigure(db);
    }
    @Override
    public void onOpen(final SQLiteDatabase db)
    {
        db.setLocale(Locale.ROOT);

        super.onOpen(db);
    }
}
