package com.lenovo.tv.model.deviceapi.bean;

/**
 * One option of a player setting row: its label, the value handed to the player and whether it is
 * the current one.
 */
public class Control {
    private final String name;
    private final String value;
    private final boolean selected;

    public Control(String name, String value, boolean selected) {
        this.name = name;
        this.value = value;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }
}
