package com.lenovo.tv.model.deviceapi.bean.transfer;

import com.lenovo.tv.model.deviceapi.bean.OneFile;

/**
 * One file of the box being downloaded into the local folder toPath. It is written to tmpName
 * there and renamed to its own name (toName) when complete; length is the number of bytes
 * received so far, which is where a resumed download starts.
 */
public class DownloadElement {
    private final OneFile file;
    private final String toPath;
    private String toName;
    private long length;
    private long speed;
    private boolean check = true;
    private TransferState state;
    private TransferException exception;

    public DownloadElement(OneFile file, String toPath) {
        this.file = file;
        this.toPath = toPath;
        this.toName = file.getName();
    }

    public OneFile getFile() {
        return file;
    }

    public String getSrcPath() {
        return file.getPath();
    }

    public String getSrcName() {
        return file.getName();
    }

    public long getSize() {
        return file.getSize();
    }

    public String getToPath() {
        return toPath;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    /**
     * The partial file, hidden beside the target: "." + name + ".tmp".
     */
    public String getTmpName() {
        return "." + file.getName() + ".tmp";
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public void setException(TransferException exception) {
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "DownloadElement{" + "srcPath='" + getSrcPath() + '\'' + ", toPath='" + toPath + '\'' + ", toName='" + toName
                + '\'' + ", size=" + getSize() + ", length=" + length + ", speed=" + speed + ", check=" + check
                + ", state=" + state + ", exception=" + exception + '}';
    }
}
