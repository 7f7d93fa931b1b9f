/*
 * Keeps JSON strings in the waypoint and cloudLog tables, and per-track traffic sizes in
 * networkFlow, through one process-wide helper. getInstance builds the helper and opens the
 * writable handle once, and every data method uses that cached handle. Cloud log rows are read
 * oldest first by selectCloudLogs and then removed by passing the same list to deleteCloudLogs,
 * which deletes by id range. Network flow rows are listed by track, summed per track and category,
 * and cleared one track at a time. After close(), the next getInstance builds a new helper.
 */
package com.qx.wz.cloudlog.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库封装
 */
public class WzDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "WzDBHelper";
    /**
     * Set once in getInstance; the data methods never reopen it.
     */
    private SQLiteDatabase mDB;
    /**
     * Null before the first getInstance and again after close().
     */
    private static volatile WzDBHelper mWzDBHelper = null;
    private static final String CLOUD_LOG_TABLE_NAME = "cloudLog";
    private static final String WAYPOINT_TABLE_NAME = "waypoint";
    private static final String NETWORK_FLOW_TABLE_NAME = "networkFlow";

    private WzDBHelper( final Context context) {
        super(context, DatabaseDefaultValue.DATABASE_NAME, null, DatabaseDefaultValue.DATABASE_VERSION);
    }

    /**
     * 获取该类的实例
     *
     * @return
     */
    public static synchronized WzDBHelper getInstance(final Context context) {
        // The context is used only when no instance exists. Later calls return the existing helper
        // whatever context they pass.
        if (mWzDBHelper == null) {
            mWzDBHelper = new WzDBHelper(context);
            // getWritableDatabase creates the file and runs onCreate on first use, or runs
            // onUpgrade when the stored version is lower than DATABASE_VERSION.
            mWzDBHelper.mDB = mWzDBHelper.getWritableDatabase();
        }
        return mWzDBHelper;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {

        // waypoint and cloudLog share one layout: an autoincrement id plus one TEXT column holding
        // the JSON.
        final String create_waypoint_sql = "CREATE TABLE IF NOT EXISTS waypoint ( "
                + DatabaseDefaultValue.ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseDefaultValue.JSON_COLUMN_NAME + " TEXT);";
        db.execSQL(create_waypoint_sql);

        final String create_cloudLog_sql = "CREATE TABLE IF NOT EXISTS cloudLog ( "
                + DatabaseDefaultValue.ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseDefaultValue.JSON_COLUMN_NAME + " TEXT);";
        db.execSQL(create_cloudLog_sql);

        // track_id and category together select the rows that countFlowSize sums.
        final String create_networkFlow_sql = "CREATE TABLE IF NOT EXISTS networkFlow ( "
                + DatabaseDefaultValue.ID_COLUMN_NAME + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DatabaseDefaultValue.APP_KEY_COLUMN_NAME + " TEXT, "
                + DatabaseDefaultValue.DEVICE_ID_COLUMN_NAME + " TEXT, "
                + DatabaseDefaultValue.NTRIP_USER_ID_COLUMN_NAME + " INTEGER, "
                + DatabaseDefaultValue.TRACK_COLUMN_NAME + " INTEGER, "
                + DatabaseDefaultValue.CATEGORY_COLUMN_NAME + " TEXT, "
                + DatabaseDefaultValue.FLOWSIZE_COLUMN_NAME + " INTEGER, "
                + DatabaseDefaultValue.EXTRA_COLUMN_NAME + " TEXT"
                + " );";
        db.execSQL(create_networkFlow_sql);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Any version increase drops all three tables before recreating them, so every stored row
        // is lost. A lower newVersion leaves the tables untouched here.
        if (oldVersion < newVersion) {
            dropAllTables(db);
            onCreate(db);
        }
    }

    /**
     * Drops tables by the name constants, while onCreate spells the same names as literals, so the
     * two must stay in step.
     */
    private void dropAllTables(final SQLiteDatabase db) {
        final String drop_waypoint_sql = "DROP TABLE IF EXISTS " + WAYPOINT_TABLE_NAME;
        db.execSQL(drop_waypoint_sql);

        final String drop_cloudLog_sql = "DROP TABLE IF EXISTS " + CLOUD_LOG_TABLE_NAME;
        db.execSQL(drop_cloudLog_sql);

        final String drop_networkFlow_sql = "DROP TABLE IF EXISTS " + NETWORK_FLOW_TABLE_NAME;
        db.execSQL(drop_networkFlow_sql);
    }


    /**
     * 插入waypoint数据
     * @param jsonValue
     */
    public synchronized long insertWaypoint(final String jsonValue) {
        final ContentValues values = new ContentValues();
        values.put(DatabaseDefaultValue.JSON_COLUMN_NAME, jsonValue);
        // Returns the new row id, or -1 if the insert fails.
        return mDB.insert(WAYPOINT_TABLE_NAME, null, values);
    }

    /**
     * 插入云轨迹数据
     * @param jsonValue
     */
    public synchronized long insertCloudLog(final String jsonValue) {
        final ContentValues values = new ContentValues();
        values.put(DatabaseDefaultValue.JSON_COLUMN_NAME, jsonValue);
        return mDB.insert(CLOUD_LOG_TABLE_NAME, null, values);
    }

    /**
     * cloudLog: select * from cloudLog order by id limit ?
     *
     * @return
     */
    public synchronized List<CloudLogDO> selectCloudLogs(int limit) {
        final List<CloudLogDO> cloudLogDOs = new ArrayList<CloudLogDO>();
        // Ordering by the autoincrement id returns rows in insertion order, so the oldest rows
        // come first; the limit is bound as a string argument.
        final String select_sql = "SELECT * FROM cloudLog ORDER BY " + DatabaseDefaultValue.ID_COLUMN_NAME + " LIMIT ?";

        Cursor cursor = mDB.rawQuery(select_sql, new String[]{"" + limit});
        while (cursor.moveToNext()) {
            // Columns are looked up by name because the query selects *.
            final long id = cursor.getLong(cursor.getColumnIndex(DatabaseDefaultValue.ID_COLUMN_NAME));
            final String jsonValue = cursor.getString(cursor.getColumnIndex(DatabaseDefaultValue.JSON_COLUMN_NAME));
            cloudLogDOs.add(new CloudLogDO(id, jsonValue));
        }

        cursor.close();

        return cloudLogDOs;
    }

    /**
     * Deletes every row with an id from the first element's id to the last element's id inclusive,
     * so the list must be sorted by ascending id, as selectCloudLogs returns it. For ids [5, 6, 9]
     * the range 5..9 is removed. Returns -1 for a null or empty list, otherwise the number of
     * deleted rows.
     */
    public synchronized long deleteCloudLogs(List<CloudLogDO> cloudLogDOs) {
        if (cloudLogDOs == null || cloudLogDOs.isEmpty()) {
            return -1;
        }
        final long beginId = cloudLogDOs.get(0).getId();
        final long endId = cloudLogDOs.get(cloudLogDOs.size() - 1).getId();

        final String whereClause = DatabaseDefaultValue.ID_COLUMN_NAME + " >= ? and " + DatabaseDefaultValue.ID_COLUMN_NAME + " <= ?";

        return mDB.delete(CLOUD_LOG_TABLE_NAME, whereClause, new String[]{"" + beginId, "" + endId});

    }

    /**
     * 删除全部轨迹
     */
    public synchronized long deleteAll() {
        // Empties only the cloudLog table; waypoint and networkFlow rows are kept.
        return mDB.delete(CLOUD_LOG_TABLE_NAME, null, null);
    }

    /**
     * Returns the new row id, or -1 if the insert fails.
     */
    public synchronized long insertNetworkFlow(final String appKey, final String deviceId, long trackId, final String category, long flowSize, final String extra) {
        final ContentValues values = new ContentValues();
        values.put(DatabaseDefaultValue.NTRIP_USER_ID_COLUMN_NAME, 0);
        values.put(DatabaseDefaultValue.APP_KEY_COLUMN_NAME, appKey);
        values.put(DatabaseDefaultValue.DEVICE_ID_COLUMN_NAME, deviceId);
        values.put(DatabaseDefaultValue.TRACK_COLUMN_NAME, trackId);
        values.put(DatabaseDefaultValue.CATEGORY_COLUMN_NAME, category);
        values.put(DatabaseDefaultValue.FLOWSIZE_COLUMN_NAME, flowSize);
        values.put(DatabaseDefaultValue.EXTRA_COLUMN_NAME, extra);

        return mDB.insert(NETWORK_FLOW_TABLE_NAME, null, values);
    }

    public synchronized List<Long> getDistinctTracksForNetworkFlow() {
        List<Long> trackList = new ArrayList<Long>();
        // Returns each distinct track id once, in no guaranteed order.
        String selectSql = "SELECT DISTINCT " + DatabaseDefaultValue.TRACK_COLUMN_NAME + " FROM " + NETWORK_FLOW_TABLE_NAME;

        Cursor c = mDB.rawQuery(selectSql, new String[0]);

        while(c.moveToNext()) {
            final long id = c.getLong(c.getColumnIndex(DatabaseDefaultValue.TRACK_COLUMN_NAME));
            trackList.add(id);
        }
        c.close();
        return trackList;
    }

    public synchronized long countFlowSize(long trackId, String category) {
        long flowSize = 0L;
        // An aggregate without GROUP BY always yields exactly one row, and its sum is NULL when no
        // row matches the track and category.
        String selectSql = "SELECT sum(" + DatabaseDefaultValue.FLOWSIZE_COLUMN_NAME + ") as flow_sizes FROM "
                + NETWORK_FLOW_TABLE_NAME + " WHERE "
                + DatabaseDefaultValue.TRACK_COLUMN_NAME + " = ? and "
                + DatabaseDefaultValue.CATEGORY_COLUMN_NAME + " = ?";

        Cursor c = mDB.rawQuery(selectSql, new String[]{"" + trackId, category});

        if(c.moveToNext()) {
            flowSize = c.getLong(c.getColumnIndex("flow_sizes"));
        }
        c.close();
        return flowSize;
    }

    /**
     * Removes every networkFlow row for the track, across all categories.
     */
    public synchronized void deleteFlowsByTrackId(long trackId) {
        mDB.delete(NETWORK_FLOW_TABLE_NAME, DatabaseDefaultValue.TRACK_COLUMN_NAME + " = ?", new String[]{"" + trackId});
    }

    /**
     * Closes the handle only if it is still open, then clears the singleton so the next
     * getInstance builds a new helper. Callers that kept the old instance still hold the closed
     * handle.
     */
    public synchronized void close() {
        if (mDB.isOpen()) {
            mDB.close();
            Log.e(TAG, "close");
        }
        mWzDBHelper = null;
    }
}
