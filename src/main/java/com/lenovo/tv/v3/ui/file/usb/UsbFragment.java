/*
 * Shows the USB drives attached to the signed-in device as a six-column grid and opens the chosen
 * drive in NewFileActivity. getUsbInfoList waits for any pending token refresh, fetches the drive
 * list into the inherited objectAdapter, and on qualifying devices has checkExt append an extra
 * storage entry. Every load path ends in checkIsEmpty, which switches between the grid and the
 * empty view, sets the activity's focus rule and hides the loading indicator. onCreate must run
 * before onCreateView, because initView builds the presenter from the mediaType that onCreate
 * sets.
 */
package com.lenovo.tv.v3.ui.file.usb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.constant.ProductModels;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.LoginSession;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceListDirApi;
import com.lenovo.tv.model.deviceapi.api.file.OneDeviceUsbInfoApi;
import com.lenovo.tv.model.deviceapi.bean.FileOrderType;
import com.lenovo.tv.model.deviceapi.bean.OneFile;
import com.lenovo.tv.model.deviceapi.bean.UsbInfo;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.ui.file.NewFileActivity;
import com.lenovo.tv.v3.ui.file.SpaceMainActivity;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class UsbFragment extends BaseEasyFragment implements CustomAdapt {
    private static final String TAG = "UsbFragment";

    /**
     * Column count of the grid.
     */
    private final int num = 6;

    private SpaceMainActivity mSpaceMainActivity;

    private TextView tvTitle;
    private TextView tvEmpty;

    /**
     * Runs the delayed token-refresh retries on the main thread; onDestroyView clears its queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());


    public static UsbFragment newInstance() {
        Bundle args = new Bundle();
        UsbFragment fragment = new UsbFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        tvTitle = (TextView) mSpaceMainActivity.$(view, R.id.tv_title);
        tvTitle.setText(R.string.tab_space_usb);

        objectAdapter = new ArrayObjectAdapter(
                new MediaPresenter(mSpaceMainActivity, mLoginSession, mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the item at curPosition, which the selection listener keeps in
                        // step with the focused cell, rather than the clicked holder's own
                        // position.
                        Object item = objectAdapter.get(curPosition);
                        if (item instanceof UsbInfo) {
                            gotoFilePage((UsbInfo) item);
                        }
                    }
                });
            }
        });

        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Accepts only indexes inside the adapter, so objectAdapter.get(curPosition) in
                // the click handler gets a valid index.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, 1, false);

        emptyView = view.findViewById(R.id.layout_empty);
        ImageView imgEmpty = emptyView.findViewById(R.id.img_empty);
        imgEmpty.setImageResource(R.drawable.icon_empty_file);

        tvEmpty = emptyView.findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.usb_empty);
    }

    public void getUsbInfoList() {
        // When the session fails Utils.checkExternalN, the list is cleared, the empty text becomes
        // the permission-denied message and checkIsEmpty shows the empty view, with no request
        // made.
        if (Utils.checkExternalN(LoginManage.getInstance().getLoginSession())) {
            setDenyState();
            checkIsEmpty();
            return;
        }
        // Restores the normal empty text in case an earlier call switched it to the
        // permission-denied message.
        tvEmpty.setText(R.string.usb_empty);
        if (mSpaceMainActivity.isNeedRefreshToken()) {
            // Polls every 2000 ms until no refresh is needed; nothing caps the attempts.
            mHandler.postDelayed(() -> getUsbInfoList(), 2000);
            return;
        }
        // Re-reads the session so the request uses the token obtained after any refresh.
        mLoginSession = LoginManage.getInstance().getLoginSession();

        OneDeviceUsbInfoApi managerApi = new OneDeviceUsbInfoApi(mLoginSession);
        managerApi.setOnListener(new OneDeviceUsbInfoApi.OnListListener() {
            @Override
            public void onStart(String cmd) {
                mSpaceMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onSuccess(String cmd, ArrayList<UsbInfo> datas) {
                // Clears before adding so a repeated load replaces the list instead of duplicating
                // drives.
                objectAdapter.clear();
                if (!EmptyUtils.isEmpty(datas)) {
                    objectAdapter.addAll(0, datas);
                }
                // Devices that pass this model and version check get the extra storage lookup;
                // checkExt then calls checkIsEmpty itself, so only one of the two paths settles
                // the view.
                if (ProductModels.isModelX1(model) && verno >= 5030011) {
                    checkExt();
                } else {
                    checkIsEmpty();
                }
            }

            @Override
            public void onFailure(String cmd, int errNo, String errMsg) {
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(errNo, errMsg));

                // Still settles the view so the loading indicator is dismissed and an empty list
                // shows the empty view.
                checkIsEmpty();
            }
        });
        managerApi.getUsbInfo();
    }

    private void gotoFilePage(UsbInfo usbInfo) {
        Intent intent = new Intent(mSpaceMainActivity, NewFileActivity.class);
        intent.putExtra("media_type", mediaType);
        String path = usbInfo.getDir();
        if (!EmptyUtils.isEmpty(usbInfo.getDir())) {
            // Adds a trailing slash if missing, e.g. "/usb1" becomes "/usb1/" while "/usb1/" stays
            // as is; an empty dir, such as the storage entry's "", passes through unchanged.
            path = usbInfo.getDir().endsWith("/") ? usbInfo.getDir() : usbInfo.getDir() + "/";
        }
        intent.putExtra("root_path", path);

        intent.putExtra("title", usbInfo.getName());

        startActivity(intent);
    }

    /**
     * Adds a storage entry when /sata/storagedisk/ is not empty.
     */
    private void checkExt() {
        if (mSpaceMainActivity.isNeedRefreshToken()) {
            // Same 2000 ms retry as getUsbInfoList while a token refresh is pending.
            mHandler.postDelayed(() -> checkExt(), 2000);
            return;
        }
        mLoginSession = LoginManage.getInstance().getLoginSession();

        OneDeviceListDirApi fileListDirApi = new OneDeviceListDirApi(mLoginSession, "/sata/storagedisk/");
        fileListDirApi.setOnFileListListener(new OneDeviceListDirApi.OnFileListListener() {
            @Override
            public void onStart(String cmd) {
            }

            @Override
            public void onSuccess(String cmd, String parentPath, int num, int page, int total, ArrayList<OneFile> files) {
                if (!EmptyUtils.isEmpty(files)) {
                    UsbInfo usbInfo = new UsbInfo();
                    usbInfo.setName(mSpaceMainActivity.getString(R.string.item_tool_storage));
                    usbInfo.setDir("");
                    // Appends after the USB drives, so the storage entry is always last; its empty
                    // dir means gotoFilePage passes an empty root_path.
                    objectAdapter.add(objectAdapter.size(), usbInfo);
                }
                checkIsEmpty();
            }

            @Override
            public void onFailure(String cmd, int errNo, String errMsg) {
                // On failure the drive list stays as fetched and the view is settled anyway.
                checkIsEmpty();
            }
        });
        fileListDirApi.setOrder(FileOrderType.NAME_ASC.toString());
        fileListDirApi.list(0, "all");
    }

    private void checkIsEmpty() {
        boolean isEmpty = objectAdapter.size() == 0;
        // The empty view and the grid are shown exclusively: exactly one of the two is visible.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // The second argument follows whether the grid has items.
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);

        // Ends the loading indicator started in the drive request's onStart.
        mSpaceMainActivity.dismissLoading();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpaceMainActivity = (SpaceMainActivity) getActivity();

        // Set here, before onCreateView, because initView passes mediaType to the MediaPresenter.
        mediaType = MediaType.SPACE_USB;
        model = mLoginSession.getDeviceInfo().getModel();
        // Integer.parseInt throws NumberFormatException if the version string is not a plain
        // decimal integer.
        verno = Integer.parseInt(mLoginSession.getDeviceInfo().getVerNo());
    }

    /**
     * Leaves the loading indicator and visibility alone; the caller follows with checkIsEmpty.
     */
    private void setDenyState() {
        objectAdapter.clear();
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, false);
        tvEmpty.setText(R.string.tip_perm_deny);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_title, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when the grid is empty, so coming back from the file page keeps the current
        // list.
        if (objectAdapter.size() == 0) {
            getUsbInfoList();
        }
        // Re-applies the focus rule on every resume, since another screen may have changed it.
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onDestroyView() {
        // Drops pending retry posts so they cannot run against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public float getSizeInDp() {
        // With isBaseOnWidth true, AutoSize scales this fragment to a 960 dp design width.
        return 960;
    }

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }
}
