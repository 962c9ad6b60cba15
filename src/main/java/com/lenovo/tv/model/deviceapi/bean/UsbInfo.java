/*
 * Describes one external storage volume: its name, directory and type, a Vfs record, numeric used,
 * free and total figures, and display strings for used and total. No value here is derived from
 * another, so each one holds whatever was last set.
 */
package com.lenovo.tv.model.deviceapi.bean;

import java.io.Serializable;

public class UsbInfo implements Serializable {

    private String name;
    private String dir;
    private String type;
    /**
     * Vfs is itself Serializable, which Java serialization of this class needs because this field
     * is not transient.
     */
    private Vfs vfs;
    private long used;
    private long free;
    private long total;
    /**
     * Not computed from used or total, so setUsedStr and setTotalStr must be called to keep the
     * text in step with the numbers.
     */
    private String usedStr;
    private String totalStr;

    public UsbInfo() {
    }

    /**
     * Sets the name, directory, type and Vfs only; used, free and total stay 0 and the two strings
     * stay null until their setters run.
     */
    public UsbInfo(String name, String dir, String type, Vfs vfs) {
        this.name = name;
        this.dir = dir;
        this.type = type;
        this.vfs = vfs;
    }

    public String getDir() {
        return dir;
    }

    public long getFree() {
        return free;
    }

    public String getName() {
        return name;
    }

    public long getTotal() {
        return total;
    }

    public String getTotalStr() {
        return totalStr;
    }

    public String getType() {
        return type;
    }

    public long getUsed() {
        return used;
    }

    public String getUsedStr() {
        return usedStr;
    }

    public Vfs getVfs() {
        return vfs;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setTotalStr(String totalStr) {
        this.totalStr = totalStr;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    public void setUsedStr(String usedStr) {
        this.usedStr = usedStr;
    }

    public void setVfs(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public String toString() {
        return "OneOSExternalStorage{" +
                "name='" + name + '\'' +
                ", dir='" + dir + '\'' +
                ", type='" + type + '\'' +
                ", vfs=" + vfs +
                ", used=" + used +
                ", free=" + free +
                ", total=" + total +
                ", usedStr='" + usedStr + '\'' +
                ", totalStr='" + totalStr + '\'' +
                '}';
    }
}
