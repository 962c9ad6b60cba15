package com.lenovo.tv.model.bean;

/**
 * One choice of the video filters (length or year): its label and the range it selects. Two
 * filters are equal when label and range are equal, so a list holds each range once.
 */
public class VideoFilter {
    private final String content;
    private final long start;
    private final long end;

    public VideoFilter(String content, long start, long end) {
        this.content = content;
        this.start = start;
        this.end = end;
    }

    public String getContent() {
        return content;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoFilter)) return false;
        VideoFilter other = (VideoFilter) o;
        return start == other.start && end == other.end
                && (content == null ? other.content == null : content.equals(other.content));
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (content == null ? 0 : content.hashCode()) + (int) (start ^ (start >>> 32))) + (int) (end ^ (end >>> 32));
    }
}
