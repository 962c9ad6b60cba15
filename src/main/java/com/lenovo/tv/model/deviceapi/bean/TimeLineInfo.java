/*
 * Holds one timeline group: a time stamp kept as text, a file path, and how many files fall under
 * that time stamp, set through the constructor or the setters.
 */
package com.lenovo.tv.model.deviceapi.bean;

public class TimeLineInfo {

    /**
     * 时间戳
     */
    private String time;
    /**
     * 文件路径
     */
    private String path;
    /**
     * 此时间戳下的文件数量
     */
    private int count;

    /**
     * Stores the values as given, without parsing the time text or checking the count.
     */
    public TimeLineInfo(String time, String path, int count) {
        this.time = time;
        this.path = path;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    public String getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "TimeLineInfo{" + "time='" + time + '\'' + ", path='" + path + '\'' + ", count=" + count + '}';
    }
}
