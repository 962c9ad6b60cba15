/*
 * Opens one SQLite database through OrmLite and shares it app-wide through a lazily built
 * singleton. The first open creates one table per entity class in TABLES. A raised
 * DATABASE_VERSION drops all those tables and recreates them, so stored rows are lost on upgrade.
 */
package com.lenovo.tv.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.sql.SQLException;

/**
 * The app's one database: the cloud user (server_user_info), the box users (device_user_info)
 * and the boxes (device_info). The DAOs in db/dao reach the tables through getDao.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "tv.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Tables are created and dropped in this order, and a new entity class gets a table only if it
     * is listed here.
     */
    private static final Class<?>[] TABLES = {OneServerUserInfo.class, UserInfo.class, DeviceInfo.class};
    private static DatabaseHelper sInstance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the singleton holds no activity alive.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // An existing table is left alone, so onCreate can run again from onUpgrade
                // without failing.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "create tables failed: " + e);
            // A failure to create the tables aborts the open rather than leaving a database
            // without them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new version starts from empty tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a missing table does not stop the others from
                // being dropped.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            LogUtils.e(TAG, "drop tables failed: " + e);
        }
        onCreate(database, connectionSource);
    }
}
