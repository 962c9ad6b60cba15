/*
 * Mutable holder for one video setting option: an integer key, a display name, a value string and
 * a flag that marks the chosen option.
 */
package com.lenovo.tv.model;

public class VideoConfig {
    private int key;
    private String name;
    private String value;
    /**
     * Package-private, unlike the other fields; it stays false when the three-argument constructor
     * is used.
     */
    boolean isSelect;

    public VideoConfig(int key, String name, String value) {
        this.key = key;
        this.name = name;
        this.value = value;
    }

    /**
     * Same as the three-argument form but also sets the selection state up front.
     */
    public VideoConfig(int key, String name, String value, boolean isSelect) {
        this.key = key;
        this.name = name;
        this.value = value;
        this.isSelect = isSelect;
    }

    public int getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Config{" +
                "key=" + key +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", isSelect=" + isSelect +
                '}';
    }
}
