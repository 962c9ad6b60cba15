/*
 * Shows the device's group spaces as a six-column grid in one tab of SpaceMainActivity and opens
 * NewFileActivity for the clicked group. onResume loads the list only while the adapter is empty.
 * getGroupSpace retries every 2 s while the host reports a pending token refresh; otherwise it
 * calls the group-space API, whose callbacks fill the adapter. checkIsEmpty then swaps the empty
 * view and the grid, tells the host's tab layout manager whether focus may leave, and hides
 * loading. curPosition, kept current on selection, decides which group a click opens.
 */
package com.lenovo.tv.v3.ui.file.group;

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
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.FocusHighlightHelper;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.tv.R;
import com.lenovo.tv.constant.HttpErrorNo;
import com.lenovo.tv.constant.MediaType;
import com.lenovo.tv.model.LoginManage;
import com.lenovo.tv.model.deviceapi.api.group.OneDeviceGroupSpaceApi;
import com.lenovo.tv.model.deviceapi.bean.GroupSpace;
import com.lenovo.tv.ui.base.BaseEasyFragment;
import com.lenovo.tv.utils.EmptyUtils;
import com.lenovo.tv.utils.ToastHelper;
import com.lenovo.tv.utils.Utils;
import com.lenovo.tv.v3.presenter.MediaPresenter;
import com.lenovo.tv.v3.ui.file.NewFileActivity;
import com.lenovo.tv.v3.ui.file.SpaceMainActivity;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class GroupFragment extends BaseEasyFragment implements CustomAdapt {

    private static final String TAG = GroupFragment.class.getSimpleName();
    /**
     * Column count of the group grid.
     */
    private final int num = 6;

    private SpaceMainActivity mSpaceMainActivity;
    private TextView tvTitle;
    /**
     * Bound to the main looper, so delayed retries run on the UI thread.
     */
    private final Handler mRetryHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            runGetGroupSpace();
        }
    };

    public static GroupFragment newInstance() {
        GroupFragment fragment = new GroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the host is SpaceMainActivity; any other activity makes this cast throw.
        mSpaceMainActivity = (SpaceMainActivity) getActivity();
        mediaType = MediaType.SPACE_GROUP;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media_title, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        tvTitle = (TextView) mSpaceMainActivity.$(view, R.id.tv_title);
        tvTitle.setText(R.string.tab_space_group);
        objectAdapter = new ArrayObjectAdapter(new MediaPresenter(mSpaceMainActivity, mLoginSession,
                mediaType));
        itemBridgeAdapter = new ItemBridgeAdapter(objectAdapter);
        itemBridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
            @Override
            public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                View view = viewHolder.itemView;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the last selected position rather than this view's own position, so
                        // a click opens whatever item the selection listener recorded.
                        Object object = objectAdapter.get(curPosition);
                        if (object instanceof GroupSpace) {
                            GroupSpace groupSpace = (GroupSpace) object;
                            gotoFilePage(groupSpace);
                        }
                    }
                });
            }
        });
        verticalGridView = view.findViewById(R.id.vertical_grid_view);
        verticalGridView.setNumColumns(num);
        verticalGridView.setVerticalSpacing(Utils.dip2Px(28));
        verticalGridView.setAdapter(itemBridgeAdapter);
        verticalGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {//选中监听
            @Override
            public void onChildViewHolderSelected(@NonNull RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
                // Ignores positions outside the adapter, such as -1 when nothing is selected.
                if (position >= 0 && position < objectAdapter.size()) {
                    curPosition = position;
                }
            }
        });
        FocusHighlightHelper.setupBrowseItemFocusHighlight(itemBridgeAdapter, FocusHighlight.ZOOM_FACTOR_SMALL, false);
        emptyView = view.findViewById(R.id.layout_empty);
        ((ImageView) (emptyView.findViewById(R.id.img_empty))).setImageResource(R.drawable.icon_empty_file);
        ((TextView) (emptyView.findViewById(R.id.tv_empty))).setText(R.string.group_empty);
    }

    private void gotoFilePage(GroupSpace groupSpace) {
        Intent intent = new Intent(mSpaceMainActivity, NewFileActivity.class);
        intent.putExtra("media_type", mediaType);
        // The trailing slash marks the group path as a directory root for the file page.
        intent.putExtra("root_path", groupSpace.getPath() + "/");
        intent.putExtra("title", groupSpace.getName());
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while empty, so later resumes keep the list already shown and do not refresh
        // it.
        if (objectAdapter.size() == 0) {
            runGetGroupSpace();
        }
        // The second argument is true only when there are groups for focus to move into.
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, objectAdapter.size() != 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops pending token retries while this page is hidden; onResume starts loading again if
        // the list is still empty.
        mRetryHandler.removeCallbacks(mRetryRunnable);
    }

    private void runGetGroupSpace() {
        getGroupSpace();
    }

    public void getGroupSpace() {
        // Retries every 2000 ms on the main thread while a token refresh is pending and the
        // fragment is resumed; onPause stops the retries and onResume starts them again.
        if (mSpaceMainActivity.isNeedRefreshToken()) {
            // retry once the token refresh has had time to finish
            mRetryHandler.removeCallbacks(mRetryRunnable);
            mRetryHandler.postDelayed(mRetryRunnable, 2000L);
            return;
        }
        // The session is read again after the token check so the request uses the current one.
        mLoginSession = LoginManage.getInstance().getLoginSession();
        OneDeviceGroupSpaceApi oneDeviceGroupSpaceApi = new OneDeviceGroupSpaceApi(mLoginSession);
        oneDeviceGroupSpaceApi.setOnGetGroupSpaceListener(new OneDeviceGroupSpaceApi.OnGetGroupSpaceListener() {
            @Override
            public void onStart(String tag) {
                // This loading indicator is dismissed by checkIsEmpty on both success and failure.
                mSpaceMainActivity.showLoading(R.string.loading, false);
            }

            @Override
            public void onFailure(String tag, int error, String msg) {
                // On failure the adapter is left as it was, so any earlier groups stay visible.
                ToastHelper.showToast(HttpErrorNo.getDeviceMsg(error, msg));
                checkIsEmpty();
            }

            @Override
            public void onSuccess(String tag, ArrayList<GroupSpace> mediaSpaces) {
                // Cleared first so a repeated success replaces the list instead of appending; a
                // null or empty result leaves the grid empty.
                objectAdapter.clear();
                if (!EmptyUtils.isEmpty(mediaSpaces)) {
                    objectAdapter.addAll(0, mediaSpaces);
                }
                checkIsEmpty();
            }
        });
        oneDeviceGroupSpaceApi.getGroupSpaceList();
    }

    /**
     * Shows exactly one of the empty view and the grid, based on the adapter size at this moment.
     */
    private void checkIsEmpty() {
        boolean isEmpty = objectAdapter.size() == 0;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        verticalGridView.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
        mSpaceMainActivity.getLayoutManager().setFocusOutSideAllowed(false, !isEmpty);
        mSpaceMainActivity.dismissLoading();
    }

    /**
     * Same 960 dp width base as the host activity, so the fragment's sizes match the tab screen.
     */
    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 960.0F;
    }
}
