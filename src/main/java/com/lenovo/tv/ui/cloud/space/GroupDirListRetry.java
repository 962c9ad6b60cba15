package com.lenovo.tv.ui.cloud.space;

/**
 * Retry step of a group folder listing (DirTaskRunnable type 0): after the token refresh the same
 * page of the same folder is asked for again.
 */
class GroupDirListRetry {

    public static void retryOnFailure(GroupDirListRetry listener, int page, String path, boolean scroll2Last) {
        listener.fragment.getOneFileList(page, path, scroll2Last);
    }

    final GroupDirFragment fragment;

    public GroupDirListRetry(GroupDirFragment fragment) {
        this.fragment = fragment;
    }
}
