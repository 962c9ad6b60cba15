/*
 * Serializable holder of five long values describing a file system's space, stored unchanged from
 * the constructor or the setters with no arithmetic between them.
 */
package com.lenovo.tv.model.deviceapi.bean;

import java.io.Serializable;

public class Vfs implements Serializable {
    /*** 空间块总数 */
    long blocks;
    /*** 空间块大小 */
    long bsize;
    /*** 空间片段大小 */
    long frsize;
    /**
     * Like the other fields, this one is package-private, so code in this package can read or
     * change it without the accessors.
     */
    long bfree;
    long bavail;

    /**
     * No no-argument constructor is declared, so every instance built in code must supply all five
     * values in this order.
     */
    public Vfs(long blocks, long bsize, long frsize, long bfree, long bavail) {
        this.blocks = blocks;
        this.bsize = bsize;
        this.frsize = frsize;
        this.bfree = bfree;
        this.bavail = bavail;
    }

    public long getBavail() {
        return bavail;
    }

    public long getBfree() {
        return bfree;
    }

    public long getBlocks() {
        return blocks;
    }

    public long getBsize() {
        return bsize;
    }

    public long getFrsize() {
        return frsize;
    }

    public void setBavail(long bavail) {
        this.bavail = bavail;
    }

    public void setBfree(long bfree) {
        this.bfree = bfree;
    }

    public void setBlocks(long blocks) {
        this.blocks = blocks;
    }

    public void setBsize(long bsize) {
        this.bsize = bsize;
    }

    public void setFrsize(long frsize) {
        this.frsize = frsize;
    }

    @Override
    public String toString() {
        return "Vfs{" +
                "blocks=" + blocks +
                ", bsize=" + bsize +
                ", frsize=" + frsize +
                ", bfree=" + bfree +
                ", bavail=" + bavail +
                '}';
    }
}
