/*
 * Contract for selectable list items that expose a title, a path and an fid.
 */
package com.lenovo.tv.model.deviceapi.bean.video;

public interface IVideo {
    String getTitle();

    void setSelect(boolean select);

    boolean isSelect();

    void setFid(int fid);

    int getFid();

    String getPath();
}
