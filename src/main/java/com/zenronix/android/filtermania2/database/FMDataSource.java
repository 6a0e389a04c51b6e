/*
 * Stores and reads the filter catalogue in a local SQLite database: categories keyed by fcid,
 * filters keyed by fid and linked to a category through fcid, and layers keyed by fid plus their
 * position in the filter. All instances share one static database handle, which the first
 * constructor call opens through the FMSQLiteHelper singleton, so every method works on the same
 * connection. The batch writers wrap their inserts in one transaction and mostly skip rows that
 * already exist. The readers turn each cursor row into a Category, Filter or LayerModal through
 * private mappers whose column indexes must match the projection arrays below.
 */
package com.zenronix.android.filtermania2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.zenronix.andgfxlib.DMBlendMode;
import com.zenronix.andgfxlib.LayerModal;
import com.zenronix.android.filtermania2.Category;
import com.zenronix.android.filtermania2.Filter;

import java.util.ArrayList;
import java.util.List;

public class FMDataSource {

    /**
     * Static, so each new instance overwrites it with the same singleton that
     * FMSQLiteHelper.getInstance returns.
     */
    private static FMSQLiteHelper dbHelper;

    /**
     * Static and opened only once: later instances skip getWritableDatabase and reuse this handle,
     * so all instances share one connection and its transaction state.
     */
    private static SQLiteDatabase database;

    /**
     * The order here fixes the indexes cursorToCategory reads, from 0 for _id to 8 for isfree, so
     * adding or moving a column means changing both places; preview is not selected.
     */
    private String[] allColumnsCategory = { FMSQLiteHelper.COLUMN_ID,
            FMSQLiteHelper.COLUMN_FCID, FMSQLiteHelper.COLUMN_ALIAS,
            FMSQLiteHelper.COLUMN_NAME, FMSQLiteHelper.COLUMN_ISLOCAL,
            FMSQLiteHelper.COLUMN_ISAVAILABLE,FMSQLiteHelper.COLUMN_PACKAGELENGTH,FMSQLiteHelper.COLUMN_ISBLACKLIST,FMSQLiteHelper.COLUMN_ISFREE};
    /**
     * The order _id, fid, name, fcid matches indexes 0 to 3 in cursorToFilter and
     * cursorToFilterAlias; the join queries prefix each entry with "a." and add alias as column 4.
     */
    private String[] allColumnsFilter = { FMSQLiteHelper.COLUMN_ID,
            FMSQLiteHelper.COLUMN_FID, FMSQLiteHelper.COLUMN_NAME,
            FMSQLiteHelper.COLUMN_FCID };
    /**
     * Only rgb, alpha and blend are read back, as indexes 0 to 2 in cursorToLayer; fid and
     * layerIndex appear only in selections.
     */
    private String[] allColumnsLayers = { FMSQLiteHelper.COLUMN_RGB, FMSQLiteHelper.COLUMN_ALPHA,FMSQLiteHelper.COLUMN_BLEND };

    /**
     * Only the first construction in the process opens the database; because the handle is static,
     * the one opened with the first Context serves every later instance.
     */
    public FMDataSource(Context context) {
        dbHelper = FMSQLiteHelper.getInstance(context);
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

    }

    public void close() {
    }

    /**
     * Inserts one category and reads back the row stored under its fcid: the stored one when the
     * fcid already exists, or null when there is none.
     */
    public Category createnewCategory(Category category) {

        ContentValues values = new ContentValues();
        values.put(FMSQLiteHelper.COLUMN_FCID, category.getFcid());
        values.put(FMSQLiteHelper.COLUMN_ALIAS, category.getAlias());
        values.put(FMSQLiteHelper.COLUMN_NAME, category.getName());
        // Booleans are stored as 1 or 0 and decoded by cursorToCategory with "== 1"; unlike the
        // batch insert, this insert also writes isblacklist from the category.
        values.put(FMSQLiteHelper.COLUMN_ISLOCAL, category.isLocal() ? 1 : 0);
        values.put(FMSQLiteHelper.COLUMN_ISAVAILABLE, category.isAvailable() ? 1: 0);
        values.put(FMSQLiteHelper.COLUMN_ISBLACKLIST, category.isBlackList() ? 1: 0);
        values.put(FMSQLiteHelper.COLUMN_ISFREE, category.isFree() ?1:0);
        // fcid is unique in the schema, so a duplicate fcid makes this plain insert fail.
        database.insert(FMSQLiteHelper.TABLE_CATEGORIES, null,
                values);
        return getCategoryByFcid(category.getFcid());
    }

    public void createLocalCategories(List<Category> categories) {
        createnewCategories(categories, true);
    }

    public void createRemoteCategories(List<Category> categories) {
        createnewCategories(categories, false);
    }

    /**
     * Both public wrappers end here. islocal sets both the islocal and available columns, so local
     * categories are stored as available and remote ones as unavailable, while isblacklist and
     * packagelength keep their schema default of 0. synchronized locks only this instance,
     * although other instances share the same static database.
     */
    private synchronized void createnewCategories(List<Category> categories, boolean islocal) {
        database.beginTransaction();
        try {
            for (Category category : categories) {
                ContentValues values = new ContentValues();
                values.put(FMSQLiteHelper.COLUMN_FCID, category.getFcid());
                values.put(FMSQLiteHelper.COLUMN_ALIAS, category.getAlias());
                values.put(FMSQLiteHelper.COLUMN_NAME, category.getName());
                values.put(FMSQLiteHelper.COLUMN_ISLOCAL, islocal ? 1 : 0);
                values.put(FMSQLiteHelper.COLUMN_ISAVAILABLE, islocal ? 1 : 0);
                values.put(FMSQLiteHelper.COLUMN_ISFREE, category.isFree() ? 1 : 0);

                // CONFLICT_IGNORE leaves an existing row with the same fcid untouched, so sending
                // a known category again never clears its availability or blacklist flag.
                database.insertWithOnConflict(FMSQLiteHelper.TABLE_CATEGORIES, null, values,
                        SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Without this call endTransaction rolls back every insert; an exception in the loop
            // skips it, so the whole batch is rolled back and the exception reaches the caller.
            database.setTransactionSuccessful();
        }finally {
            database.endTransaction();
        }
    }
    /**
     * fcid is the fallback category for filters whose own fcid is 0. Duplicate fids are skipped
     * through the unique fid column and CONFLICT_IGNORE, and insertId is -1 for those rows.
     */
    public synchronized void createnewFilters(List<Filter> filters, Long fcid) {
        database.beginTransaction();
        try {
            int inserted = 0;
            for (Filter filter : filters) {
                ContentValues values = new ContentValues();
                values.put(FMSQLiteHelper.COLUMN_FID, filter.getFid());
                values.put(FMSQLiteHelper.COLUMN_NAME, filter.getName());
                // a filter without its own category id takes the last one used
                fcid = filter.getFcid() != 0 ? filter.getFcid() : fcid;
                values.put(FMSQLiteHelper.COLUMN_FCID, fcid);
                long insertId = database.insertWithOnConflict(FMSQLiteHelper.TABLE_FILTERS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if(insertId != -1)
                    inserted++;

            }
            database.setTransactionSuccessful();

        } catch (Exception e) {
            // a failed batch is rolled back and ignored
        } finally {
            database.endTransaction();
        }

    }

    /**
     * No fallback is passed, so until the list reaches a filter with a non-zero fcid there is no
     * category id to store.
     */
    public void createnewFilters(List<Filter> filters) {
        createnewFilters(filters, null);
    }

    /**
     * Stores each filter's layers by their position in getFilterModal().getLayers(), inserts only
     * positions not yet stored for that fid, and returns how many inserts were issued. The layers
     * table has no unique constraint on fid and layerIndex, so CONFLICT_IGNORE does not stop
     * duplicates; the isLayerExistsByFidAndIndex check does, and it sees rows added earlier in
     * this transaction because it uses the same connection.
     */
    public synchronized int createnewLayers(List<Filter> filters) {
        int layerCreated = 0;
        database.beginTransaction();
        try {

            for (Filter filter : filters) {
                // index restarts at 0 for each filter and grows for every layer, whether stored,
                // skipped or already present, so layerIndex always equals the list position.
                // Example: three layers where position 1 already exists and position 2 has no
                // blend mode store only position 0, and the method returns 1.
                int index = 0;
                List<LayerModal> layers=filter.getFilterModal().getLayers();
                for(LayerModal layer:layers) {
                    if(!isLayerExistsByFidAndIndex(filter.getFid(), index)) {
                        if(layer.getBlendMode() == null){
                            // Logged and skipped, so the other layers of the batch are still
                            // stored.
                            Crashlytics.log("missing blendMode"+filter.getName());
                            index++;
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put(FMSQLiteHelper.COLUMN_FID, filter.getFid());
                        values.put(FMSQLiteHelper.COLUMN_RGB, layer.getRGBFile());
                        values.put(FMSQLiteHelper.COLUMN_ALPHA,layer.getAlphaFile());
                        // The enum name is stored so that cursorToLayer can rebuild it with
                        // DMBlendMode.valueOf; renaming a constant would make older rows
                        // unreadable.
                        values.put(FMSQLiteHelper.COLUMN_BLEND,layer.getBlendMode().name());
                        values.put(FMSQLiteHelper.COLUMN_LAYER_INDEX,index);
                        database
                                .insertWithOnConflict(FMSQLiteHelper.TABLE_LAYERS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                        // Counted whether or not SQLite actually inserted the row.
                        layerCreated++;
                    }
                    index++;
                }

            }
            // There is no catch here: an exception rolls back every layer of every filter in the
            // batch and reaches the caller.
            database.setTransactionSuccessful();
        } finally{
            database.endTransaction();
        }

        return layerCreated;

    }
    /**
     * Sets the preview of the category with this fcid. The numeric fcid is concatenated into the
     * where clause, and an fcid with no row updates nothing.
     */
    public void update_previews(long fcid,String prev) {
        ContentValues values = new ContentValues();
        values.put(FMSQLiteHelper.COLUMN_PREVIEW, prev);
        database.update(FMSQLiteHelper.TABLE_CATEGORIES, values,
                FMSQLiteHelper.COLUMN_FCID + "=" + fcid,null);
    }
    /**
     * Sets islocal, available and packagelength together for one fcid. The two flags are
     * independent, so a category can be local yet unavailable.
     */
    public void update_available(long fcid,boolean islocal,Long length,boolean actives){
        ContentValues values = new ContentValues();
        values.put(FMSQLiteHelper.COLUMN_ISLOCAL, islocal ? 1 : 0);
        values.put(FMSQLiteHelper.COLUMN_ISAVAILABLE, actives ? 1 : 0);
        values.put(FMSQLiteHelper.COLUMN_PACKAGELENGTH, length);
        database.update(FMSQLiteHelper.TABLE_CATEGORIES, values, FMSQLiteHelper.COLUMN_FCID + "=" + fcid,
                null);
    }
    /**
     * Returns every category row, blacklisted placeholders included. On an empty table,
     * moveToFirst leaves isAfterLast true, so the loop is skipped and an empty list comes back.
     */
    public List<Category> getAllCategories() {
        List<Category> categories = new ArrayList<Category>();

        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, null, null, null, null, null);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Category category = cursorToCategory(cursor);
            categories.add(category);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return categories;
    }
    /**
     * Builds "SELECT a._id,a.fid,a.name,a.fcid,alias FROM filters a INNER JOIN categories b ON
     * a.fcid=b.fcid". The inner join drops filters whose fcid has no category row, and alias needs
     * no prefix because only the categories table has that column.
     */
    public List<Filter> getAllFilters() {
        List<Filter> filters = new ArrayList<Filter>();
        StringBuilder sb=new StringBuilder();
        for (String str : allColumnsFilter)
        {
            sb.append("a."+str+",");
        }

        String MY_QUERY="SELECT "
                +sb.toString()
                + FMSQLiteHelper.COLUMN_ALIAS
                + " FROM "
                + FMSQLiteHelper.TABLE_FILTERS
                + " a INNER JOIN "
                + FMSQLiteHelper.TABLE_CATEGORIES
                + " b ON a."
                + FMSQLiteHelper.COLUMN_FCID
                + "=b."
                + FMSQLiteHelper.COLUMN_FCID;
        Cursor cursor = database.rawQuery(MY_QUERY, null);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Filter filter = cursorToFilterAlias(cursor);
            filters.add(filter);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return filters;
    }
    /**
     * Same join as getAllFilters plus "where b.available=1", so only filters of categories marked
     * available are returned, whatever their blacklist flag.
     */
    public List<Filter> getAllAvailableFilters() {
        List<Filter> filters = new ArrayList<Filter>();
        StringBuilder sb=new StringBuilder();
        for (String str : allColumnsFilter)
        {
            sb.append("a."+str+",");
        }
        String where="where "+
                 "b."
                + FMSQLiteHelper.COLUMN_ISAVAILABLE+
                "=1";
        String MY_QUERY="SELECT "
                +sb.toString()
                + FMSQLiteHelper.COLUMN_ALIAS
                + " FROM "
                + FMSQLiteHelper.TABLE_FILTERS
                + " a INNER JOIN "
                + FMSQLiteHelper.TABLE_CATEGORIES
                + " b ON a."
                + FMSQLiteHelper.COLUMN_FCID
                + "=b."
                + FMSQLiteHelper.COLUMN_FCID
                +" "+where;
        Cursor cursor = database.rawQuery(MY_QUERY, null);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Filter filter = cursorToFilterAlias(cursor);
            filters.add(filter);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return filters;
    }

    /**
     * Available and not blacklisted; the selection binds "1" and "0" against the integer flag
     * columns.
     */
    public List<Category> getAllAvailableCategories() {
        String selection=
                FMSQLiteHelper.COLUMN_ISAVAILABLE
                        +"=? and "
                        + FMSQLiteHelper.COLUMN_ISBLACKLIST+"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(1),String.valueOf(0)
        };
        List<Category> categories = new ArrayList<Category>();

        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Category category = cursorToCategory(cursor);
            categories.add(category);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return categories;
    }


    /**
     * Selects on islocal = 0, so remote categories appear here whether or not they are available,
     * with blacklisted ones left out.
     */
    public List<Category> getAllRemoteCategories() {
        String selection=
                FMSQLiteHelper.COLUMN_ISLOCAL
                        +"=? and "
                        + FMSQLiteHelper.COLUMN_ISBLACKLIST+"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(0),String.valueOf(0)
        };
        List<Category> categories = new ArrayList<Category>();

        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Category category = cursorToCategory(cursor);
            categories.add(category);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return categories;
    }
    /**
     * available = 0 and not blacklisted; a category inserted through createRemoteCategories is
     * listed here until an update_available call sets its flag to 1.
     */
    public List<Category> getUnAvailableCategories() {
        String selection=
                FMSQLiteHelper.COLUMN_ISAVAILABLE
                        +"=? and "
                        + FMSQLiteHelper.COLUMN_ISBLACKLIST+"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(0),String.valueOf(0)
        };
        List<Category> categories = new ArrayList<Category>();

        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, selection, selectionArgs, null, null, null);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Category category = cursorToCategory(cursor);
            categories.add(category);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return categories;
    }

    /**
     * Adds a bound fcid to the availability test, so the query ends "where b.available=1 and
     * b.fcid=?" and yields an empty list when the category is missing or unavailable.
     */
    public List<Filter> getAvailableFiltersInCategory(long fcid) {
        String selection=
                "b."
                        + FMSQLiteHelper.COLUMN_FCID
                        +"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fcid)
        };
        List<Filter> filters = new ArrayList<Filter>();
        StringBuilder sb=new StringBuilder();
        for (String str : allColumnsFilter)
        {
            sb.append("a."+str+",");
        }
        String where="where "+
                "b."
                + FMSQLiteHelper.COLUMN_ISAVAILABLE+
                "=1 and " + selection;
        String MY_QUERY="SELECT "
                +sb.toString()
                + FMSQLiteHelper.COLUMN_ALIAS
                + " FROM "
                + FMSQLiteHelper.TABLE_FILTERS
                + " a INNER JOIN "
                + FMSQLiteHelper.TABLE_CATEGORIES
                + " b ON a."
                + FMSQLiteHelper.COLUMN_FCID
                + "=b."
                + FMSQLiteHelper.COLUMN_FCID
                +" "+where;
        Cursor cursor = database.rawQuery(MY_QUERY, selectionArgs);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Filter filter = cursorToFilterAlias(cursor);
            filters.add(filter);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return filters;
    }

    /**
     * Same as getAvailableFiltersInCategory without the availability test; the join still requires
     * a category row with this fcid.
     */
    public List<Filter> getFiltersInCategory(long fcid) {

        String selection=
                "b."
                        + FMSQLiteHelper.COLUMN_FCID
                        +"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fcid)
        };
        List<Filter> filters = new ArrayList<Filter>();
        StringBuilder sb=new StringBuilder();
        for (String str : allColumnsFilter)
        {
            sb.append("a."+str+",");
        }
        String where="where "+
                selection;
        String MY_QUERY="SELECT "
                +sb.toString()
                + FMSQLiteHelper.COLUMN_ALIAS
                + " FROM "
                + FMSQLiteHelper.TABLE_FILTERS
                + " a INNER JOIN "
                + FMSQLiteHelper.TABLE_CATEGORIES
                + " b ON a."
                + FMSQLiteHelper.COLUMN_FCID
                + "=b."
                + FMSQLiteHelper.COLUMN_FCID
                +" "+where;
        Cursor cursor = database.rawQuery(MY_QUERY, selectionArgs);

        cursor.moveToFirst();
        for (int i = 0; !cursor.isAfterLast(); i++) {
            Filter filter = cursorToFilterAlias(cursor);
            filters.add(filter);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return filters;
    }

    /**
     * fcid is unique in the schema, so the query returns at most one row, and null comes back when
     * there is none.
     */
    public Category getCategoryByFcid(long fcid) {
        Category category=null;
        String selection=
                        FMSQLiteHelper.COLUMN_FCID
                        +"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fcid)
        };
        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, selection, selectionArgs, null, null, null);

        if (cursor.getCount()<1)
        {
            cursor.close();
        } else{

            cursor.moveToFirst();
            category = cursorToCategory(cursor);
            cursor.close();
        }

        return category;
    }
    public Category getCategoryByAlias(String categoryAlias) {
        Category category=null;
        // prefix match on the alias
        String selection=
                FMSQLiteHelper.COLUMN_ALIAS
                        +" LIKE ?";
        String[] selectionArgs= new String[]{
                categoryAlias+"%"
        };
        // LIKE with a trailing % matches any alias that starts with the argument, so "vin" would
        // match "vintage"; when several match, the first row the cursor returns is taken. SQLite's
        // LIKE ignores ASCII case, and a % or _ inside categoryAlias acts as a wildcard.
        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, selection, selectionArgs, null, null, null);

        if (cursor.getCount()<1)
        {
            cursor.close();
        } else{

            cursor.moveToFirst();
            category = cursorToCategory(cursor);
            cursor.close();
        }

        return category;
    }
    /**
     * Only the available flag changes; islocal, packagelength and isblacklist keep their values.
     */
    public void update_unavailable(long fcid) {
        ContentValues values = new ContentValues();
        values.put(FMSQLiteHelper.COLUMN_ISAVAILABLE, 0);
        database.update(FMSQLiteHelper.TABLE_CATEGORIES, values,
                FMSQLiteHelper.COLUMN_FCID + "=" + fcid,null);
    }

    /**
     * Counterpart of update_unavailable, and it also leaves every other column unchanged.
     */
    public void update_available(long fcid) {
            ContentValues values = new ContentValues();
            values.put(FMSQLiteHelper.COLUMN_ISAVAILABLE, 1);
            database.update(FMSQLiteHelper.TABLE_CATEGORIES, values,
                    FMSQLiteHelper.COLUMN_FCID + "=" + fcid,null);
    }
    /**
     * Adds a placeholder row with isblacklist = 1 so the available and remote queries leave this
     * fcid out. If the fcid already exists, the insert is ignored and the existing row is marked.
     */
    public void blackListCategory(long fcid) {
        ContentValues values = new ContentValues();
        values.put(FMSQLiteHelper.COLUMN_FCID, fcid);
        values.put(FMSQLiteHelper.COLUMN_ALIAS, "blacklisted");
        values.put(FMSQLiteHelper.COLUMN_NAME,"blacklisted");
        values.put(FMSQLiteHelper.COLUMN_ISLOCAL,0);
        values.put(FMSQLiteHelper.COLUMN_ISAVAILABLE, 0);
        values.put(FMSQLiteHelper.COLUMN_ISBLACKLIST, 1);
        values.put(FMSQLiteHelper.COLUMN_ISFREE, 0);
        // insertWithOnConflict returns -1 when the ignore rule skips the row, which is what
        // happens for an fcid that already exists.
        long insertId = database.insertWithOnConflict(FMSQLiteHelper.TABLE_CATEGORIES, null,
                values, SQLiteDatabase.CONFLICT_IGNORE);
        String[] selectionArgs = new String[] { String.valueOf(fcid) };
        // The existing row keeps its alias, name and other flags; only isblacklist becomes 1.
        if (insertId == -1) {
            ContentValues blackList = new ContentValues();
            blackList.put(FMSQLiteHelper.COLUMN_ISBLACKLIST, 1);
            database.update(FMSQLiteHelper.TABLE_CATEGORIES, blackList,
                    FMSQLiteHelper.COLUMN_FCID + " = ?", selectionArgs);
        }
        Cursor cursor = database.query(FMSQLiteHelper.TABLE_CATEGORIES,
                allColumnsCategory, FMSQLiteHelper.COLUMN_FCID + " = ?",
                selectionArgs, null, null, null);
        cursor.moveToFirst();
        cursorToCategory(cursor);
        cursor.close();
    }
    /**
     * Reads the filters table alone, without the join, so the returned Filter has no category
     * alias and is found even when its category row is missing; null when no row has this fid.
     */
    public Filter getFilterByFid(long fid) {
        Filter filter=null;
        String selection=
                FMSQLiteHelper.COLUMN_FID
                        +"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fid)
        };
        Cursor cursor = database.query(FMSQLiteHelper.TABLE_FILTERS,
                allColumnsFilter, selection, selectionArgs, null, null, null);

        if (cursor.getCount()<1)
        {
            cursor.close();
        } else{

            cursor.moveToFirst();
            filter = cursorToFilter(cursor);
            cursor.close();
        }

        return filter;
    }
    /**
     * Returns null rather than an empty list when the fid has no stored layers, so callers have to
     * test for null. Rows are mapped in the order the query returns them, since layerIndex is
     * neither selected nor used for ordering.
     */
    public List<LayerModal> getLayersByFid(long fid) {
        List<LayerModal> layers=new ArrayList<LayerModal>();
        String selection=
                FMSQLiteHelper.COLUMN_FID
                        +"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fid)
        };
        Cursor cursor = database.query(FMSQLiteHelper.TABLE_LAYERS,
                allColumnsLayers, selection, selectionArgs, null, null, null);

        if (cursor.getCount()<1)
        {
            cursor.close();
            // no layers stored for this filter
            layers = null;
        } else{

            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                LayerModal layerModel=cursorToLayer(cursor);
                layers.add(layerModel);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return layers;
    }
    /**
     * getInt(...) == 1 decodes the 0/1 flags, so any other stored value reads as false.
     */
    private Category cursorToCategory(Cursor cursor) {
        Category category = new Category();

        category.setId(cursor.getLong(0));
        category.setFcid(cursor.getLong(1));
        category.setAlias(cursor.getString(2));
        category.setName(cursor.getString(3));
        category.setLocal(cursor.getInt(4) == 1 ? true : false);
        category.setAvailable(cursor.getInt(5) == 1 ? true : false);
        category.setLength(cursor.getLong(6));
        category.setBlackList(cursor.getInt(7) == 1 ? true : false);
        category.setFree(cursor.getInt(8)==1);
        return category;
    }

    /**
     * Maps only the allColumnsFilter projection and is used where no category alias is selected.
     */
    private Filter cursorToFilter(Cursor cursor) {
        Filter filter = new Filter();

        filter.setId(cursor.getLong(0));
        filter.setFid(cursor.getLong(1));
        filter.setName(cursor.getString(2));
        filter.setFcid(cursor.getLong(3));
        return filter;
    }
    /**
     * Expects the join projection, with alias as the fifth column after the four filter columns.
     */
    private Filter cursorToFilterAlias(Cursor cursor) {
        Filter filter = new Filter();

        filter.setId(cursor.getLong(0));
        filter.setFid(cursor.getLong(1));
        filter.setName(cursor.getString(2));
        filter.setFcid(cursor.getLong(3));
        filter.setCategoryAlias(cursor.getString(4));
        return filter;
    }
    /**
     * valueOf throws IllegalArgumentException if the stored blend name matches no DMBlendMode
     * constant.
     */
    private LayerModal cursorToLayer(Cursor cursor) {
        LayerModal layer=new LayerModal();

        layer.setRGBFile(cursor.getString(0));
        layer.setAlphaFile(cursor.getString(1));
        layer.setBlendMode(DMBlendMode.valueOf(cursor.getString(2)));


        return layer;
    }


    /**
     * Called by createnewLayers inside its transaction; returns true when at least one row has
     * this fid and layerIndex.
     */
    public boolean isLayerExistsByFidAndIndex(long fid,int index){
        boolean isExists=false;
        String selection=FMSQLiteHelper.COLUMN_FID+"=? and "+
                        FMSQLiteHelper.COLUMN_LAYER_INDEX+"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fid),
                String.valueOf(index)
        };
        Cursor cursor=database.query(FMSQLiteHelper.TABLE_LAYERS,allColumnsLayers,selection,selectionArgs,null,null,null);
        if (cursor.getCount()<1)
        {
            cursor.close();
        } else{

            isExists=true;
            cursor.close();
        }

        return isExists;
    }
    /**
     * Returns true when any layer row exists for the fid, whatever its index.
     */
    public boolean isLayerExistsByFid(long fid){
        String selection=FMSQLiteHelper.COLUMN_FID+"=?";
        String[] selectionArgs= new String[]{
                String.valueOf(fid)
        };
        Cursor cursor=database.query(FMSQLiteHelper.TABLE_LAYERS,allColumnsLayers,selection,selectionArgs,null,null,null);
        boolean res=false;
        if (cursor.getCount()<1)
        {
            cursor.close();
        } else{

            cursor.close();
            res=true;
        }

        return res;
    }
}
