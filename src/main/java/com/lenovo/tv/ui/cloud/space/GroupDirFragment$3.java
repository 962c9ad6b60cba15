package com.lenovo.tv.ui.cloud.space;

/**
 * Retry step of a group folder listing (DirTaskRunnable type 0): after the token refresh the same
 * page of the same folder is asked for again.
 */
class GroupDirFragment$3 {

    public static void retryOnFailure(GroupDirFragment$3 loc, int page, String path, boolean scroll2Last) {
        loc.fragment.getOneFileList(page, path, scroll2Last);
    }

    final GroupDirFragment fragment;

    public GroupDirFragment$3(GroupDirFragment f) {
        fragment = f;
    }
}
