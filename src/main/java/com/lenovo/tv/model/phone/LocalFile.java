package com.lenovo.tv.model.phone;

import java.io.File;

/**
 * A file on this device, as the local sorting and deleting helpers see it: the file itself and
 * the date it is filed under (a larger value is newer).
 */
public interface LocalFile {
    File getFile();

    int getDate();
}
