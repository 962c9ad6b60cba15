/*
 * Static helpers for OneServerUserInfo rows, using an ORMLite DAO from the DatabaseHelper
 * singleton on every call. Single rows are looked up by "uid" or chosen as the most recent by
 * "login_at", and inserts, updates, deletes and list reads are written to the LogUtils log. SQL
 * exceptions are caught and printed, so callers get -1, false, null or an empty list instead. Only
 * update is synchronized on the class, so calls to it never overlap but can run alongside the
 * other methods.
 */
package com.lenovo.tv.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.tv.db.bean.OneServerUserInfo;
import com.lenovo.tv.db.helper.DatabaseHelper;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OneServerUserInfoDao {

    private static final String TAG = OneServerUserInfoDao.class.getSimpleName();

    /**
     * Removes every row with an unconditioned DeleteBuilder; false only when the delete throws.
     */
    public static boolean clear() {
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            DeleteBuilder<OneServerUserInfo, Integer> db = userDao.deleteBuilder();
            db.delete();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The argument must be non-null, because toString is called for the log before any database
     * work. Both Android's unchecked SQLException and the checked java.sql one are caught; the
     * result is create's row count or -1.
     */
    public static long insert(OneServerUserInfo userInfo) {
        LogUtils.d(TAG,"Insert oneserver user: " + userInfo.toString());
        long ret = -1;
        try {
            ret = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class).create(userInfo);
        } catch (android.database.SQLException | SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches by the entity's id and returns false when ORMLite reports zero changed rows, for
     * example for an object whose id matches no stored row, as well as for null or on an SQL
     * error.
     */
    public static synchronized boolean update(OneServerUserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        LogUtils.d(TAG,"Update oneserver user: " + userInfo);
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            int result = userDao.update(userInfo);
            if (result == 0) {
                return false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the first row whose "uid" equals the argument, or null when none matches or the
     * query fails.
     */
    public static OneServerUserInfo query(String uid) {
        OneServerUserInfo userInfo = null;
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> qb = userDao.queryBuilder();
            Where<OneServerUserInfo, Integer> where = qb.where();
            where.eq("uid", uid);
            userInfo = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Lists every row with the highest id first and logs each one; a failed query yields an empty
     * list rather than null.
     */
    public static List<OneServerUserInfo> all() {
        ArrayList<OneServerUserInfo> userInfoList = new ArrayList<OneServerUserInfo>();
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> qb = userDao.queryBuilder();
            qb.orderBy("id", false);
            List<OneServerUserInfo> data = qb.query();
            userInfoList.addAll(data);

            for (OneServerUserInfo info : userInfoList){
                LogUtils.d(TAG,"oneserver user info item: " + info.toString());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfoList;
    }

    /**
     * Picks the row with the largest "login_at" value, or null when the table is empty or the
     * query fails.
     */
    public static OneServerUserInfo lastUser() {
        OneServerUserInfo userInfo = null;
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            QueryBuilder<OneServerUserInfo, Integer> qb = userDao.queryBuilder();
            qb.orderBy("login_at", false);
            userInfo = qb.queryForFirst();
            if (userInfo != null) {
                LogUtils.d(TAG,"last oneserver user: " + userInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     * Deletes the row matching the entity's id and logs it; returns false only for a null
     * argument.
     */
    public static boolean delete(OneServerUserInfo userInfo) {
        if (userInfo == null) {
            return false;
        }
        LogUtils.d(TAG,"delete oneserver user: " + userInfo);
        try {
            Dao<OneServerUserInfo, Integer> userDao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(OneServerUserInfo.class);
            userDao.delete(userInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }
}
