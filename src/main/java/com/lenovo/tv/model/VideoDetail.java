/*
 * Describes one playable video rendition by bit rate, type label and frame size, with a selection
 * flag. It also maps the type to a Chinese quality name for display.
 */
package com.lenovo.tv.model;

public class VideoDetail {
    private int bitRate;
    private String type;
    private int width;
    private int height;
    /**
     * Not set by the constructor, so every new instance starts unselected.
     */
    private boolean selected;

    public VideoDetail(int bitRate, String type, int width, int height) {
        this.bitRate = bitRate;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public int getBitRate() {
        return bitRate;
    }

    /**
     * Matches case-insensitively: original gives 原画, 1080p gives 超清, 720p gives 高清 and 480p gives
     * 流畅. Any other type, such as "4K", is returned unchanged, and a null type returns null.
     */
    public String getDefinition() {
        String definition = type;
        if ("original".equalsIgnoreCase(type)) {
            definition = "原画";
        } else if ("1080p".equalsIgnoreCase(type)) {
            definition = "超清";
        } else if ("720p".equalsIgnoreCase(type)) {
            definition = "高清";
        } else if ("480p".equalsIgnoreCase(type)) {
            definition = "流畅";
        }
        return definition;
    }

    public int getHeight() {
        return height;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "VideoDetail{" +
                "bitRate=" + bitRate +
                ", type='" + type + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", selected=" + selected +
                '}';
    }
}
