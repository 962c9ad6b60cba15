package com.lenovo.tv.model.deviceapi.bean;

import java.util.ArrayList;

/**
 * One row of the player settings: its title (a string id, which also names the setting), its
 * options and whether it is the row being worked on.
 */
public class VideoControl {
    private final int title;
    private final ArrayList<Control> arrayList;
    private boolean select;

    public VideoControl(int title, ArrayList<Control> arrayList, boolean select) {
        this.title = title;
        this.arrayList = arrayList;
        this.select = select;
    }

    public int getTitle() {
        return title;
    }

    public ArrayList<Control> getArrayList() {
        return arrayList;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
