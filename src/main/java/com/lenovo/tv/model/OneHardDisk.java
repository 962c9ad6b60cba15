/*
 * Serializable data holder for one hard disk, with state, slot, model, serial and a capacity
 * string, sizes as longs, and the ints tmp and time. Fields start at 0 or null and are set only
 * through setters, which store each value as given with no checks.
 */
package com.lenovo.tv.model;

import java.io.Serializable;

public class OneHardDisk implements Serializable {

    private int state = 0;

    private String name = null;

    /**
     * total, free and used are stored on their own; no setter keeps used plus free equal to total.
     */
    private long total = 0;

    private long free = 0;

    private long used = 0;

    private int tmp = 0;

    private int time = 0;

    private int slot = 0;

    private String model = null;

    private String serial = null;

    private String capacity = null;

    /**
     * A fixed serialVersionUID keeps serialized instances readable while this value stays the
     * same, even when fields are added.
     */
    private static final long serialVersionUID = 111181567L;

    @Override
    public String toString() {
        // The label printed is "OneDeviceHardDisk", not the class name, and null strings print as
        // 'null' between the quotes.
        return "OneDeviceHardDisk{" +
                "state=" + state +
                ", name='" + name + '\'' +
                ", total=" + total +
                ", free=" + free +
                ", used=" + used +
                ", tmp=" + tmp +
                ", time=" + time +
                ", slot=" + slot +
                ", model='" + model + '\'' +
                ", serial='" + serial + '\'' +
                ", capacity='" + capacity + '\'' +
                '}';
    }

    public String getCapacity() {
        return capacity;
    }

    public long getFree() {
        return free;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getSerial() {
        return serial;
    }

    public int getSlot() {
        return slot;
    }

    public int getState() {
        return state;
    }

    public int getTime() {
        return time;
    }

    public int getTmp() {
        return tmp;
    }

    public long getTotal() {
        return total;
    }

    public long getUsed() {
        return used;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setTmp(int tmp) {
        this.tmp = tmp;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public void setUsed(long used) {
        this.used = used;
    }

}
