package com.veltato.io;

import java.nio.ByteBuffer;

/**
 * External IO the player reads a URL through instead of its own: open the URL, seek (whence 0
 * start, 1 current, 2 end, 0x10000 size), read into a buffer up to its limit (0 at the end, -1 on
 * error), abort a blocked read, and close with the player's result code.
 */
public interface ExtIOBase {

    int open(String urlPath);

    long seek(long offset, int whence);

    int read(ByteBuffer bufferQueue);

    int abort(boolean bForce);

    int close(String ret);

    int setRequestProperty(String key, String value);

    int getSpeed();
}
