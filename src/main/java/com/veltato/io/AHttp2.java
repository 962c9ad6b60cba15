/*
 * Serves a remote HTTP resource to the player as a seekable byte stream, backed by an on-disk
 * cache. The caller opens a URL, then calls seek and read. Each read first asks CacheFile, which
 * keeps an append-only .data file plus a .rec index of 24-byte records mapping resource ranges to
 * data-file offsets. On a miss it falls back to InterHttp, a background thread that fills a
 * 5,242,880-byte memory window from a ranged GET, and the fetched bytes are written through to the
 * cache at the same resource offset. The caller thread and InterHttp share the window fields
 * (guarded by mLockObject) and the resolved size mFileSize. On close the cache pair is kept or
 * deleted according to mDeleteCache, mUseCache and the result code passed in.
 */
package com.veltato.io;

import android.os.Environment;

import com.veltato.APlayerAndroid;
import com.veltato.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * open, setCacheFileDir and read report failure as -1; open, close, setCachePath and the other
 * setters report success as 1.
 */
public class AHttp2 implements ExtIOBase
{
    /**
     * Persistent cache for one resource, held as a pair of files. The .rec file starts with a
     * 76-byte header: four signature bytes, a version int at 4, the resource size long at 8, the
     * node count int at 16, the reserve position long at 20, then zero padding. After the header
     * come node records of three longs each: filePos, startPos and size.
     */
    public static class CacheFile
    {
        /**
         * Opened in append mode, so every write lands at the current end of the .data file
         * whatever position is requested.
         */
        private FileOutputStream mDataFileOutputStream;
        /**
         * Read-only handle used by read to seek to a node's bytes and to measure the data file
         * length.
         */
        private RandomAccessFile mDataRandomAccessFile;
        /**
         * Read-write handle on the index; header fields are patched in place by absolute offset
         * (8, 16 and 20).
         */
        private RandomAccessFile mRecRandomAccessFile;

        /**
         * Total resource size as stored at header offset 8; 0 means not yet known.
         */
        private long mFileSize;
        /**
         * Data-file offset where the "head" portion ends; 0 means no head has been marked, and
         * deleteCacheData then does nothing.
         */
        private long mReservePos;
        /**
         * Data-file offset where the next append will land; it starts at the data file length and
         * grows by every byte written, so it tracks that length.
         */
        private long mWriteStreamPos;

        /**
         * Header size in bytes; node records begin at this offset in the .rec file.
         */
        static final int mRecFileHeadSize = 76;
        /**
         * In-memory copy of every node record; it is sorted by startPos after open and after any
         * write that adds a node.
         */
        private List<BufNode> mListBufNodes;
        /**
         * Node that the next contiguous write extends in place instead of adding a new record.
         */
        private BufNode mCurWriteBufNode;

        public CacheFile()
        {
            mFileSize = 0;
            mReservePos = 0;
            mWriteStreamPos = 0;
            mListBufNodes = new ArrayList<>();
        }

        /**
         * One cached range: size bytes of the resource starting at resource offset startPos,
         * stored contiguously in .data at filePos. Nodes order by startPos.
         */
        public class BufNode implements Comparable
        {
            /**
             * Offset of the range's first byte in the .data file.
             */
            public long filePos;
            /**
             * Offset of the range's first byte in the remote resource.
             */
            public long startPos;
            /**
             * Length of the range in bytes.
             */
            public long size;
            /**
             * Offset of this node's 24-byte record in .rec; its size field sits at recFilePos +
             * 16.
             */
            public long recFilePos;

            private BufNode()
            {
            }

            /**
             * Orders by resource offset, so a sorted list can be scanned in stream order.
             */
            public int compareTo(Object o)
            {
                long thisVal = this.startPos;
                long anotherVal = ((BufNode) o).startPos;
                if (thisVal < anotherVal)
                {
                    return -1;
                }
                else if (thisVal == anotherVal)
                {
                    return 0;
                }
                else
                {
                    return 1;
                }
            }
        }

        /**
         * Trims the cache back to the marked head. It keeps the nodes whose data lies before
         * mReservePos, shortens the last of them to end exactly there, and truncates .data to
         * mReservePos. It returns the number of data bytes removed, or 0 when no head is marked or
         * an I/O error is caught.
         */
        public long deleteCacheData()
        {
            Log.i(TAG, "cache file deleteCacheData");
            try
            {
                if (0 != mReservePos)
                {
                    // Reorders by data-file position, because mReservePos is a .data offset and
                    // the cumulative sizes below must follow the on-disk layout.
                    Collections.sort(mListBufNodes, new Comparator<BufNode>()
                    {
                        public int compare(BufNode lhs, BufNode rhs)
                        {
                            return (int) (lhs.filePos - rhs.filePos);
                        }
                    });
                    int reserverNodeNum = -1;
                    int dataLen = 0;
                    // Finds the first node whose cumulative end reaches mReservePos. For example,
                    // sizes 100, 200 and 300 with mReservePos 250 give totals 100 and then 300, so
                    // index 1 is chosen.
                    for (int i = 0; i < mListBufNodes.size(); i++)
                    {
                        dataLen += mListBufNodes.get(i).size;
                        if (dataLen >= mReservePos)
                        {
                            reserverNodeNum = i;
                            break;
                        }
                    }
                    if (-1 != reserverNodeNum)
                    {
                        // each node record in the rec file takes 24 bytes
                        int deleteStartRecPos = (reserverNodeNum + 1) * 24;
                        // The count of records kept; in the example, 2.
                        int reservePos = reserverNodeNum + 1;
                        // Overshoot past the reserve point: 300 - 250 = 50 in the example.
                        dataLen = (int) (dataLen - mReservePos);
                        // Cuts the overshoot from the boundary node so it ends at mReservePos: 200
                        // - 50 = 150.
                        long newNodeSize = mListBufNodes.get(reserverNodeNum).size - dataLen;

                        // Drops every record after the boundary node; in the example the file
                        // becomes 76 + 48 = 124 bytes.
                        mRecRandomAccessFile.setLength(mRecFileHeadSize + deleteStartRecPos);

                        // Lands on the size field of the last kept record: 76 - 8 + 48 = 116,
                        // which is 76 + 24 + 16.
                        mRecRandomAccessFile.seek(mRecFileHeadSize - 8 + deleteStartRecPos);
                        mRecRandomAccessFile.writeLong(newNodeSize);

                        // Updates the node count in the header so that open's length check matches
                        // the shortened file.
                        mRecRandomAccessFile.seek(16);
                        mRecRandomAccessFile.writeInt(reservePos);
                    }

                    // Taken before truncation, so with 600 data bytes and mReservePos 250 this
                    // returns 350.
                    long mDataRedundacyLen = mDataRandomAccessFile.length() - mReservePos;
                    // Truncating through the append stream's channel shrinks the same file that
                    // read uses.
                    mDataFileOutputStream.getChannel().truncate(mReservePos);
                    return mDataRedundacyLen;
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "ahttp deleteCacheData" + ex.toString());
                ex.printStackTrace();
            }
            return 0;
        }

        /**
         * Reports how many data bytes lie beyond the marked head, which is what deleteCacheData
         * would remove; 0 when no head is marked.
         */
        public long getCacheDataLength()
        {
            try
            {
                if (0 != mReservePos)
                {
                    return mDataRandomAccessFile.length() - mReservePos;
                }
            }
            catch (Exception ex)
            {
                Log.e(TAG, "ahttp getCacheData" + ex.toString());
                ex.printStackTrace();
            }
            return 0;
        }

        /**
         * Opens or creates the .data and .rec pair for filePath. It validates or writes the
         * header, loads the node list and picks the node that later writes will extend. It returns
         * false on any I/O failure, a bad signature or an index length that disagrees with the
         * node count; handles opened before that failure stay assigned until close.
         */
        public boolean open(String filePath)
        {
            Log.i(TAG, "cache file open filePath = " + filePath);

            String mDataFilePath = filePath + ".data";
            String mRecFilePath = filePath + ".rec";
            File mDataFile = new File(mDataFilePath);
            File mRecFile = new File(mRecFilePath);

            // Data without an index cannot be interpreted, so the orphan is discarded and both
            // files start fresh.
            if (mDataFile.exists() && !mRecFile.exists())
            {
                if (!mDataFile.delete())
                {
                    return false;
                }
            }

            // An index without data is likewise removed; a failed delete aborts the open.
            if (!mDataFile.exists() && mRecFile.exists() && !mRecFile.delete())
            {
                return false;
            }

            if (!mDataFile.exists())
            {
                try
                {
                    mDataFile.createNewFile();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            if (!mRecFile.exists())
            {
                try
                {
                    mRecFile.createNewFile();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            try
            {
                // Append mode makes every later write land at the end of .data, which is what
                // mWriteStreamPos assumes.
                mDataFileOutputStream = new FileOutputStream(mDataFile, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            try
            {
                // A separate read-only handle lets reads seek freely without moving the append
                // stream.
                mDataRandomAccessFile = new RandomAccessFile(mDataFile, "r");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            try
            {
                mRecRandomAccessFile = new RandomAccessFile(mRecFile, "rw");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            int nodeNum = 0;
            int recFileSize = 0;
            try
            {
                recFileSize = (int) (mRecRandomAccessFile.length());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            // A file at least as large as a header is treated as existing; anything shorter is
            // overwritten with a fresh header.
            if (recFileSize >= mRecFileHeadSize)
            {
                try
                {
                    byte[] headByte = new byte[4];

                    mRecRandomAccessFile.read(headByte);
                    // Rejects files that do not start with the four signature bytes written in the
                    // else branch.
                    if (!(headByte[0] == 97 && headByte[1] == 112 && headByte[2] == 108 && headByte[3] == 97))
                    {
                        //Invalid cache file
                        return false;
                    }

                    // The version is read only to advance the pointer; its value is not checked.
                    mRecRandomAccessFile.readInt(); // version
                    mFileSize = mRecRandomAccessFile.readLong();
                    nodeNum = mRecRandomAccessFile.readInt();
                    mReservePos = mRecRandomAccessFile.readLong();

                    // Positions the pointer at the first node record for the length check and the
                    // record loop below.
                    mRecRandomAccessFile.seek(mRecFileHeadSize);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
            else
            {
                try
                {
                    // Writes a version-1 header holding the current in-memory values (size 0, no
                    // nodes, no reserve) and leaves the pointer at offset 76.
                    mRecRandomAccessFile.seek(0);
                    mRecRandomAccessFile.write(new byte[]{97, 112, 108, 97});
                    mRecRandomAccessFile.writeInt(1);
                    mRecRandomAccessFile.writeLong(mFileSize);
                    mRecRandomAccessFile.writeInt(nodeNum);
                    mRecRandomAccessFile.writeLong(mReservePos);

                    // Zero padding: 76 - 28 = 48 bytes, so the header is always exactly
                    // mRecFileHeadSize long.
                    byte[] headByte = new byte[mRecFileHeadSize - 4 - 4 - 8 - 4 - 8];
                    mRecRandomAccessFile.write(headByte);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            try
            {
                // The index must be exactly the header plus 24 bytes per node; a truncated or
                // extra record fails the open. An exception during this check is only logged.
                if (mRecRandomAccessFile.getFilePointer() + nodeNum * 24 != mRecRandomAccessFile.length())
                {
                    Log.e(TAG, "recfile size is not right");
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Each record records its own offset so that write can later patch its size field in
            // place.
            for (int i = 0; i < nodeNum; i++)
            {
                BufNode tempBufNode = new BufNode();
                try
                {
                    tempBufNode.recFilePos = mRecRandomAccessFile.getFilePointer();
                    tempBufNode.filePos = mRecRandomAccessFile.readLong();
                    tempBufNode.startPos = mRecRandomAccessFile.readLong();
                    tempBufNode.size = mRecRandomAccessFile.readLong();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
                mListBufNodes.add(tempBufNode);
            }

            if (mListBufNodes.size() > 1)
            {
                Collections.sort(mListBufNodes);
            }

            Log.i(TAG, "ahttp2 AbufNode open nodesize = " + mListBufNodes.size());

            // The data file length is where the append stream will write next.
            mWriteStreamPos = mDataFile.length();

            // A node whose stored bytes end exactly at the data file end can keep growing in
            // place, so it becomes the current write node.
            for (int i = 0; i < mListBufNodes.size(); i++)
            {
                BufNode tempBufNode = mListBufNodes.get(i);
                if (tempBufNode.filePos + tempBufNode.size == mWriteStreamPos)
                {
                    Log.i(TAG, "ahttp2 find mCurWriteBufNode bufferPos = " + tempBufNode.filePos + " mWriteStreamPos = " + mWriteStreamPos);
                    mCurWriteBufNode = tempBufNode;
                    break;
                }
            }

            // When no node ends at the data tail, an empty node is appended at the end of the
            // index so that the first write has a node to extend.
            if (null == mCurWriteBufNode)
            {
                mCurWriteBufNode = new BufNode();
                mCurWriteBufNode.filePos = mWriteStreamPos;
                mCurWriteBufNode.startPos = 0;
                mCurWriteBufNode.size = 0;

                try
                {
                    // The pointer is at the end of the index after the loading loop, so the new
                    // record is appended there.
                    mCurWriteBufNode.recFilePos = (int) (mRecRandomAccessFile.getFilePointer());
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.filePos);
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.startPos);
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);

                    // Bumps the header count to include the new record; the list size is read
                    // before the add on the next lines.
                    mRecRandomAccessFile.seek(16);
                    mRecRandomAccessFile.writeInt(mListBufNodes.size() + 1);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    return false;
                }

                mListBufNodes.add(mCurWriteBufNode);
            }

            return true;
        }

        /**
         * Records the resource size both in memory and at header offset 8, so a later open of the
         * same path can serve reads without contacting the server.
         */
        public void setFileSize(long fileSize)
        {
            mFileSize = fileSize;

            if (null != mRecRandomAccessFile)
            {
                try
                {
                    mRecRandomAccessFile.seek(8);
                    mRecRandomAccessFile.writeLong(mFileSize);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        public long getFileSize()
        {
            return mFileSize;
        }

        /**
         * Marks the head boundary once, at the current end of the data file; later calls keep the
         * first mark. Always returns 1.
         */
        public int addHeadTag()
        {
            Log.i(TAG, "add HeadTag enter");
            if (0 == mReservePos)
            {
                mReservePos = mWriteStreamPos;
            }
            return 1;
        }

        /**
         * Persists mReservePos at header offset 20 before closing, so the head mark survives. It
         * always returns true, even if closing throws.
         */
        public boolean close()
        {
            try
            {
                if (null != mRecRandomAccessFile)
                {
                    mRecRandomAccessFile.seek(20);
                    mRecRandomAccessFile.writeLong(mReservePos);
                }
                if (null != mDataFileOutputStream)
                {
                    mDataFileOutputStream.close();
                    mDataFileOutputStream = null;
                }
                if (null != mRecRandomAccessFile)
                {
                    mRecRandomAccessFile.close();
                    mRecRandomAccessFile = null;
                }
                if (null != mDataRandomAccessFile)
                {
                    mDataRandomAccessFile.close();
                    mDataRandomAccessFile = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return true;
        }

        /**
         * Serves a read from the first node whose range contains pos. It returns at most the bytes
         * left in that node, so a read spanning two nodes stops at the boundary, and -1 when no
         * node covers pos or the cache is closed.
         */
        public int read(long pos, byte[] buf, int offset, int size) throws IOException
        {
            if (null == mDataRandomAccessFile)
            {
                return -1;
            }

            int readNum = -1;
            for (int i = 0; i < mListBufNodes.size(); i++)
            {
                BufNode aBufNode = mListBufNodes.get(i);
                // Node startPos 1000, size 500, filePos 0, with pos 1200 and size 400: the offset
                // into the node is 200.
                long startPosOffset = pos - aBufNode.startPos;
                // 1200 - 1500 = -300, so 300 bytes remain in the node; the check below needs pos
                // inside the node, and a zero-size node never matches.
                long readLen = pos - (aBufNode.startPos + aBufNode.size);
                if (startPosOffset >= 0 && readLen < 0)
                {
                    readLen = 0 - readLen;
                    // min(300, 400) = 300 bytes are read, from data offset 0 + 200.
                    readNum = (int) (readLen < size ? readLen : size);
                    long aStartBufferPos = aBufNode.filePos + startPosOffset;

                    mDataRandomAccessFile.seek(aStartBufferPos);

                    // May return fewer bytes than readNum, or -1 at end of file.
                    return mDataRandomAccessFile.read(buf, offset, readNum);
                }
            }
            return readNum;
        }

        /**
         * Appends the parts of [pos, pos+size) that no node covers yet, clipping against each node
         * in startPos order. Already cached bytes are skipped. A gap before a node is written as
         * its own node, and the tail either extends mCurWriteBufNode or becomes a new node.
         */
        public void write(long pos, byte[] buf, int offset, int size) throws IOException
        {

            boolean mNeedReSortBufNode = false;
            if (null == mDataFileOutputStream || null == mRecRandomAccessFile)
            {
                return;
            }

            for (int i = 0; i < mListBufNodes.size(); i++)
            {
                BufNode aBufNode = mListBufNodes.get(i);
                // a and d compare the write's start and end with the node's start; b and c compare
                // the write's end and start with the node's end.
                long a = pos - aBufNode.startPos;
                long b = pos + size - (aBufNode.startPos + aBufNode.size);
                long c = pos - (aBufNode.startPos + aBufNode.size);
                long d = pos + size - aBufNode.startPos;
                // The write starts before the node and ends inside it, so only the uncached prefix
                // of -a bytes is kept and the scan stops.
                if (a < 0 && b < 0 && d > 0)
                {
                    size = (int) a * (-1);
                    break;
                }
                else if (a > 0 && b > 0 && c < 0)
                {
                    // The write starts inside the node and runs past it, so the overlap is
                    // skipped: pos moves to the node's end and offset and size shift by the same
                    // amount. a and b are not recomputed, so neither check below fires for this
                    // node.
                    int cLength = (int) c;
                    size += cLength;
                    offset -= cLength;
                    pos -= c;
                }

                // The write lies entirely inside an existing node; nothing new needs storing.
                if (a >= 0 && b <= 0)
                {
                    size = 0;
                    break;
                }
                else if (a <= 0 && b >= 0)
                {
                    // The write starts before the node and reaches past its end: the gap before
                    // the node is stored first as a separate node of -a bytes.
                    if (0 != a)
                    {
                        mCurWriteBufNode = new BufNode();
                        mCurWriteBufNode.filePos = mWriteStreamPos;
                        mCurWriteBufNode.startPos = pos;
                        mCurWriteBufNode.size = (int) a * (-1);

                        long len = mRecRandomAccessFile.length();
                        mRecRandomAccessFile.seek(len);
                        mCurWriteBufNode.recFilePos = (int) len;
                        mRecRandomAccessFile.writeLong(mCurWriteBufNode.filePos);
                        mRecRandomAccessFile.writeLong(mCurWriteBufNode.startPos);
                        mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);

                        mRecRandomAccessFile.seek(16);
                        mRecRandomAccessFile.writeInt(mListBufNodes.size() + 1);

                        mListBufNodes.add(mCurWriteBufNode);
                        mNeedReSortBufNode = true;
                        // The gap bytes go to the data tail, so the node's filePos equals the old
                        // mWriteStreamPos.
                        mDataFileOutputStream.write(buf, offset, (int) mCurWriteBufNode.size);
                        mWriteStreamPos += mCurWriteBufNode.size;
                    }
                    // Skips up to the node's end in the source, covering both the gap already
                    // written and the node's own range, and the loop goes on with the next node.
                    pos -= c;
                    offset -= (int) c;
                    size += (int) c;
                }
            }

            // A size of 0 means every byte was cached already or was written as a gap node.
            if (0 != size)
            {
                mDataFileOutputStream.write(buf, offset, size);

                // Extending in place needs both continuity in the resource (the node ends at pos)
                // and continuity in .data (the node's bytes end at the tail). For example, a node
                // with startPos 0, filePos 0, size 4096, a tail at 4096 and a write at pos 4096 of
                // 1000 bytes grows to 5096.
                if (mCurWriteBufNode.startPos + mCurWriteBufNode.size == pos
                        && mWriteStreamPos == mCurWriteBufNode.filePos + mCurWriteBufNode.size)
                {
                    mCurWriteBufNode.size += size;

                    // Patches only the size field of the node's record (third long, +16).
                    mRecRandomAccessFile.seek(mCurWriteBufNode.recFilePos + 16);
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);
                }
                else
                {
                    // Otherwise a new node starts at the data tail and its record is appended to
                    // the index.
                    mCurWriteBufNode = new BufNode();
                    mCurWriteBufNode.filePos = mWriteStreamPos;
                    mCurWriteBufNode.startPos = pos;
                    mCurWriteBufNode.size = size;

                    long len = mRecRandomAccessFile.length();
                    mRecRandomAccessFile.seek(len);
                    mCurWriteBufNode.recFilePos = (int) len;
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.filePos);
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.startPos);
                    mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);

                    mRecRandomAccessFile.seek(16);
                    mRecRandomAccessFile.writeInt(mListBufNodes.size() + 1);
                    mListBufNodes.add(mCurWriteBufNode);
                    mNeedReSortBufNode = true;
                }
                // Keeps mWriteStreamPos equal to the data file length after the append.
                mWriteStreamPos += size;
            }

            // New nodes are appended unsorted, while read and the clipping loop rely on startPos
            // order.
            if (mNeedReSortBufNode)
            {
                Collections.sort(mListBufNodes);
            }
        }
    }

    private String mUrlPath;
    /**
     * Logical stream position used by read and updated by seek.
     */
    private long mCurPos;
    /**
     * Resolved resource size; 0 means unknown, and getFileSize retries until it is nonzero.
     * InterHttp.getFileLength also writes it.
     */
    private long mFileSize;
    private CacheFile mFileBuf;
    private String mCacheFileDir;
    private InterHttp mInterHttp;
    /**
     * Tracks whether InterHttp has been started; a Java Thread can be started only once, so read
     * checks this before starting it.
     */
    private boolean mInterHttpStart;
    /**
     * Cache base path without the .data or .rec suffix; empty means derive it from the URL on the
     * next open.
     */
    private String mCurCacheFileName;
    private boolean mUseCache;
    /**
     * When true (the default), close always deletes the cache pair.
     */
    private boolean mDeleteCache;
    /**
     * Threshold compared against the player-reported read position; once exceeded, the head is
     * marked or caching stops.
     */
    private int mCacheHeadLength;
    /**
     * When true, crossing mCacheHeadLength turns caching off instead of only marking the head.
     */
    private boolean mOnlyCacheHead;
    /**
     * Last position parsed from the player by the listener thread; -1 until the first report.
     */
    private int mReadPosition;
    private Thread mFetchReadPositionThread;
    private boolean mFetchReadPositionThreadRun;
    private static final String TAG = "AHttp2";
    /**
     * Extra request headers applied to every HTTP connection, including reconnects after seeks.
     */
    private Map<String, String> mMap;

    public AHttp2()
    {
        mUrlPath = null;
        mCurPos = 0;
        mFileSize = 0;
        mFileBuf = null;
        mReadPosition = -1;
        mCacheHeadLength = 5000;
        mOnlyCacheHead = false;
        mFetchReadPositionThread = null;
        mInterHttp = null;
        mCacheFileDir = null;
        mCurCacheFileName = "";
        mUseCache = true;
        mDeleteCache = true;
        mInterHttpStart = false;
        mFetchReadPositionThreadRun = true;
        mMap = new HashMap<String, String>();
    }

    /**
     * Returns false when no cache is open, otherwise CacheFile.close's result; the reference is
     * dropped either way.
     */
    private boolean closeBufFile()
    {
        if (null != mFileBuf)
        {
            boolean ret = mFileBuf.close();
            mFileBuf = null;
            return ret;
        }
        return false;
    }

    /**
     * Resolves the cache base path and opens the CacheFile. Without an explicit path, the name is
     * the MD5 hex of the URL inside mCacheFileDir. It returns false if hashing fails, the
     * directory cannot be made, or mFileBuf is null or fails to open.
     */
    private boolean openBufFile()
    {
        String cachePath = mCurCacheFileName;
        // An explicit path from setCachePath, or one derived earlier, is reused as is.
        if (null == cachePath || 0 == cachePath.length())
        {
            cachePath = stringToMD5(mUrlPath);
            if (null == cachePath)
            {
                return false;
            }

            if (null == mCacheFileDir)
            {
                // Default directory under external storage, used when setCacheFileDir was never
                // called.
                mCacheFileDir = Environment.getExternalStorageDirectory().toString() + "/ahttp/";
            }

            File file = new File(mCacheFileDir);
            if (!file.exists())
            {
                try
                {
                    file.mkdirs();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return false;
                }
            }

            if (!file.isDirectory())
            {
                return false;
            }

            // Stored, so later opens and close's deleteCache use the same base path.
            mCurCacheFileName = mCacheFileDir + cachePath;
        }

        return mFileBuf != null && mCurCacheFileName != null && mCurCacheFileName.length() > 0 && mFileBuf.open(mCurCacheFileName);
    }

    /**
     * Hex MD5 of the UTF-8 bytes, 32 lowercase characters; null if the digest or charset is
     * unavailable.
     */
    private String stringToMD5(String string)
    {
        byte[] hash;
        try
        {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return null;
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash)
        {
            // Pads bytes below 0x10 to two digits, since toHexString gives "a" for 0x0a; without
            // this the name length would vary.
            if ((b & 0xFF) < 0x10)
            {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Returns the cached size, or else the size recorded in the cache file, or else the HTTP
     * Content-Length. The last may block until InterHttp has a connection open. Only a nonzero
     * result is kept for later calls.
     */
    private long getFileSize()
    {
        if (0 != mFileSize)
        {
            return mFileSize;
        }

        if (null != mFileBuf)
        {
            mFileSize = mFileBuf.getFileSize();
        }

        if (0 == mFileSize && null != mInterHttp)
        {
            mFileSize = mInterHttp.getFileLength();
        }
        return mFileSize;
    }

    /**
     * Background downloader that keeps a window of the resource in mBuffer, covering [mStartPos,
     * mStartPos + mCurrentSize). run fills the window from the connection, and read copies from it
     * on the caller thread. A read outside the window sets mSeekHttpPos, and run then reconnects
     * at that offset. Both sides change the window only while holding mLockObject.
     */
    public class InterHttp extends Thread
    {
        /**
         * Number of valid bytes at the start of mBuffer.
         */
        private int mCurrentSize;
        /**
         * Resource offset of mBuffer[0].
         */
        private long mStartPos;
        private long mSeekHttpPos; //if mSeekHttpPos is not -1 ,start connection http and read ,without read HTTPREADSIZE
        /**
         * Bytes received since the last speed sample.
         */
        private long mSizeTotal;
        private long mSpeed;
        private long mLastTime;
        private byte[] mBuffer;
        /**
         * Cleared by close or when run exits; read and getFileLength stop waiting once it is
         * false.
         */
        private boolean mReading;
        private InputStream mInputStream;
        private HttpURLConnection mHttpConnection;
        /**
         * Separate from the outer mUrlPath; open sets it and reconnects reuse it.
         */
        private String mUrlPath;
        private ReentrantLock mLock;
        /**
         * Upper bound for one stream read in run.
         */
        private static final int HTTPREADSIZE = 65536;
        /**
         * Window capacity: 512 * 1024 * 10 = 5,242,880 bytes.
         */
        private static final int BUFFERSIZE = 512 * 1024 * 10;
        /**
         * Set once a connection's input stream is obtained; getFileLength polls it.
         */
        private boolean mIsHttpOpen;
        private Object mLockObject;
        /**
         * Makes read and getFileLength give up waiting.
         */
        private boolean mAbort;

        public InterHttp()
        {
            mReading = true;
            mInputStream = null;
            mHttpConnection = null;
            mUrlPath = null;
            mBuffer = null;
            mLock = new ReentrantLock();
            mStartPos = 0;
            mCurrentSize = 0;
            mSeekHttpPos = -1;
            mIsHttpOpen = false;
            mLockObject = new Object();
            mSizeTotal = 0;
            mLastTime = System.currentTimeMillis();
            mSpeed = 0;
            mAbort = false;
            mBuffer = new byte[BUFFERSIZE];
        }

        /**
         * Sets the flag to bForce, so abort(false) clears an earlier forced abort.
         */
        public int abort(boolean bForce)
        {
            mAbort = bForce;
            return 0;
        }

        /**
         * Connects synchronously at offset 0 before the thread starts, so run finds mInputStream
         * open and begins reading at once.
         */
        public boolean open(String urlPath)
        {
            mUrlPath = urlPath;

            Log.i(TAG, "open enter");

            boolean ret = openHttpFile(mUrlPath, 0);

            Log.i(TAG, "open over");
            return ret;
        }

        /**
         * Stops the loop, gives the thread up to 100 ms to finish, then clears mAbort and closes
         * the connection. Its result is closeHttpFile's.
         */
        public boolean close()
        {
            mReading = false;
            mAbort = true;
            try
            {
                this.join(100);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            mAbort = false;

            return closeHttpFile();
        }

        /**
         * Blocks, polling every 100 ms, until it can copy bytes at pos from the window, the thread
         * stops, or the read is aborted. It returns the bytes copied, at most size, or -1. It may
         * move or reset the window as a side effect.
         */
        public int read(byte out[], long pos, int size)
        {
            Log.i(TAG, "InterHttp read enter pos " + pos);
            int readBytes = -1;

            while (true)
            {
                synchronized (mLockObject)
                {
                    Log.i(TAG, "startPos = " + mStartPos + " currentSize = " + mCurrentSize + " pos = " + pos);
                    // While the window is empty nothing is decided; the loop just waits for run to
                    // fill it.
                    if (mCurrentSize > 0)
                    {
                        // Data before the window is gone from memory, so a reconnect at pos is
                        // requested and the window restarts there.
                        if (pos < mStartPos)
                        {
                            mSeekHttpPos = pos;
                            mCurrentSize = 0;
                            mStartPos = pos;

                            Log.i(TAG, "InterHttp:: pos < mStartPos pos = " + pos + " mStartPos = " + mStartPos);
                        }
                        else
                        {
                            long offset = pos - mStartPos;
                            long subNum = mCurrentSize - offset;
                            // pos lies inside the filled part; up to subNum bytes are available.
                            if (subNum > 0)
                            {
                                readBytes = (int) subNum;
                                readBytes = size > readBytes ? readBytes : size;
                                System.arraycopy(mBuffer, (int) offset, out, 0, readBytes);

                                // Slides the window by half when a read reaches past the buffer's
                                // capacity. For example, with start 0 and a full window, reading
                                // 65,536 bytes at 5,200,000 first copies 42,880 bytes; then the
                                // second half moves to the front and the start becomes 2,621,440,
                                // which frees space for run.
                                if (size + pos > mStartPos + BUFFERSIZE && mCurrentSize > BUFFERSIZE / 2)
                                {
                                    System.arraycopy(mBuffer, BUFFERSIZE / 2, mBuffer, 0, BUFFERSIZE / 2);
                                    mCurrentSize -= BUFFERSIZE / 2;
                                    mStartPos += BUFFERSIZE / 2;
                                }
                            }
                            else
                            {
                                // pos is past the filled part. If it is beyond the buffer's
                                // capacity or more than 1,048,576 bytes ahead of the filled end, a
                                // reconnect is requested; a nearer pos waits for the stream to
                                // catch up.
                                if (offset >= BUFFERSIZE || (pos - (mStartPos + mCurrentSize) > (BUFFERSIZE / 5)))
                                {
                                    mSeekHttpPos = pos;
                                    mCurrentSize = 0;
                                    mStartPos = pos;
                                    Log.i(TAG, "InterHttp:: offset > BUFFERSIZE");
                                }
                            }
                        }
                    }
                }

                // Returns -1 when the thread stopped or the read was aborted before any bytes
                // arrived.
                if (readBytes > -1 || !mReading || mAbort)
                {
                    break;
                }

                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
            }

            if (!mReading)
            {
                Log.e(TAG, "Ahttp read return for mReading == false");
            }

            if (mAbort)
            {
                Log.e(TAG, "Ahttp read return for abort");
            }

            return readBytes;
        }

        /**
         * Polls every 100 ms until a connection is open, then returns its Content-Length, or 0
         * when the header is absent, or on abort or stop.
         */
        public long getFileLength()
        {
            while (!mIsHttpOpen)
            {
                if (mAbort || !mReading)
                {
                    return 0;
                }

                try
                {
                    Thread.sleep(100);
                }
                catch (Exception e)
                {
                }
            }
            if (null != mHttpConnection)
            {
                String contentLength = mHttpConnection.getHeaderField("Content-Length");
                if (null != contentLength)
                {
                    // Writes the outer mFileSize, because InterHttp declares no field of that
                    // name.
                    mFileSize = Long.parseLong(contentLength);
                    Log.i(TAG, "InterHttp getFileLength FileSize = " + mFileSize);
                    return mFileSize;
                }
            }

            return 0;
        }

        /**
         * Opens a GET for the bytes from pos to the end and obtains its input stream. It returns
         * false on a bad URL or any connection failure.
         */
        private boolean openHttpFile(String urlPath, long pos)
        {
            Log.i(TAG, "openHttpFile url = " + urlPath + " pos = " + pos);

            URL url = null;
            try
            {
                url = new URL(urlPath);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            try
            {
                mHttpConnection = (HttpURLConnection) url.openConnection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            mHttpConnection.setDoInput(true);
            mHttpConnection.setRequestProperty("Accept", "*/*");
            // The open-ended range lets a reconnect resume at any offset without downloading the
            // earlier bytes.
            mHttpConnection.setRequestProperty("Range", "bytes=" + pos + "-");
            // Identity encoding keeps the body uncompressed, so body byte n is resource byte pos +
            // n, as the window arithmetic assumes.
            mHttpConnection.setRequestProperty("Accept-Encoding", "identity");

            mHttpConnection.setDefaultUseCaches(false);
            mHttpConnection.setUseCaches(false);

            // Applied after the defaults, so caller headers with the same name replace them.
            for (String key : mMap.keySet())
            {
                String value = mMap.get(key);
                mHttpConnection.setRequestProperty(key, value);
            }

            try
            {
                mHttpConnection.setRequestMethod("GET");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            try
            {
                // getInputStream sends the request; failures such as an unreachable host surface
                // here.
                mInputStream = mHttpConnection.getInputStream();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            if (mInputStream == null)
            {
                return false;
            }

            // Signals getFileLength that the response headers are available.
            mIsHttpOpen = true;

            return true;
        }

        /**
         * Clears the open flag first so getFileLength waits for the next connection. It returns
         * false only if closing the stream throws, in which case the connection is not
         * disconnected.
         */
        private boolean closeHttpFile()
        {
            mIsHttpOpen = false;
            try
            {
                if (null != mInputStream)
                {
                    mInputStream.close();
                    mInputStream = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            if (null != mHttpConnection)
            {
                mHttpConnection.disconnect();
                mHttpConnection = null;
            }

            return true;
        }

        /**
         * Bytes per second over the most recent sample of just over a second; 0 after run exits.
         */
        public int getSpeed()
        {
            return (int) mSpeed;
        }

        public class DataPoint
        {
            public long time;
            public int size;

            private DataPoint()
            {
                time = 0;
                size = 0;
            }
        }

        /**
         * Download loop. Each pass refreshes the speed sample, applies the delay for the previous
         * outcome, then, under mLockObject, services a pending seek and reads one chunk into the
         * window. Five failures without a successful read in between end the loop.
         */
        public void run()
        {
            final int BEGINSTATE = 0;
            final int READSTATE = 1;
            final int WAITSTATE = 2;
            final int HTTPSEEKSTATE = 3;
            final int HTTPSEEKSUCCESSSTATE = 4;
            final int HTTPREADERRORTIMES = 5;
            int state = BEGINSTATE;
            mLastTime = System.currentTimeMillis();
            // errortimes is reset only in BEGINSTATE, which follows a successful read, so the
            // limit counts consecutive failures.
            for (int errortimes = 0; mReading && errortimes < HTTPREADERRORTIMES; )
            {
                long timePassed = System.currentTimeMillis() - mLastTime;
                // For example, 3,000,000 bytes over 1,500 ms gives 2,000,000 bytes per second.
                if (timePassed > 1000)
                {
                    mSpeed = mSizeTotal * 1000 / timePassed;
                    mSizeTotal = 0;
                    mLastTime = System.currentTimeMillis();
                }

                switch (state)
                {
                    case BEGINSTATE:
                    {
                        errortimes = 0;
                    }
                    break;
                    // A read returned no data or there was nothing to read, because the window is
                    // full or the resource is fully buffered, so the loop pauses briefly.
                    case READSTATE:
                    {
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                    // Follows a stream error or end of stream; the reconnect runs on this pass
                    // with no delay.
                    case WAITSTATE:
                        break;
                    case HTTPSEEKSTATE:
                    {
                        try
                        {
                            Thread.sleep(20);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                    // Entered after a failed connect, so the next attempt waits 10 seconds,
                    // outside the lock.
                    case HTTPSEEKSUCCESSSTATE:
                    {
                        try
                        {
                            Thread.sleep(10 * 1000);
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    break;
                }

                // The lock is held through connecting and reading, so a caller in read waits until
                // the step finishes.
                synchronized (mLockObject)
                {
                    // Reconnects at the requested offset and empties the window; on failure the
                    // request stays set, so it is retried after the delay.
                    if (mSeekHttpPos != -1)
                    {
                        Log.i(TAG, "InterHttp:: seek http pos = " + mSeekHttpPos);

                        if (closeHttpFile())
                        {
                            if (openHttpFile(mUrlPath, mSeekHttpPos))
                            {
                                mStartPos = mSeekHttpPos;
                                mCurrentSize = 0;
                                mSeekHttpPos = -1;
                                Log.i(TAG, "InterHttp:: seek over");
                            }
                            else
                            {
                                ++errortimes;
                                Log.e(TAG, "InterHttp:: closeHttpFile or openHttpFile is fail");
                                state = HTTPSEEKSUCCESSSTATE;
                                continue;
                            }
                        }
                        else
                        {
                            ++errortimes;
                            Log.e(TAG, "InterHttp:: closeHttpFile or openHttpFile is fail");
                            state = HTTPSEEKSUCCESSSTATE;
                            continue;
                        }
                    }

                    if (null == mInputStream)
                    {
                        long startPos = mSeekHttpPos != -1 ? mSeekHttpPos : 0;
                        Log.i(TAG, "openHttpFile start");
                        if (openHttpFile(mUrlPath, startPos))
                        {
                            mStartPos = startPos;
                            mCurrentSize = 0;
                            mSeekHttpPos = -1;
                            Log.i(TAG, "openHttpFile over");
                        }
                        else
                        {
                            ++errortimes;
                            Log.e(TAG, "InterHttp:: openHttpFile is fail");
                            state = HTTPSEEKSUCCESSSTATE;
                            continue;
                        }
                    }

                    // Reads at most HTTPREADSIZE bytes, limited by the free buffer space and by
                    // the bytes left in the resource.
                    if (null != mInputStream)
                    {
                        int readMaxLen = BUFFERSIZE - mCurrentSize;
                        // For example, size 10,000,000, start 8,000,000 and 1,990,000 buffered
                        // leave 10,000 bytes to fetch. If the size is unknown (0) this is negative
                        // and nothing is read.
                        long streamLen = getFileSize() - (mStartPos + mCurrentSize);
                        readMaxLen = HTTPREADSIZE < readMaxLen ? HTTPREADSIZE : readMaxLen;
                        int readByte = 0;

                        try
                        {
                            readByte = (int) (streamLen < readMaxLen ? streamLen : readMaxLen);
                            if (readByte > 0)
                            {
                                Log.i(TAG, "InterHttp::  mCurrentSize = " + mCurrentSize + " readByte = " + readByte);
                                // Reads append at mCurrentSize, so the window stays contiguous.
                                readByte = mInputStream.read(mBuffer, mCurrentSize, readByte);
                                if (readByte > 0)
                                {
                                    mSizeTotal += readByte;
                                }

                                if (readByte == 0)
                                {
                                    state = READSTATE;
                                }
                                else if (readByte == -1)
                                {
                                    Log.e(TAG, "InterHttp:: http readByte == -1");
                                    // End of stream before the expected length: a reconnect is
                                    // requested at mStartPos, which also empties the window.
                                    mSeekHttpPos = mStartPos;
                                    state = WAITSTATE;
                                }
                                else
                                {
                                    state = BEGINSTATE;
                                }
                            }
                            else
                            {
                                // buffer full or end of stream reached
                                state = READSTATE;
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "InterHttp:: http read is fail");
                            e.printStackTrace();
                            // A read error is handled the same way: a reconnect at the window
                            // start on the next pass.
                            mSeekHttpPos = mStartPos;
                            readByte = 0;
                            state = WAITSTATE;
                        }

                        if (readByte > 0)
                        {
                            mCurrentSize += readByte;
                        }
                    }
                    else
                    {
                        state = HTTPSEEKSTATE;
                    }
                }
            }

            // Marks the thread finished so a waiting read returns -1 instead of polling forever.
            mSpeed = 0;
            mReading = false;
        }
    }

    /**
     * Releases the cache, the downloader and the position listener, then decides the cache files'
     * fate. With mDeleteCache set they are always deleted. Otherwise they are kept for the result
     * codes checked below, and deleted for any other code only while caching is still enabled. It
     * always returns 1.
     */
    public int close(String ret)
    {
        Log.i(TAG, "ahttp2 close ret = " + ret);
        closeBufFile();

        if (null != mInterHttp)
        {
            mInterHttp.close();
            mInterHttp = null;
        }

        // Stops the listener thread and waits for it before the cache files may be deleted.
        if (null != mFetchReadPositionThread)
        {
            try
            {
                mFetchReadPositionThreadRun = false;
                mFetchReadPositionThread.join();
                mFetchReadPositionThread = null;
            }
            catch (Exception e)
            {
                Log.e(TAG, e.toString());
            }
        }

        try
        {
            if (mDeleteCache)
            {
                Log.e(TAG, "ahttp2 delete cache file ret = " + ret);
                deleteCache(mCurCacheFileName);
            }
            else
            {
                // With mDeleteCache off, these codes keep the cache pair whatever mUseCache says.
                if (ret.equals("0x1") || ret.equals("0x0") || ret.equals("0x80000006")) //return success
                {
                    return 1;
                }

                if (mUseCache)
                {
                    Log.e(TAG, "ahttp2 delete cache file ret = " + ret);
                    deleteCache(mCurCacheFileName);
                }
            }
            return 1;
        }
        catch (Exception ex)
        {
            Log.e(TAG, "close ahttp2 failed:" + ex);
            ex.printStackTrace();
            // On an exception the instance is reset so that a later open starts from a clean
            // state.
            mUrlPath = null;
            mCurPos = 0;
            mFileSize = 0;
            mCurCacheFileName = null;
            mFileBuf = null;
            mMap.clear();
            return 1;
        }
    }

    /**
     * Crossing the head length either stops caching (head-only mode) or marks the head boundary in
     * the cache, which deleteCacheData later trims back to.
     */
    public void onReadPosition(int readPosition)
    {
        if (readPosition > mCacheHeadLength)
        {
            if (mOnlyCacheHead)
            {
                mUseCache = false;
            }
            else
            {
                if (null != mFileBuf)
                {
                    mFileBuf.addHeadTag();
                }
            }
        }
    }

    /**
     * Creates the directory if needed; returns -1 if it cannot be made or the path is not a
     * directory. It affects only names derived on a later open.
     */
    public int setCacheFileDir(String cacheFilePath)
    {
        File file = new File(cacheFilePath);
        if (!file.exists())
        {
            try
            {
                file.mkdirs();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return -1;
            }
        }

        if (!file.isDirectory())
        {
            return -1;
        }

        mCacheFileDir = cacheFilePath;
        return 1;
    }

    /**
     * An explicit path overrides the URL-derived name and turns caching back on; null or empty is
     * ignored.
     */
    public int setCachePath(String cachePath)
    {
        Log.i(TAG, "ahttp2 setCachePath cachePath = " + cachePath);
        if (null != cachePath && cachePath.length() > 0)
        {
            mUseCache = true;
            mCurCacheFileName = cachePath;
        }
        return 1;
    }

    public void setUseCache(boolean isUse)
    {
        mUseCache = isUse;
    }

    public boolean getUseCache()
    {
        return mUseCache;
    }

    public int setOnlyCacheHead(boolean onlyCacheHead)
    {
        mOnlyCacheHead = onlyCacheHead;
        return 1;
    }

    public int setCacheHeadLength(int cacheHeadLength)
    {
        mCacheHeadLength = cacheHeadLength;
        return 1;
    }

    /**
     * When false, close keeps or deletes the cache according to its result code and mUseCache.
     */
    public int setIsDeleteCache(boolean isDeleteCache)
    {
        Log.i(TAG, "ahttp2 setIsDeleteCache isDeleteCache = " + isDeleteCache);
        mDeleteCache = isDeleteCache;
        return 1;
    }

    public int getSpeed()
    {
        if (null != mInterHttp)
        {
            return mInterHttp.getSpeed();
        }
        return 0;
    }

    /**
     * Starts at most one thread that polls the player every 100 ms. Once the position passes
     * mCacheHeadLength, it marks the head and, in head-only mode, stops caching, then exits. A
     * second call while the thread exists does nothing.
     */
    public int listenReadPosition(final APlayerAndroid aplayer)
    {
        Log.i(TAG, "listenReadPosition enter");
        if (null != mFetchReadPositionThread)
        {
            return 1;
        }

        mFetchReadPositionThreadRun = true;
        mFetchReadPositionThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (mFetchReadPositionThreadRun)
                {
                    // current read position reported by the player
                    String temp = aplayer.getConfig(31);
                    try
                    {
                        Thread.sleep(100);
                        // A value that does not parse is logged and the loop keeps polling.
                        mReadPosition = Integer.parseInt(temp);
                        Log.i(TAG, "ahttp readPosition = " + mReadPosition);

                        if (mReadPosition > mCacheHeadLength)
                        {
                            mFileBuf.addHeadTag();
                            if (mOnlyCacheHead)
                            {
                                mUseCache = false;
                            }
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });

        mFetchReadPositionThread.start();
        return 1;
    }

    /**
     * Opens the cache first and disables caching if that fails. A cache that already records a
     * resource size is enough to return at once; the download then starts lazily on the first
     * cache miss in read. Otherwise it connects, starts the downloader and stores the resolved
     * size in the cache. It returns -1 only when the connection fails.
     */
    public int open(String urlPath)
    {
        Log.i(TAG, "ahttp2 " + urlPath);

        boolean ret;

        if (null == mFileBuf)
        {
            mFileBuf = new CacheFile();
        }

        if (null == mInterHttp)
        {
            mInterHttp = new InterHttp();
            mInterHttpStart = false;
        }

        mUrlPath = urlPath;

        if (!openBufFile())
        {
            Log.e(TAG, "ahttp2 openBufFile is fail");
            closeBufFile();
            mUseCache = false;
        }

        // A recorded size means an earlier session got as far as reading the headers, so seek and
        // read can work from the cache alone.
        if (null != mFileBuf && mFileBuf.getFileSize() > 0)
        {
            return 1;
        }
        else if (null != mInterHttp)
        {
            ret = mInterHttp.open(urlPath);
            if (!ret)
            {
                Log.e(TAG, "Ahttp open fail");
                return -1;
            }

            // Sets mInterHttpStart so that read does not start the same thread a second time.
            mInterHttp.start();
            mInterHttpStart = true;
        }

        // Persists the size so the next open of this cache can skip the network.
        if (getFileSize() > 0 && null != mFileBuf)
        {
            mFileBuf.setFileSize(getFileSize());
        }
        return 1;
    }

    /**
     * Tears down the cache and downloader and clears the URL, position, size and cache name; the
     * header map and listener thread are left as they are.
     */
    public int reSet()
    {
        Log.i(TAG, "ahttp2 reSet ");
        closeBufFile();

        if (null != mInterHttp)
        {
            mInterHttp.close();
            mInterHttp = null;
        }

        mUrlPath = null;
        mCurPos = 0;
        mFileSize = 0;
        mCurCacheFileName = "";
        mFileBuf = null;
        return 1;
    }

    public int set_close(boolean wait)
    {
        return 0;
    }

    public int getIsFreezeResource()
    {
        return -1;
    }

    public String getIoErrorMsg()
    {
        return "";
    }

    // whence: 0 from start, 1 from current position, 2 from end, 0x10000 returns the file size
    public long seek(long offset, int whence)
    {
        Log.i(TAG, "Ahttp seek offset = " + offset + "whence = " + whence);
        long ret;
        // Reports the size without moving the position.
        if (0x10000 == whence)
        {
            getFileSize();
            return mFileSize;
        }
        else if (0 == whence)
        {
            ret = offset;
        }
        else if (1 == whence)
        {
            ret = mCurPos + offset;
        }
        else if (2 == whence)
        {
            // For example, size 10,000 and offset 100 give position 9,900.
            long len = getFileSize();
            ret = len - offset;
        }
        else
        {
            Log.e(TAG, "Ahttp seek whence = " + whence);
            return -1;
        }

        // The position is stored without range checks; read treats one at or past the size as end
        // of stream.
        mCurPos = ret;
        return ret;
    }

    //returns the number of bytes read, or -1 on error
    public int read(ByteBuffer bufferQueue)
    {
        if (null == bufferQueue)
        {
            return -1;
        }

        // The buffer's limit is the requested byte count; put advances the position, so afterwards
        // it equals the bytes delivered.
        bufferQueue.position(0);
        int readBufSize = bufferQueue.limit();
        if (0 == readBufSize)
        {
            Log.e(TAG, "ahttp read size == 0");
            return -1;
        }

        int ret = -1;
        final byte[] readContent = new byte[readBufSize];

        // A cache exception disables caching for the rest of the session and fails this read.
        if (mUseCache && null != mFileBuf)
        {
            try
            {
                ret = mFileBuf.read(mCurPos, readContent, 0, readBufSize);
            }
            catch (Exception ex)
            {
                Log.i(TAG, "file buf read " + ex.toString());
                mUseCache = false;
                return -1;
            }

            // -1 means no node covers mCurPos, so the read falls through to HTTP.
            if (-1 != ret)
            {
                Log.i(TAG, "Ahttp file buf read readbyte = " + ret + " pos = " + mCurPos);

                bufferQueue.put(readContent, 0, ret);
                mCurPos += ret;
                return ret;
            }
        }

        // Covers the case where open returned early on a cached size; the first miss connects and
        // starts the thread.
        if (!mInterHttpStart)
        {
            Log.i(TAG, "Ahttp::read InterHttp start");
            mInterHttp.open(mUrlPath);
            mInterHttp.start();
            mInterHttpStart = true;
        }

        // End of stream returns 0; when the size stays unknown (0), every position counts as the
        // end.
        if (mCurPos >= getFileSize())
        {
            return 0;
        }

        // Blocks until the downloader has bytes at mCurPos, stops, or is aborted.
        ret = mInterHttp.read(readContent, mCurPos, readBufSize);
        if (ret != -1)
        {
            Log.i(TAG, "Ahttp mInterHttp read readByte = " + ret + " pos = " + mCurPos);

            bufferQueue.put(readContent, 0, ret);

            // Write-through at the same resource offset fills cache gaps for later reads; a write
            // error only turns caching off.
            if (mUseCache && null != mFileBuf)
            {
                try
                {
                    mFileBuf.write(mCurPos, readContent, 0, ret);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    mUseCache = false;
                }
            }
            mCurPos += ret;
            return ret;
        }
        else
        {
            Log.e(TAG, "Ahttp mInterHttp read readbyte fail ");
            return -1;
        }
    }

    public int abort(boolean bForce)
    {
        if (null != mInterHttp)
        {
            mInterHttp.abort(bForce);
        }
        return 0;
    }

    /**
     * The second flag is ignored.
     */
    public int abort(boolean bForce, boolean siphonEmptyPacket)
    {
        return abort(bForce);
    }

    /**
     * Later values replace earlier ones for the same key and take effect on the next connection.
     */
    public int setRequestProperty(String key, String value)
    {
        mMap.put(key, value);
        return 0;
    }

    public String getRequestProperty(String var)
    {
        return "";
    }


    /**
     * Opens the cache at the given path only to measure it. open creates the .data and .rec pair
     * when absent, so a path without a cache returns 0 and leaves empty files behind.
     */
    public static long getCacheDataLength(String cacheFilePath)
    {
        CacheFile cacheFile = new CacheFile();
        long dataLen = 0;
        if (cacheFile.open(cacheFilePath))
        {
            dataLen = cacheFile.getCacheDataLength();
        }
        cacheFile.close();
        return dataLen;
    }

    /**
     * Trims the cache at the given path back to its marked head and returns the bytes removed, 0
     * if nothing was trimmed, or -1 for a null or empty path.
     */
    public static long deleteCacheData(String cacheFilePath)
    {
        Log.i(TAG, "deleteCacheData cachePath = " + cacheFilePath);
        if (null == cacheFilePath || 0 == cacheFilePath.length())
        {
            Log.e(TAG, "deleteCacheData cachePath is null");
            return -1;
        }

        CacheFile cacheFile = new CacheFile();
        long dataLen = 0;
        if (cacheFile.open(cacheFilePath))
        {
            dataLen = cacheFile.deleteCacheData();
        }
        cacheFile.close();
        return dataLen;
    }

    /**
     * Builds the cache path from the given id under the cache manager's directory, or under the
     * default directory, adding a trailing slash if needed.
     */
    public static long deleteCacheDataFromGcid(String gCid)
    {
        Log.i(TAG, "deleteCacheDataFromGcid gcid = " + gCid);
        if (null == gCid || 0 == gCid.length())
        {
            return -1;
        }

        String dir = CacheFileManagerInner.getInstance().getCacheDir();
        if (null == dir)
        {
            dir = Environment.getExternalStorageDirectory().toString() + "/ahttp/";
        }

        if (!dir.endsWith("/"))
        {
            dir = dir + "/";
        }

        String filePath = dir + gCid;
        return deleteCacheData(filePath);
    }

    /**
     * Deletes both files of the pair if they exist; delete results are ignored and it always
     * returns true.
     */
    public boolean deleteCache(String cacheFilePath)
    {
        final String mDataFilePath = cacheFilePath + ".data";
        File mDataFile = new File(mDataFilePath);
        if (mDataFile.exists())
        {
            mDataFile.delete();
        }

        final String mRecFilePath = cacheFilePath + ".rec";
        File mRecFile = new File(mRecFilePath);
        if (mRecFile.exists())
        {
            mRecFile.delete();
        }

        return true;
    }

    /**
     * null until setCacheFileDir is called or open derives the default directory.
     */
    public String getCacheFileDir()
    {
        return mCacheFileDir;
    }
}
