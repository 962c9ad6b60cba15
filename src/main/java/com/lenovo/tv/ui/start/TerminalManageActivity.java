/*
 * Lists the terminals registered to the user named by the "username" intent extra and lets one be
 * deleted. onResume fetches the terminal count and the list each time the screen shows, replacing
 * the held list. Clicking a row selects only that terminal and opens a confirm dialog; its
 * positive button, through TerminalCallback, deletes the terminal using the stored access token.
 * The result carries "hasDeleteTerminal": true after a successful delete and false on back.
 */
package com.lenovo.tv.ui.start;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.adapter.TerminalListAdapter;
import com.lenovo.tv.model.serverapi.api.OneServerTermLimitApi;
import com.lenovo.tv.model.serverapi.api.OneServerTermManageApi;
import com.lenovo.tv.model.serverapi.api.OneServerTerminalApi;
import com.lenovo.tv.model.serverapi.bean.TerminalInfo;
import com.lenovo.tv.ui.base.MyBaseActivity;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.FastClickCheckUtil;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.widget.dialog.TvDialog;
import com.lenovo.tv.widget.dialog.baseDialog.DialogAction;
import com.tv.leanback.GridLayoutManager;
import com.tv.leanback.MyVerticalGridView;
import com.tv.leanback.OnChildViewHolderSelectedListener;
import com.tv.leanback.OnItemListener;

import java.util.ArrayList;

/**
 * Description: 终端管理界面
 */
public class TerminalManageActivity extends MyBaseActivity {
    private static final String TAG = TerminalManageActivity.class.getSimpleName();
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place, so the adapter
     * keeps seeing the same object.
     */
    private final ArrayList<TerminalInfo> mTerminalList = new ArrayList<>();
    /**
     * Terminals chosen for deletion. onItemClicked keeps exactly one entry here, and each list
     * refresh empties it.
     */
    private final ArrayList<TerminalInfo> mSelectedTerminal = new ArrayList<>();
    private MyVerticalGridView mVerticalGridView;
    private TerminalListAdapter mAdapter;
    /**
     * Read once from the intent and left null when the extra or the extras bundle is missing,
     * which makes both fetches finish the screen.
     */
    private String username;
    private TextView mTerminalCountTv;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_terminal_manage;
    }

    @Override
    public void init() {
        initViews();
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            username = intent.getExtras().getString("username");
        }
        mTerminalCountTv = (TextView) $(R.id.tv_terminal_count);
        mVerticalGridView = (MyVerticalGridView) $(R.id.vertical_grid_view);
        mVerticalGridView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = (GridLayoutManager) mVerticalGridView.getLayoutManager();
        layoutManager.setFocusOutAllowed(true, true);
        mVerticalGridView.setNumColumns(1);
        mVerticalGridView.setVerticalSpacing(13);
        mVerticalGridView.setScrollEnabled(true);
        Drawable focusDrawable = ContextCompat.getDrawable(this, R.drawable.bg_file_grid_radius);
        Drawable normalDrawable = ContextCompat.getDrawable(this, R.color.transparent);
        // The two drawables are fetched once above and shared by every row: onItemSelected gives a
        // row the rounded focus background, and onItemPreSelected sets it back to transparent.
        mVerticalGridView.setOnItemListener(new OnItemListener<MyVerticalGridView>() {
            @Override
            public void onItemSelected(MyVerticalGridView parent, View itemView, int position) {
                ((RelativeLayout) itemView.findViewById(R.id.layout_item_terminal)).setBackground(focusDrawable);
            }

            @Override
            public void onItemPreSelected(MyVerticalGridView parent, View itemView, int position) {
                ((RelativeLayout) itemView.findViewById(R.id.layout_item_terminal)).setBackground(normalDrawable);
            }
        });

        mVerticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null) {
                    // The key listener returns false for every key, so right, up and down presses
                    // still reach the grid's own handling.
                    child.itemView.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    return false;
                                case KeyEvent.KEYCODE_DPAD_UP:
                                    return false;
                                case KeyEvent.KEYCODE_DPAD_DOWN:
                                    return false;
                            }
                        }
                        return false;
                    });
                }
            }
        });
        initAdapter();
    }

    private void initAdapter() {
        mAdapter = new TerminalListAdapter(this, mTerminalList);
        mVerticalGridView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new TerminalCallback(this));
    }

    /**
     * Reached through TerminalCallback. position indexes mTerminalList directly, which matches the
     * rows because the adapter wraps that same list. A new click replaces any earlier choice
     * before the dialog opens.
     */
    public static void onItemClicked(TerminalManageActivity activity, BaseQuickAdapter adapter, View view, int position) {
        FastClickCheckUtil.check(view);
        TerminalInfo item = activity.mTerminalList.get(position);
        activity.mSelectedTerminal.clear();
        activity.mSelectedTerminal.add(item);
        activity.showDialog();
        activity.mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reports hasDeleteTerminal as false to the caller.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        intent.putExtra("hasDeleteTerminal", false);
        finish();
    }

    private void showDialog() {
        // Fills the confirm text with the name of the selected terminal. It reads index 0, so
        // mSelectedTerminal must be non-empty, which onItemClicked ensures.
        String tipsStr = String.format(mContext.getResources().getString(R.string.txt_delete_terminal), mSelectedTerminal.get(0).getName());
        // The positive button runs onConfirmDelete through TerminalCallback. The negative button
        // uses DialogButtonCallback index 2, which falls to dismissDialogAction and only closes
        // the dialog.
        new TvDialog.Builder(TerminalManageActivity.this)
                .content(tipsStr)
                .positive(R.string.confirm)
                .onPositive(new TerminalCallback(this))
                .negative(R.string.cancel)
                .onNegative(new DialogButtonCallback(2))
                .show();
    }

    public static void dismissDialogAction(TvDialog dialog, DialogAction which) {
        dialog.dismiss();
    }

    /**
     * 确定删除
     */
    public static void onConfirmDelete(TerminalManageActivity activity, TvDialog dialog, DialogAction which) {
        // The dialog closes first; deleteTerminal then sends the request for the selected
        // terminals.
        dialog.dismiss();
        activity.deleteTerminal();
    }

    @Override
    public void onResume() {
        // Both requests run again on every resume, so the count and the list are refreshed
        // whenever the screen returns to the front.
        super.onResume();
        getLimit();
        getTerminalList();
    }

    /**
     * 删除终端
     */
    private void deleteTerminal() {
        // With no access token the screen closes instead of deleting.
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        if (EmptyUtils.isEmpty(accessToken)) {
            finish();
            return;
        }
        // Ids are collected in selection order. With an empty selection, a toast asks the user to
        // choose a terminal and no request is sent.
        ArrayList<String> terminalIds = new ArrayList<>();
        for (TerminalInfo info : mSelectedTerminal) {
            terminalIds.add(info.getId());
        }
        if (EmptyUtils.isEmpty(mSelectedTerminal)) {
            ToastHelper.showToast(R.string.txt_please_select_terminal);
            return;
        }
        OneServerTermManageApi api = new OneServerTermManageApi(accessToken, null, username, terminalIds);
        // onStart shows a deleting indicator, and both failure and success dismiss it. Success
        // sets hasDeleteTerminal to true and finishes the screen; failure keeps the screen open
        // and shows a toast built from the error code and message.
        api.setOnTerminalListener(new OneServerTermManageApi.OnTerminalListener() {
            @Override
            public void onFailure(String tag, int errorCode, String errorMessage) {
                dismissLoading();
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorCode, errorMessage));
            }

            @Override
            public void onStart(String tag) {
                showLoading(R.string.deleting_file, true);
            }

            @Override
            public void onSuccess(String tag) {
                dismissLoading();
                ToastHelper.showToast(R.string.delete_file_success);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                intent.putExtra("hasDeleteTerminal", true);
                finish();
            }
        });
        api.delete();
    }

    /**
     * 获取允许的限制值
     */
    private void getLimit() {
        // A missing username ends the screen, while a missing token only skips the count, leaving
        // the text unchanged.
        if (EmptyUtils.isEmpty(username)) {
            finish();
            return;
        }
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        if (EmptyUtils.isEmpty(accessToken)) {
            return;
        }

        OneServerTermLimitApi api = new OneServerTermLimitApi(accessToken, null, username);
        api.setOnTerminalListener(new OneServerTermLimitApi.OnTerminalListener() {
            @Override
            public void onFailure(String tag, int errorCode, String errorMessage) {

            }

            @Override
            public void onStart(String tag) {

            }

            @Override
            public void onSuccess(String tag, int currentNum, int allowNum) {
                // The api hands (installed, max). Only currentNum fills the text. For example, 3
                // registered terminals put 3 into the tips_delete_terminal1 format.
                mTerminalCountTv.setText(String.format(getString(R.string.tips_delete_terminal1), currentNum));
            }
        });
        // getInfo starts the request, and the listener fills the count text when the reply
        // arrives.
        api.getInfo();
    }

    /**
     * 获取终端列表
     */
    private void getTerminalList() {
        // Uses the same guards as getLimit: no username closes the screen, and no token skips the
        // request.
        if (EmptyUtils.isEmpty(username)) {
            finish();
            return;
        }
        String accessToken = LoginManage.getInstance().getOneServerUserInfo().getAccessToken();
        if (EmptyUtils.isEmpty(accessToken)) {
            return;
        }

        OneServerTerminalApi api = new OneServerTerminalApi(accessToken, null, username);
        api.setOnTerminalListener(new OneServerTerminalApi.OnTerminalListener() {
            @Override
            public void onFailure(String tag, int errorCode, String errorMessage) {
                // A failed fetch only shows a toast and keeps whatever list is already shown.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errorCode, errorMessage));
            }

            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onSuccess(String tag, ArrayList<TerminalInfo> list) {
                // The selection is cleared along with the list, so a refresh never keeps a
                // terminal that may no longer be listed; the adapter is notified only after the
                // list is refilled.
                mTerminalList.clear();
                mSelectedTerminal.clear();
                mTerminalList.addAll(list);
                mAdapter.notifyDataSetChanged();
            }
        });
        api.getList();
    }

}
