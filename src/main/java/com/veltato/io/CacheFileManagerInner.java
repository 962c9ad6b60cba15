/*
 * Keeps an in-memory list of cache entries, each a pair of .data and .rec files named by id under
 * a directory. It saves that list to cacheManager.xml in the cache directory and evicts entries by
 * a computed keep value. getInstance creates the single manager, and its constructor starts a
 * loader thread. run waits for setCacheFileDir, reads the XML, adds any .data files found on disk,
 * evicts entries over the size limit, then enables saving. The list is shared between that thread
 * and callers and is guarded by synchronizing on the manager; deleting an entry removes its files
 * but keeps its record with a delete time.
 */
package com.veltato.io;

import android.util.Xml;

import com.veltato.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Implements Runnable so the constructor can run the startup load on its own thread.
 */
public class CacheFileManagerInner implements Runnable {

    /** Managed cache file infos. */
    private List<CacheFileInfo> mCacheFileInfos;

    /**
     * Null until setCacheFileDir is called; the loader thread polls this field until it is set.
     */
    private String mCacheFileDir;

    /** Total cache size in MB. */
    private int mTotalSizeMB;

    /**
     * Set only at the end of run; until then saveCacheFileInfos returns at once, so a partly
     * loaded list never overwrites the XML file.
     */
    private boolean mListLoadFinish;

    /**
     * Loader thread started by the constructor; it runs run once and ends.
     */
    private Thread mThread;

    /**
     * Reset in run and summed from the lengths of the .data files found in the cache directory at
     * startup.
     */
    private long mCurrentSize;

    private int mLastDeleteTime;

    private static final String TAG = "CacheFileManagerInner";

    /**
     * Created lazily by getInstance.
     */
    private static CacheFileManagerInner instance = null;

    /**
     * Cache info.
     */
    public static class CacheFileInfo implements Comparable {

        /**
         * Together with mDir, identifies an entry in the list and names its files as mDir/mID.data
         * and mDir/mID.rec.
         */
        public String mID;

        public String mDir;

        /** id type. */
        public int mIDType;

        /** create time  (ms). */
        public long mCreateTime;

        /** last use time (ms). */
        public long mUseTime;

        /** last modify time (ms). */
        public long mModifyTime;

        /** valid time (ms). */
        public long mValidTime;

        /** delete time (ms); <=0 means not delete.*/
        public long mDeleteTime;

        /** size (bytes). */
        public long mSize;

        /** user task time (ms). */
        public long mUserTaskTime;

        /** cache rec pos. */
        public List<PlayPos> mPos;

        /** download finish or not 0:not; 1:finish */
        public int mFinish;

        /** value. */
        public float mValue;

        /** priority. */
        public int mPriority;
        
        /**is using or not*/
        public int mIsUsing;

        /**
         * Resolved lazily by getFile; null after delete or after a failed getFile.
         */
        private File mDataFile;

        private File mRecFile;

        /**
         * Adds 10 keep points per priority level; priority 2 adds 20.
         */
        private int valueOfPriority(int priority) {
            return priority * 10;
        }

        /**
         * For example, 20 MB (20971520 bytes) costs 100 points, so larger files are evicted
         * sooner.
         */
        private float valueOfSize(long size) {
            // size / MB * 5.
            float value = (float) size * 1 / 1024 / 1024 * 5;
            return value;
        }

        // hours elapsed since the given time
        private float valueOfTime(long time) {
            // -1 marks an unset timestamp, and it adds nothing to the value.
            if (time == -1) {
                return 0;
            }
            long curTime = System.currentTimeMillis();
            // The result grows by 1 per hour since the time; 3 hours ago gives 3.
            float value = (float) (curTime - time) * 1 / 1000 / 3600 * 1;
            return value;
        }

        /**
         * Penalty for time since the user task: the fifth root of elapsed seconds times 3, or 0
         * when unset (-1).
         */
        private float valueOfuserTaskTime(long userTaskTime) {
            if (userTaskTime == -1) {
                return 0;
            }
            long curTime = System.currentTimeMillis();
            float value = (float) (curTime - userTaskTime) * 1 / 1000;
            // For example, 100000 seconds ago gives 100000^0.2 = 10, times 3 = 30 points off the
            // value.
            value = (float) Math.pow(value, 0.2) * 3;
            return value;
        }

        /**
         * Calculates the keep value of this cache; expired or deleted entries get the
         * lowest value, higher values are kept longer.
         */
        public void calculateValue() {
            // An entry counts as dead when a positive valid time has passed or a positive delete
            // time is set; it then gets the lowest possible value and sorts last.
            if ((System.currentTimeMillis() > mValidTime && mValidTime > 0)
                    || mDeleteTime > 0) {
                mValue = Integer.MIN_VALUE;  //-2147483648
                return;
            }
            mValue = 0;
            // A never-used entry (use time -1) starts from 30 and loses a point per hour since
            // creation; a used one starts from 150 and loses a point per hour since last use.
            if (mUseTime == -1) {
                mValue = 30 - valueOfTime(mCreateTime);
            } else {
                mValue = 150 - valueOfTime(mUseTime);
            }
            // Worked case: used 2 hours ago, no user task time, 10 MB, priority 1 gives 150 - 2 -
            // 0 - 50 + 10 = 108.
            mValue -= valueOfuserTaskTime(mUserTaskTime);
            mValue -= valueOfSize(mSize);

            mValue += valueOfPriority(mPriority);
        }

        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(Object o)
         */
        @Override
        public int compareTo(Object o) {
            // The value is recomputed here only for this side and only while it is 0; callers run
            // calculateValue on every entry before sorting so both sides are current.
            if (this.mValue == 0) {
                calculateValue();
            }
            CacheFileInfo info = (CacheFileInfo) o;
            if (this.mValue == info.mValue) {
                return 0;
            }

            // Higher value sorts first, so after Collections.sort the entries to keep lead the
            // list and eviction candidates trail it.
            return this.mValue > info.mValue ? -1 : 1;
        }

        public File getDataFile() {
            // Resolving one file also resolves its partner, since getFile sets both fields
            // together.
            if (mDataFile == null) {
                getFile();
            }

            return mDataFile;
        }

        /**
         * Same lazy resolution as getDataFile; returns null when getFile failed.
         */
        public File getRecFile() {
          if (mRecFile == null) {
              getFile();
          }

          return mRecFile;        
        }

        public long getDataSize() {
            // Does not call getFile, so the result is 0 until getDataFile or getRecFile has
            // resolved the file.
            if (mDataFile != null && mDataFile.exists()) {
                return mDataFile.length();
            }

            return 0;
        }

        private void getFile() {
            // Creates the entry directory if it is missing, so the file creation below can
            // succeed.
            File dir = new File(mDir);
            if (!dir.exists()) {
                Log.w(TAG, "dir = " + mDir + ", no exists!");
                dir.mkdirs();
            }

            String dataFnm = IoUtils.concat(new StringBuilder().append(mDir).append("/"), mID, ".data");
            String recFnm = IoUtils.concat(new StringBuilder().append(mDir).append("/"), mID, ".rec");

            mDataFile = new File(dataFnm);

            mRecFile = new File(recFnm);

            // The two files must exist as a pair: if only one exists, it is deleted so both are
            // recreated empty below; if that delete fails, both fields are left null.
            if (mDataFile.exists() && !mRecFile.exists()) {
                if (mDataFile.delete() == false) {
                    Log.e(TAG, "delete info error");
                    mDataFile = null;
                    mRecFile = null;
                    return;
                }
            } else if (!mDataFile.exists() && mRecFile.exists()) {
                if (mRecFile.delete() == false) {
                    Log.e(TAG, "delete info error");
                    mDataFile = null;
                    mRecFile = null;
                    return;
                }
            }

            if (!mDataFile.exists()) {
                try {
                    // A freshly created data file marks the entry as live again (delete time -1)
                    // and restarts its age from now.
                    mDataFile.createNewFile();
                    mDeleteTime = -1;
                    mCreateTime = System.currentTimeMillis();
                } catch (Exception e) {

                    IoUtils.logError(e, new StringBuilder("create data file fail "), TAG);
                    mDataFile = null;
                    mRecFile = null;
                    return;
                }
            }

            if (!mRecFile.exists()) {
                try {
                    mRecFile.createNewFile();
                } catch (Exception e) {

                    // Any creation failure leaves both file fields null, so getDataFile and
                    // getRecFile return null to the caller.
                    IoUtils.logError(e, new StringBuilder("create data file fail "), TAG);
                    mDataFile = null;
                    mRecFile = null;
                    return;
                }
            }

            // Refreshes the recorded size from disk; a newly created file gives 0.
            mSize = mDataFile.length();
        }

        /**
         * Delete.
         */
        public void delete() {
            // The delete time is set before the files are removed, so the record counts as deleted
            // even if file removal fails; the entry itself stays in the list.
            mDeleteTime = System.currentTimeMillis();
            if (mDataFile == null) {
                // Rebuilds the path when the file was never resolved, so delete also works on
                // entries loaded only from XML.
                String dataFnm = IoUtils.concat(new StringBuilder().append(mDir).append("/"), mID, ".data");
                mDataFile = new File(dataFnm);
            }

            if (mDataFile.exists()) {
                mDataFile.delete();
                // The field is cleared only when a file existed; a later getDataFile then calls
                // getFile, which recreates empty files and resets the delete time.
                mDataFile = null;
            }

            if (mRecFile == null) {
                String recFnm = IoUtils.concat(new StringBuilder().append(mDir).append("/"), mID, ".rec");
                mRecFile = new File(recFnm);
            }

            if (mRecFile.exists()) {
                mRecFile.delete();
                mRecFile = null;
            }

        }

        
        /**
         * constructor.
         */
        public CacheFileInfo() {
            // Times and size use -1 for "unset"; valueOfTime and valueOfuserTaskTime treat -1 as
            // contributing nothing.
            mID = "";
            mDir = "";
            mDataFile = null;
            mRecFile = null;
            mIDType = 1;
            mCreateTime = -1;
            mUseTime = -1;
            mModifyTime = -1;
            mValidTime = -1;
            mDeleteTime = -1;
            mSize = -1;
            mUserTaskTime = -1;
            mPos = new ArrayList<PlayPos>();

            // Defaults to finished (1); isNeedCacheFile treats 0 as a reason to cache again.
            mFinish = 1;
            mValue = 0;
            mPriority = 0;
            mIsUsing = 0;
        }
    }

    /**
     * PlayPos.
     */
    public class PlayPos {
        /** start position. */
        public int mStartPos;

        /** length. */
        public int mLength;

        /**
         * Private and non-static, so instances are made only inside this manager, by the XML
         * parser.
         */
        private PlayPos() {
        }
    }

    /**
     * Loads the cache file infos from cacheManager.xml.
     */
    private void getCacheFileInfos() {

        Log.i(TAG, "getCacheFileInfos start");
        // The list file sits directly in the cache directory, not in each entry's own dir.
        String fileName = IoUtils.concat(new StringBuilder(), mCacheFileDir, "/cacheManager.xml");
        File file = new File(fileName);

        // A missing file leaves the list as it was; a parse error is logged, and entries completed
        // before the error stay in the list.
        if (file.exists()) {
            InputStream cacheManagerFileStream = null;
            try {
                cacheManagerFileStream = new FileInputStream(file);
                getCacheFileInfosXml(cacheManagerFileStream);

            } catch (Exception e) {
                IoUtils.logError(e, new StringBuilder("open input cacheManagerFile fail"), TAG);
            }

            if (cacheManagerFileStream != null) {
                try {
                    cacheManagerFileStream.close();
                } catch (Exception e) {
                    IoUtils.logError(e, new StringBuilder("cacheManagerFileStream close fail "), TAG);
                }
            }
        }
        Log.i(TAG, "getCacheFileInfos start leave");
    }

    /**
     * Gets the cache file info.
     * 
     * @param id the id
     * @return the cache file info
     */
    public CacheFileInfo getCacheFileInfo(String id) {
        // Passes the configured cache dir; entries stored under another dir are still found
        // through the id-only fallback.
        return getCacheFileInfo(id, mCacheFileDir);
    }

    /**
     * Saves the cache file infos to cacheManager.xml once the list is loaded.
     */
    public void saveCacheFileInfos() {
        Log.i(TAG, "saveCacheFileInfos start");
        String fileName = null;

        // Saving before run has finished loading would write out a partial list, so it is skipped.
        if (mListLoadFinish == false) {
            return;
        }
        fileName = IoUtils.concat(new StringBuilder(), mCacheFileDir, "/cacheManager.xml");
        File file = new File(fileName);

        OutputStream cacheManagerFileStream = null;
        try {
            if (file.exists() == false) {
                // The FileOutputStream truncates any existing content, so the file always holds
                // only the current list.
                file.createNewFile();
            }
            cacheManagerFileStream = new FileOutputStream(file);
            saveCacheFileInfosXml(cacheManagerFileStream);

        } catch (Exception e) {
            IoUtils.logError(e, new StringBuilder("open output cacheManagerFile fail"), TAG);
        }

        try {
            cacheManagerFileStream.close();
        } catch (Exception e) {
            Log.e(TAG, "");
        }

        Log.i(TAG, "saveCacheFileInfos start leave");
    }

    /**
     * Gets the cache file info.
     * 
     * @param id the id
     * @param dir the dir
     * @return the cache file info
     */
    public CacheFileInfo getCacheFileInfo(String id, String dir) {
        // Locking on the manager keeps the scan consistent with the loader thread and with other
        // callers that change the list.
        synchronized (this) {
            for (CacheFileInfo info : mCacheFileInfos) {
                // An exact id and dir match wins over an id-only match; within each pass the
                // earliest entry in list order is returned.
                if (info.mID.equals(id) && info.mDir.equals(dir)) {
                    return info;
                }
            }

            // fall back to a match by id only
            for (CacheFileInfo info : mCacheFileInfos) {
                if (info.mID.equals(id)) {
                    return info;
                }
            }
        }

        return null;
    }

    /**
     * Constructor.
     */
    private CacheFileManagerInner() {
        // Default limit is 300 MB until setCacheSize changes it.
        mCacheFileInfos = new ArrayList<CacheFileInfo>();
        mCacheFileDir = null;
        mTotalSizeMB = 300;
        mListLoadFinish = false;
        mThread = null;
        mCurrentSize = 0;
        // The thread starts at once, before any caller can set the cache dir, which is why run
        // polls for it.
        mThread = new Thread(this);
        mThread.start();
    }

    /**
     * Delete cache.
     */
    private void deleteCache() {
        Log.i(TAG, "CacheFileManagerInner deleteCache Start");
        synchronized (this) {  
            for (CacheFileInfo info : mCacheFileInfos) {
                // Every value is refreshed first, so the sort below orders by current age and
                // state.
                info.calculateValue();
            }
            if (mCacheFileInfos.size() > 1) {
                try {
                    // Sorting puts the highest values first; a failure here is ignored and the
                    // current order is used.
                    Collections.sort(mCacheFileInfos);
                } catch (Exception e) {
                }
            }

            long cacheSize = 0;
            // Sizes of live entries that are not in use are summed in value order. Once the
            // running total passes the limit, that entry and each later one that qualifies are
            // deleted, because deleted sizes stay in the sum. With a 300 MB limit and sizes 200,
            // 80, 50 and 10 MB, the totals are 200, 280, 330 and 340, so the last two are deleted.
            for (int i = 0; i < mCacheFileInfos.size(); ++i) {
                CacheFileInfo info = mCacheFileInfos.get(i);
                if (info.mDeleteTime == -1 && info.mIsUsing != 1) {
                    cacheSize += info.mSize;
                    if (cacheSize > mTotalSizeMB * 1024L * 1024) {
                        Log.i(TAG, "delete cache id = " + info.mID + " value = " + info.mValue
                                + " useTime = " + info.mUseTime);
                        info.delete();
                    }
                }
            }

        }

        Log.i(TAG, "CacheFileManagerInner deleteCache leave");
    }

    /**
     * Reads the cache file infos from the given xml stream.
     *
     * @param is the xml stream
     */
    private void getCacheFileInfosXml(InputStream is) throws IOException, XmlPullParserException {
        Log.i(TAG, "getCacheFileInfosXml start");
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        // The stream is read as UTF-8, the encoding saveCacheFileInfosXml writes.
        xpp.setInput(is, "UTF-8");
        int eventType = xpp.getEventType();

        CacheFileInfo info = null;
        // Tracks whether the record being parsed was merged into an existing entry; when true, the
        // use time, delete time, user task time, size and priority read from the file are not
        // applied.
        boolean isExist = false;

        synchronized (this) {
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A cacheFileInfo start tag opens a new record; child tags seen outside a
                        // record are ignored because info is null.
                        if ("cacheFileInfo".equals(xpp.getName())) {
                            info = new CacheFileInfo();
                            isExist = false;
                        } else if ("id".equals(xpp.getName())) {
                            if (info != null) {
                                info.mID = xpp.nextText();
                            }
                        } else if ("idType".equals(xpp.getName())) {
                            if (info != null) {
                                String typeStr = xpp.nextText();

                                if (typeStr != null) {
                                    // A non-numeric value throws NumberFormatException out of this
                                    // method, which getCacheFileInfos catches and logs.
                                    info.mIDType = Integer.parseInt(typeStr);
                                }
                            }
                        } else if ("dir".equals(xpp.getName())) {
                            if (info != null) {
                                info.mDir = xpp.nextText();
                                // The lookup runs against this same in-memory list by id and the
                                // record's dir. On a match, the parsed fields go into the existing
                                // entry instead of the fresh one. Fields read before the dir tag,
                                // other than id and idType, are lost when a match is found, so id
                                // and dir must come first, as the writer emits them.
                                CacheFileInfo out = getCacheFileInfo(info.mID, info.mDir);

                                // The dir check rejects the id-only fallback match, so an entry
                                // with the same id under another dir still becomes a separate
                                // record.
                                if (out != null && out.mDir.equals(info.mDir)) {
                                    out.mIDType = info.mIDType;
                                    info = out;
                                    isExist = true;
                                }
                            }
                        } else if ("createTime".equals(xpp.getName())) {
                            if (info != null) {
                                String createTimeStr = xpp.nextText();

                                if (createTimeStr != null) {
                                    info.mCreateTime = Long.parseLong(createTimeStr);
                                }
                            }
                        } else if ("modifyTime".equals(xpp.getName())) {
                            if (info != null) {
                                String modifyTimeStr = xpp.nextText();

                                if (modifyTimeStr != null) {
                                    info.mModifyTime = Long.parseLong(modifyTimeStr);
                                }
                            }
                        } else if ("useTime".equals(xpp.getName())) {
                            if (info != null) {
                                String useTimeStr = xpp.nextText();

                                if (useTimeStr != null && isExist == false) {
                                    info.mUseTime = Long.parseLong(useTimeStr);
                                }
                            }
                        } else if ("validTime".equals(xpp.getName())) {
                            if (info != null) {
                                String validTimeStr = xpp.nextText();

                                if (validTimeStr != null) {
                                    info.mValidTime = Long.parseLong(validTimeStr);
                                }
                            }
                        } else if ("delTime".equals(xpp.getName())) {
                            if (info != null) {
                                String delTimeStr = xpp.nextText();

                                if (delTimeStr != null && isExist == false) {
                                    info.mDeleteTime = Long.parseLong(delTimeStr);
                                }
                            }
                        } else if ("userTaskTime".equals(xpp.getName())) {
                            if (info != null) {
                                String userTaskTimeStr = xpp.nextText();

                                if (userTaskTimeStr != null && isExist == false) {
                                    info.mUserTaskTime = Long.parseLong(userTaskTimeStr);
                                }
                            }
                        } else if ("size".equals(xpp.getName())) {
                            if (info != null) {
                                String sizeStr = xpp.nextText();

                                if (sizeStr != null && isExist == false) {
                                    info.mSize = Long.parseLong(sizeStr);
                                }
                            }
                        } else if ("finish".equals(xpp.getName())) {
                            if (info != null) {
                                String finishStr = xpp.nextText();

                                if (finishStr != null) {
                                    info.mFinish = Integer.parseInt(finishStr);
                                }

                            }
                        } else if ("priority".equals(xpp.getName())) {
                            if (info != null) {
                                String priorityStr = xpp.nextText();

                                if (priorityStr != null && isExist == false) {
                                    info.mPriority = Integer.parseInt(priorityStr);
                                }
                            }
                        } else if ("position".equals(xpp.getName())) {

                            if (info != null) {
                                // Positions are appended even to merged entries, so the existing
                                // list gains the file's positions.
                                PlayPos pos = new PlayPos();
                                String startPosStr = xpp.getAttributeValue(null, "startPos");

                                if (startPosStr != null) {
                                    pos.mStartPos = Integer.parseInt(startPosStr);
                                }

                                String lengthStr = xpp.getAttributeValue(null, "length");

                                if (lengthStr != null) {
                                    pos.mLength = Integer.parseInt(lengthStr);
                                }
                                info.mPos.add(pos);
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        // Only new records are added at the end tag; merged ones are already in
                        // the list.
                        if ("cacheFileInfo".equals(xpp.getName())) {
                            if (isExist == false) {
                                mCacheFileInfos.add(info);
                            }

                            info = null;
                        }
                        break;

                    default:
                        break;
                }
                eventType = xpp.next();
            }
        }

        Log.i(TAG, "getCacheFileInfosXml leave");
    }

    /** Returns the singleton instance. */
    public static CacheFileManagerInner getInstance() {

        // Lazy creation: the first call builds the manager and starts its loader thread.
        if (instance == null) {
            instance = new CacheFileManagerInner();
        }
        return instance;
    }

    /**
     * Save cache file infos xml.
     * 
     * @param out the out
     * @throws IOException .
     */
    private void saveCacheFileInfosXml(OutputStream out) throws IOException {

        Log.i(TAG, "saveCacheFileInfosXml start");

        XmlSerializer s = Xml.newSerializer();
        // The charset and encoding match what getCacheFileInfosXml reads back.
        s.setOutput(out, "UTF-8");
        s.startDocument("UTF-8", true);
        s.startTag(null, "cacheFileInfos");

        synchronized (this) {
            int count = 0;
            for (CacheFileInfo info : mCacheFileInfos) {
                // The check runs before the increment, so at most 1001 entries are written, in
                // current list order, which is highest value first after a sort.
                if (count > 1000) {
                    break;
                }
                count++;
                s.startTag(null, "cacheFileInfo");

                s.startTag(null, "id");
                s.text("" + info.mID);
                s.endTag(null, "id");

                s.startTag(null, "idType");
                s.text("" + info.mIDType);
                s.endTag(null, "idType");

                // id, idType and dir come first because the parser uses id and dir to merge with
                // an existing entry before it reads the later fields.
                s.startTag(null, "dir");
                s.text("" + info.mDir);
                s.endTag(null, "dir");

                s.startTag(null, "createTime");
                s.text("" + info.mCreateTime);
                s.endTag(null, "createTime");

                s.startTag(null, "modifyTime");
                s.text("" + info.mModifyTime);
                s.endTag(null, "modifyTime");

                s.startTag(null, "useTime");
                s.text("" + info.mUseTime);
                s.endTag(null, "useTime");

                s.startTag(null, "validTime");
                s.text("" + info.mValidTime);
                s.endTag(null, "validTime");

                s.startTag(null, "delTime");
                s.text("" + info.mDeleteTime);
                s.endTag(null, "delTime");

                s.startTag(null, "userTaskTime");
                s.text("" + info.mUserTaskTime);
                s.endTag(null, "userTaskTime");

                s.startTag(null, "size");
                s.text("" + info.mSize);
                s.endTag(null, "size");

                s.startTag(null, "finish");
                s.text("" + info.mFinish);
                s.endTag(null, "finish");

                s.startTag(null, "priority");
                s.text("" + info.mPriority);
                s.endTag(null, "priority");

                // The positions wrapper tag has no handler in the parser; only the inner position
                // tags and their attributes are read back.
                s.startTag(null, "positions");
                if (info.mPos != null) {
                    for (PlayPos pos : info.mPos) {
                        s.startTag(null, "position");
                        s.attribute(null, "startPos", "" + pos.mStartPos);
                        s.attribute(null, "length", "" + pos.mLength);
                        s.endTag(null, "position");
                    }
                }
                s.endTag(null, "positions");

                s.endTag(null, "cacheFileInfo");
            }
        }

        s.endTag(null, "cacheFileInfos");
        s.endDocument();

        out.flush();
        out.close();
        Log.i(TAG, "saveCacheFileInfosXml leave");
    }

    /**
     * Adds a cache file info unless one with the same id and dir exists.
     *
     * @param info the info to add
     * @return true if the info was added
     */
    public boolean addCacheFileInfo(CacheFileInfo info) {
        synchronized (this) {
            for (CacheFileInfo out : mCacheFileInfos) {
                // Duplicates are judged by id and dir together, so the same id under another dir
                // is added.
                if (out.mID.equals(info.mID) && out.mDir.equals(info.mDir)) {
                    return false;
                }
            }

            mCacheFileInfos.add(info);
            return true;
        }
    }

    /**
     * Clear all cache.
     */
    public void clearAllCache() {
        Log.i(TAG, "CacheFileManagerInner clearAllCache Start");
        synchronized (this) {
            for (int i = 0; i < mCacheFileInfos.size(); ++i) {
                CacheFileInfo info = mCacheFileInfos.get(i);

                // Every live entry not marked in use is deleted regardless of size or value; the
                // records stay in the list with their delete times and are then saved.
                if (info.mDeleteTime == -1 && info.mIsUsing != 1) {
                    Log.i(TAG, "delete cache id = " + info.mID + " value = " + info.mValue
                            + " useTime = " + info.mUseTime);
                    info.delete();
                }
            }
        }
        saveCacheFileInfos();

        Log.i(TAG, "CacheFileManagerInner clearAllCache leave");
    }

    /**
     * Delete cache file.
     * 
     * @param id the id
     */
    public void deleteCacheFile(String id) {
        // With an empty dir, the exact match hits only entries whose dir is empty; otherwise the
        // first entry with this id is deleted.
        CacheFileInfo info = getCacheFileInfo(id, "");
        if (info != null) {
            info.delete();
        }

    }

    /**
     * @return the cache dir
     */
    public String getCacheDir() {

        return mCacheFileDir;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    public void finalize() {
        Log.i(TAG, "CacheFileManagerInner finalize");
    }

    /**
     * Gets the min value.
     * 
     * @return the min value
     */
    public float getMinValue() {
        synchronized (this) {
            for (CacheFileInfo info : mCacheFileInfos) {
                info.calculateValue();
            }
            // Sorting puts the lowest values at the end, so the backward walk begins there.
            if (mCacheFileInfos.size() > 1) {
                Collections.sort(mCacheFileInfos);
            }
            for (int i = mCacheFileInfos.size() - 1; i >= 0; --i) {
                CacheFileInfo info = mCacheFileInfos.get(i);
                // Entries with a delete time of -1 are skipped; the first other entry from the end
                // supplies the result. Entries with a positive delete time score Integer.MIN_VALUE
                // in calculateValue. Returns 0 when every entry is live or the list is empty.
                if (info.mDeleteTime == -1) {
                    continue;
                }
                return info.mValue;
            }
        }
        return 0;
    }

    public void modifyCacheFileInfo(CacheFileInfo info) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */

    @Override
    public void run() {
        Log.i(TAG, "load cache Manager info start");

        // wait for the cache dir to be set
        int i = 0;
        // The loop sleeps 1 ms per pass and gives up after 10001 passes, at least about ten
        // seconds. Giving up leaves mListLoadFinish false, so saving stays disabled.
        while (mCacheFileDir == null) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            }

            if (i > 10000) {
                Log.e(TAG, "has not set cacheFile Dir");
                return;
            }

            i++;
        }

        // Loads the saved records before scanning the disk, so files already on record are matched
        // rather than duplicated.
        getCacheFileInfos();

        mCurrentSize = 0;
        File dir = new File(mCacheFileDir);

        synchronized (this) {
            if (dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    String id = file.getName();

                    // Only .data files drive the scan; the id is the file name minus that suffix,
                    // and .rec files are handled through getFile.
                    if (id.endsWith(".data")) {
                        id = id.substring(0, id.lastIndexOf(".data"));
                        CacheFileInfo out = getCacheFileInfo(id, mCacheFileDir);
                        mCurrentSize += file.length();

                        // A data file with no record becomes a new entry dated by the file's
                        // last-modified time; a known one only has its size refreshed from disk.
                        if (out == null) {
                            CacheFileInfo info = new CacheFileInfo();

                            info.mID = id;
                            info.mDir = mCacheFileDir;
                            info.mCreateTime = file.lastModified();
                            info.mSize = file.length();

                            mCacheFileInfos.add(info);
                        } else {
                            out.mSize = file.length();
                        }
                    }
                }
            }
        }

        // Runs eviction once the list reflects both the XML and the files on disk.
        deleteCache();

        synchronized (this) {
            for (CacheFileInfo info : mCacheFileInfos) {

                // Logs each entry's age since creation, last use and deletion in ms, or -1 where
                // the timestamp is unset.
                long currentTime = System.currentTimeMillis();

                long createTime = -1;
                if (info.mCreateTime != -1) {
                    createTime = currentTime - info.mCreateTime;
                }

                long useTime = -1;
                if (info.mUseTime != -1) {
                    useTime = currentTime - info.mUseTime;
                }

                long delTime = -1;
                if (info.mDeleteTime != -1) {
                    delTime = currentTime - info.mDeleteTime;
                }

                Log.d(TAG, "id  " + info.mID
                        + " createTime = " + createTime
                        + " useTime = " + useTime
                        + " delTime = " + delTime
                        + " size = " + info.mSize);
            }

        }

        // The flag is set before the first save, because saveCacheFileInfos returns early while it
        // is false.
        mListLoadFinish = true;
        saveCacheFileInfos();
        Log.i(TAG, "load cache Manager info leave");

    }

    /**
     * @param cacheFileDir the cache file dir
     */
    public void setCacheFileDir(String cacheFileDir) {

        Log.i(TAG, "setCacheFileDir cacheFileDir = " + cacheFileDir);
        // Setting the dir releases the loader thread's wait in run; it must happen before that
        // wait times out.
        mCacheFileDir = cacheFileDir;
    }

    /**
     * Sets the cache size.
     * 
     * @param sizeMB the size mb
     */
    public void setCacheSize(int sizeMB) {
        Log.i(TAG, "setCacheSize sizeMB = " + sizeMB);
        // The stored limit is twice the argument: setCacheSize(100) gives a 200 MB eviction limit
        // and a 240 MB threshold in hasSurplusSpace.
        mTotalSizeMB = sizeMB * 2;
    }

    /**
     * Gets the cache file info from url.
     * 
     * @param url the url
     * @return the cache file info from url
     */
    public CacheFileInfo getCacheFileInfoFromUrl(String url) {
        return null;
    }

    /**
     * hasCache(int id, int type, int bas, int end).
     * 
     * @param id the id
     * @param type the type
     * @param bas the bas
     * @param end the end
     * @return true, if successful
     */
    public boolean hasCache(String id, int type, int bas, int end) {
        return false;
    }

    /**
     * need cache.
     * 
     * @param id .
     * @return true, if is need cache file
     */
    public boolean isNeedCacheFile(String id) {

        Log.i(TAG, "isNeedCacheFile gcid = " + id);

        // Uses the configured dir with an id-only fallback, so any record with this id counts.
        CacheFileInfo info = getCacheFileInfo(id);

        if (info == null) {
            Log.i(TAG, "has not rec so need cache");
            return true;
        }

        if (info.mFinish == 0) {
            Log.i(TAG, "not finish so need cache");
            return true;
        }

        // A record deleted within the last two days (172800 seconds) returns false, as does a
        // finished live one; an older deletion makes the file worth caching again.
        if (info.mDeleteTime != -1) // deleted
        {
            long deletTime = (System.currentTimeMillis() - info.mDeleteTime) / 1000;

            if (deletTime > 3600 * 24 * 2) {
                Log.i(TAG, "del time big 2 day");
                return true;
            }
        }
        return false;
    }

    /**
     * @return has surplus space or not.
     */
    public boolean hasSurplusSpace() {
        long totalSize = 0;
        synchronized (this) {
            for (int i = 0; i < mCacheFileInfos.size(); ++i) {
                CacheFileInfo info = mCacheFileInfos.get(i);

                // Only entries with a delete time of -1 count toward the total, including entries
                // marked in use.
                if (info.mDeleteTime == -1) {
                    totalSize += info.mSize;
                }

            }
        }

        Log.i(TAG, "hasSurplusSpace totalSize = " + totalSize);
        // Space remains while the total is under 120% of the limit; with the default 300 MB, that
        // is 360 MB.
        if (totalSize < mTotalSizeMB * 1024L * 1024 * 1.2) {
            Log.i(TAG, "hasSurplusSpace return true");
            return true;
        }

        Log.i(TAG, "hasSurplusSpace return false");
        return false;
    }

    /**
     * 返回缓存统计信息
     * 
     * @return Map
     */
    public Map<String, String> getStatisticsInfo() {
        Map<String, String> map = new HashMap<String, String>();
        long preOpenCacheSpaceSize = 0;
        int preOpenCacheCount = 0;
        long playCacheSpaceSize = 0;
        int playCacheCount = 0;
        
        synchronized (this) {
            for (CacheFileInfo info : mCacheFileInfos) {
                // Entries with a delete time of 0 or less count as live here, which is looser than
                // the -1 test used elsewhere in the manager.
                if (info.mDeleteTime <= 0) {
                    if (info.mUseTime == -1) { 
                        preOpenCacheCount++;
                        preOpenCacheSpaceSize += info.mSize;
                    } else {    //info.mUseTime是-1时则表示预缓存，不等于-1表示播放过。
                        playCacheCount++;
                        playCacheSpaceSize += info.mSize;
                    }
                }

            }
        }
        // Counts and sizes are stored as decimal strings; sizes are byte totals of the recorded
        // mSize values.
        map.put("APlayer_preOpenCacheCount", "" + preOpenCacheCount);
        map.put("APlayer_preOpenCacheSpaceSize", "" + preOpenCacheSpaceSize);
        map.put("APlayer_playCacheCount", "" + playCacheCount);
        map.put("APlayer_playCacheSpaceSize", "" + playCacheSpaceSize);

        return map;
    }
}
