/*
 * Routes a single-button dialog click to one of several static handlers, chosen by the integer
 * kind fixed at construction, so one small class can serve many dialogs. It also forwards
 * photo-view taps to the picture viewer, whatever the kind.
 */
package com.lenovo.tv.ui.base;

import android.view.View;

import com.github.chrisbanes.photoview.OnViewTapListener;
import com.lenovo.tv.ui.media.PicViewerActivity;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.ui.NewMainActivity;
import com.lenovo.tv.v3.ui.setting.AccountFragment;
import com.lenovo.tv.v3.ui.setting.BasicSettingFragment;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;

public final class ActionCallback implements TvDialog.SingleButtonCallback, OnViewTapListener {
    public final int kind;

    public ActionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(TvDialog dialog, DialogAction which) {
        // Kinds 0, 2, 3 and 4 have their own handlers, and every other value, 1 included, reaches
        // the cache-clean handler. MyBaseActivity uses kind 0 for its no-network dialog.
        switch (kind) {
            case 0:
                MyBaseActivity.onNoNetworkClick(dialog, which);
                break;
            case 2:
                Utils.dismissDialog(dialog, which);
                break;
            case 3:
                NewMainActivity.dismissDialog(dialog, which);
                break;
            case 4:
                AccountFragment.dismissLogoutDialog(dialog, which);
                break;
            default:
                BasicSettingFragment.dismissCleanCacheDialog(dialog, which);
                break;
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        PicViewerActivity.onViewTap(view, x, y);
    }
}
