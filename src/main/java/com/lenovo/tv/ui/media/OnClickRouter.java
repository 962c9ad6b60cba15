/*
 * Routes a click to a handler picked by the constructor's mode: 0 goes to the picture viewer's
 * original-image click, 1 goes to the download view's middle click, and any other value goes to
 * the login dialog's positive click, casting target to match.
 */
package com.lenovo.tv.ui.media;

import android.view.View;

import com.lenovo.tv.utils.popupview.DownloadView;
import com.lenovo.tv.widget.dialog.LoginAuthDialog;

public final class OnClickRouter implements View.OnClickListener{
	public final int mode;
	public final Object target;
	public OnClickRouter(Object target, int mode) {
		this.mode = mode;
		this.target = target;
	}
	@Override
	public final void onClick(View view) {
		switch (this.mode) {
			default:
				LoginAuthDialog.invokePositiveClick(((LoginAuthDialog) this.target), view);
				return;
			case 0:
				PicViewerActivity.runOriginalClick((PicViewerActivity)this.target, view);
				return;
			case 1:
				DownloadView.handleMiddleClick((DownloadView)this.target, view);
				return;
		}
	}
}
