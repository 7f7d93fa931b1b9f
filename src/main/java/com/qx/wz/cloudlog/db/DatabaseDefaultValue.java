/*
 * Names the SQLite database file, its schema version and the column names that WzDBHelper puts
 * into its CREATE, INSERT and WHERE text. Raising the version makes WzDBHelper drop and recreate
 * every table.
 */
package com.qx.wz.cloudlog.db;

/**
 * 数据库常用的控制字段
 */
public class DatabaseDefaultValue {

    /**
     *  数据库名称
     */
    public static final String   DATABASE_NAME       = "wz.db";
    /**
     * WzDBHelper opens only DATABASE_NAME, so this second file name is never passed to it.
     */
    public static final String   CLOUD_TRACK_DATABASE_NAME       = "wz.cdb";

    /**
     *  数据库版本
     */
    public static final int      DATABASE_VERSION   = 2;

    /**
     *  查看记录条数
     */
    public static final int      DB_SELECT_LIMIT    = 60;

    /**
     *  数据库相关字段
     */
    public static final String   JSON_COLUMN_NAME             = "json_value";
    /**
     * These strings are SQL identifiers. Renaming one changes the schema, and an existing database
     * only gets the new column after a version bump, because onCreate runs only on a fresh file.
     */
    public static final String TRACK_COLUMN_NAME = "track_id";
    public static final String REMOTE_TRACK_COLUMN_NAME = "remote_track_id";
    public static final String CATEGORY_COLUMN_NAME = "category";
    /**
     * countFlowSize sums this column per track and category.
     */
    public static final String FLOWSIZE_COLUMN_NAME = "flow_size";
    public static final String EXTRA_COLUMN_NAME = "extra";
    public static final String APP_KEY_COLUMN_NAME = "appKey";
    public static final String DEVICE_ID_COLUMN_NAME = "device_id";
    /**
     * insertNetworkFlow always writes 0 here.
     */
    public static final String NTRIP_USER_ID_COLUMN_NAME = "ntrip_user_id";
    /**
     * This is the autoincrement key. selectCloudLogs orders by it and deleteCloudLogs deletes a
     * range of it.
     */
    public static final String ID_COLUMN_NAME = "id";
    public static final String ENTITY_NAME_COLUMN_NAME = "entity_name";
    public static final String SAMPLING_INTERVAL_COLUMN_NAME = "sampling_interval";
    public static final String UPLOADING_INTERVAL_COLUMN_NAME = "uploading_interval";
}
