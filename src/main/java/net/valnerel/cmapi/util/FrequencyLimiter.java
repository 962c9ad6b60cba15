package net.valnerel.cmapi.util;

import android.os.SystemClock;

import androidx.collection.ArrayMap;

import java.util.concurrent.TimeUnit;

/**
 * 请求限制器，使用此类来限制请求频率
 * 内部维护每个请求的时间戳维表
 */
public class FrequencyLimiter<KEY> {

    private final ArrayMap<KEY, Long> timestamps;

    private final long mTimeout;

    /**
     * 限制与上一个请求相比，多长时间内不被再次刷新
     * 例如：3秒钟
     *
     * @param timeout  超时时间
     * @param timeUnit 时间单位
     */
    public FrequencyLimiter(int timeout, TimeUnit timeUnit) {
        timestamps = new ArrayMap<>();
        mTimeout = timeUnit.toMillis(timeout);
    }

    private long now() {
        return SystemClock.uptimeMillis();
    }

    /**
     * 是否应该刷新数据
     *
     * @param type 数据Key
     * @return 是否应该刷新数据
     */
    public synchronized boolean shouldFetch(KEY type) {
        return shouldFetch(type, mTimeout);
    }

    /**
     * 是否应该刷新数据
     * 忽略构造此对象时指定的超时时间
     *
     * @param type           数据Key
     * @param customTimeMill 自定义的超时时间
     * @return 是否应该刷新数据
     */
    public synchronized boolean shouldFetch(KEY type, Long customTimeMill) {
        Long lastFetched = timestamps.get(type);
        long now = now();
        if (lastFetched == null) {
            timestamps.put(type, now);
            return false;
        } else if (now - lastFetched > customTimeMill) {
            timestamps.put(type, now);
            return true;
        }
        return false;
    }

    /**
     * 重置 key 重新计算
     *
     * @param type 数据Key
     */
    public synchronized void reset(KEY type) {
        timestamps.remove(type);
    }
}
