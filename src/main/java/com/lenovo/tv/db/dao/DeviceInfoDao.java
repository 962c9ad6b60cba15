/*
 * Static helpers that store and read DeviceInfo rows through an ORMLite DAO, fetched from the
 * DatabaseHelper singleton with the application context on every call. Rows are matched by the
 * "sn" column and ordered newest first by the "time" column. SQL exceptions are caught and
 * printed, so callers get -1, false, null or an empty list instead of an exception. lastDevice
 * depends on delete to drop rows with an empty domain before it picks a result.
 */
package com.lenovo.tv.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.lenovo.tv.db.bean.DeviceInfo;
import com.lenovo.tv.db.helper.DatabaseHelper;
import com.lenovo.tv.ui.base.MyApplication;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.filelogger.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDao {

    private static final String TAG = DeviceInfoDao.class.getSimpleName();

    /**
     * Deletes every row in the table with an unconditioned DeleteBuilder; returns false only when
     * the delete throws.
     */
    public static boolean clear() {
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            DeleteBuilder<DeviceInfo, Integer> db = dao.deleteBuilder();
            db.delete();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the row count from ORMLite create, or -1 for a null argument or a failed insert.
     */
    public static long insert(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return -1;
        }
        LogUtils.d(TAG, "Insert deviceInfo: " + deviceInfo);
        long ret = -1;
        try {
            ret = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class).create(deviceInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * The caller's id is not used to find the row: the stored row is found by serial number, its
     * id is copied onto the argument, and then the whole row is overwritten by id. Returns false
     * when no row has that serial number or the SQL fails.
     */
    public static boolean update(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        LogUtils.d(TAG, "Update deviceInfo: ");
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> qb = dao.queryBuilder();
            Where<DeviceInfo, Integer> where = qb.where();
            where.eq("sn", deviceInfo.getSn());
            // If several rows share the serial number, only the first one the database returns is
            // updated.
            DeviceInfo deviceInfo2 = qb.queryForFirst();
            if (deviceInfo2 == null) {
                return false;
            }
            // ORMLite's update matches by id, so without this step it would target whatever id the
            // caller's object happens to carry.
            deviceInfo.setId(deviceInfo2.getId());
            dao.update(deviceInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the first row whose "sn" equals the argument, or null when nothing matches or the
     * query fails.
     */
    public static DeviceInfo query(String sn) {
        DeviceInfo deviceInfo = null;
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> qb = dao.queryBuilder();
            Where<DeviceInfo, Integer> where = qb.where();
            where.eq("sn", sn);
            deviceInfo = qb.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Rows come back newest first by time; a failed query leaves the list empty, so the result is
     * never null.
     */
    public static List<DeviceInfo> all() {
        ArrayList<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> qb = dao.queryBuilder();
            qb.orderBy("time", false);
            List<DeviceInfo> data = qb.query();
            deviceInfoList.addAll(data);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceInfoList;
    }

    /**
     * Returns the row with the latest time that has a non-empty domain, or null if none is left.
     * For example, with rows at times 3 and 2 without a domain and 1 with one, two calls delete
     * times 3 and 2 and the third call returns time 1.
     */
    public static DeviceInfo lastDevice() {
        DeviceInfo deviceInfo = null;
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            QueryBuilder<DeviceInfo, Integer> qb = dao.queryBuilder();
            qb.orderBy("time", false);
            deviceInfo = qb.queryForFirst();
            // entries without a domain are unusable: drop them and look at the next one
            if (deviceInfo != null) {
                if (EmptyUtils.isEmpty(deviceInfo.getDomain())) {
                    delete(deviceInfo);
                    deviceInfo = lastDevice();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    /**
     * Deletes the row matching the entity's id; false for a null argument or when the SQL fails.
     */
    public static boolean delete(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return false;
        }
        try {
            Dao<DeviceInfo, Integer> dao = DatabaseHelper.getInstance(MyApplication.getAppContext()).getDao(DeviceInfo.class);
            dao.delete(deviceInfo);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
