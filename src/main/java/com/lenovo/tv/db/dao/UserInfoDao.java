/*
 * Static helpers for UserInfo rows that insert, update by id, look up one row by name and serial
 * number together, and fetch the most recent row by time. Each call gets its ORMLite DAO from the
 * DatabaseHelper singleton. SQL exceptions are caught and printed and turned into -1, false or
 * null.
 */
package com.lenovo.tv.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.tv.db.bean.UserInfo;
import com.lenovo.tv.db.helper.DatabaseHelper;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.sql.SQLException;

public class UserInfoDao {

    private static final String TAG = UserInfoDao.class.getSimpleName();

    /**
     * The argument must be non-null, as toString runs for the log first; returns create's row
     * count, or -1 when either kind of SQLException is thrown.
     */
    public static long insert(UserInfo userInfo) {
        LogUtils.d(TAG,"Insert user: " + userInfo.toString());
        long ret = -1;
        try {
            ret = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(UserInfo.class).create(userInfo);
        } catch (android.database.SQLException | SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches the stored row by the entity's id; returns false for a null argument or on error.
     */
    public static boolean update(UserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        LogUtils.d(TAG,"Update user: " + userInfo);
        try {
            Dao<UserInfo, Integer> qosDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(UserInfo.class);
            // The count returned by update is not checked, so true means only that no exception
            // was thrown.
            qosDao.update(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Both the "name" and "sn" columns must match; returns the first such row, or null when none
     * matches or the query fails.
     */
    public static UserInfo getUserInfo(String userName, String sn) {
        UserInfo userInfo = null;
        try {
            Dao<UserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(UserInfo.class);
            QueryBuilder<UserInfo, Integer> qb = userDao.queryBuilder();
            Where<UserInfo, Integer> where = qb.where();
            where.eq("name", userName).and().eq("sn", sn);
            userInfo = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Returns the row with the latest "time" value, or null for an empty table or a failed query.
     */
    public static UserInfo lastUser() {
        UserInfo userInfo = null;
        try {
            Dao<UserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(UserInfo.class);
            QueryBuilder<UserInfo, Integer> qb = userDao.queryBuilder();
            qb.orderBy("time", false);
            userInfo = qb.queryForFirst();
            if (userInfo != null) {
                LogUtils.d(TAG,"Last user: " + userInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }
}
